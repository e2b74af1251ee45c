package com.sz.ndspadf.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sz.ndspadf.uitls.LLog;

/**
 * A vertical list manager for lists whose data changes while they lay out (the scan list grows as
 * devices are found): an inconsistency found during layout is dropped instead of crashing.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LLog.e("onLayoutChildren", e.getMessage());
        }
    }
}
