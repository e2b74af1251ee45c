/*
 * Binds channel rows for a speaker routing picker, where each row pairs a speaker type with a
 * speaker index. Heading rows, recognised by their string resource, show a plain label; all other
 * rows show a button. A button is disabled when another channel in channelItems already holds the
 * same index with an overlapping type, or holds a sub-woofer slot the row needs. setChannelItem
 * and setChannelItems must both be called before rows bind, because convert reads the current
 * channel's id and walks the array.
 */
package com.sz.nakamichi.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sz.nakamichi.R;
import com.sz.ndspadf.bean.ChannelItem;

import java.util.List;

public class ItemSelectAdapter extends BaseQuickAdapter<ChannelItem, BaseViewHolder> {

    private Context mContext;
    private ChannelItem channelItem;
    /**
     * All channels, indexed by channel id. The entry at the current channel's id is skipped so
     * that channel's own choice never blocks it.
     */
    private ChannelItem[] channelItems;

    public ItemSelectAdapter(int layoutResId, @Nullable List<ChannelItem> data, Context context) {
        super(layoutResId, data);
        this.mContext = context;
    }

    public void setChannelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    public void setChannelItems(ChannelItem[] channelItems) {
        this.channelItems = channelItems;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChannelItem channelItem) {
        TextView button = baseViewHolder.getView(R.id.btn_item);
        TextView textView = baseViewHolder.getView(R.id.tv_item_label);
        // getChannelName returns a string resource id, so the switch compares resource ids and
        // setText resolves them to text.
        switch (channelItem.getChannelName()) {
            case R.string.ch_router_center:
            case R.string.ch_router_front:
            case R.string.ch_router_top:
            case R.string.ch_router_rear:
            case R.string.ch_router_subwoofer:
            case R.string.ch_router_surround:
                button.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(channelItem.getChannelName());
                break;
            default:
                button.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                button.setText(channelItem.getChannelName());
                break;
        }

        int speakIndex = channelItem.getSpeakIndex();
        int speakType = channelItem.getSpeakType();
        // This reads the field, not the parameter: it is the channel being edited, not the row
        // being bound.
        int channelId = this.channelItem.getChannelId();

        boolean ifEnable = true;
        // A row with speakIndex 0 skips every check and stays enabled.
        if (speakIndex != 0) {
            boolean is_SPK_FULL = false;
            boolean is_SPK_TWEETER = false;
            boolean is_SPK_MID = false;
            boolean is_SPK_WOOFER = false;
            boolean is_SPK_SUBWF_L = false;
            boolean is_SPK_SUBWF_R = false;
            boolean is_SPK_SUBWF_Full = false;

            // The loop collects, from every other channel, which sub-woofer indexes (3, 4 or 6)
            // type 6 already takes, and which types already sit on this row's speakIndex. Type 4
            // counts as both mid and tweeter; type 5 counts as both mid and woofer.
            for (int i = 0; i < channelItems.length; i++) {
                if (i != channelId) {
                    int itemType = channelItems[i].getSpeakType();
                    int itemIndex = channelItems[i].getSpeakIndex();
                    //判断subwf是否已使用
                    if (itemType == 6) {
                        if (itemIndex == 3) {
                            is_SPK_SUBWF_L = true;
                        } else if (itemIndex == 4) {
                            is_SPK_SUBWF_R = true;
                        } else if (itemIndex == 6) {
                            is_SPK_SUBWF_Full = true;
                        }
                    }
                    //判断speakIndex是否已使用
                    if (itemIndex == speakIndex) {
                        if (itemType == 0) {
                            is_SPK_FULL = true;
                        } else if (itemType == 1) {
                            is_SPK_TWEETER = true;
                        } else if (itemType == 2) {
                            is_SPK_MID = true;
                        } else if (itemType == 3) {
                            is_SPK_WOOFER = true;
                        } else if (itemType == 4) {
                            is_SPK_MID = true;
                            is_SPK_TWEETER = true;
                        } else if (itemType == 5) {
                            is_SPK_MID = true;
                            is_SPK_WOOFER = true;
                        }
                    }
                }
            }
            // A type 0 user of the same index blocks the row whatever the row's own type is.
            if (is_SPK_FULL) {
                ifEnable = false;
            }
            // Example: another channel has type 1 at index 2. A row with type 4 and index 2 then
            // sees is_SPK_TWEETER and is disabled. A type 3 row at index 2 stays enabled.
            if (is_SPK_TWEETER && (speakType == 4 || speakType == 1 || speakType == 0)) {
                ifEnable = false;
            }
            if (is_SPK_MID && (speakType == 4 || speakType == 5 || speakType == 2 || speakType == 0)) {
                ifEnable = false;
            }
            if (is_SPK_WOOFER && (speakType == 3 || speakType == 5 || speakType == 0)) {
                ifEnable = false;
            }
            // For type 6 rows, a taken index 3 blocks 3 and 6, a taken 4 blocks 4 and 6, and a
            // taken 6 blocks 3, 4 and 6.
            if (speakType == 6) {
                if (is_SPK_SUBWF_L && (speakIndex == 3 || speakIndex == 6)) {
                    ifEnable = false;
                }
                if (is_SPK_SUBWF_R && (speakIndex == 4 || speakIndex == 6)) {
                    ifEnable = false;
                }
                if (is_SPK_SUBWF_Full && (speakIndex == 4 || speakIndex == 3 || speakIndex == 6)) {
                    ifEnable = false;
                }
            }
        }
        button.setEnabled(ifEnable);
    }
}
