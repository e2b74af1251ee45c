/*
 * Tests the Mixer page of MainActivity and the password bar of a locked device under Robolectric,
 * reading the routing matrix and the lock state back from the DSP through the JNA library. setUp
 * starts the app on the first model button and connects it. The mixer test then opens the page,
 * picks an output, and switches and levels inputs on it; the lock test locks the DSP, reconnects,
 * and unlocks it through the bar's password dialog. Input rows are found by building their id name
 * from the input number.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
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
 * The Mixer page and the password bar the locked pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class MixerFragmentTest {
    @Rule
    public AppReset reset = new AppReset();

    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new AppHost();
        main = host.startMain(R.id.btn_model_1).get();
        host.connect(main, new Events());
    }

    /**
     * Looks up layout_mixer_in<input> by name at run time, so input must name a row that exists;
     * an unknown name gives 0 from getIdentifier.
     */
    private View row(int input, int id) {
        int row = main.getResources().getIdentifier("layout_mixer_in" + input, "id", main.getPackageName());
        return main.findViewById(row).findViewById(id);
    }

    /** enable and gain of input in on output out, for the BT source, as the DSP holds them */
    private static int[] cell(int in, int out) {
        Pointer en = new Memory(4), gain = new Memory(4);
        // Source index 2 is the BT source named above. in and out start at 0, so output 4 is out 3
        // and input row 1 is in 0.
        JNAEffectRespCurv.INSTANCE.ndsp_get_matrix(2, in, out, en, gain);
        return new int[]{en.getInt(0), gain.getInt(0)};
    }

    /** What an output button shows: its text colour and its background's colour. */
    private int[] look(int id) {
        TextView button = main.findViewById(id);
        // getCurrent picks the drawable for the button's present state, so a checked button's
        // shape is read rather than the whole selector.
        GradientDrawable shape = (GradientDrawable) button.getBackground().getCurrent();
        return new int[]{button.getCurrentTextColor(), shape.getColor().getDefaultColor()};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inputsAreSwitchedAndLevelledPerOutput() {
        AppHost.openPage(main, R.id.layout_page_mixer);
        // Waits for the first input's label to get text before acting on the page.
        Events.until(() -> !((TextView) row(1, R.id.tv_mixer_in_label)).getText().toString().isEmpty());
        main.findViewById(R.id.rd_mixer_out4).performClick();
        Events.idleFor(500);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rd_mixer_out4)).isChecked());
        // and it is marked: its text and background differ from an output not chosen
        assertNotEquals(look(R.id.rd_mixer_out1)[0], look(R.id.rd_mixer_out4)[0]);
        assertNotEquals(look(R.id.rd_mixer_out1)[1], look(R.id.rd_mixer_out4)[1]);
        assertTrue(AppHost.fits(main.findViewById(R.id.rd_mixer_out5)));
        // output 4 takes the right input by default, not the left
        assertFalse(row(1, R.id.layout_mixer_in_label).isSelected());
        assertTrue(row(2, R.id.layout_mixer_in_label).isSelected());

        // Clicking the left input's label turns it on for output 4, so the enable of cell (0, 3)
        // becomes 1.
        row(1, R.id.layout_mixer_in_label).performClick();
        Events.idleFor(400);
        assertEquals(1, cell(0, 3)[0]);
        // Dragging the left input's bar to 40 sets that cell's gain to 40 and shows 40 in the row.
        AppHost.drag((android.widget.SeekBar) row(1, R.id.seekbar_mixer), 40);
        Events.idleFor(400);
        assertEquals(40, cell(0, 3)[1]);
        assertEquals("40", ((TextView) row(1, R.id.tv_mixer_in_value)).getText().toString());
        // Clicking the right input, which is on by default, turns it off.
        row(2, R.id.layout_mixer_in_label).performClick();
        Events.idleFor(400);
        assertEquals(0, cell(1, 3)[0]);

        // read back when the output is chosen again
        main.findViewById(R.id.rd_mixer_out1).performClick();
        Events.idleFor(400);
        main.findViewById(R.id.rd_mixer_out4).performClick();
        Events.idleFor(400);
        // Switching away and back makes the page read the cells again: 40 for the left input and 0
        // for the right.
        assertEquals("40", ((TextView) row(1, R.id.tv_mixer_in_value)).getText().toString());
        assertEquals("0", ((TextView) row(2, R.id.tv_mixer_in_value)).getText().toString());
    }

    @Test
    public void aLockedDeviceShowsThePasswordBar() {
        // the DSP was locked with a password
        JNAEffectRespCurv.INSTANCE.ndsp_encryption_set("123456", 1);
        // Disconnecting through the title bar and confirming, then connecting again, lets the app
        // see the lock.
        main.findViewById(R.id.layout_titlebar).findViewById(R.id.btn_dev_connect).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.idleFor(1500);
        host.connect(main, new Events());
        AppHost.openPage(main, R.id.layout_page_mixer);
        View bar = main.findViewById(R.id.layout_mixer).findViewById(R.id.ll_encrypt);
        assertTrue(bar.isShown());
        // Tapping the bar opens the password dialog; entering the same password unlocks the DSP,
        // whose encryption state then reads 0, and the bar hides.
        bar.performClick();
        AppHost.idle();
        EditText psd = ShadowDialog.getLatestDialog().findViewById(R.id.ed_password);
        psd.setText("123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.idleFor(1500);
        Pointer state = new Memory(4);
        JNAEffectRespCurv.INSTANCE.ndsp_encryption_get(state);
        assertEquals(0, state.getInt(0));
        assertFalse(bar.isShown());
    }
}
