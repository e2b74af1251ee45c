/*
 * Binds input source rows as buttons and decides which of them can be picked. While otherSource is
 * -1, each row follows its source's own enable flag. Once otherSource holds a 1-based row
 * position, that row is disabled. If that position is 2, 4, 5 or 6, all four of those rows are
 * disabled together.
 */
package com.sz.nakamichi.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sz.nakamichi.R;
import com.sz.ndspadf.bean.InputSource;

import java.util.List;

public class ItemAdapter extends BaseQuickAdapter<InputSource, BaseViewHolder> {

    private int otherSource = -1;

    public ItemAdapter(int layoutResId, @Nullable List<InputSource> data) {
        super(layoutResId, data);
    }

    public int getOtherSource() {
        return otherSource;
    }

    /**
     * Rows are not refreshed here, so the new value shows only after the caller notifies the
     * adapter.
     */
    public void setOtherSource(int otherSource) {
        this.otherSource = otherSource;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, InputSource inputSource) {
        baseViewHolder.setText(R.id.btn_item, inputSource.getName());

        TextView textView = baseViewHolder.getView(R.id.btn_item);
        // Enabled is reset first because a recycled view may still be disabled from the row it
        // showed before.
        textView.setEnabled(true);

        if (otherSource != -1) {
            // Adapter position is 0-based, so adding 1 makes rows compare by 1-based position.
            // Example: otherSource 3 disables only the row at adapter position 2. otherSource 4
            // disables the rows at positions 2, 4, 5 and 6.
            int position = baseViewHolder.getAdapterPosition() + 1;
            if (otherSource == 2 || otherSource == 4 || otherSource == 5 || otherSource == 6) {
                if (position == 2 || position == 4 || position == 5 || position == 6) {
                    textView.setEnabled(false);
                }
            }

            if (otherSource == position) {
                textView.setEnabled(false);
            }
        } else {
            textView.setEnabled(inputSource.isIfEnable());
        }
    }
}
