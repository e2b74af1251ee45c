/*
 * Base screen that each activity extends. onCreate sets the context fields, fetches the
 * DataManager instance, builds a thread pool for this activity, inflates the subclass layout,
 * binds views with ButterKnife, makes the system bars transparent and keeps the screen on, then
 * hands over to initBaseView. The shared loading dialog pd is created lazily by the showPd
 * overloads, closed by hidePd, and dismissed again in onDestroy.
 */
package com.sz.ndspadf.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.sz.ndspadf.R;
import com.sz.ndspadf.uitls.DataManager;
import com.sz.ndspadf.uitls.ThreadPoolUtils;
import com.sz.ndspadf.widget.LoadingDialog;

/**
 * @Description: 所有Activity的基类。
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected Activity activity;
    /**
     * Created anew in every onCreate, so each activity owns its own pool instead of sharing one.
     */
    protected ThreadPoolUtils threadPool;
    /**
     * Null until the first showPd call, then reused by every later call.
     */
    protected LoadingDialog pd;
    protected DataManager mDataManager;
    protected int intType;

    /**
     * hFreq and lFreq are plain values exposed through their getters and setters; nothing in this
     * class reads them.
     */
    protected float hFreq;
    protected float lFreq;

    private void setCustomDensity(Activity activity, final Application application) {
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        final float targetDensity = appDisplayMetrics.heightPixels / 600;
        appDisplayMetrics.scaledDensity = targetDensity;
        appDisplayMetrics.density = targetDensity;
        DisplayMetrics acDisplayMetrics = activity.getResources().getDisplayMetrics();
        acDisplayMetrics.scaledDensity = targetDensity;
        acDisplayMetrics.density = targetDensity;
    }


    /***
     * 绑定布局
     * @return int[] 数组
     */
    protected abstract int[] getLayoutResource();

    /***
     * 绑定数据
     */
    protected abstract void initBaseView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        mDataManager = DataManager.getInstance(this);
        threadPool = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        // Only the first entry of the array is used, and an empty array falls back to
        // default_layout, so a subclass that returns new int[0] still gets a content view.
        int[] layoutRes = getLayoutResource();
        if (layoutRes.length == 0) {
            setContentView(R.layout.default_layout);
        } else {
            setContentView(layoutRes[0]);
        }
        //绑定控件
        ButterKnife.bind(this, activity);

        Window window = getWindow();
        //由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //透明状态栏和导航栏
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Called last so the subclass sees bound views and an already configured window.
        initBaseView(savedInstanceState);
    }

    public int getIntType() {
        return intType;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

    public void sethFreq(float hFreq) {
        this.hFreq = hFreq;
    }

    public void setlFreq(float lFreq) {
        this.lFreq = lFreq;
    }

    public float gethFreq() {
        return hFreq;
    }

    public float getlFreq() {
        return lFreq;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a visible dialog from outliving the activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /***
     * show the toast message
     *
     * @param msg 消息
     */
    protected void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /***
     * show the toast message
     *
     * @param msgId 消息id
     */
    protected void showToast(int msgId) {
        Toast.makeText(activity, getResources().getString(msgId), Toast.LENGTH_SHORT).show();
    }

    /***
     * show the default pd
     */
    protected void showPd() {
        showPd(-1, "");
    }

    /***
     * show the default pd
     */
    protected void showPd(int progress, String tip) {
        showPd(progress, tip, true);
    }

    /***
     * show the default pd
     */
    protected void showPd(int progress, String tip, boolean canCancel) {
        // The cancelable flag only takes effect when the dialog is first built; later calls with a
        // different canCancel reuse the existing dialog unchanged.
        if (pd == null) {
            pd = new LoadingDialog(activity, R.style.progressDialog, canCancel);
        }
        if (!pd.isShowing()) {
            pd.show();
        }
        pd.setTip(tip);
        // -1 is the value that showPd() and showPd(String) pass, and it hides the progress
        // readout; any other value, for example showPd(40), shows the readout with 40.
        if (progress == -1) {
            pd.hideProgress();
        } else {
            pd.setProgress(progress);
        }
    }

    protected void showPd(String tip) {
        showPd(-1, tip);
    }

    protected void showPd(int progress) {
        showPd(progress, "");
    }

    /**
     * Reports the persisted "ifLoadSuccess" flag from DataManager, or false if it was never
     * written, rather than querying a live connection.
     */
    public boolean ifBleConnected() {
        return DataManager.getInstance(activity).readBooleanData("ifLoadSuccess", false);
    }

    /***
     * hide the default pd
     */
    protected void hidePd() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
