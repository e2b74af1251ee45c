package com.sz.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.SplashActivity;
import com.sz.ndspadf.service.MusicService;
import com.sz.ndspadf.service.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Does what the phone does for the app and nothing more: permissions, Bluetooth and location on,
 * the app's services bound when asked for, and activities started when the app starts them.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public MyService myService;
    public MusicService musicService;

    public AppHost() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<MyService> my = Robolectric.buildService(MyService.class).create();
        myService = my.get();
        Intent myIntent = new Intent(app, MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(myIntent,
                new ComponentName(app, MyService.class), myService.onBind(myIntent));
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class).create();
        musicService = music.get();
        Intent musicIntent = new Intent(app, MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(musicIntent,
                new ComponentName(app, MusicService.class), musicService.onBind(musicIntent));
    }

    public ActivityController<SplashActivity> startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * Starts the activity the app last asked for, as the system would.
     */
    public <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("no start of " + type.getSimpleName() + " but " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /**
     * Picks the model on the splash screen and follows it into the main screen.
     */
    public ActivityController<MainActivity> startMain(int button) {
        ActivityController<SplashActivity> splash = startSplash();
        splash.get().findViewById(button).performClick();
        idle();
        return follow(splash.get(), MainActivity.class);
    }

    public static void idle() {
        Events.idleFor(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts a user can see, in screen order.
     */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
