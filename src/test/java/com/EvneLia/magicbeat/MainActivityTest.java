/*
 * Robolectric tests for the main screen and the TimerService it starts: the usage counters in
 * user_info, the spinner lists and how they shrink past the free uses, the toggle with its notice
 * dialog, the service's playback and self-stop, the fab, and the menu. The other test classes
 * reach their screens through open and idle. Robolectric gives each test fresh preferences, so the
 * counters start unset.
 */
package com.EvneLia.magicbeat;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.EvneLia.tools.ArrAdpt4Spinner;
import com.EvneLia.tools.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup takes the activity through create, start, resume and visible, so its views accept
     * clicks.
     */
    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper, such as dialog button actions, posted UI work and
     * broadcast deliveries.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the spinner uses ArrAdpt4Spinner and that its shown item is 24-size gray text.
     * It then returns every item as a string, in order.
     */
    private static List<String> items(MainActivity a, int spinnerId) {
        Spinner spinner = (Spinner) a.findViewById(spinnerId);
        assertTrue(spinner.getAdapter() instanceof ArrAdpt4Spinner);
        TextView shown = (TextView) spinner.getAdapter().getView(0, null, spinner);
        assertEquals(24f, shown.getTextSize(), 0.01f);
        assertEquals(Color.GRAY, shown.getCurrentTextColor());
        List<String> list = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            list.add((String) spinner.getItemAtPosition(i));
        }
        return list;
    }

    @Test
    public void openingCountsTheUseAndOffersTheFreeLists() {
        MainActivity a = open();
        android.content.SharedPreferences sp = a.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The first opening stores both counters as 0, and the second opening raises each to 1.
        assertEquals(0, sp.getInt("freeUseCounter", -1));
        assertEquals(0, sp.getInt("usageCounter", -1));
        assertNotNull(a.getSupportActionBar());
        assertEquals("MagicBeat", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // These are the lists offered while the free uses last.
        assertEquals(Arrays.asList("6", "7", "9", "11", "14", "4"), items(a, R.id.spPeriod));
        assertEquals(Arrays.asList("5", "10", "15", "20", "30"), items(a, R.id.spIntval));
        assertEquals(Arrays.asList("第一首", "第二首", "第三首", "第四首", "第五首"), items(a, R.id.spBeat));

        open();
        assertEquals(1, sp.getInt("freeUseCounter", -1));
        assertEquals(1, sp.getInt("usageCounter", -1));
    }

    @Test
    public void pastTheFreeUsesTheListsShrinkAndTheUserIsToldToBuy() {
        // Presets both counters beyond the free limit: freeUseCounter 41 and usageCounter 50.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putInt("freeUseCounter", 41).putInt("usageCounter", 50).commit();
        MainActivity a = open();
        assertEquals(Arrays.asList("3", "4", "5", "6", "7"), items(a, R.id.spPeriod));
        assertEquals(Arrays.asList("2", "3", "4", "5"), items(a, R.id.spIntval));
        assertEquals(Collections.singletonList("购买后可用"), items(a, R.id.spBeat));
        assertEquals(a.getString(R.string.suggest), ShadowToast.getTextOfLatestToast());
        // Past the limit, opening leaves freeUseCounter at 41 instead of counting the use.
        assertEquals(41, a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("freeUseCounter", -1));
    }

    private static void toggleAndAgree(MainActivity a) {
        // Every toggle click first shows the notice dialog. Its negative button is the one that
        // goes on, and idle lets the button's action run.
        a.findViewById(R.id.togglBtn).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.notice), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void toggleStartsTheBeatWithTheChosenItemsAndTheNextToggleStopsIt() {
        // Position 2 of the intervals gives 15 and position 3 of the periods gives 11. Position 4
        // of the songs is sent as songId 4, so the id is the zero-based position.
        MainActivity a = open();
        ((Spinner) a.findViewById(R.id.spIntval)).setSelection(2);
        ((Spinner) a.findViewById(R.id.spPeriod)).setSelection(3);
        ((Spinner) a.findViewById(R.id.spBeat)).setSelection(4);

        toggleAndAgree(a);
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
        assertEquals(15, started.getIntExtra("interval", -1));
        assertEquals(11, started.getIntExtra("period", -1));
        assertEquals(4, started.getIntExtra("songId", -1));

        // The second toggle stops TimerService and starts nothing new.
        toggleAndAgree(a);
        assertEquals(TimerService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedService());
    }

    /**
     * The raw clip a9 as an android.resource URI. This is the source the service plays for songId
     * 5.
     */
    private static final DataSource a9 = DataSource.toDataSource("android.resource://com.EvneLia.magicbeat/" + R.raw.a9);

    private static Intent beat(int period, int interval) {
        // Registers a 500 ms duration with no preparation delay, so ShadowMediaPlayer can prepare
        // the clip.
        ShadowMediaPlayer.addMediaInfo(a9, new ShadowMediaPlayer.MediaInfo(500, 0));
        return new Intent(RuntimeEnvironment.getApplication(), TimerService.class)
                .putExtra("songId", 5).putExtra("period", period).putExtra("interval", interval);
    }

    @Test
    public void timerServicePlaysTheChosenClipAndStopsItselfAfterItsTicks() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the service creates, so the test can check that exactly one
        // was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Intent intent = beat(1, 0);
        // Only create runs here; onStartCommand is called directly so its return value can be
        // checked.
        TimerService service = Robolectric.buildService(TimerService.class, intent).create().get();
        // A restart after the process is killed gets the same intent again.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));
        // Polls every 100 ms for up to about 5 s, waiting for the timer to call stopSelf after its
        // one tick.
        for (int i = 0; i < 50 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // One player, on a9, is still playing when the service stops itself.
        assertEquals(1, players.size());
        assertEquals(a9, shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void aSecondStartReplacesTheRunningTimerAndCountsAgain() throws Exception {
        // Period 60 with interval 1. After 200 ms a second start, with startId 2, replaces the
        // running timer, and 300 ms later the service must not have stopped itself.
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class, beat(60, 1)).create().startCommand(0, 1);
        Thread.sleep(200);
        controller.startCommand(0, 2);
        Thread.sleep(300);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void reopenedWhileTheBeatPlaysTheToggleShowsItRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), TimerService.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Lists TimerService as a running service in ActivityManager before the screen is opened.
        shadowOf(am).setServices(Collections.singletonList(info));
        assertFalse(((ToggleButton) open().findViewById(R.id.togglBtn)).isChecked());
    }

    @Test
    public void fabShowsTheNotice() {
        MainActivity a = open();
        a.findViewById(R.id.fab).performClick();
        // The fab shows a Snackbar; idle runs its posted show before its text view is looked up.
        idle();
        TextView text = (TextView) a.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(a.getString(R.string.toNotice), text.getText().toString());
    }

    @Test
    public void menuOpensEachScreen() {
        MainActivity a = open();
        // Parallel arrays: each menu item at an index must start the screen at the same index.
        // That screen must set up and put exactly one view under content.
        int[] items = {R.id.action_Hanwq, R.id.action_About, R.id.action_toBuy, R.id.action_toParents, R.id.action_toWebSite};
        Class<?>[] screens = {IntroduceActivity.class, About.class, ToSign.class, toParents.class, VisitWebSite.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            android.app.Activity screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup().get();
            assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void unpaidLearningMethodIsRefused() {
        MainActivity a = open();
        // Before purchase, this menu item starts no screen and only shows a toast.
        shadowOf(a).clickMenuItem(R.id.action_learningMethod);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.learnMethodsNotice), ShadowToast.getTextOfLatestToast());
    }
}
