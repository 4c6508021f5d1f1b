/*
 * Robolectric tests for the introduce screen, which is opened from the main screen's btnIntrds
 * button. They cover the reminder button, AlarmReceiver reopening MainActivity with the time-up
 * dialog, and the one-time registration of the device with the site. The site is a local BeatSite
 * reached through the http proxy system properties. openFromMain waits for the registration thread
 * so results can be checked, and noProxy clears the properties after each test so later tests
 * reach no proxy.
 */
package com.EvneLia.magicbeat;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.EvneLia.tools.AlarmReceiver;
import com.EvneLia.tools.DeviceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import beatsite.BeatSite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Opens the screen from the main screen's button and waits for webRecord's thread to end. */
    private IntroduceActivity openFromMain() throws InterruptedException {
        MainActivity main = MainActivityTest.open();
        main.findViewById(R.id.btnIntrds).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Notes the threads that are alive before setup, so only threads the activity starts
        // (named Thread-N by default) are joined below. Each join waits at most 10 s, so a hung
        // request cannot stall the test.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        IntroduceActivity a = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
        return a;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void eachTapSetsTheReminderADayLaterAndTheSeventhCancelsIt() throws Exception {
        IntroduceActivity a = openFromMain();
        Button btnAlarm = (Button) a.findViewById(R.id.btnAlarm);
        String set = a.getString(R.string.set), days = a.getString(R.string.dayToRemind);
        // Before any tap, the button offers one day.
        assertEquals(set + 1 + days, btnAlarm.getText().toString());

        btnAlarm.performClick();
        // The first tap schedules the reminder for one day and says so in the toast. The button
        // then offers two days.
        assertEquals(a.getString(R.string.setAlread) + 1 + days + "!" + a.getString(R.string.continueToCancel), ShadowToast.getTextOfLatestToast());
        assertEquals(set + 2 + days, btnAlarm.getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        long first = alarm.triggerAtTime;
        // The 60 s tolerance absorbs the time that passes between the click and this check.
        assertEquals(System.currentTimeMillis() + DAY, first, 60000);

        // Taps 2 to 6 each replace the single alarm instead of adding one, and each moves it one
        // more day ahead. After the sixth tap it fires at first + 5 × 86,400,000 ms and the button
        // reads cancel.
        for (int tap = 2; tap <= 6; tap++) {
            btnAlarm.performClick();
        }
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(first + 5 * DAY, alarms().peekNextScheduledAlarm().triggerAtTime, 1000);
        assertEquals(a.getString(R.string.cancel), btnAlarm.getText().toString());

        // The seventh tap removes the alarm and resets the offer to one day.
        btnAlarm.performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(a.getString(R.string.cancelAlready), ShadowToast.getTextOfLatestToast());
        assertEquals(set + 1 + days, btnAlarm.getText().toString());
    }

    @Test
    public void theFiredAlarmOpensTheMainScreenWithTheTimeUpDialog() throws Exception {
        openFromMain().findViewById(R.id.btnAlarm).performClick();
        // Sends the alarm's PendingIntent as the system would when the alarm fires. Idling the
        // main looper then delivers it to AlarmReceiver.
        alarms().peekNextScheduledAlarm().operation.send();
        MainActivityTest.idle();
        Intent rouse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), rouse.getComponent().getClassName());
        assertTrue(rouse.getBooleanExtra("AlarmRouse", false));
        assertTrue((rouse.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Starting MainActivity with the intent AlarmReceiver built must show the time-up dialog.
        Robolectric.buildActivity(MainActivity.class, rouse).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.timeUp), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void openingRegistersTheDeviceWithTheSiteOnce() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reports.
        BeatSite site = new BeatSite(0);
        try {
            // As a proxy, the local server receives the app's http requests without any change to
            // the URLs they name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(site.port()));
            openFromMain();
            SharedPreferences devices = app.getSharedPreferences("Devices_info", Context.MODE_PRIVATE);
            // After the site answers, webSiteRecorded must hold exactly this value.
            assertEquals(1131411311, devices.getInt("webSiteRecorded", -1));
            String md5 = devices.getString("md5", null);
            // The site received both counters as 0, and the md5 the app stored is the key it sent.
            assertEquals("freeUseCounter=0&usageCounter=0", site.devices().get(md5));
            assertEquals(new DeviceId().readDeviceID(app), md5);

            // Emptying the site's record and opening again checks that the stored flag stops a
            // second registration.
            site.devices().clear();
            openFromMain();
            assertTrue(site.devices().isEmpty());
        } finally {
            site.stop();
        }
    }

    @Test
    public void withTheSiteUnreachableNothingIsStored() throws Exception {
        // Starting and then stopping the server leaves a port where nothing listens, so the
        // request fails.
        BeatSite gone = new BeatSite(0);
        gone.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gone.port()));
        IntroduceActivity a = openFromMain();
        // A failed request stores no flag and does not close the screen.
        assertEquals(-1, app.getSharedPreferences("Devices_info", Context.MODE_PRIVATE).getInt("webSiteRecorded", -1));
        assertFalse(a.isFinishing());
    }

    @Test
    public void deviceIdIsKeptAndHashedAsMd5() {
        DeviceId deviceId = new DeviceId();
        String id = deviceId.getDeviceId(app);
        // getDeviceId gives 32 characters and the same value on a second call. The md5 of abc must
        // equal the well-known MD5 test vector.
        assertEquals(32, id.length());
        assertEquals(id, deviceId.getDeviceId(app));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", deviceId.getMD5("abc", false));
    }
}
