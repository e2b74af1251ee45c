/*
 * Sets up process-wide state at app start: DataManager, BleManager and crash reporting are
 * initialised, and the application object and context are kept in statics for code without a
 * Context. An inner lifecycle callback counts started activities and remembers the most recently
 * started one. It posts MsgEvent 1039 through EventBus when the count drops to zero, and MsgEvent
 * 1040 when the first activity starts again after that. Both events are edge-triggered through
 * isBackground, so each transition posts one event.
 */
package com.sz.ndspadf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sz.blemanager.bluetooth.BleManager;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.uitls.DataManager;
import com.sz.ndspadf.uitls.LLog;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {

    private static Context context;

    private static Activity currentActivity;

    private static MyApplication instance;

    private DataManager dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and context are set before BleManager.init so that the static getters already
        // return this object during the rest of start-up.
        instance = this;
        dataManager = DataManager.getInstance(this);
        context = this;
        BleManager.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        registerActivityLifecycleCallbacks(new AppLifecycleCallback());

    }

    public static MyApplication getInstance() {
        synchronized (MyApplication.class) {
            if (instance == null) {
                instance = new MyApplication();
            }
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * countActivity is the number of started but not yet stopped activities, and isBackground
     * records the last transition that was reported.
     */
    private int countActivity = 0;
    private boolean isBackground = false;

    class AppLifecycleCallback implements ActivityLifecycleCallbacks {


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        /**
         * currentActivity is only assigned here and is not cleared on stop, so it holds the last
         * started activity even while in background.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = activity;
            countActivity++;
            // isBackground starts false, so the first launch posts no 1040; only a return after a
            // 1039 does.
            if (countActivity == 1 && isBackground) {
                LLog.d("应用进入前台 ");
                isBackground = false;
                EventBus.getDefault().post(new MsgEvent(1040));
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            countActivity--;
            // The <= 0 test still fires if stop callbacks outnumber starts, and the flag keeps
            // repeated stops from posting 1039 twice.
            if (countActivity <= 0 && !isBackground) {
                isBackground = true;
                LLog.d("应用进入后台 ");
                EventBus.getDefault().post(new MsgEvent(1039));
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
