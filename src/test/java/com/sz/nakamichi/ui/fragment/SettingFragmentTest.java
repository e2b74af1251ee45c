/*
 * Robolectric tests of the Setting page: each drives a control or dialog, checks the text the page
 * shows and then reads the DSP through its native getters to see that the value arrived. open
 * starts the app from the first model button or with a named saved model, connects it, opens the
 * Setting page and waits until the default input label has text, so every test calls open before
 * touching a view. Views are looked up inside the setting layout, dialogs are reached as the
 * latest shown dialog, and short idles follow each action so queued UI and DSP work completes
 * before an assertion. Several tests leave the page with back and open it again to show it reloads
 * from what the DSP holds.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.adapter.ItemAdapter;
import com.sz.ndspadf.bean.InputSource;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.Events;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Function;

/**
 * The Setting page on the DSP stand-in: what the user sets shows on the page and is
 * what the DSP then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public AppReset reset = new AppReset();

    private MainActivity main;

    /** Starts with a splash model (a QiYin one) or, given a name, with that saved model. */
    private void open(String model) {
        AppHost host = new AppHost();
        // A null model takes the splash route through the first model button; any other value is
        // passed on as a saved model name.
        main = model == null ? host.startMain(R.id.btn_model_1).get() : host.startMainWithModel(model).get();
        host.connect(main, new Events());
        AppHost.openPage(main, R.id.layout_page_setting);
        Events.until(() -> !text(R.id.tv_input_default).isEmpty());
    }

    private <T extends View> T view(int id) {
        // Scoping the search to layout_setting keeps ids that also exist on other pages from
        // matching the wrong view.
        return main.findViewById(R.id.layout_setting).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the list dialog and returns it. */
    private static InputSource pick(int position) {
        RecyclerView list = dialog().findViewById(R.id.recyclerview);
        // The row's data is read before the tap, while the list still belongs to the latest
        // dialog, so the caller can compare the chosen row's name and type afterwards.
        InputSource row = ((ItemAdapter) list.getAdapter()).getData().get(position);
        AppHost.tapRow(list, position);
        Events.idleFor(400);
        return row;
    }

    private static void type(String text, int button) {
        ((EditText) dialog().findViewById(R.id.ed_password)).setText(text);
        dialog().findViewById(button).performClick();
        Events.idleFor(600);
    }

    /** An int the DSP holds, read through one of its getters. */
    private static int dsp(Function<Pointer, Integer> getter) {
        // The getter writes one 32-bit int into the 4-byte buffer; its own return value is
        // ignored.
        Pointer p = new Memory(4);
        getter.apply(p);
        return p.getInt(0);
    }

    /**
     * The same for getters that fill two ints, returned in argument order, e.g. power saving gives
     * its switch then its time.
     */
    private static int[] dsp2(java.util.function.BiFunction<Pointer, Pointer, Integer> getter) {
        Pointer a = new Memory(4), b = new Memory(4);
        getter.apply(a, b);
        return new int[]{a.getInt(0), b.getInt(0)};
    }

    /**
     * The single handle on the native DSP calls, used by both the tests and the helpers.
     */
    private static final JNAEffectRespCurv DSP = JNAEffectRespCurv.INSTANCE;

    @Test
    public void inputLevelsAndNoiseGateAreSetAndReadBack() {
        open(null);
        // The BT music row of this model, source 2
        assertTrue(view(R.id.ll_bt_music).isShown());
        // BT music is input source 2, so its slider is read back through input 2, while input 1 is
        // checked to stay at 25.
        AppHost.drag(view(R.id.seekbar_vol_bt), 40);
        Events.idleFor(400);
        assertEquals("40", text(R.id.tv_vol_bt));
        assertEquals(40, dsp(p -> DSP.ndsp_dev_sys_get_inupt_volume(2, p)));
        assertEquals(25, dsp(p -> DSP.ndsp_dev_sys_get_inupt_volume(1, p)));
        AppHost.drag(view(R.id.seekbar_gate_noise), 12);
        Events.idleFor(400);
        assertEquals("12", text(R.id.tv_gate_noise));
        assertEquals(12, dsp(DSP::ndsp_dev_sys_get_noisegate));

        // what the DSP holds is shown when the page opens again
        DSP.ndsp_dev_sys_set_inupt_volume(1, 7);
        main.onBackPressed();
        AppHost.openPage(main, R.id.layout_page_setting);
        assertEquals("7", text(R.id.tv_vol_aux));
        assertEquals(7, ((SeekBar) view(R.id.seekbar_tv_aux)).getProgress());
        assertEquals("40", text(R.id.tv_vol_bt));
        assertEquals("12", text(R.id.tv_gate_noise));
    }

    @Test
    public void attenuationAndVoiceEnhancementOnOtherModels() {
        // Opened with a saved model that has these rows; attenuation shows with a percent sign,
        // e.g. 30 as "30%", while the DSP holds plain 30.
        open("ND481");
        AppHost.drag(view(R.id.seekbar_vol_decay_rate), 30);
        Events.idleFor(400);
        assertEquals("30%", text(R.id.tv_vol_decay_rate));
        assertEquals(30, dsp(DSP::ndsp_dev_sys_get_mainSource_attenuation));
        AppHost.drag(view(R.id.seekbar_voice_enhance), 6);
        Events.idleFor(400);
        assertEquals("6", text(R.id.tv_voice_enhance));
        assertEquals(6, dsp(DSP::ndsp_voiceEnhance_get));
        // the QiYin rows are not on this model
        assertFalse(view(R.id.ll_power_amp).isShown());
        assertFalse(view(R.id.ll_mode_select).isShown());
    }

    @Test
    public void powerSavingIsSwitchedAndTimed() {
        open(null);
        View toggle = view(R.id.iv_power_save);
        // Power saving starts off with "0" shown; switching on shows 60 and sets the DSP's first
        // value to 1.
        assertFalse(toggle.isSelected());
        assertEquals("0", text(R.id.tv_power_saving));
        toggle.performClick();
        Events.idleFor(400);
        assertTrue(toggle.isSelected());
        assertEquals("60", text(R.id.tv_power_saving));
        assertEquals(1, dsp2(DSP::ndsp_dev_sys_get_powersave)[0]);

        // Dragging to 300 changes only the time, the DSP's second value.
        AppHost.drag(view(R.id.seekbar_power_saving), 300);
        Events.idleFor(400);
        assertEquals("300", text(R.id.tv_power_saving));
        assertEquals(300, dsp2(DSP::ndsp_dev_sys_get_powersave)[1]);

        // typed: out of 10..600 says so and keeps the dialog
        view(R.id.tv_power_saving).performClick();
        AppHost.idle();
        // 5 is below the range, so the out-of-range toast shows and the dialog stays open; 120 is
        // accepted, closes it and reaches the DSP.
        type("5", R.id.btn_msg_yes);
        assertEquals(main.getString(com.sz.nakamichi_fds.R.string.dev_out_range), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        type("120", R.id.btn_msg_yes);
        assertFalse(dialog().isShowing());
        assertEquals("120", text(R.id.tv_power_saving));
        assertEquals(120, dsp2(DSP::ndsp_dev_sys_get_powersave)[1]);

        // off keeps the time on the DSP
        toggle.performClick();
        Events.idleFor(400);
        assertFalse(toggle.isSelected());
        assertEquals("0", text(R.id.tv_power_saving));
        assertEquals(0, dsp2(DSP::ndsp_dev_sys_get_powersave)[0]);
        assertEquals(120, dsp2(DSP::ndsp_dev_sys_get_powersave)[1]);
    }

    @Test
    public void delaysDefaultInputAndReversingVolume() {
        open(null);
        // The delays are sent in tenths of a second
        assertEquals("1.0", text(R.id.tv_startup_1));
        view(R.id.tv_startup_1).performClick();
        AppHost.idle();
        // Row 8 of the delay list is "2.5", stored on the DSP as 25; row 0 is "0.1", stored as 1.
        assertEquals("2.5", pick(8).getName());
        assertEquals("2.5", text(R.id.tv_startup_1));
        assertEquals(25, dsp2(DSP::ndsp_dev_sys_get_startup_delay)[1]);
        view(R.id.tv_shutdown_1).performClick();
        AppHost.idle();
        pick(0);
        assertEquals("0.1", text(R.id.tv_shutdown_1));
        assertEquals(1, dsp2(DSP::ndsp_dev_sys_get_shutdown_delay)[1]);

        view(R.id.tv_input_default).performClick();
        AppHost.idle();
        // OFF is offered once, last
        List<InputSource> offered = ((ItemAdapter) ((RecyclerView) dialog().findViewById(R.id.recyclerview)).getAdapter()).getData();
        // Exactly one row has input type 0, and it is the last row.
        assertEquals(1, offered.stream().filter(s -> s.getInputType() == 0).count());
        assertEquals(0, offered.get(offered.size() - 1).getInputType());
        // The chosen row's type, checked not to be 1, is what the DSP then reports as the default
        // source.
        InputSource source = pick(2);
        assertEquals(source.getName(), text(R.id.tv_input_default));
        assertEquals(source.getInputType(), dsp(DSP::ndsp_dev_sys_get_default_source));
        assertNotEquals(1, source.getInputType());

        // The reversing volume starts at the volume_3 label; row 1 shows volume_1 and gives the
        // DSP's second value 25.
        assertEquals(main.getString(R.string.volume_3), text(R.id.tv_car_default));
        view(R.id.tv_car_default).performClick();
        AppHost.idle();
        pick(1);
        assertEquals(main.getString(R.string.volume_1), text(R.id.tv_car_default));
        assertEquals(25, dsp2(DSP::ndsp_carback_get)[1]);

        // Reopening the page shows all three choices kept.
        main.onBackPressed();
        AppHost.openPage(main, R.id.layout_page_setting);
        assertEquals("2.5", text(R.id.tv_startup_1));
        assertEquals(source.getName(), text(R.id.tv_input_default));
        assertEquals(main.getString(R.string.volume_1), text(R.id.tv_car_default));
    }

    private String presetName(int slot) {
        // Six 64-byte buffers, one per slot, are filled by the preset-list getter, and the slot's
        // name is read back as a C string.
        Pointer[] names = new Pointer[6];
        for (int i = 0; i < 6; i++) names[i] = new Memory(64);
        DSP.ndsp_dev_get_preset_list(names);
        return names[slot].getString(0);
    }

    @Test
    public void presetsAreNamedSavedAndDeleted() {
        open(null);
        // Slot 2 is listed as "User 3", so the names count from 1; saving renames it on the button
        // and in the DSP's preset list.
        view(R.id.btn_setup_mode).performClick();
        AppHost.idle();
        assertEquals("User 3", pick(2).getName());
        assertEquals("User 3", text(R.id.ed_mode_name));
        ((EditText) view(R.id.ed_mode_name)).setText("Club");
        view(R.id.btn_save_mode).performClick();
        Events.idleFor(600);
        assertEquals(main.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Club", text(R.id.btn_setup_mode));
        assertEquals("Club", presetName(2));

        // the main page shows the names
        main.onBackPressed();
        // The longer idle gives the main page time to show the saved name.
        Events.idleFor(1500);
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.layout_main)).contains("Club"));

        AppHost.openPage(main, R.id.layout_page_setting);
        view(R.id.btn_setup_mode).performClick();
        AppHost.idle();
        pick(2);
        // Delete asks under the reset_preset title; after Yes the button falls back to "Preset 3"
        // and the slot's name on the DSP is empty.
        view(R.id.btn_delete_mode).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.reset_preset), ((TextView) dialog().findViewById(R.id.tv_message_title)).getText().toString());
        dialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.idleFor(600);
        assertEquals("Preset 3", text(R.id.btn_setup_mode));
        assertEquals("", presetName(2));
    }

    @Test
    public void passwordLockAndClearData() {
        open(null);
        assertEquals(main.getString(R.string.encrypt), text(R.id.btn_encrypt));
        view(R.id.btn_encrypt).performClick();
        AppHost.idle();
        // A three-digit password is rejected with the length toast and leaves encryption at 0; a
        // six-digit one locks the DSP and switches the button to decode.
        type("123", R.id.btn_msg_yes);
        assertEquals(main.getString(R.string.psd_length_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dsp(DSP::ndsp_encryption_get));

        view(R.id.btn_encrypt).performClick();
        AppHost.idle();
        type("123456", R.id.btn_msg_yes);
        assertEquals(main.getString(R.string.decode), text(R.id.btn_encrypt));
        assertEquals(1, dsp(DSP::ndsp_encryption_get));

        view(R.id.btn_encrypt).performClick();
        AppHost.idle();
        // A different password while locked only shows password_incorrect; the DSP stays locked.
        type("654321", R.id.btn_msg_yes);
        assertEquals(main.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dsp(DSP::ndsp_encryption_get));

        // the second button, while locked, clears the DSP's data
        view(R.id.btn_encrypt).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.clear_data), ((TextView) dialog().findViewById(R.id.btn_msg_no)).getText().toString());
        dialog().findViewById(R.id.btn_msg_no).performClick();
        // Clearing takes an unknown time, so the test waits until the button reads encrypt again
        // before checking the DSP is unlocked.
        Events.until(() -> main.getString(R.string.encrypt).equals(text(R.id.btn_encrypt)));
        assertEquals(0, dsp(DSP::ndsp_encryption_get));
    }

    @Test
    public void factoryResetAfterConfirmingWithProgress() {
        open(null);
        // The noise gate is set to 12 first so the reset shows: No leaves 12 in place, Yes runs
        // the reset that brings it to 0.
        AppHost.drag(view(R.id.seekbar_gate_noise), 12);
        Events.idleFor(400);
        view(R.id.btn_reset_factory).performClick();
        AppHost.idle();
        dialog().findViewById(R.id.btn_msg_no).performClick();
        Events.idleFor(1500);
        assertEquals(12, dsp(DSP::ndsp_dev_sys_get_noisegate));

        view(R.id.btn_reset_factory).performClick();
        AppHost.idle();
        dialog().findViewById(R.id.btn_msg_yes).performClick();
        AppHost.idle();
        assertTrue(dialog().isShowing());
        assertEquals(main.getString(R.string.reset_factory_ing), ((TextView) dialog().findViewById(R.id.tv_tip)).getText().toString());
        // Waiting on the label rather than a fixed time covers a reset of any length; the progress
        // dialog is closed once the label reads "0".
        Events.until(() -> "0".equals(text(R.id.tv_gate_noise)));
        assertFalse(dialog().isShowing());
        assertEquals(main.getString(R.string.reset_factory_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dsp(DSP::ndsp_dev_sys_get_noisegate));
    }

    @Test
    public void wifiCredentialsGoToTheDspAndItsStateIsPolled() {
        open(null);
        view(R.id.btn_config_wifi).performClick();
        AppHost.idle();
        // Confirming with an empty SSID only shows the ssid_is_null toast.
        dialog().findViewById(R.id.btn_msg_yes).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.ssid_is_null), ShadowToast.getTextOfLatestToast());

        view(R.id.btn_config_wifi).performClick();
        AppHost.idle();
        ((EditText) dialog().findViewById(R.id.ed_ssid)).setText("Garage");
        ((EditText) dialog().findViewById(R.id.ed_password)).setText("secret12");
        dialog().findViewById(R.id.btn_msg_yes).performClick();
        String connected = main.getString(R.string.config_wifi) + "(" + main.getString(R.string.device_connected) + ")";
        // The button label gains the device_connected suffix in brackets once the polled state
        // arrives, and the DSP's first wifi value is then 1.
        Events.until(() -> connected.equals(text(R.id.btn_config_wifi)));
        assertEquals(1, dsp2(DSP::ndsp_check_wifiap)[0]);
    }

    @Test
    public void qiYinRowsAndTheModeLock() {
        open(null);
        // The QiYin model has no attenuation, voice enhancement or dynamic bass row
        assertFalse(view(R.id.ll_vol_decay_rate).isShown());
        assertFalse(view(R.id.ll_voice_enhancement).isShown());
        assertFalse(view(R.id.ll_dynamic).isShown());

        // The power amp starts on; one tap turns it off on the DSP.
        View amp = view(R.id.iv_power_amp);
        assertTrue(amp.isSelected());
        amp.performClick();
        Events.idleFor(400);
        assertFalse(amp.isSelected());
        assertEquals(0, dsp(DSP::ndsp_dev_sys_get_ampEn));

        assertEquals(main.getString(R.string.input_off), text(R.id.tv_vs_state));
        // Row 1 of the surround list shows "3D" at once, and the DSP reports 2 after a longer
        // idle.
        view(R.id.tv_vs_state).performClick();
        AppHost.idle();
        pick(1);
        assertEquals("3D", text(R.id.tv_vs_state));
        Events.idleFor(1500);
        assertEquals(2, dsp(DSP::ndsp_dev_sys_get_virt2DSurrEn));

        // cascade locks the page's other controls until the mode is set back, power saving too
        view(R.id.iv_power_save).performClick();
        Events.idleFor(400);
        assertEquals(main.getString(R.string.Default), text(R.id.tv_mode_select));
        view(R.id.tv_mode_select).performClick();
        AppHost.idle();
        pick(1);
        assertEquals(main.getString(R.string.cascade), text(R.id.tv_mode_select));
        // Row 1 is cascade; waiting on the save button covers the lock arriving after the DSP
        // write, and a factory reset tap then leaves no dialog showing.
        Events.until(() -> !view(R.id.btn_save_mode).isEnabled());
        assertEquals(1, dsp(DSP::ndsp_dev_Cascade_get));
        assertFalse(view(R.id.seekbar_power_saving).isEnabled());
        view(R.id.btn_reset_factory).performClick();
        AppHost.idle();
        assertFalse(dialog().isShowing());
        view(R.id.tv_mode_select).performClick();
        AppHost.idle();
        // Row 0 sets the mode back to default, which re-enables the page and clears the DSP's
        // cascade flag.
        pick(0);
        Events.until(() -> view(R.id.btn_save_mode).isEnabled());
        assertEquals(0, dsp(DSP::ndsp_dev_Cascade_get));

        // a locked DSP locks the mode select
        view(R.id.btn_encrypt).performClick();
        AppHost.idle();
        type("123456", R.id.btn_msg_yes);
        // Locking the DSP with a password then disables the mode select.
        assertFalse(view(R.id.tv_mode_select).isEnabled());
    }

    @Test
    public void aboutShowsTheModelAndVersion() {
        open(null);
        // The about row joins the about_device label with the model name, and the version label
        // begins with a space.
        assertEquals(main.getString(R.string.about_device) + "FDSQ550A", text(R.id.tv_about_device));
        assertEquals(" V1.250214", text(R.id.tv_version));
    }
}
