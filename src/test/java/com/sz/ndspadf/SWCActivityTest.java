/*
 * Drives the steering-wheel key screen as a user would, starting from the main screen for model
 * ND481, connecting, opening the Setting page and following the tap into SWCActivity. Each test
 * learns keys by tapping their buttons and answers the dialogs the screen raises. It then checks
 * the result two ways: the button's background drawable, where the "_s" variant marks a learned
 * key, and the status the library returns for that function. Learning relies on the 1000 ms wait
 * in learn() for the DSP to answer, and the dialog helpers only work after a dialog has been
 * shown.
 */
package com.sz.ndspadf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.effect.tSwcElem;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.Events;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steering-wheel keys, opened from the Setting page. The DSP stand-in answers a learning
 * request with the key it "pressed" (function f gets key f % 8, so 8 clashes with 0).
 */
@RunWith(RobolectricTestRunner.class)
public class SWCActivityTest {
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Set by setUp only after the mode label reads SWC, the mode in which the key buttons are
     * enabled; the second test shows SWI disabling them.
     */
    private SWCActivity swc;

    @Before
    public void setUp() {
        AppHost host = new AppHost();
        MainActivity main = host.startMainWithModel("ND481").get();
        host.connect(main, new Events());
        AppHost.openPage(main, R.id.layout_page_setting);
        main.findViewById(R.id.btn_swc).performClick();
        AppHost.idle();
        swc = host.follow(main, SWCActivity.class).get();
        // Waits for the mode read back from the device, so no test taps a key button before the
        // screen is in SWC mode.
        Events.until(() -> "SWC".equals(((TextView) swc.findViewById(R.id.tv_swc_mode)).getText().toString()));
    }

    /**
     * ShadowDialog returns the most recent dialog from any window, so message() and the yes/no
     * taps act on whatever dialog appeared last.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(R.id.tv_message_title)).getText().toString();
    }

    private int icon(int button) {
        // getCreatedFromResId gives the drawable resource the background came from, which lets the
        // tests tell play_pause from play_pause_s without comparing bitmaps.
        return shadowOf(swc.findViewById(button).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the function's entry straight from the library rather than from the screen, so
     * assertions see what the library actually holds.
     */
    private static int status(int func) {
        tSwcElem.ByReference elem = new tSwcElem.ByReference();
        JNAEffectRespCurv.INSTANCE.ndsp_swc_getFunc(func, elem);
        return elem.func_status;
    }

    private void learn(int button) {
        swc.findViewById(button).performClick();
        // One second of idle time gives the learning request and the DSP's reply time to arrive
        // before the next step.
        Events.idleFor(1000);
    }

    @Test
    public void learnAKeyReplaceAConflictAndSaveWhenLeaving() {
        learn(R.id.btn_volume_add);
        assertEquals(R.drawable.volume_add_s, icon(R.id.btn_volume_add));
        assertEquals(3, status(3));

        // Under the f % 8 rule, call answer's function 8 shares key 0 with play/pause, so learning
        // it after play/pause raises the conflict dialog.
        learn(R.id.btn_play_pause);
        learn(R.id.btn_call_answer);
        assertEquals(swc.getString(R.string.conflict_alert), message());
        // Yes replaces the earlier key: play/pause loses its learned icon and call answer gains
        // one.
        dialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.idleFor(600);
        assertEquals(R.drawable.play_pause, icon(R.id.btn_play_pause));
        assertEquals(R.drawable.call_answer_s, icon(R.id.btn_call_answer));
        assertEquals(0, status(0));

        // leaving with learned keys not saved asks first
        swc.onBackPressed();
        AppHost.idle();
        assertEquals(swc.getString(R.string.learning_config_not_save), message());
        dialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.idleFor(600);
        assertTrue(swc.isFinishing());
        // Both functions kept through the conflict, 3 and 8, read status 1 only after the save,
        // against 3 and 0 before it.
        assertEquals(1, status(3));
        assertEquals(1, status(8));
    }

    @Test
    public void keepOnConflictDeleteAllAndSwitchToSwi() {
        learn(R.id.btn_play_pause);
        learn(R.id.btn_call_answer);
        // No keeps play/pause, so call answer stays unlearned and function 8 reads status 0.
        dialog().findViewById(R.id.btn_msg_no).performClick();
        Events.idleFor(600);
        assertEquals(R.drawable.play_pause_s, icon(R.id.btn_play_pause));
        assertEquals(R.drawable.call_answer, icon(R.id.btn_call_answer));
        assertEquals(0, status(8));

        swc.findViewById(R.id.btn_delete).performClick();
        AppHost.idle();
        assertEquals(swc.getString(R.string.delete_learning), message());
        dialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.idleFor(600);
        assertEquals(R.drawable.play_pause, icon(R.id.btn_play_pause));
        assertEquals(0, status(0));

        TextView mode = swc.findViewById(R.id.tv_swc_mode);
        // A tap on the mode label toggles it from SWC to SWI, and the key buttons become disabled.
        mode.performClick();
        Events.idleFor(600);
        assertEquals("SWI", mode.getText().toString());
        assertFalse(swc.findViewById(R.id.btn_play_pause).isEnabled());
        // Here the back button finishes at once, with no dialog to answer.
        swc.findViewById(R.id.btn_back).performClick();
        assertTrue(swc.isFinishing());
    }
}
