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

import androidx.recyclerview.widget.RecyclerView;

import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.SplashActivity;
import com.sz.ndspadf.service.MusicService;
import com.sz.ndspadf.service.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * Connects the way a user does: the title bar's connect button, the DSP's advertisement, a
     * tap on it in the device list; then waits until the DSP's data is loaded.
     */
    public BlePeer connect(MainActivity main, Events events) {
        Events.idleFor(600);
        BlePeer peer = new BlePeer("11:22:33:44:55:66");
        main.findViewById(R.id.btn_dev_connect).performClick();
        idle();
        peer.advertise(main.getModel());
        idle();
        tapFirst(ShadowDialog.getLatestDialog().findViewById(R.id.new_devices));
        events.await(21);
        events.await(1013);
        Events.idleFor(1200);
        return peer;
    }

    /**
     * Taps the first row's button of a list shown in a dialog.
     */
    public static void tapFirst(RecyclerView list) {
        tapRow(list, 0);
    }

    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_item).performClick();
        idle();
    }

    /**
     * Opens the main screen for a model saved earlier (models other than the splash's three).
     */
    public ActivityController<MainActivity> startMainWithModel(String model) {
        com.sz.ndspadf.uitls.DataManager.getInstance(app).saveStringData("model", model);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * A finger on the knob: down at its current angle, moved to the new one, up.
     */
    public static void turnKnob(com.sz.ndspadf.widget.KnobView knob, float angle) {
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        double from = Math.toRadians(knob.getCurrentAngle()), to = Math.toRadians(angle);
        long t = android.os.SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
                cx - r * (float) Math.sin(from), cy + r * (float) Math.cos(from), 0));
        for (int i = 1; i <= 4; i++) {
            double a = from + (to - from) * i / 4;
            knob.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                    cx - r * (float) Math.sin(a), cy + r * (float) Math.cos(a), 0));
        }
        knob.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP,
                cx - r * (float) Math.sin(to), cy + r * (float) Math.cos(to), 0));
        idle();
    }

    /**
     * A finger held on the knob until it counts as a long press.
     */
    public static void longPress(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * A finger drags the bar's thumb from its left end to the given progress.
     */
    public static void drag(android.widget.SeekBar bar, int progress) {
        float left = bar.getPaddingLeft(), width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = left + width * progress / bar.getMax(), y = bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, left, y, 0));
        for (int i = 1; i <= 5; i++) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                    left + (x - left) * i / 5, y, 0));
        }
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Opens a page from its tile on the main page and waits for it to load.
     */
    public static void openPage(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        Events.idleFor(2000);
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

    /**
     * Whether a text view shows its whole text (measured for real only under
     * GraphicsMode NATIVE): no word broken over two lines, and every line inside the view.
     */
    public static boolean fits(TextView view) {
        android.text.Layout layout = view.getLayout();
        for (int i = 0; i + 1 < layout.getLineCount(); i++) {
            if (!Character.isWhitespace(view.getText().charAt(layout.getLineEnd(i) - 1))) return false;
        }
        return layout.getHeight() <= view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom();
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
