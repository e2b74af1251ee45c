/*
 * Drives the high-sensitivity screen end to end: a connected model-1 main window has its DSP input
 * source set, the Setting page is opened, and this screen is followed from the button on it. Rows
 * are found by the resource name layout_high_sensitivityN. A level picked in a row's dialog has to
 * show in the row, reach the DSP's sensitivity table and still show after the screen is closed and
 * opened again.
 */
package com.sz.nakamichi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.Events;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The high-sensitivity screen, opened from the Setting page, sets each input channel's level.
 */
@RunWith(RobolectricTestRunner.class)
public class HighSensitivityActivityTest {
    @Rule
    public AppReset reset = new AppReset();

    private HighSensitivityActivity screen;

    /**
     * Rows count from 1, so row 5 is input 5, which sits at index 4 of the DSP's level table read
     * below.
     */
    private View row(int n) {
        return screen.findViewById(screen.getResources().getIdentifier("layout_high_sensitivity" + n, "id",
                screen.getPackageName()));
    }

    private String value(int n) {
        return ((TextView) row(n).findViewById(R.id.tv_value)).getText().toString();
    }

    private void open(AppHost host, MainActivity main) {
        main.findViewById(R.id.btn_high_sensitivity).performClick();
        AppHost.idle();
        screen = host.follow(main, HighSensitivityActivity.class).get();
        // The screen fills its values after it opens, so reading before row 1 has text would see
        // empty strings.
        Events.until(() -> !value(1).isEmpty());
    }

    @Test
    public void eachInputOfTheHighLevelSourceGetsItsLevel() {
        AppHost host = new AppHost();
        MainActivity main = host.startMain(R.id.btn_model_1).get();
        host.connect(main, new Events());
        // the high-level source has all eight inputs
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_input_source(3);
        AppHost.openPage(main, R.id.layout_page_setting);
        open(host, main);
        // With this source, eight rows show; row 9 exists in the layout but stays hidden.
        assertTrue(row(8).isShown());
        assertFalse(row(9).isShown());
        assertEquals(main.getString(R.string.input_level_h) + "-8",
                ((TextView) row(8).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("20VPP", value(5));

        row(5).performClick();
        AppHost.idle();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview), 4);
        Events.idleFor(400);
        assertEquals("44VPP", value(5));
        // Eight 4-byte ints. After picking the dialog's fifth entry (index 4), input 5's slot at
        // byte 16 holds 4 and input 1's slot at byte 0 stays 0.
        Pointer levels = new Memory(4 * 8);
        JNAEffectRespCurv.INSTANCE.ndsp_audio_input_sensitivity_get(0, levels);
        assertEquals(4, levels.getInt(4 * 4));
        assertEquals(0, levels.getInt(0));

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
        // Reopening builds a new screen that reads the levels again, so seeing 44VPP here shows
        // the value was kept and not only drawn.
        open(host, main);
        assertEquals("44VPP", value(5));
    }
}
