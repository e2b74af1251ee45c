/*
 * Sets AudioPlayerFragment's RecyclerView field from the inflated view and clears it again on
 * unbind.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

/**
 * Binds the song list of AudioPlayerFragment.
 */
public class AudioPlayerFragment_ViewBinding implements Unbinder {
  private AudioPlayerFragment target;

  public AudioPlayerFragment_ViewBinding(AudioPlayerFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks R.id.recyclerview or it is not a RecyclerView, so a layout
    // mistake fails at bind time.
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AudioPlayerFragment target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerview = null;
  }
}
