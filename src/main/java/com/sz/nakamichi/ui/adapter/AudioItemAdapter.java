/*
 * Binds Song rows for a list ordered by pinyin. Each row gets a letter header when it is the first
 * song with its initial, plus the title, the singer (or a localized "unknown" when blank) and the
 * formatted duration. The row whose song id equals currentPlayId is drawn selected, and
 * setCurrentPlayId rebinds every row so the old highlight clears and the new one appears.
 */
package com.sz.nakamichi.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sz.nakamichi.R;
import com.sz.ndspadf.bean.Song;
import com.sz.ndspadf.uitls.LocalMusicUtils;
import com.sz.ndspadf.uitls.StringUtil;

import java.util.List;

public class AudioItemAdapter extends BaseQuickAdapter<Song, BaseViewHolder> {

    private Context context;
    private int currentPlayId = 11111111;

    public AudioItemAdapter(Context context, int layoutResId, @Nullable List<Song> data) {
        super(layoutResId, data);
        this.context = context;
    }

    public int getCurrentPlayId() {
        return currentPlayId;
    }

    public void setCurrentPlayId(int currentPlayId) {
        this.currentPlayId = currentPlayId;
        // A full refresh is needed because both the previously selected row and the newly selected
        // row change state.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Song song) {
        // Pinyin must be non-empty, or substring throws. A row shows its letter when it is the
        // first row or the row before it has another letter.
        int position = baseViewHolder.getLayoutPosition() - getHeaderLayoutCount();
        String tag = song.getPinyin().substring(0, 1);
        // Example: rows "bai" then "bei" share tag "b", so the second row hides its header. A
        // following "chen" row shows "C".
        if (position == 0 || !getData().get(position - 1).getPinyin().startsWith(tag)) {
            baseViewHolder.setText(R.id.tv_classification, tag);
            baseViewHolder.setGone(R.id.tv_classification, false);
        } else {
            baseViewHolder.setGone(R.id.tv_classification, true);
        }

        View linearLayout = baseViewHolder.getView(R.id.layout_playlist_item);
        // Both branches set the state explicitly because a recycled view keeps its last selected
        // state.
        if (currentPlayId == song.getId()) {
            linearLayout.setSelected(true);
        } else {
            linearLayout.setSelected(false);
        }

        baseViewHolder.setText(R.id.tv_title, song.getName());

        String artist = song.getSinger();
        // A blank singer is replaced by the localized "unknown" string so the artist field is
        // never empty.
        if (StringUtil.isBlank(artist)) {
            artist = context.getString(R.string.unknown);
        }
        baseViewHolder.setText(R.id.tv_artist, artist);
        baseViewHolder.setText(R.id.tv_duration, LocalMusicUtils.formatTime(song.getDuration()));
    }
}
