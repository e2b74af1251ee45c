/*
 * Binds the fragment's views from an inflated layout. The constructor looks up each required view
 * by id, stores it in the matching field of the target fragment, and hooks both buttons to the
 * fragment's onBindClick through debounced click listeners. The two button views are also kept
 * here so that unbind can detach their listeners later. unbind clears every bound field and both
 * listeners, and a second call throws, so it must follow the constructor exactly once.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class USBPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target is how a repeated unbind is detected.
   */
  private USBPlayerFragment target;

  /**
   * Kept only so that unbind can remove the click listener placed on each button.
   */
  private View btnPlaylistBackView;
  private View btnRefreshView;

  public USBPlayerFragment_ViewBinding(final USBPlayerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the id is absent from source, so the
    // layout must contain every id bound here.
    view = Utils.findRequiredView(source, R.id.btn_playlist_back, "field 'mBtnPlaylistBack' and method 'onBindClick'");
    target.mBtnPlaylistBack = Utils.castView(view, R.id.btn_playlist_back, "field 'mBtnPlaylistBack'", Button.class);
    btnPlaylistBackView = view;
    // Both buttons call the same onBindClick and pass the clicked view as the argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mTvPlaylistTitle = Utils.findRequiredViewAsType(source, R.id.tv_playlist_title, "field 'mTvPlaylistTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'mBtnRefresh' and method 'onBindClick'");
    target.mBtnRefresh = Utils.castView(view, R.id.btn_refresh, "field 'mBtnRefresh'", Button.class);
    btnRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mRecyclerviewUsbPlay = Utils.findRequiredViewAsType(source, R.id.recyclerview_usb_play, "field 'mRecyclerviewUsbPlay'", RecyclerView.class);
    target.mTvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'mTvCurrent'", TextView.class);
    target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTvTotal'", TextView.class);
    target.llTotalInfo = Utils.findRequiredViewAsType(source, R.id.ll_total_info, "field 'llTotalInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    USBPlayerFragment target = this.target;
    // Throws on a second unbind, after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPlaylistBack = null;
    target.mTvPlaylistTitle = null;
    target.mBtnRefresh = null;
    target.mRecyclerviewUsbPlay = null;
    target.mTvCurrent = null;
    target.mTvTotal = null;
    target.llTotalInfo = null;

    btnPlaylistBackView.setOnClickListener(null);
    btnPlaylistBackView = null;
    btnRefreshView.setOnClickListener(null);
    btnRefreshView = null;
  }
}
