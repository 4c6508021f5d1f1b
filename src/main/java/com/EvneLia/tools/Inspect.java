/*
 * Application subclass holding two process-wide boolean flags, both false at start.
 */
package com.EvneLia.tools;

import android.app.Application;

public class Inspect extends Application {
    public boolean overFreeTimes = false;
    public boolean alreadP = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
