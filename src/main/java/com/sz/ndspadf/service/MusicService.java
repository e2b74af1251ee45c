package com.sz.ndspadf.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.uitls.LLog;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Plays the phone's own music. While a song plays, event 1021 reports "duration" and
 * "currentPosition" (s) and "state" (1 playing, 0 paused) every second; the end of a song posts
 * 1030.
 */
public class MusicService extends Service {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            postState();
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            postState();
            EventBus.getDefault().post(new MsgEvent(1030));
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MusicControl();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progress);
        mediaPlayer.release();
        super.onDestroy();
    }

    private void postState() {
        JSONObject json = new JSONObject();
        json.put("duration", mediaPlayer.getDuration() / 1000);
        json.put("currentPosition", mediaPlayer.getCurrentPosition() / 1000);
        json.put("state", mediaPlayer.isPlaying() ? 1 : 0);
        EventBus.getDefault().post(new MsgEvent(1021, json));
    }

    private void track() {
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public class MusicControl extends Binder {

        public void play(String path) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                track();
            } catch (IOException | IllegalStateException e) {
                LLog.e("MusicService", "can't play " + path + ": " + e);
            }
        }

        public void pausePlay() {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                track();
            }
        }

        public void continuePlay() {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                track();
            }
        }
    }
}
