/*
 * Shows a fixed about screen by inflating its layout; it holds no state and handles no input.
 */
package com.EvneLia.magicbeat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//关于本空间的
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
