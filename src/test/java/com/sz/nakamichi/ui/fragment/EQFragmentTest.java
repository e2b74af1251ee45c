/*
 * Tests the EQ page against the DSP through its JNA interface. setUp writes one band straight to
 * the DSP, starts a connected model-1 main window and opens the page, so every test begins with
 * channel 3's band 5 at 125 Hz and +6 dB. Each test acts through views or touch events and waits a
 * fixed time for the page and DSP to settle. It then reads back three places: the DSP's own
 * getters, the texts in the band table, and the curve arrays inside the chart view. Channel and
 * band numbers on screen start at 1, while DSP indices start at 0.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.widget.MyChartView;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * The EQ page: what the user does to a channel's bands and crossovers reaches the DSP,
 * and the band table and curve show it.
 */
@RunWith(RobolectricTestRunner.class)
public class EQFragmentTest {
    @Rule
    public AppReset reset = new AppReset();

    private static final int LPF = 31;
    private static final int HPF = 32;
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost host = new AppHost();
        Events events = new Events();
        // the DSP's channel 3 has band 5 raised 6 dB at 125 Hz
        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_bqf(2, 4, 1, 9, 125, 1.414f, 6);
        // The band is written before the main window starts, so the EQ page finds it when it first
        // reads the DSP.
        main = host.startMain(R.id.btn_model_1).get();
        host.connect(main, events);
        main.findViewById(R.id.layout_page_eq).performClick();
        // The page loads over time; 800 ms lets its first reads and drawing finish.
        Events.idleFor(800);
    }

    private static void settle() {
        // A 400 ms idle is the wait that every single UI step in these tests relies on.
        Events.idleFor(400);
    }

    /** A view in band row n (1..31), or in the low-pass (32) or high-pass (33) row. */
    private <T extends View> T cell(int row, int id) {
        // Rows 1 to 31 are looked up by the name layout_track_peq_N. Row 32 takes the first
        // container and row 33 the second, through index row - 32, so any row above 33 is out of
        // the array's bounds.
        int[] containers = {R.id.layout_track_filter_l, R.id.layout_track_filter_h};
        int container = row <= 31 ? main.getResources().getIdentifier("layout_track_peq_" + row, "id", main.getPackageName())
                : containers[row - 32];
        return main.findViewById(container).findViewById(id);
    }

    private String cellText(int row, int id) {
        return ((TextView) cell(row, id)).getText().toString();
    }

    /** A band as the DSP holds it: enable, type, freq, q, gain. */
    private static float[] band(int ch, int id) {
        // Each out parameter gets its own 4-byte buffer. Enable and type come back as ints and
        // frequency, Q and gain as floats, all returned as floats at indices 0 to 4.
        Pointer en = new Memory(4), type = new Memory(4), f = new Memory(4), q = new Memory(4), g = new Memory(4);
        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_bqf(ch, id, en, type, f, q, g);
        return new float[]{en.getInt(0), type.getInt(0), f.getFloat(0), q.getFloat(0), g.getFloat(0)};
    }

    private static float[] xover(boolean low, int ch) {
        Pointer en = new Memory(4), func = new Memory(4), f = new Memory(4), slope = new Memory(4);
        if (low) JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_get(ch, en, func, f, slope);
        else JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_get(ch, en, func, f, slope);
        // The order is enable, function, frequency, slope; slope is read as an int.
        return new float[]{en.getInt(0), func.getInt(0), f.getFloat(0), slope.getInt(0)};
    }

    private static int intOf(String getter, int ch) {
        Pointer p = new Memory(4);
        // Any getter name other than "enable" reads the EQ type.
        if (getter.equals("enable")) JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_enable(ch, p);
        else JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_type(ch, p);
        return p.getInt(0);
    }

    /** The curve the chart draws, at the frequency nearest freq. */
    private float curveAt(float freq) {
        MyChartView chart = main.findViewById(R.id.chartview);
        // The chart's private sample arrays are read by reflection, so renaming those fields
        // breaks this helper.
        float[] x = ReflectionHelpers.getField(chart, "line_x");
        float[] y = ReflectionHelpers.getField(chart, "line_y");
        int best = 0;
        for (int i = 0; i < x.length; i++) {
            // Nearest on a log scale: for 125 Hz with samples at 100 and 160 Hz, |ln 0.8| = 0.22
            // beats |ln 1.28| = 0.25, so 100 wins. Because the comparison is strict, a tie keeps
            // the earlier sample.
            if (Math.abs(Math.log(x[i] / freq)) < Math.abs(Math.log(x[best] / freq))) best = i;
        }
        return y[best];
    }

    private void chooseChannel(int n) {
        // Channel buttons are found by the resource name rd_chN, with N counting from 1.
        main.findViewById(main.getResources().getIdentifier("rd_ch" + n, "id", main.getPackageName())).performClick();
        settle();
    }

    private static void pick(String name) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        // The dialog's list is measured and laid out by hand, 800 px wide and at most 4000 px
        // tall, so its rows get view holders. A position with no laid-out holder would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_item);
            if (((TextView) row).getText().toString().equals(name)) {
                row.performClick();
                settle();
                return;
            }
        }
        // Reached only when no row's text matches, so a wrong or absent entry name fails the test.
        throw new AssertionError("no " + name);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_yes).performClick();
        // Confirming writes to the DSP and redraws, hence the longer wait.
        Events.idleFor(800);
    }

    /**
     * Native graphics give real text measuring, which the fit and position checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAChannelShowsItsBandsAndCurve() {
        chooseChannel(3);
        assertTrue(main.findViewById(R.id.rd_ch3).isSelected());
        // the texts fit at the phone's default size: both lines of a channel, the labels apart
        assertTrue(AppHost.fits(main.findViewById(R.id.rd_ch5)));
        // The filter-type headings must sit left to right as p, h, l without overlapping.
        assertTrue(main.findViewById(R.id.tv_eq_type_h).getLeft() > main.findViewById(R.id.tv_eq_type_p).getRight());
        assertTrue(main.findViewById(R.id.tv_eq_type_l).getLeft() > main.findViewById(R.id.tv_eq_type_h).getRight());
        assertEquals("6.0dB", cellText(5, R.id.tv_ch_gain));
        assertEquals("125Hz", cellText(5, R.id.tv_ch_freq));
        // A 0.2 dB tolerance is allowed because the curve is sampled, and its nearest point to 125
        // Hz lies close to the peak but not on it; at 2000 Hz the band adds less than that.
        assertEquals(6f, curveAt(125), 0.2);
        assertEquals(0f, curveAt(2000), 0.2);
    }

    @Test
    public void draggingOnTheChartMovesTheSelectedBand() {
        chooseChannel(3);
        // Tapping the frequency cell selects band 5, so the drag below moves that band.
        cell(5, R.id.tv_ch_freq).performClick();
        settle();
        MyChartView chart = main.findViewById(R.id.chartview);
        long t = SystemClock.uptimeMillis();
        float y = chart.getHeight() / 2f;
        // The drag runs at half height from x = 10 to width - 10, with a small first move before
        // the long one.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, chart.getWidth() - 10, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, chart.getWidth() - 10, y, 0));
        settle();
        float freq = band(2, 4)[2];
        assertTrue("moved up from 125 Hz: " + freq, freq > 125);
        // The cell shows the frequency cut to whole hertz. The curve still peaks at 6 dB there, so
        // the drag moved the band without changing its gain.
        assertEquals((int) freq + "Hz", cellText(5, R.id.tv_ch_freq));
        assertEquals(6f, curveAt(freq), 0.2);
    }

    @Test
    public void plusMinusAndUpDownStepTheSelectedField() {
        chooseChannel(3);
        cell(5, R.id.tv_ch_gain).performClick();
        settle();
        main.findViewById(R.id.btn_peq_add).performClick();
        settle();
        // One press steps the gain by 0.1 dB, so 6.0 becomes 6.1.
        assertEquals(6.1f, band(2, 4)[4], 0.001);
        assertEquals("6.1dB", ((TextView) main.findViewById(R.id.tv_peq_params)).getText().toString());
        // down goes from gain to Q: + takes the next Q of the table
        main.findViewById(R.id.btn_peq_down).performClick();
        settle();
        main.findViewById(R.id.btn_peq_add).performClick();
        settle();
        // Q moves from the 1.414 written in setUp to 1.429.
        assertEquals(1.429f, band(2, 4)[3], 0.001);
        // up goes back to gain; holding - repeats
        main.findViewById(R.id.btn_peq_up).performClick();
        settle();
        View sub = main.findViewById(R.id.btn_peq_sub);
        sub.performLongClick();
        // Holding repeats until ACTION_UP. The gain ends below 6.0, so from 6.1 at least two steps
        // were taken.
        Events.idleFor(450);
        sub.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        assertTrue(band(2, 4)[4] < 6.0f);
        // a hold that the system cancels stops repeating too
        View add = main.findViewById(R.id.btn_peq_add);
        add.performLongClick();
        Events.idleFor(300);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        settle();
        // The value is taken after the cancel, and 500 ms later it must not have moved.
        float held = band(2, 4)[4];
        Events.idleFor(500);
        assertEquals(held, band(2, 4)[4], 0);
    }

    @Test
    public void filterTypeAndOnOffOfABand() {
        chooseChannel(3);
        cell(5, R.id.tv_type).performClick();
        settle();
        pick(main.getString(R.string.biquad_filter_type_ls));
        // Picking the ls entry stores type 3 on the DSP, and the cell shows the same label.
        assertEquals(3f, band(2, 4)[1], 0);
        assertEquals(main.getString(R.string.biquad_filter_type_ls), cellText(5, R.id.tv_type));

        cell(5, R.id.rl_enable).performClick();
        settle();
        // Switching the band off stores enable 0. The table then shows 0.0dB for it and the curve
        // is flat at its frequency.
        assertEquals(0f, band(2, 4)[0], 0);
        assertEquals("0.0dB", cellText(5, R.id.tv_ch_gain));
        assertEquals(0f, curveAt(125), 0.2);
    }

    @Test
    public void crossoverFrequencySlopeAndFunction() {
        chooseChannel(1);
        cell(32, R.id.tv_ch_freq).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ten steps down the log scale from 20 kHz: 20 Hz x 1000^0.9
        for (int i = 0; i < 10; i++) dialog.findViewById(R.id.btn_sub).performClick();
        settle();
        assertEquals(20 * Math.pow(1000, 0.9), xover(true, 0)[2], 1);
        assertEquals("10.02KHz", ((TextView) dialog.findViewById(R.id.tv_value)).getText().toString());
        dialog.dismiss();

        cell(32, R.id.tv_ch_q).performClick();
        settle();
        // Slope and function are each chosen from a list dialog; the 24 entry is stored as slope 3
        // and the link entry as function 2.
        pick(main.getString(R.string.filter_rate_24));
        cell(32, R.id.tv_ch_gain).performClick();
        settle();
        pick(main.getString(R.string.filter_type_link));
        float[] lpf = xover(true, 0);
        assertEquals(3f, lpf[3], 0);
        assertEquals(2f, lpf[1], 0);
        assertEquals(main.getString(R.string.filter_rate_24), cellText(32, R.id.tv_ch_q));
        // Linkwitz-Riley is -6 dB at its frequency
        assertEquals(-6f, curveAt(lpf[2]), 0.3);

        // the high-pass can't go above the low-pass
        cell(33, R.id.tv_ch_freq).performClick();
        settle();
        dialog = ShadowDialog.getLatestDialog();
        // A hundred presses cover the whole range, so the high-pass reaches its limit and ends
        // equal to the low-pass frequency, to within 1 Hz.
        for (int i = 0; i < 100; i++) dialog.findViewById(R.id.btn_add).performClick();
        settle();
        assertEquals(xover(true, 0)[2], xover(false, 0)[2], 1);
    }

    @Test
    public void peqGeqSwitch() {
        main.findViewById(R.id.btn_peq_mode).performClick();
        settle();
        // No channel was chosen, so the mode switch writes EQ type 1 for DSP channel 0. The button
        // then reads eq_geq, and the up key is hidden.
        assertEquals(1, intOf("type", 0));
        assertEquals(main.getString(R.string.eq_geq), ((Button) main.findViewById(R.id.btn_peq_mode)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_peq_up).getVisibility());
    }

    @Test
    public void bypassAndRestoreAfterConfirming() {
        chooseChannel(3);
        main.findViewById(R.id.btn_eq_pass).performClick();
        // Bypass needs the dialog's yes. It clears enable on DSP channel 2 and flattens the curve,
        // while the band stays stored, as the restore below brings back 6 dB.
        confirm();
        assertEquals(0, intOf("enable", 2));
        assertEquals(0f, curveAt(125), 0.2);
        assertEquals(main.getString(R.string.Restore_EQ), ((Button) main.findViewById(R.id.btn_eq_pass)).getText().toString());

        main.findViewById(R.id.btn_eq_pass).performClick();
        confirm();
        assertEquals(1, intOf("enable", 2));
        assertEquals(6f, curveAt(125), 0.2);
    }

    @Test
    public void aLockedDspIsNotWritten() {
        chooseChannel(3);
        main.findViewById(R.id.btn_eq_pass).performClick();
        confirm();
        assertEquals(0, intOf("enable", 2));
        // the DSP is locked with a password; the main page reads that when it is shown again
        JNAEffectRespCurv.INSTANCE.ndsp_encryption_set("123456", 1);
        main.findViewById(R.id.btn_back).performClick();
        Events.idleFor(800);
        main.findViewById(R.id.layout_page_eq).performClick();
        Events.idleFor(800);
        // Once the page has reread the DSP, the lock shows as ll_encrypt inside the EQ layout.
        assertTrue(main.findViewById(R.id.layout_eq).findViewById(R.id.ll_encrypt).isShown());
        chooseChannel(3);
        // With the lock set, this press would restore enable to 1 if it were written; it stays 0.
        main.findViewById(R.id.btn_eq_pass).performClick();
        confirm();
        assertEquals(0, intOf("enable", 2));
    }

    @Test
    public void resetAfterConfirming() {
        chooseChannel(3);
        main.findViewById(R.id.btn_eq_reset).performClick();
        // No leaves the band untouched at +6 dB.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_no).performClick();
        settle();
        assertEquals(6f, band(2, 4)[4], 0);
        main.findViewById(R.id.btn_eq_reset).performClick();
        confirm();
        assertEquals(0f, band(2, 4)[4], 0);
        assertEquals("0.0dB", cellText(5, R.id.tv_ch_gain));
    }

    @Test
    public void linkedChannelsAreEditedTogether() {
        // link left to right on the output page, then come back
        main.findViewById(R.id.btn_back).performClick();
        settle();
        AppHost.openPage(main, R.id.layout_page_output);
        // Waits until channel 1's router text is filled, meaning the output page has loaded,
        // before linking.
        Events.until(() -> !((TextView) main.findViewById(R.id.layout_output_ch1).findViewById(R.id.tv_router)).getText().toString().isEmpty());
        main.findViewById(R.id.btn_link).performClick();
        settle();
        pick(main.getString(R.string.link_l_to_r));
        Events.idleFor(500);
        main.findViewById(R.id.layout_titlebar).findViewById(R.id.btn_back).performClick();
        settle();
        main.findViewById(R.id.layout_page_eq).performClick();
        Events.idleFor(800);

        chooseChannel(1);
        assertTrue(main.findViewById(R.id.rd_ch1).isSelected());
        // With the pair linked, choosing channel 1 selects channel 2 as well.
        assertTrue(main.findViewById(R.id.rd_ch2).isSelected());
        cell(9, R.id.tv_ch_gain).performClick();
        settle();
        main.findViewById(R.id.btn_peq_add).performClick();
        settle();
        // Band 9 is index 8, where the gain starts at 0, so one press gives 0.1 on both DSP
        // channels 0 and 1.
        assertEquals(0.1f, band(0, 8)[4], 0.001);
        assertEquals(0.1f, band(1, 8)[4], 0.001);

        // from the pair's higher channel each press still reaches both
        chooseChannel(2);
        cell(9, R.id.tv_ch_gain).performClick();
        settle();
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.btn_peq_add).performClick();
            settle();
        }
        // Three presses from channel 2 add 0.3, giving 0.1 + 0.3 = 0.4 on both channels, and the
        // table shows the same.
        assertEquals(0.4f, band(0, 8)[4], 0.001);
        assertEquals(0.4f, band(1, 8)[4], 0.001);
        assertEquals("0.4dB", cellText(9, R.id.tv_ch_gain));
    }
}
