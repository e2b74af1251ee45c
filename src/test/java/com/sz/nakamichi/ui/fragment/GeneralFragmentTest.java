/*
 * Drives the Delay page of a running MainActivity under Robolectric and checks the channel delays
 * that the DSP holds, read back through the JNA library. Before each test, setUp starts the app on
 * the first model button, connects it, opens the page and waits for the front-left track to show a
 * label. Delays are changed in two ways: by the step buttons of a channel's dialog and by dragging
 * the listener on the pad. Both are checked against the DSP value and against the text that the
 * tracks show.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.widget.delayView.DelayView;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.Events;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Delay page: channel delays set by the dialog or the listening-point pad.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralFragmentTest {
    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public AppReset reset = new AppReset();

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost host = new AppHost();
        Events events = new Events();
        main = host.startMain(R.id.btn_model_1).get();
        host.connect(main, events);
        AppHost.openPage(main, R.id.layout_page_general);
        // Waiting until the front-left label has text keeps the tests from acting before the page
        // has filled in its tracks.
        Events.until(() -> !label(R.id.layout_track_fl).isEmpty());
    }

    /**
     * Reads the millisecond text of one track row; track is the id of the row's container, and the
     * text view inside it has the same id in every row.
     */
    private String label(int track) {
        return ((TextView) main.findViewById(track).findViewById(R.id.tv_delay_ms)).getText().toString();
    }

    /**
     * The library fills a 4-byte native buffer that is read back as a float. The value is in
     * seconds, as the check against 47 / 48000 below shows.
     */
    private static float delay(int ch) {
        Pointer s = new Memory(4);
        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_get(ch, s);
        return s.getFloat(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelDelayDialogStepsAndUnitsShowIt() {
        // Clicking the channel area of the front-right track opens its delay dialog, which
        // ShadowDialog then returns as the latest dialog.
        main.findViewById(R.id.layout_track_fr).findViewById(R.id.layout_general_ch).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Forty-eight presses up and one press down leave a net of 47 steps.
        for (int i = 0; i < 48; i++) dialog.findViewById(R.id.btn_add).performClick();
        dialog.findViewById(R.id.btn_sub).performClick();
        // Waits for the steps to reach the DSP before reading them back.
        Events.idleFor(400);
        // 47 steps of one sample at 48 kHz
        assertEquals(47 / 48000f, delay(1), 1e-6);
        // 47 / 48000 s is 0.000979 s, shown to three decimals as 0.979 ms.
        assertEquals("0.979MS", ((TextView) dialog.findViewById(R.id.tv_delay_ms)).getText().toString());
        assertEquals("33.88CM", ((TextView) dialog.findViewById(R.id.tv_delay_mm)).getText().toString());
        // The native graphics mode of this test lets the text be measured for real, so the check
        // that it fits its view means something.
        assertTrue(AppHost.fits(dialog.findViewById(R.id.tv_delay_mm)));
        dialog.dismiss();
        // After the dialog is dismissed, the track row keeps the value that the dialog showed.
        assertEquals("0.979MS", label(R.id.layout_track_fr));

        // Switching the unit to inches converts the same distance: 33.88 cm / 2.54 is about 13.34.
        main.findViewById(R.id.tv_delay_unit_inch).performClick();
        AppHost.idle();
        assertTrue(main.findViewById(R.id.tv_delay_unit_inch).isSelected());
        assertEquals("13.34INCH", label(R.id.layout_track_fr));
    }

    @Test
    public void aCancelledHoldStopsStepping() {
        main.findViewById(R.id.layout_track_fr).findViewById(R.id.layout_general_ch).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View add = dialog.findViewById(R.id.btn_add);
        // A long click starts repeated stepping that lasts while the button is held.
        add.performLongClick();
        Events.idleFor(300);
        // ACTION_CANCEL ends the gesture without a lift, and the stepping must stop on it just as
        // it stops on a release.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Events.idleFor(200);
        // After a short wait for any step already queued, this value must stay the same for the
        // next half second.
        float held = delay(1);
        Events.idleFor(500);
        assertEquals(held, delay(1), 0);
    }

    @Test
    public void movingTheListenerDelaysTheNearerSpeakers() {
        DelayView pad = main.findViewById(R.id.delay_view);
        // the screen is drawn: the pad puts the listener in its middle
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        // Every event shares the down time t, and each later event's time is 50 ms further on.
        long t = SystemClock.uptimeMillis();
        float cx = pad.getCenterX(), cy = pad.getCenterY();
        // Pressing down at the pad's centre grabs the listener; the move halves both coordinates,
        // which carries the listener toward the top left.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx / 2, cy / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx / 2, cy / 2, 0));
        Events.idleFor(500);
        // the listener moved toward the front left: that speaker waits longest, the rear right not at all
        assertTrue(delay(0) > delay(1));
        assertTrue(delay(1) > 0);
        assertEquals(0f, delay(3), 1e-6);
        // The front-left track's label follows the change in the DSP.
        assertTrue(!label(R.id.layout_track_fl).equals("0.000MS"));

        // a drag that a parent cancels lets go of the listener: a later drag from elsewhere leaves it
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, cx / 2, cy / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_CANCEL, cx / 2, cy / 2, 0));
        // Records the front-left delay after the cancel, to compare it with the value once the
        // second drag ends.
        float before = delay(0);
        // This drag starts at the bottom-right corner, away from the listener, so it must not pick
        // the listener up, even though it ends at the centre.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, pad.getWidth() - 1, pad.getHeight() - 1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_MOVE, cx, cy, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, cx, cy, 0));
        Events.idleFor(500);
        assertEquals(before, delay(0), 0);
    }
}
