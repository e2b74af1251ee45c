/*
 * Checks navigation in a model-1 main window. Each tile puts its page in place as the current
 * fragment. The title bar's back button, or system back for the EQ page, returns to MainFragment,
 * and back on MainFragment asks before finishing. A second test checks configuration handling:
 * rotating keeps the same activity instance, while a locale-change broadcast restarts MainActivity
 * in a new task.
 */
package com.sz.nakamichi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.fragment.EQFragment;
import com.sz.nakamichi.ui.fragment.GeneralFragment;
import com.sz.nakamichi.ui.fragment.MainFragment;
import com.sz.nakamichi.ui.fragment.MixerFragment;
import com.sz.nakamichi.ui.fragment.MusicPlayerFragment;
import com.sz.nakamichi.ui.fragment.OutputFragment;
import com.sz.nakamichi.ui.fragment.SettingFragment;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main window: every page opens from its tile and back returns to the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Clicks a tile and lets the main looper run so the fragment change commits. It then checks
     * the current fragment's class, that the fragment is visible, and whether the title bar's
     * title shows; the EQ page passes false because it has no title bar.
     */
    private static void open(MainActivity main, int tile, Class<? extends Fragment> page, boolean titleBar) {
        main.findViewById(tile).performClick();
        AppHost.idle();
        Fragment current = main.getCurrentFragment();
        assertTrue(page.isInstance(current));
        assertTrue(current.isVisible());
        assertEquals(titleBar, main.findViewById(R.id.layout_titlebar).findViewById(R.id.tv_titlebar).isShown());
    }

    @Test
    public void everyPageOpensAndBackReturnsToMain() {
        MainActivity main = new AppHost().startMain(R.id.btn_model_1).get();
        int[] tiles = {R.id.layout_page_output, R.id.layout_page_general, R.id.layout_page_mixer,
                R.id.layout_page_setting, R.id.layout_page_musicplayer};
        Class<?>[] pages = {OutputFragment.class, GeneralFragment.class, MixerFragment.class,
                SettingFragment.class, MusicPlayerFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // The array holds Class<?>, so this cast is unchecked; tiles and pages must stay the
            // same length and in matching order.
            open(main, tiles[i], (Class<? extends Fragment>) pages[i], true);
            // the title bar's back button
            View back = main.findViewById(R.id.layout_titlebar).findViewById(R.id.btn_back);
            assertTrue(back.isShown());
            back.performClick();
            AppHost.idle();
            assertTrue(main.getCurrentFragment() instanceof MainFragment);
            // The back button hides again once the main page is back, so the next tile starts from
            // the main page.
            assertFalse(back.isShown());
        }
        // EQ: landscape, no title bar; system back returns
        open(main, R.id.layout_page_eq, EQFragment.class, false);
        // EQ asks for landscape, and because it has no title bar, back has to come through
        // onBackPressed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        main.onBackPressed();
        AppHost.idle();
        assertTrue(main.getCurrentFragment() instanceof MainFragment);

        // back on the main page asks before leaving
        main.onBackPressed();
        AppHost.idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_title);
        assertNotNull(dialog);
        // Only the dialog's yes button is pressed here, and the test expects the activity to
        // finish from that click.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void languageChangeRestartsAndRotationKeepsTheActivity() {
        ActivityController<MainActivity> controller = new AppHost().startMain(R.id.btn_model_1);
        MainActivity main = controller.get();
        open(main, R.id.layout_page_eq, EQFragment.class, false);
        // The controller still holds the same instance after the landscape change, so the activity
        // is not recreated.
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        assertSame(main, controller.get());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.idle();
        // The restart is read from the application's started-activity queue; the flags must equal
        // exactly NEW_TASK | CLEAR_TASK, so any extra flag fails the test.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
