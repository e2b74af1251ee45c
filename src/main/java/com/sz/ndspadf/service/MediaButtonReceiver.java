package com.sz.ndspadf.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Where the system delivers media buttons (headset, car) while the app's media session is not
 * the one they reach: the key is handed on to the active media session, whose callback acts on it.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && keyEvent != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(keyEvent);
        }
    }
}
