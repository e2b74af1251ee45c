/*
 * Start screen where the user picks one of three models; the chosen button's trimmed label is
 * saved under key "model" in mDataManager first. The runtime permissions for Bluetooth, media and
 * location are then requested, and MainActivity starts and this screen finishes only when all of
 * them are granted. A partial grant or a denial keeps the user here with a toast, and a permanent
 * denial also opens the permission settings page.
 */
package com.sz.nakamichi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lssa.lsspermissions.LssPermissions;
import com.lssa.lsspermissions.OnPermissionCallback;
import com.sz.nakamichi.R;
import com.sz.ndspadf.base.BaseActivity;

import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * ButterKnife injects these from the layout, and each button's text is the model name that
     * gets saved.
     */
    @BindView(R.id.btn_model_1)
    Button mModel1Btn1;

    @BindView(R.id.btn_model_2)
    Button mModel1Btn2;

    @BindView(R.id.btn_model_3)
    Button mModel1Btn3;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.activity_splash_fds};
    }

    @Override
    protected void initBaseView(Bundle savedInstanceState) {

    }

    /**
     * The model is saved before permissions are asked, so it stays stored even when permission is
     * denied and the user remains on this screen.
     */
    @OnClick({R.id.btn_model_1, R.id.btn_model_2, R.id.btn_model_3})
    public void onBindClick(View view){
        switch (view.getId()) {
            case R.id.btn_model_1:
            {
                mDataManager.saveStringData("model", mModel1Btn1.getText().toString().trim());
                gotoMain();
            }
            break;
            case R.id.btn_model_2:
            {
                mDataManager.saveStringData("model", mModel1Btn2.getText().toString().trim());
                gotoMain();
            }
            break;
            case R.id.btn_model_3:
            {
                mDataManager.saveStringData("model", mModel1Btn3.getText().toString().trim());
                gotoMain();
            }
            break;
        }
    }

    private void gotoMain() {
        // Permissions are named as plain strings; BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE,
        // BLUETOOTH_CONNECT and READ_MEDIA_* are runtime permissions on newer Android versions,
        // while location permission covers BLE scanning on older ones.
        LssPermissions.with(this)
                .permission(
                        "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE",
                        "android.permission.BLUETOOTH_CONNECT",
                        "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
                )
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when every requested permission was granted; finish()
                        // removes the splash so that Back from the main screen does not return
                        // here.
                        if (all) {
                            //所有权限已被授予
                            //启动主活动
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            //部分权限已被授予
                            showToast("权限被拒绝，请授予权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never means at least one permission was permanently denied, so the
                        // system prompt can no longer appear and the user is sent to the settings
                        // page for the denied permissions.
                        if (never) {
                            //至少有一个权限被永久拒绝，引导用户至权限设置页面
                            Toast.makeText(SplashActivity.this, getResources().getString(R.string.deny_permission), Toast.LENGTH_SHORT).show();
                            LssPermissions.startPermissionActivity(SplashActivity.this, permissions);
                        } else {
                            //一个或多个权限被拒绝，但没有被永久拒绝
                            showToast("获取权限失败");
                        }
                    }
                });
    }
}
