/*
 * Stand-in for the permission helper library the app was written against (not served by any
 * registry): only what SplashActivity calls, doing the checks and requests through the Android
 * permission API.
 */
package com.lssa.lsspermissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LssPermissions {
    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private LssPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static LssPermissions with(ComponentActivity activity) {
        return new LssPermissions(activity);
    }

    public LssPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    /**
     * Asks for the permissions not yet granted. All granted: onGranted(all, true). Otherwise
     * onGranted(granted, false) when some are, then onDenied(refused, never).
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register(
                "lss_permissions", new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher[0].unregister();
                    deliver(result, callback);
                });
        launcher[0] = request;
        request.launch(missing.toArray(new String[0]));
    }

    private void deliver(Map<String, Boolean> result, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED
                    || Boolean.TRUE.equals(result.get(p))) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        boolean never = false;
        for (String p : denied) {
            never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }
        callback.onDenied(denied, never);
    }

    /**
     * Opens this app's page in the system settings, where the user can grant what was refused.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
