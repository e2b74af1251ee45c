/*
 * Binds one row per BleDevice, writing the device's MAC address as the text of the row button.
 */
package com.sz.nakamichi.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.nakamichi.R;
import com.sz.ndspadf.uitls.StringUtil;

import java.util.List;

public class DeviceItemAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

    /**
     * Set from outside through setModelName; convert falls back to it when a device reports a
     * blank name.
     */
    private String modelName;

    public DeviceItemAdapter(int layoutResId, @Nullable List<BleDevice> data) {
        super(layoutResId, data);
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BleDevice bleDevice) {
        String name = "";
        name = bleDevice.getName();
        if (StringUtil.isBlank(name)) {
            name = modelName;
        }
        baseViewHolder.setText(R.id.btn_item, bleDevice.getMac());
    }
}
