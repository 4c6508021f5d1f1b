/*
 * Started service that plays one of six bundled tracks chosen by the songId extra, then restarts
 * playback on a fixed timer until a tick count derived from the extras is reached, when it stops
 * itself. onStartCommand creates the player only once but builds a fresh Timer on each start, and
 * onDestroy cancels the timer and releases the player.
 */
package com.EvneLia.tools;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.EvneLia.magicbeat.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

    private MediaPlayer mediaPlayer;
    private int count;
    private Timer timer;
    private TimerTask task;
    private int total;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        count=0;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(mediaPlayer==null){
            // A missing songId extra defaults to 0 and picks the first track.
            switch (intent.getIntExtra("songId",0)){
                case 0:
                    mediaPlayer=MediaPlayer.create(this, R.raw.a1);
                    break;
                case 1:
                    mediaPlayer=MediaPlayer.create(this, R.raw.a2);
                    break;
                case 2:
                    mediaPlayer=MediaPlayer.create(this, R.raw.a3);
                    break;
                case 3:
                    mediaPlayer=MediaPlayer.create(this, R.raw.a4);
                    break;
                case 4:
                    mediaPlayer=MediaPlayer.create(this, R.raw.a5);
                    break;
                case 5:
                    mediaPlayer=MediaPlayer.create(this, R.raw.a9);
                    break;
            }
            mediaPlayer.setLooping(false);  //不循环播放
        }

        int period = intent.getIntExtra("period", 5);
        //period in seconds
        //interval currently minute

        total = intent.getIntExtra("interval", 10) * 60 /period ;

        // A second start replaces the running timer and counts again.
        if (timer != null) {
            timer.cancel();
        }
        count = 0;
        timer = new Timer();
        task = new TimerTask(){
            @Override
            public void run () {
                // Playback restarts only once the track has ended, so a track longer than the
                // period is not cut off.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start(); //启动播放
                }
                // count starts at 0, so the service stops on run total + 1; with defaults that is
                // run 121, about 600 seconds after the first run.
                if (count==total){
                    stopSelf();
                }else
                    count ++;
            }
        };
        // The first run comes after 1 ms, then one every period seconds.
        timer.schedule(task, 1, period * 1000);
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the extras are available again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if(mediaPlayer!=null){
            task.cancel();
            timer.cancel();
            mediaPlayer.stop();
            mediaPlayer.release();    //release the resource
        }
        super.onDestroy();
    }

}
