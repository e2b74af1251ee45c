/*
 * Stand-in for the permission helper library the app was written against (not served by any
 * registry): only what SplashActivity calls.
 */
package com.lssa.lsspermissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param permissions the permissions that are granted
     * @param all         whether every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the permissions that are refused
     * @param never       whether at least one of them was refused for good (no prompt comes back)
     */
    void onDenied(List<String> permissions, boolean never);
}
