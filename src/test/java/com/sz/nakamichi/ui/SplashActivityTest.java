/*
 * Exercises model choice on the splash screen and what happens when its permission request is
 * refused. The chosen model's name is stored under the "model" key, and it later appears on the
 * main title bar. A refusal keeps the splash open. Whether Android would show the prompt again
 * decides between a plain toast and a toast followed by the app's system settings page.
 */
package com.sz.nakamichi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.sz.nakamichi.R;
import com.sz.ndspadf.uitls.DataManager;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.Events;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Picking a model on the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public AppReset reset = new AppReset();

    @Test
    public void pickedModelIsSavedAndShownOnTheMainScreen() {
        AppHost host = new AppHost();
        // Model 2 is stored as FDSQ750A, and the same text is put on the title bar's input button
        // once the main screen has idled.
        MainActivity main = host.startMain(R.id.btn_model_2).get();
        assertEquals("FDSQ750A", DataManager.getInstance(main).readStringData("model"));
        Events.idleFor(400);
        TextView titleModel = main.findViewById(R.id.layout_titlebar).findViewById(R.id.btn_input);
        assertEquals("FDSQ750A", titleModel.getText().toString());
    }

    /**
     * The user answers the system's permission prompt: refuses everything; the prompt may come
     * back (rationale) or not.
     */
    private Activity refuse(boolean askAgain) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The splash is built directly and not through AppHost, so the permission request read
        // after the model-3 click gets only the answers given below.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_model_3).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        for (String p : request.requestedPermissions) {
            // Rationale is set for each requested permission on the package manager's shadow; true
            // means Android would show the prompt again.
            shadowOf(pm).setShouldShowRequestPermissionRationale(p, askAgain);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppHost.idle();
        // The model is saved even though every permission is refused.
        assertEquals("FDSQ950A", DataManager.getInstance(splash).readStringData("model"));
        assertFalse(splash.isFinishing());
        return splash;
    }

    @Test
    public void refusedPermissionsKeepTheSplash() {
        Activity splash = refuse(true);
        // This toast text is a literal string, unlike the string resource used when the refusal is
        // final.
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        // Drains every queued started activity; an intent with no component compares as an empty
        // name, so only a MainActivity start fails the test.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
        }
    }

    @Test
    public void permissionsRefusedForGoodLeadToTheSettings() {
        Activity splash = refuse(false);
        assertEquals(splash.getString(R.string.deny_permission), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(splash).getNextStartedActivity();
        // Skips other started intents until it reaches the app-details settings intent; if none is
        // queued, the next read is null and the loop throws.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())) {
            started = shadowOf(splash).getNextStartedActivity();
        }
    }
}
