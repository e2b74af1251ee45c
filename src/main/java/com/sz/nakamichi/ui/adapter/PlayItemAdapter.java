/*
 * Binds a playlist of folders and files, each with a 1-based number, a folder or track icon and a
 * name. Folders show their parent value and are never drawn selected. A track whose id equals
 * currentPlayId is drawn selected, and binding that track records its adapter position in
 * currentIndex.
 */
package com.sz.nakamichi.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sz.nakamichi.R;
import com.sz.ndspadf.bean.CustomFileInfo;
import com.sz.ndspadf.uitls.LLog;

import java.util.List;

public class PlayItemAdapter extends BaseQuickAdapter<CustomFileInfo, BaseViewHolder> {

    private int currentPlayId = 11111111;
    private int currentIndex = 0;

    public PlayItemAdapter(int layoutResId, @Nullable List<CustomFileInfo> data) {
        super(layoutResId, data);
    }

    public int getCurrentPlayId() {
        return currentPlayId;
    }

    public void setCurrentPlayId(int currentPlayId) {
        // Rows are not refreshed here, so the highlight moves only after the caller notifies the
        // adapter.
        this.currentPlayId = currentPlayId;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CustomFileInfo customFileInfo) {
        if (customFileInfo.isIfDir()) {
            String text = customFileInfo.getParent();
            baseViewHolder.setText(R.id.tv_playlist_text, text);
        } else {
            baseViewHolder.setText(R.id.tv_playlist_text, customFileInfo.getFileName());
        }

        boolean ifSelect;
        if (currentPlayId == customFileInfo.getId()) {
            ifSelect = true;
        } else {
            ifSelect = false;
        }
        if (ifSelect) {
            // currentIndex changes only as a side effect of binding. It keeps its old value until
            // the matching row has been bound.
            currentIndex = baseViewHolder.getAdapterPosition();
            LLog.e("currentIndex",""+currentIndex);
        }

        View linearLayout = baseViewHolder.getView(R.id.layout_playlist_item);
        if (!customFileInfo.isIfDir()) {
            linearLayout.setSelected(ifSelect);
        } else {
            linearLayout.setSelected(false);
        }

        // Numbers come from adapter position, so after inserts or removals they are correct only
        // once the rows rebind.
        baseViewHolder.setText(R.id.tv_playlist_index, "" + (baseViewHolder.getAdapterPosition() + 1));
        int icon = customFileInfo.isIfDir() ? R.drawable.music_folder_icon : R.drawable.music_track_icon;
        baseViewHolder.setImageResource(R.id.iv_playlist_icon, icon);
    }
}
