/*
 * Checks the main page of MainActivity under Robolectric against the DSP state read back through
 * the JNA library: volume and tone knobs, step buttons, mute, source lists, presets, device
 * reports and layouts that differ by model. Each test picks its own model, usually through
 * connected, which starts the activity for a model name, connects it and returns the BlePeer used
 * to send device reports. A few tests start from the first model button instead. Reports sent
 * through the peer are waited for with events.await before the page is checked. Most changes are
 * followed by settle, so that queued work reaches the DSP before the asserts run.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.widget.KnobView;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.BlePeer;
import com.sz.testing.Events;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main page: knobs, sources and presets change the DSP and what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    @Rule
    public AppReset reset = new AppReset();

    /**
     * host, events and main are shared by the helpers; main is only set once connected or
     * startMain has run.
     */
    private AppHost host;
    private Events events;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new AppHost();
        events = new Events();
    }

    /**
     * Starts the activity for a model name and connects it; the view helpers below need main, so
     * this comes first in a test.
     */
    private BlePeer connected(String model) {
        main = host.startMainWithModel(model).get();
        return host.connect(main, events);
    }

    /** A view of the main page (the title bar has ids of its own, btn_input among them). */
    private <T extends View> T view(int id) {
        return main.findViewById(R.id.layout_main).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Each knob container holds its KnobView under the same id, knob.
     */
    private KnobView knob(int container) {
        return main.findViewById(container).findViewById(R.id.knob);
    }

    /** What the DSP holds, read back through the library as the app reads it. */
    private static int[] dsp(String getter) {
        // The volume getters fill both buffers, and their second value is the mute flag: 1 after a
        // long press and 0 after another. The source getters fill only a, so callers use only
        // index 0 for them.
        Pointer a = new Memory(4), b = new Memory(4);
        switch (getter) {
            case "main":
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_main_volume_linear(a, b);
                break;
            case "sub":
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_subwoofer_volume_linear(a, b);
                break;
            case "input":
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(a);
                break;
            // Any other name, such as "mix", reads the mix source.
            default:
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mix_source(a);
                break;
        }
        return new int[]{a.getInt(0), b.getInt(0)};
    }

    /**
     * Waits 300 ms of event time, so that a change reaches the DSP and the page before the
     * asserts.
     */
    private static void settle() {
        Events.idleFor(300);
    }

    @Test
    public void mainAndSubVolumeKnobsSetTheDsp() {
        connected("FDSQ550A");
        // 0..66 over 45..315 degrees: 180 degrees is the middle, 33
        AppHost.turnKnob(knob(R.id.layout_vol_1), 180);
        settle();
        assertEquals("33", text(R.id.tv_vol_1));
        assertEquals(33, dsp("main")[0]);
        // The same 315-degree top gives 60 on the sub knob, not the main knob's 66, so its range
        // is 0..60.
        AppHost.turnKnob(knob(R.id.layout_vol_2), 315);
        settle();
        assertEquals("60", text(R.id.tv_vol_2));
        assertEquals(60, dsp("sub")[0]);
        // the knob stops at its ends: dragged below the lowest point it reads 0
        AppHost.turnKnob(knob(R.id.layout_vol_2), 10);
        settle();
        assertEquals(0, dsp("sub")[0]);
    }

    @Test
    public void deviceVolumeReportsWaitUntilTheUserStopsTurning() {
        BlePeer peer = connected("FDSQ550A");
        KnobView knob = knob(R.id.layout_vol_1);
        AppHost.turnKnob(knob, 180);
        // After two turns 1.5 s apart, the last one at 200 degrees leaves (200 - 45) / 270 * 66 ≈
        // 37.9, which is shown as 38.
        Events.idleFor(1500);
        AppHost.turnKnob(knob, 200);
        Events.idleFor(800);
        // the car's own volume key changes the DSP and it reports so
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_main_volume_linear(10, 0);
        // The peer sends a report, and the test waits for the app's event with this code before
        // letting the page update.
        peer.notify(BlePeer.CODE, BlePeer.report(4));
        events.await(1036);
        AppHost.idle();
        // Only 0.8 s have passed since the last turn, so the report is not applied and the page
        // keeps 38.
        assertEquals("38", text(R.id.tv_vol_1));
        // two seconds after the last turn the report is taken
        Events.idleFor(1500);
        peer.notify(BlePeer.CODE, BlePeer.report(4));
        events.await(1036);
        AppHost.idle();
        // Once the wait has passed, the page takes the DSP's value of 10.
        assertEquals("10", text(R.id.tv_vol_1));
    }

    @Test
    public void longPressMutesTheMainVolume() {
        connected("FDSQ550A");
        KnobView knob = knob(R.id.layout_vol_1);
        // A long press mutes: the knob greys out and the DSP's mute flag becomes 1.
        AppHost.longPress(knob);
        settle();
        assertFalse(knob.isKnobEnable());
        assertEquals(1, dsp("main")[1]);
        // turning a muted knob does nothing
        AppHost.turnKnob(knob, 300);
        settle();
        // A turn to 300 degrees would give about 62, yet the volume stays at 30, the value it
        // starts from in these tests (one + step in the next test gives 31).
        assertEquals(30, dsp("main")[0]);
        AppHost.longPress(knob);
        settle();
        // A second long press clears the mute flag again.
        assertEquals(0, dsp("main")[1]);
    }

    @Test
    public void toneKnobsAndStepButtonsOnModelsThatShowThem() {
        // This model shows the tone knobs and step buttons, unlike the model from the first
        // button.
        connected("FDSD270");
        assertTrue(main.findViewById(R.id.ll_bass_vol).isShown());
        // the first tone knob is the treble (index 2), -12..12 dB
        AppHost.turnKnob(knob(R.id.layout_vol_eq_1), 315);
        settle();
        assertEquals("12.0", text(R.id.tv_vol_eq_1));
        Pointer gain = new Memory(4);
        JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(2, gain);
        assertEquals(12f, gain.getFloat(0), 0.01);
        // - on the bass steps 0.1 dB
        main.findViewById(R.id.btn_sub_5).performClick();
        settle();
        JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(0, gain);
        assertEquals(-0.1f, gain.getFloat(0), 0.01);
        // + on the main volume steps it by one, from 30 to 31.
        main.findViewById(R.id.btn_add_1).performClick();
        settle();
        assertEquals(31, dsp("main")[0]);
        assertEquals("31", text(R.id.tv_vol_1));
        // + on a muted amplifier keeps it muted, as the greyed knob shows
        AppHost.longPress(knob(R.id.layout_vol_1));
        settle();
        main.findViewById(R.id.btn_add_1).performClick();
        settle();
        assertFalse(knob(R.id.layout_vol_1).isKnobEnable());
        // The volume still rises, from 31 to 32, while the mute flag stays at 1.
        assertEquals(32, dsp("main")[0]);
        assertEquals(1, dsp("main")[1]);
    }

    @Test
    public void qiYinModelsHideTheTonesAndTheStepButtons() {
        // Started from the first model button and never connected, the page already has these
        // views gone.
        main = host.startMain(R.id.btn_model_1).get();
        assertEquals(View.GONE, main.findViewById(R.id.ll_bass_vol).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_add_1).getVisibility());
    }

    /**
     * Clicks a source button on the main page and returns the list in the dialog that opens.
     */
    private RecyclerView openSourceDialog(int button) {
        view(button).performClick();
        AppHost.idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
    }

    /**
     * Returns the index of the first row with the name, or fails with an AssertionError when no
     * row has it.
     */
    private static int row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name(list, i).equals(name)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Counts the rows with the name, so an absent name gives 0 rather than a failure.
     */
    private static int rows(RecyclerView list, String name) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name(list, i).equals(name)) count++;
        }
        return count;
    }

    /**
     * Measures and lays out the list on each call, 800 px wide and up to 4000 px tall, so that
     * rows within that height have view holders to read.
     */
    private static String name(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_item)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inputAndMixSourcesAreChosenFromTheirLists() {
        connected("FDSQ550A");
        RecyclerView list = openSourceDialog(R.id.btn_input);
        // The main input list has no OFF row, while the mix list below has exactly one.
        assertEquals(0, rows(list, main.getString(R.string.input_off)));
        // radio is absent on this DSP
        try {
            // row throws an AssertionError when radio is absent, and the catch swallows it; if the
            // row is found, the IllegalStateException escapes the catch and fails the test.
            row(list, main.getString(R.string.input_radio));
            throw new IllegalStateException("radio listed");
        } catch (AssertionError expected) {
            // not listed
        }
        AppHost.tapRow(list, row(list, main.getString(R.string.input_cx)));
        settle();
        assertEquals(5, dsp("input")[0]);
        assertEquals("Coaxial", text(R.id.btn_input));
        // This test runs in native graphics mode, so the check that "Coaxial" fits its button uses
        // real text measurement.
        assertTrue(AppHost.fits(view(R.id.btn_input)));

        list = openSourceDialog(R.id.btn_input_1);
        assertEquals(1, rows(list, main.getString(R.string.input_off)));
        AppHost.tapRow(list, row(list, main.getString(R.string.input_opt)));
        settle();
        // Choosing optical from the mix list sets mix source 4.
        assertEquals(4, dsp("mix")[0]);
        assertEquals(main.getString(R.string.input_opt), text(R.id.btn_input_1));

        // the same source as main and mix can't go together: the mix shows OFF
        list = openSourceDialog(R.id.btn_input);
        AppHost.tapRow(list, row(list, main.getString(R.string.input_opt)));
        settle();
        // When optical is also picked as the main input, the mix button shows the OFF text.
        assertEquals(main.getString(R.string.filter_rate_off), text(R.id.btn_input_1));
    }

    @Test
    public void aSourceWithoutItsMediaSaysSo() {
        BlePeer peer = connected("FDSQ550A");
        RecyclerView list = openSourceDialog(R.id.btn_input);
        // The USB audio source has no media here, so a toast says so and the input stays at 2.
        AppHost.tapRow(list, row(list, main.getString(R.string.input_uac)));
        assertEquals(main.getString(R.string.no_media), ShadowToast.getTextOfLatestToast());
        assertEquals(2, dsp("input")[0]);

        // The device reports the USB disk pulled out; USB can no longer be chosen
        peer.notify(BlePeer.CODE, BlePeer.reportWith(5, 0));
        Events.idleFor(300);
        // Clearing the recorded toasts makes sure the next check sees a new toast, not the one
        // from the first tap.
        ShadowToast.reset();
        list = openSourceDialog(R.id.btn_input);
        AppHost.tapRow(list, row(list, main.getString(R.string.input_usb)));
        assertEquals(main.getString(R.string.no_media), ShadowToast.getTextOfLatestToast());
        assertEquals(2, dsp("input")[0]);
    }

    @Test
    public void presetTilesLoadWhenConnected() {
        main = host.startMain(R.id.btn_model_1).get();
        // While unconnected, a preset tile only brings up the disconnected toast.
        main.findViewById(R.id.layout_dsp_mode_3).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());

        host.connect(main, events);
        // preset 4 of the DSP holds volume 50
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_main_volume_linear(50, 0);
        // Slot 3 is saved with volume 50, then slot 0 is loaded, so the later check that 3 is
        // current shows that tile 4 loaded it.
        JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_save(3, "Road");
        JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_load(0);
        main.findViewById(R.id.layout_dsp_mode_4).performClick();
        AppHost.idle();
        // Loading needs more time: 2 s lets the page read the DSP again and show 50.
        Events.idleFor(2000);
        assertEquals(3, JNAEffectRespCurv.INSTANCE.ndsp_dev_get_current_preset());
        assertTrue(main.findViewById(R.id.layout_dsp_mode_4).isSelected());
        assertEquals("50", text(R.id.tv_vol_1));
        assertEquals(main.getString(R.string.reloading_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationBannerShowsForModelsThatCheckIt() {
        connected("FDSD270");
        assertTrue(main.findViewById(R.id.ll_register).isShown());
    }

    @Test
    public void ndModelsSetTheDspClock() {
        BlePeer peer = connected("ND481");
        byte[] frame = peer.lastWritten(BlePeer.CODE);
        assertEquals(0x02, frame[2]);
        // Bytes 5 and 6 of the last frame written to the peer hold the year, low byte first, with
        // the high byte shifted up by 8.
        int year = (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8;
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), year);
    }

    @Test
    public void qiYinCascadeLocksTheSourcesAndVolume() {
        // the DSP runs as a cascade slave
        JNAEffectRespCurv.INSTANCE.ndsp_dev_Cascade_set(1);
        connected("FDSQ950A");
        // In cascade mode, both source buttons and the main knob are disabled.
        assertFalse(view(R.id.btn_input).isEnabled());
        assertFalse(view(R.id.btn_input_1).isEnabled());
        assertFalse(knob(R.id.layout_vol_1).isKnobEnable());
        // The registration banner stays hidden in cascade mode on this model.
        assertFalse(main.findViewById(R.id.ll_register).isShown());
    }
}
