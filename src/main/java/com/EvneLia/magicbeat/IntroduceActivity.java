/*
 * Shows an introduction screen, reports usage once to a remote endpoint, and lets the user set a
 * reminder alarm some days ahead. On creation, webRecord checks a flag in the Devices_info
 * preferences. Unless that flag holds the success value, it starts a background thread that sends
 * the usage counters and device parameters, then stores the flag and an md5 value when the reply
 * matches. The alarm button cycles days from 1 to 7. Each press schedules one AlarmReceiver
 * broadcast that many days ahead and advances the label; the press at 7 cancels instead and resets
 * to 1.
 */
package com.EvneLia.magicbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.EvneLia.tools.AlarmReceiver;
import com.EvneLia.tools.DeviceId;
import com.EvneLia.tools.HttpUtil;

import java.util.Calendar;
import java.util.HashMap;

public class IntroduceActivity extends AppCompatActivity {

    private Button btnAlarm = null;
    private AlarmManager almManagr = null;
    private ImageView imgVBeat = null;
    /**
     * Days ahead for the next alarm: set to 1 in onCreate, raised by one on each setting press up
     * to 7, and reset to 1 by the cancelling press.
     */
    private int days;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        days = 1;
        setContentView(R.layout.activity_introduce);
        // Starts the upload before the button is wired, so the report begins as soon as the screen
        // is created; it returns at once if the report was already recorded.
        webRecord();
        btnAlarm = findViewById(R.id.btnAlarm);
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrCancelAlarm();
            }
        });
    }

    private final void webRecord() {
        final SharedPreferences sp = this.getSharedPreferences("Devices_info", Context.MODE_PRIVATE);
        int flag = sp.getInt("webSiteRecorded", -1);
        // Only the stored success value skips the upload; a missing flag (-1) or any other number
        // sends the report again.
        if (-1 != flag) {
            if (1131411311 == flag) {
                return;
            }
        }
        // Network work runs off the UI thread; any exception, including a null reply reaching
        // equals, is caught and only printed, so the flag stays unset and the next visit retries.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sh = IntroduceActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    int counter = sh.getInt("freeUseCounter", -1);
                    int usageCounter = sh.getInt("usageCounter", -1);
                    // Counters read as -1 when MainActivity has never written them, and are sent
                    // that way.
                    String rurl = "http://www.beat-site.example/Pay/M.ashx?freeUseCounter=" + String.valueOf(counter) + "&usageCounter=" + String.valueOf(usageCounter);
                    DeviceId devices = new DeviceId();
                    HttpUtil httpUtil = new HttpUtil();
                    HashMap<String, String> params = devices.getDevicesID(IntroduceActivity.this);
                    String data = httpUtil.requestGet(params, rurl);
                    // The flag and md5 are written only on an exact reply match; sp is the outer
                    // Devices_info preferences, captured as final for use inside the thread.
                    if (data.equals("webSiteRecordedSuccessed")) {
                        SharedPreferences.Editor e = sp.edit();
                        e.putInt("webSiteRecorded", 1131411311);
                        e.putString("md5", params.get("md5"));
                        e.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void setOrCancelAlarm() {
        Calendar cal = Calendar.getInstance();
        almManagr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        cal.setTimeInMillis(System.currentTimeMillis());
        // For example, with days = 3 the alarm fires three days from now at the current time of
        // day.
        cal.add(Calendar.DATE, days);
        Intent i = new Intent(this, AlarmReceiver.class);
        // Request code 0 with the same intent yields the same PendingIntent on each press, so set
        // replaces any earlier alarm and cancel below removes it.
        PendingIntent pi_alarmReceiver = PendingIntent.getBroadcast(this,
                0, i, 0);
        almManagr.set(AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis(), pi_alarmReceiver);
        // On a setting press days is 1..6; at 7 the remainder is zero and the press becomes a
        // cancel.
        if (0 != days % 7) {
            Toast.makeText(this, getString(R.string.setAlread) + days + getString(R.string.dayToRemind) + "!" + getString(R.string.continueToCancel), Toast.LENGTH_LONG).show();
            // Pre-increment makes the label announce the next press; after setting 6 days it would
            // read 7, but it is replaced by the cancel text because the next press cancels.
            btnAlarm.setText(getString(R.string.set) + ++days + getString(R.string.dayToRemind));
            if (7 == days) {
                btnAlarm.setText(getString(R.string.cancel));
            }
            return;
        } else {
            // The cancel branch also clears the alarm that set scheduled earlier in this same
            // call, since both use the same PendingIntent.
            days = 1;
            btnAlarm.setText(getString(R.string.set) + "1" + getString(R.string.dayToRemind));
            almManagr.cancel(pi_alarmReceiver);
            Toast.makeText(this, getString(R.string.cancelAlready), Toast.LENGTH_LONG).show();
        }
    }
}
