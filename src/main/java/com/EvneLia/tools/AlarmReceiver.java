/*
 * When an alarm broadcast arrives, this starts MainActivity with the boolean extra AlarmRouse set
 * to true, which makes the main screen show its time-up dialog.
 */
package com.EvneLia.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.EvneLia.magicbeat.MainActivity;

//提醒时间到了，打开主界面并显示提醒对话框
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, MainActivity.class);
        // The context here is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to start
        // one from it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("AlarmRouse", true);
        context.startActivity(i);
    }
}
