/*
 * Robolectric tests that drive the Output page's controls and then read the DSP back through its
 * native getters to check that each change arrived. setUp starts the main activity from the first
 * model button, connects, opens the Output page and waits until the first channel's route label
 * has text, so every test starts on a filled page. Views are found per channel inside a container
 * looked up by name, while the DSP helpers take zero-based output indices, so page channel 2 is
 * DSP output 1. Most checks follow an action with a short idle so queued work can reach the DSP
 * before the assertion.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * The Output page: each output's gain, phase, mute and speaker route, the L/R link,
 * routing reset and bridge reach the DSP.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputFragmentTest {
    @Rule
    public AppReset reset = new AppReset();

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost host = new AppHost();
        Events events = new Events();
        main = host.startMain(R.id.btn_model_1).get();
        host.connect(main, events);
        AppHost.openPage(main, R.id.layout_page_output);
        Events.until(() -> !text(1, R.id.tv_router).isEmpty());
    }

    private <T extends View> T in(int channel, int id) {
        // The container id is resolved by name at run time, e.g. channel 7 looks up
        // "layout_output_ch7", and the view is then searched only inside that container, so ids
        // shared by every channel resolve to the right one.
        int container = main.getResources().getIdentifier("layout_output_ch" + channel, "id", main.getPackageName());
        return main.findViewById(container).findViewById(id);
    }

    private String text(int channel, int id) {
        return ((TextView) in(channel, id)).getText().toString();
    }

    /** phase180, gain, mute of an output as the DSP holds them */
    private static int[] gain(int ch) {
        // Each 4-byte Memory receives one 32-bit int from the native getter; the array is ordered
        // phase, gain, mute, so index 1 is the gain.
        Pointer phase = new Memory(4), vol = new Memory(4), mute = new Memory(4);
        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_get_linear(ch, phase, vol, mute);
        return new int[]{phase.getInt(0), vol.getInt(0), mute.getInt(0)};
    }

    private static int[] speaker(int ch) {
        // Returned as route index then speaker type, in the getter's argument order.
        Pointer index = new Memory(4), type = new Memory(4);
        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get(ch, index, type);
        return new int[]{index.getInt(0), type.getInt(0)};
    }

    private static int intOf(String getter) {
        Pointer p = new Memory(4);
        // Only the exact string "joint" reads the link state; any other string, as "bridge" here,
        // reads the bridge enable flag.
        if (getter.equals("joint")) JNAEffectRespCurv.INSTANCE.ndsp_output_joint_get(p);
        else JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_bridgeEn(p);
        return p.getInt(0);
    }

    /** The drawable an image button shows: its background, unless an image covers it. */
    private static int shown(ImageView button) {
        // Asserting that no foreground image is set makes the background the drawable the user
        // sees; getCreatedFromResId then gives the resource it was inflated from.
        assertNull(button.getDrawable());
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private static void settle() {
        // 400 ms of idling lets delayed UI work and the DSP writes finish before a check.
        Events.idleFor(400);
    }

    private static RecyclerView list() {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        // The dialog's list is measured at 800 px wide and up to 8000 px tall, then laid out, so
        // the RecyclerView binds a view holder for its rows; without layout
        // findViewHolderForAdapterPosition would have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return list;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position needs a bound holder, which list() provides; the row's text is
            // compared exactly with the localized string the caller passes.
            View row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_item);
            if (((TextView) row).getText().toString().equals(name)) return row;
        }
        // A missing row fails the test with the row's name rather than leaving the caller with no
        // view.
        throw new AssertionError("no " + name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gainPhaseInvertAndMute() {
        // the title bar's texts fit beside its Back button
        assertTrue(AppHost.fits(main.findViewById(R.id.tv_titlebar)));
        // Dragging channel 2's gain to 45 is read back from DSP output 1, as page channels count
        // from 1 and DSP outputs from 0.
        AppHost.drag(in(2, R.id.seekbar_vol), 45);
        settle();
        assertEquals(45, gain(1)[1]);
        assertEquals("45", text(2, R.id.tv_gain));

        // Phase and mute each take a single tap; after muting the gain is checked again to show
        // mute leaves the stored gain of 45 in place.
        in(2, R.id.btn_phase).performClick();
        settle();
        assertEquals(1, gain(1)[0]);
        in(2, R.id.btn_spk_mute).performClick();
        settle();
        assertEquals(1, gain(1)[2]);
        assertEquals(45, gain(1)[1]);
        // the buttons show their state, with nothing drawn over it
        assertEquals(R.drawable.btn_phase_180, shown(in(2, R.id.btn_phase)));
        assertEquals(R.drawable.btn_normal_mute_left, shown(in(2, R.id.btn_spk_mute)));
    }

    @Test
    public void phaseAngleOnOutputsThatHaveIt() {
        // the fifth output plays the left subwoofer: it has a phase angle
        SeekBar phase = in(5, R.id.seekbar_phase);
        assertTrue(phase.isEnabled());
        // Progress 16 on the fifth output's phase slider is read back from DSP output 4 as 90
        // degrees, shown with one decimal and a degree sign.
        AppHost.drag(phase, 16);
        settle();
        Pointer deg = new Memory(4);
        JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_get(4, deg);
        assertEquals(90f, deg.getFloat(0), 0.01);
        assertEquals("90.0°", text(5, R.id.tv_phase));
    }

    @Test
    public void speakerRouteDialogOffersOnlyFreeRoutes() {
        // Output 7's route dialog lists the routes; picking the mono full route is read back from
        // DSP output 6 as index 5 with type 0 and shown on the route label.
        in(7, R.id.tv_router).performClick();
        settle();
        RecyclerView list = list();
        // front left full is taken by output 1
        assertFalse(row(list, main.getString(R.string.ch_router_fl_full)).isEnabled());
        row(list, main.getString(R.string.ch_router_m_full)).performClick();
        settle();
        assertEquals(5, speaker(6)[0]);
        assertEquals(0, speaker(6)[1]);
        assertEquals(main.getString(R.string.ch_router_m_full), text(7, R.id.tv_router));
    }

    @Test
    public void linkLeftToRightAndOff() {
        main.findViewById(R.id.btn_link).performClick();
        settle();
        // The link choice goes through the same list dialog; the longer idle gives the link time
        // to reach the DSP before its state is read.
        row(list(), main.getString(R.string.link_l_to_r)).performClick();
        Events.idleFor(1000);
        assertEquals(1, intOf("joint"));
        assertTrue(main.findViewById(R.id.btn_link).isSelected());
        // a gain change on the front left shows on the front right too
        AppHost.drag(in(1, R.id.seekbar_vol), 20);
        settle();
        assertEquals("20", text(2, R.id.tv_gain));
        assertEquals(20, gain(0)[1]);
        assertEquals(20, gain(1)[1]);

        // A second tap on the selected link button turns the link off directly, with no list.
        main.findViewById(R.id.btn_link).performClick();
        settle();
        assertEquals(0, intOf("joint"));
        assertFalse(main.findViewById(R.id.btn_link).isSelected());
    }

    @Test
    public void linkedRoofPairFollowsFromTheRightSide() {
        // Outputs 7 and 8 are first routed to the roof left and right, so the linked pair is those
        // two; dragging the right one must show the gain on the left one.
        in(7, R.id.tv_router).performClick();
        settle();
        row(list(), main.getString(R.string.ch_router_t_fl)).performClick();
        settle();
        in(8, R.id.tv_router).performClick();
        settle();
        row(list(), main.getString(R.string.ch_router_t_fr)).performClick();
        settle();
        main.findViewById(R.id.btn_link).performClick();
        settle();
        row(list(), main.getString(R.string.link_l_to_r)).performClick();
        Events.idleFor(1000);
        AppHost.drag(in(8, R.id.seekbar_vol), 20);
        settle();
        assertEquals("20", text(7, R.id.tv_gain));
    }

    @Test
    public void routingIsClearedOrSetBackToDefault() {
        // Reset asks first: Yes clears routing, leaving output 0 at index 0 with the null-route
        // label, while No sets it back to the default front left full at index 1.
        main.findViewById(R.id.btn_reset).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.idleFor(1000);
        assertEquals(0, speaker(0)[0]);
        assertEquals(main.getString(R.string.ch_router_null), text(1, R.id.tv_router));

        main.findViewById(R.id.btn_reset).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_no).performClick();
        Events.idleFor(1000);
        assertEquals(1, speaker(0)[0]);
        assertEquals(main.getString(R.string.ch_router_fl_full), text(1, R.id.tv_router));
    }

    @Test
    public void bridgeOnQiYinModels() {
        // The bridge button is shown for this model; one tap sets the DSP's bridge flag to 1 and
        // selects the button.
        assertTrue(main.findViewById(R.id.btn_bridge).isShown());
        main.findViewById(R.id.btn_bridge).performClick();
        settle();
        assertEquals(1, intOf("bridge"));
        assertTrue(main.findViewById(R.id.btn_bridge).isSelected());
    }
}
