/*
 * A loading dialog with a spinning image, an optional percent label and a tip line. The views are
 * looked up in onCreate, which the first show runs, so the setters work only after the dialog has
 * been created or shown. Each show clears the percent text and restarts the animation, and dismiss
 * stops it.
 */
package com.sz.ndspadf.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.ndspadf.R;

public class LoadingDialog extends AlertDialog {

    private TextView mTvProgress;
    private ImageView mImageView;
    private TextView mTvTips;
    private Context context;
    /**
     * Defaults to false, so a dialog from the one-argument constructor cannot be cancelled; init
     * applies the flag again when the dialog is created.
     */
    private boolean canCancel;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId, boolean canCancel) {
        super(context, themeResId);
        this.canCancel = canCancel;
        setCancelable(canCancel);
        setCanceledOnTouchOutside(canCancel);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }


    /**
     * Keeps getContext() so show() can load the animation. The dialog can be cancelled only when
     * the constructor allowed it.
     */
    private void init(Context context) {
        this.context = context;
        setCancelable(canCancel);
        setCanceledOnTouchOutside(canCancel);
        //填入布局
        setContentView(R.layout.dialog_loading);
        mTvProgress = findViewById(R.id.tv_progress);
        mImageView = findViewById(R.id.iv_loading);
        mTvTips = findViewById(R.id.tv_tip);

        //对话框的宽高
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Wrap-content sizing lets the window fit the layout rather than the default dialog width.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void hideProgress(){
        mTvProgress.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        mTvProgress.setVisibility(View.VISIBLE);
        // No range check: 45 shows "45%", and any int, even a negative one, is shown the same way.
        mTvProgress.setText(progress + "%");
    }

    public void setTip(String tip) {
        // A null or empty tip falls back to "Data loading...".
        if (TextUtils.isEmpty(tip)) {
            mTvTips.setText("Data loading...");
        } else {
            mTvTips.setText(tip);
        }

    }

    public void setTipVisible(boolean visible) {
        mTvTips.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, which sets context and the views before the
        // two lines below use them.
        super.show();
        mTvProgress.setText("");
        mImageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
    }

    @Override
    public void dismiss() {
        // Clearing the animation stops the image from spinning while the dialog is hidden; the
        // next show starts it again.
        super.dismiss();
        mImageView.clearAnimation();
    }
}
