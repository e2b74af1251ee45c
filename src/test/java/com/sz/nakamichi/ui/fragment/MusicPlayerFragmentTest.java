/*
 * Tests the Music page of MainActivity under Robolectric: choosing input and mix sources,
 * controlling playback from the DSP's USB disk, and playing the phone's own songs through the
 * app's music service. setUp runs PhoneMusic.install before starting the activity, then connects
 * it and opens the page. The USB tests first call useUsb, which picks the USB source and waits for
 * the list and a song title. Phone playback is checked on the MediaPlayer inside
 * host.musicService, read by reflection, and on the texts the page shows.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.Events;
import com.sz.testing.PhoneMusic;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Music page: sources, the DSP's USB disk and the phone's own songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {
    @Rule
    public AppReset reset = new AppReset();

    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        PhoneMusic.install();
        host = new AppHost();
        main = host.startMain(R.id.btn_model_1).get();
        host.connect(main, new Events());
        AppHost.openPage(main, R.id.layout_page_musicplayer);
    }

    /**
     * Looks inside layout_musicplayer, so ids that other pages share resolve to this page's views.
     */
    private <T extends View> T page(int id) {
        return main.findViewById(R.id.layout_musicplayer).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) page(id)).getText().toString();
    }

    /**
     * Any name besides input and mix reads the input volume at index 6, which the volume check in
     * usbPlaybackIsControlledOnTheDsp uses.
     */
    private static int dspInt(String what) {
        Pointer p = new Memory(4);
        if (what.equals("input")) JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(p);
        else if (what.equals("mix")) JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mix_source(p);
        else JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(6, p);
        return p.getInt(0);
    }

    /** The texts of the rows a list shows. */
    private static List<String> rows(RecyclerView list, int textId) {
        // Measures and lays out the list on every call, 800 px wide and up to 8000 px tall, so
        // each row has a holder to read; the list must fit within that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * Fails with the shown rows in the message when the text is missing; otherwise it clicks the
     * whole item view of the first matching row.
     */
    private static void tapRow(RecyclerView list, int textId, String text) {
        List<String> shown = rows(list, textId);
        int i = shown.indexOf(text);
        assertTrue(text + " in " + shown, i >= 0);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        AppHost.idle();
    }

    /**
     * Clicks the USB source and waits for the USB list to show, then for it to have rows and a
     * song title.
     */
    private void useUsb() {
        page(R.id.tv_input_7).performClick();
        Events.until(() -> page(R.id.recyclerview_usb_play).isShown());
        RecyclerView list = page(R.id.recyclerview_usb_play);
        Events.until(() -> list.getAdapter().getItemCount() > 0 && text(R.id.tv_id3).length() > 0);
    }

    @Test
    public void inputAndMixRowsSetTheSources() {
        // The third input row is the one selected at the start.
        assertTrue(page(R.id.tv_input_3).isSelected());
        // The second input row sets DSP input 1 and puts the AUX name on the cover.
        page(R.id.tv_input_2).performClick();
        Events.idleFor(500);
        assertEquals(1, dspInt("input"));
        assertTrue(page(R.id.tv_input_2).isSelected());
        assertEquals(main.getString(R.string.input_aux), text(R.id.tv_input_cover));

        // The mix row 1_5 sets mix source 4.
        page(R.id.tv_input_1_5).performClick();
        Events.idleFor(500);
        assertEquals(4, dspInt("mix"));
        assertTrue(page(R.id.tv_input_1_5).isSelected());
    }

    @Test
    public void usbPlaybackIsControlledOnTheDsp() {
        useUsb();
        assertEquals("Morning Road.mp3", text(R.id.tv_id3));
        assertEquals("Blue Harbor", text(R.id.tv_singer));
        assertEquals("MP3", text(R.id.tv_track_form));

        page(R.id.btn_play_pause).performClick();
        Events.idleFor(400);
        assertTrue(((ToggleButton) page(R.id.btn_play_pause)).isChecked());
        page(R.id.btn_next).performClick();
        Events.idleFor(400);
        assertEquals("City Lights.mp3", text(R.id.tv_id3));
        // Starting from City Lights, two presses back pass the first song and wrap to the last
        // one.
        page(R.id.btn_prev).performClick();
        Events.idleFor(400);
        page(R.id.btn_prev).performClick();
        Events.idleFor(400);
        // before the first song comes the last
        assertEquals("Blue Corner.mp3", text(R.id.tv_id3));
        assertEquals("8", text(R.id.tv_track_now));

        page(R.id.btn_repeat).performClick();
        Events.idleFor(400);
        assertTrue(((ToggleButton) page(R.id.btn_repeat)).isChecked());
        page(R.id.btn_shuffle).performClick();
        Events.idleFor(400);
        assertTrue(((ToggleButton) page(R.id.btn_shuffle)).isChecked());

        // One + step leaves the USB volume at 26 in the DSP, and the label adds the number after
        // the music_vol text.
        page(R.id.btn_vol_add).performClick();
        Events.idleFor(400);
        assertEquals(26, dspInt("volume"));
        assertEquals(main.getString(R.string.music_vol) + "26", text(R.id.tv_music_vol));
    }

    @Test
    public void usbSongsAreBrowsedByFolder() {
        useUsb();
        RecyclerView list = page(R.id.recyclerview_usb_play);
        // Going back from the song list shows the folders.
        page(R.id.btn_playlist_back).performClick();
        // the DSP's replies come one folder at a time
        Events.until(() -> rows(list, R.id.tv_playlist_text).size() == 3);
        assertEquals(List.of("Pop", "Rock", "Jazz"), rows(list, R.id.tv_playlist_text));
        assertEquals(main.getString(R.string.folder_list), text(R.id.tv_playlist_title));
        tapRow(list, R.id.tv_playlist_text, "Rock");
        // Waiting until Pop is gone keeps the old folder list, which also has three rows, from
        // passing for Rock's songs.
        Events.until(() -> rows(list, R.id.tv_playlist_text).size() == 3 && !rows(list, R.id.tv_playlist_text).contains("Pop"));
        assertEquals(List.of("Iron Bridge.mp3", "Night Drive.mp3", "Red Canyon.mp3"), rows(list, R.id.tv_playlist_text));
        assertEquals("Rock/", text(R.id.tv_playlist_title));
        tapRow(list, R.id.tv_playlist_text, "Red Canyon.mp3");
        Events.until(() -> text(R.id.tv_id3).equals("Red Canyon.mp3"));
        assertEquals("6", text(R.id.tv_track_now));

        // reload the list after confirming
        page(R.id.btn_refresh).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_yes).performClick();
        Events.until(() -> text(R.id.tv_total).equals("8") && text(R.id.tv_current).equals("8"));
    }

    private RecyclerView phoneList() {
        return page(R.id.layout_audio_play).findViewById(R.id.recyclerview);
    }

    /**
     * Reads the music service's private mediaPlayer field by reflection, so the name must match
     * that field.
     */
    private android.media.MediaPlayer player() {
        return ReflectionHelpers.getField(host.musicService, "mediaPlayer");
    }

    @Test
    public void phoneSongsAreListedByLetterAndPlayed() {
        assertTrue(phoneList().isShown());
        // the silent file is left out; songs come in title order, each letter headed once
        assertEquals(List.of("Autumn", "Blue Sky", "Bright Road"), rows(phoneList(), R.id.tv_title));
        // Row 1, Blue Sky, starts the letter B and shows the header; row 2, Bright Road, shares
        // the letter and hides it.
        assertEquals(View.VISIBLE, phoneList().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_classification).getVisibility());
        assertEquals(View.GONE, phoneList().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_classification).getVisibility());
        // a row bound again, as when it scrolls back into view, keeps its header
        phoneList().getAdapter().notifyItemChanged(0);
        // Laying the list out again binds the changed row before its header is checked.
        rows(phoneList(), R.id.tv_title);
        assertEquals(View.VISIBLE, phoneList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_classification).getVisibility());
        // nothing loaded yet: the toggle offers play
        assertFalse(((ToggleButton) page(R.id.btn_play_pause)).isChecked());

        // Tapping a song plays it, shows its title and the folder text, numbers it 2 in the list
        // and checks the toggle.
        tapRow(phoneList(), R.id.tv_title, "Blue Sky");
        assertTrue(player().isPlaying());
        assertEquals("Blue Sky", text(R.id.tv_id3));
        assertEquals("Anna", text(R.id.tv_folder));
        assertEquals("2", text(R.id.tv_track_now));
        assertTrue(((ToggleButton) page(R.id.btn_play_pause)).isChecked());

        page(R.id.btn_play_pause).performClick();
        AppHost.idle();
        assertFalse(player().isPlaying());
        page(R.id.btn_play_pause).performClick();
        AppHost.idle();
        assertTrue(player().isPlaying());

        page(R.id.btn_next).performClick();
        AppHost.idle();
        assertEquals("Bright Road", text(R.id.tv_id3));
        page(R.id.btn_prev).performClick();
        AppHost.idle();
        assertEquals("Blue Sky", text(R.id.tv_id3));

        // with repeat off, the end of a song plays the next one
        page(R.id.btn_repeat).performClick();
        AppHost.idle();
        // Advancing the main looper by 181 s carries playback past the end of the playing song.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181));
        AppHost.idle();
        assertEquals("Bright Road", text(R.id.tv_id3));
        assertTrue(player().isPlaying());
    }

    @Test
    public void aCallFocusLossOrMediaKeyPausesThePhoneMusic() {
        tapRow(phoneList(), R.id.tv_title, "Autumn");
        assertTrue(player().isPlaying());
        // the phone rings
        shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The shadow call state is set to ringing before the broadcast is sent, so it already
        // reads ringing when the broadcast is handled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        AppHost.idle();
        assertFalse(player().isPlaying());

        // After the call, the play toggle resumes playback.
        page(R.id.btn_play_pause).performClick();
        AppHost.idle();
        assertTrue(player().isPlaying());
        // another app takes the audio focus
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player().isPlaying());

        // a headset's next key reaches the page's media session
        MediaSession session = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.layout_musicplayer), "mMediaSession");
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        AppHost.idle();
        // Next from Autumn, the first song, goes to Blue Sky.
        assertEquals("Blue Sky", text(R.id.tv_id3));
    }
}
