/*
 * Connects a MusicPlayerFragment to its inflated layout. The constructor looks up each required
 * view under source by id and stores it, typed, in the fragment's fields. It routes clicks on the
 * seven transport and volume buttons to the single target.onBindClick, which gets the clicked view
 * so it can tell the buttons apart by id. unbind undoes this by nulling every fragment field and
 * detaching each click listener. Create one binding per inflated view and call unbind on it
 * exactly once, because a second call throws.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class MusicPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null here means the bindings have already been cleared.
   */
  private MusicPlayerFragment target;

  /**
   * Each clickable view is kept separately from the fragment's fields so that unbind can still
   * remove its listener after those fields are nulled.
   */
  private View viewPrev;

  private View viewPlayPause;

  private View viewNext;

  private View viewRepeat;

  private View viewVolSub;

  private View viewVolAdd;

  private View viewShuffle;

  public MusicPlayerFragment_ViewBinding(final MusicPlayerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted description names the field in that error.
    target.mTvInputCover = Utils.findRequiredViewAsType(source, R.id.tv_input_cover, "field 'mTvInputCover'", TextView.class);
    target.mTvTrackNow = Utils.findRequiredViewAsType(source, R.id.tv_track_now, "field 'mTvTrackNow'", TextView.class);
    target.mTvTrackAll = Utils.findRequiredViewAsType(source, R.id.tv_track_all, "field 'mTvTrackAll'", TextView.class);
    target.mTvTimeMin = Utils.findRequiredViewAsType(source, R.id.tv_time_min, "field 'mTvTimeMin'", TextView.class);
    target.mTvTimeSec = Utils.findRequiredViewAsType(source, R.id.tv_time_sec, "field 'mTvTimeSec'", TextView.class);
    target.mTvTimeTotalMin = Utils.findRequiredViewAsType(source, R.id.tv_time_total_min, "field 'mTvTimeTotalMin'", TextView.class);
    target.mTvTimeTotalSec = Utils.findRequiredViewAsType(source, R.id.tv_time_total_sec, "field 'mTvTimeTotalSec'", TextView.class);
    target.mTvId3 = Utils.findRequiredViewAsType(source, R.id.tv_id3, "field 'mTvId3'", TextView.class);
    target.mTvFolder = Utils.findRequiredViewAsType(source, R.id.tv_folder, "field 'mTvFolder'", TextView.class);
    target.mTvSinger = Utils.findRequiredViewAsType(source, R.id.tv_singer, "field 'mTvSinger'", TextView.class);
    target.mTvTrackForm = Utils.findRequiredViewAsType(source, R.id.tv_track_form, "field 'mTvTrackForm'", TextView.class);
    target.mMusicProgressbar = Utils.findRequiredViewAsType(source, R.id.music_progressbar, "field 'mMusicProgressbar'", ProgressBar.class);
    // Reused for each clickable button: the view is found once untyped, then the same object is
    // cast into the field and given the listener.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_prev, "field 'mBtnPrev' and method 'onBindClick'");
    target.mBtnPrev = Utils.castView(view, R.id.btn_prev, "field 'mBtnPrev'", Button.class);
    viewPrev = view;
    // The debouncing listener suppresses rapid repeat clicks; doClick forwards the view so
    // onBindClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_play_pause, "field 'mBtnPlayPause' and method 'onBindClick'");
    // Play/pause, repeat and shuffle are cast to ToggleButton, while prev, next and the two volume
    // buttons are plain Buttons; the layout must match or the cast throws.
    target.mBtnPlayPause = Utils.castView(view, R.id.btn_play_pause, "field 'mBtnPlayPause'", ToggleButton.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onBindClick'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_repeat, "field 'mBtnRepeat' and method 'onBindClick'");
    target.mBtnRepeat = Utils.castView(view, R.id.btn_repeat, "field 'mBtnRepeat'", ToggleButton.class);
    viewRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_vol_sub, "field 'mBtnVolSub' and method 'onBindClick'");
    target.mBtnVolSub = Utils.castView(view, R.id.btn_vol_sub, "field 'mBtnVolSub'", Button.class);
    viewVolSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mTvMusicVol = Utils.findRequiredViewAsType(source, R.id.tv_music_vol, "field 'mTvMusicVol'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_vol_add, "field 'mBtnVolAdd' and method 'onBindClick'");
    target.mBtnVolAdd = Utils.castView(view, R.id.btn_vol_add, "field 'mBtnVolAdd'", Button.class);
    viewVolAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shuffle, "field 'mBtnShuffle' and method 'onBindClick'");
    target.mBtnShuffle = Utils.castView(view, R.id.btn_shuffle, "field 'mBtnShuffle'", ToggleButton.class);
    viewShuffle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mLlMusicControl = Utils.findRequiredViewAsType(source, R.id.ll_music_control, "field 'mLlMusicControl'", LinearLayout.class);
    target.mLayoutVol = Utils.findRequiredViewAsType(source, R.id.layout_vol, "field 'mLayoutVol'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MusicPlayerFragment target = this.target;
    // Guards against a second unbind, which would otherwise null fields on a fragment that may
    // have been rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before any work, so even a partly failed unbind leaves the binding
    // marked as cleared.
    this.target = null;

    target.mTvInputCover = null;
    target.mTvTrackNow = null;
    target.mTvTrackAll = null;
    target.mTvTimeMin = null;
    target.mTvTimeSec = null;
    target.mTvTimeTotalMin = null;
    target.mTvTimeTotalSec = null;
    target.mTvId3 = null;
    target.mTvFolder = null;
    target.mTvSinger = null;
    target.mTvTrackForm = null;
    target.mMusicProgressbar = null;
    target.mBtnPrev = null;
    target.mBtnPlayPause = null;
    target.mBtnNext = null;
    target.mBtnRepeat = null;
    target.mBtnVolSub = null;
    target.mTvMusicVol = null;
    target.mBtnVolAdd = null;
    target.mBtnShuffle = null;
    target.mLlMusicControl = null;
    target.mLayoutVol = null;

    // Each anonymous listener captures target, so removing it stops the view from keeping the
    // fragment reachable.
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewRepeat.setOnClickListener(null);
    viewRepeat = null;
    viewVolSub.setOnClickListener(null);
    viewVolSub = null;
    viewVolAdd.setOnClickListener(null);
    viewVolAdd = null;
    viewShuffle.setOnClickListener(null);
    viewShuffle = null;
  }
}
