/*
 * Runs the main screen. It counts launches, chooses spinner contents from the free-use state, and
 * starts or stops TimerService with the chosen interval, period and song. FnInspect runs first in
 * onCreate because it sets the alreadP and overFreeTimes flags on the application object, and
 * initView and initSpinner then read them. The toggle goes through showDialg(2): users without
 * alreadP see a notice dialog before startOrStopService runs, while others go straight through.
 * Menu items and buttons open the other screens, and both the learning-method entry and the buy
 * button depend on alreadP.
 */
package com.EvneLia.magicbeat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.EvneLia.tools.ArrAdpt4Spinner;
import com.EvneLia.tools.Inspect;
import com.EvneLia.tools.TimerService;

import java.util.List;

//最主要的用户界面
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Selectors whose chosen values become the interval, period and song extras sent to the
     * service.
     */
    private Spinner spIntval, spPeriod, spBeat;
    private ToggleButton togglBtn;
    private Button btnIntrds, btnToPay;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initView, because it sets the flags that decide the buy button and
        // spinner contents, and it may preset the toggle's checked state.
        FnInspect();
        initView();
    }

    private final void initView() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        spIntval = findViewById(R.id.spIntval);
        spPeriod = findViewById(R.id.spPeriod);
        spBeat = findViewById(R.id.spBeat);
        togglBtn = findViewById(R.id.togglBtn);
        btnIntrds = findViewById(R.id.btnIntrds);
        btnToPay = findViewById(R.id.btnToBuy);
        initSpinner();
        setSupportActionBar(toolbar);
        togglBtn.setOnClickListener(this);
        btnIntrds.setOnClickListener(this);
        fab.setOnClickListener(this);
        // With alreadP set, the buy button only changes its text and gets no listener, so tapping
        // it does nothing.
        if (((Inspect) getApplication()).alreadP) {
            btnToPay.setText("实现已购买的功能");
        } else {
            btnToPay.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.togglBtn:
                // The toggle has already flipped when this click arrives; startOrStopService reads
                // the flipped state, where checked stops the service and unchecked starts it.
                showDialg(2);
                break;
            case R.id.btnIntrds:
                startActivity(new Intent(this, IntroduceActivity.class));
                break;
            case R.id.btnToBuy:
                startActivity(new Intent(this, ToSign.class));
                break;
            case R.id.fab:
                Snackbar.make(v, getText(R.string.toNotice), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_Hanwq:
                startActivity(new Intent(this, IntroduceActivity.class));
                break;
            case R.id.action_learningMethod:
                if (((Inspect) getApplication()).alreadP) {
                    startActivity(new Intent(this, LearnMethod.class));
                } else {
                    Toast.makeText(this, getString(R.string.learnMethodsNotice), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_About:
                startActivity(new Intent(this, About.class));
                break;
            case R.id.action_toBuy:
                startActivity(new Intent(this, ToSign.class));
                break;
            case R.id.action_toParents:
                startActivity(new Intent(this, toParents.class));
                break;
            case R.id.action_toWebSite:
                startActivity(new Intent(this, VisitWebSite.class));
                break;
            default:
                break;
        }
        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    //想办法想唤醒系统的动作提交给Dialog
    private final void showDialg(int what) {
        // what selects the dialog: 1 is the alarm-wake notice raised from FnInspect, 2 is the
        // toggle path, and other values do nothing.
        switch (what) {
            case 1:
                new AlertDialog.Builder(this).setTitle(R.string.title_name).setMessage(R.string.timeUp).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
                break;
            case 2:
                if (!((Inspect) getApplication()).alreadP) {
                    // For users without alreadP, the service changes only when OK is pressed;
                    // dismissing the dialog another way leaves the toggle flipped but the service
                    // as it was.
                    new AlertDialog.Builder(this).setTitle(R.string.title_name).setMessage(R.string.notice).setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startOrStopService();
                        }
                    }).create().show();
                } else {
                    startOrStopService();
                }
                break;
            default:
                break;
        }
    }

    //设置和操作下拉列表选择器的内容，
    private final void initSpinner() {
        String[] arrPeriod = null;
        String[] arrInterval = null;
        String[] arrBeat = null;

        // Past the free limit the spinners get fewer values and a single placeholder song entry;
        // the period and interval entries must stay numeric because startOrStopService parses them
        // as integers.
        if (((Inspect) getApplication()).overFreeTimes) {
            arrPeriod = new String[]{"3", "4", "5", "6", "7"};
            arrInterval = new String[]{"2", "3", "4", "5"};
            arrBeat = new String[]{"购买后可用"};
            Toast.makeText(this, getString(R.string.suggest), Toast.LENGTH_LONG).show();
        } else {
            arrPeriod = new String[]{"6", "7", "9", "11", "14", "4"};
            arrInterval = new String[]{"5", "10", "15", "20", "30"};
            arrBeat = new String[]{"第一首", "第二首", "第三首", "第四首", "第五首"};
        }
        ArrAdpt4Spinner aAs;
        aAs = new ArrAdpt4Spinner(this, arrPeriod);
        spPeriod.setAdapter(aAs);
        // Each spinner gets its own adapter and a listener that ignores selections, since the
        // values are read only when the service starts.
        spPeriod.setOnItemSelectedListener(new ItemSlctedL());

        aAs = new ArrAdpt4Spinner(this, arrInterval);
        spIntval.setAdapter(aAs);
        spIntval.setOnItemSelectedListener(new ItemSlctedL());

        aAs = new ArrAdpt4Spinner(this, arrBeat);
        spBeat.setAdapter(aAs);
        spBeat.setOnItemSelectedListener(new ItemSlctedL());
    }

    //关于Spinner选择项的事件的，可以默认都设为null
    private final class ItemSlctedL implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    //用来检验用户使用次数的函数
    private void FnInspect() {
        // Updates the launch counters in user_info: freeUseCounter counts free launches and
        // usageCounter counts every launch.
        Inspect insp = ((Inspect) getApplication());
        SharedPreferences sp;
        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        int counter = sp.getInt("freeUseCounter", -1);
        int usageCounter = sp.getInt("usageCounter", -1);

        SharedPreferences.Editor e = sp.edit();
        // On first launch both counters are written as 0; the usageCounter write below also gives
        // 0, because it adds 1 to the missing-value -1.
        if (-1 == counter) {
            e.putInt("freeUseCounter", 0);
            e.putInt("usageCounter", 0);
        } else if (1314861314 == counter) {
            // This is the value ToSign stores after a correct code; it marks the user as paid and
            // stops the free-launch count.
            insp.alreadP = true;
            insp.overFreeTimes = false;
        } else if (41 <= counter) {
            //从计数器处判断用户使用的次数
            insp.overFreeTimes = true;
        } else {
            // The counter goes 0, 1, … 41 over successive launches, and from the launch that reads
            // 41 onward overFreeTimes is set and the counter no longer changes.
            e.putInt("freeUseCounter", (counter + 1));
        }
        // usageCounter grows on every launch, whichever branch ran above.
        e.putInt("usageCounter", (usageCounter + 1));
        e.commit();
        // A launch whose intent carries AlarmRouse set to true shows the time-up dialog.
        if (this.getIntent().getBooleanExtra("AlarmRouse", false)) {
            showDialg(1);
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks through up to 31 running services; if TimerService is among them the toggle is set
        // unchecked, so the next tap flips it to checked and stops the service.
        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(31);
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (serviceInfos.get(i).service.getClassName().equals(TimerService.class.getName())) {
                ((ToggleButton) findViewById(R.id.togglBtn)).setChecked(false);
                break;
            }
        }
    }

    private void startOrStopService() {
        // Reads the toggle state after the click: checked means stop, unchecked means start with
        // the current spinner values.
        Intent intent = new Intent(this, TimerService.class);
        if (togglBtn.isChecked()) {
            stopService(intent);
        } else {
            // parseInt throws if the selected text is not numeric; songId is the spinner position,
            // so the third song entry sends 2.
            intent.putExtra("interval", Integer.parseInt(spIntval.getSelectedItem().toString()));
            intent.putExtra("period", Integer.parseInt(spPeriod.getSelectedItem().toString()));
            intent.putExtra("songId", spBeat.getSelectedItemPosition());
            startService(intent);
        }
    }
}
