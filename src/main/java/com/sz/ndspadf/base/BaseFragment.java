package com.sz.ndspadf.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.sz.ndspadf.R;
import com.sz.ndspadf.uitls.DataManager;

/**
 * @Description: 所有Fragment的基类，同 BaseActivity。
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected Context context;
    protected View rootView;
    protected DataManager mDataManager;

    /***
     * 绑定布局
     * @return int[] 数组
     */
    protected abstract int[] getLayoutResource();

    /***
     * 绑定数据
     */
    protected abstract void initializeAdvance(Bundle savedInstanceState);

    /**
     * activity, context and mDataManager are set as soon as the fragment is attached, so a parent
     * may call its child's setters before the child's views exist.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = requireActivity();
        mDataManager = DataManager.getInstance(context);
    }

    /**
     * As in BaseActivity: the first layout id (default_layout when none is given) is inflated, the
     * views are bound, then initializeAdvance runs.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int[] layoutRes = getLayoutResource();
        rootView = inflater.inflate(layoutRes.length == 0 ? R.layout.default_layout : layoutRes[0], container, false);
        ButterKnife.bind(this, rootView);
        initializeAdvance(savedInstanceState);
        return rootView;
    }

    /***
     * show the toast message; may be called from any thread
     *
     * @param msg 消息
     */
    protected void showToast(String msg) {
        Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Reads the stored "ifLoadSuccess" flag, as BaseActivity does.
     */
    public boolean ifBleConnected() {
        return mDataManager.readBooleanData("ifLoadSuccess", false);
    }
}
