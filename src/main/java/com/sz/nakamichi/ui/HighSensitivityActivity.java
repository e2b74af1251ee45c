/*
 * Screen that shows and edits the high-level input sensitivity of each input channel. Startup runs
 * in a fixed chain: 300 ms after the rows are bound, the input-source query runs; its callback
 * reads the channel count, a pooled worker fetches all levels through a native JNA call, and
 * refreshUI draws them on the UI thread. Tapping a row opens a list of seven VPP levels, and
 * picking one sends it through NdspUtils and updates that row's text. The callback, worker and UI
 * threads share mInChs_int and intArray.
 */
package com.sz.nakamichi.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.adapter.ItemAdapter;
import com.sz.ndspadf.base.BaseActivity;
import com.sz.ndspadf.bean.InputSource;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HighSensitivityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Twenty-four row containers, one per possible channel; index i means channel i (0-based) in
     * every array here, and channels past 24 are never shown.
     */
    private int[] layoutIds = new int[]{R.id.layout_high_sensitivity1, R.id.layout_high_sensitivity2,
            R.id.layout_high_sensitivity3, R.id.layout_high_sensitivity4,
            R.id.layout_high_sensitivity5, R.id.layout_high_sensitivity6,
            R.id.layout_high_sensitivity7, R.id.layout_high_sensitivity8,
            R.id.layout_high_sensitivity9, R.id.layout_high_sensitivity10,
            R.id.layout_high_sensitivity11, R.id.layout_high_sensitivity12,
            R.id.layout_high_sensitivity13, R.id.layout_high_sensitivity14,
            R.id.layout_high_sensitivity15, R.id.layout_high_sensitivity16,
            R.id.layout_high_sensitivity17, R.id.layout_high_sensitivity18,
            R.id.layout_high_sensitivity19, R.id.layout_high_sensitivity20,
            R.id.layout_high_sensitivity21, R.id.layout_high_sensitivity22,
            R.id.layout_high_sensitivity23, R.id.layout_high_sensitivity24
    };
    private View[] layouts;
    private TextView[] mTvValues;
    private TextView[] mTvLabels;
    /**
     * Pool used only for the synchronous native read in getHighSensitivity.
     */
    private ThreadPoolUtils mMThreadPoolUtils;
    /**
     * Input channel count read from mDataManager under key "inChs"; it sizes both the native
     * buffer and the number of visible rows.
     */
    private int mInChs_int;
    /**
     * Levels read from the device, one per channel; it stays null until the first read finishes,
     * which is what refreshUI checks.
     */
    private int[] intArray;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.activity_high_sensitivity};
    }

    @Override
    protected void initBaseView(Bundle savedInstanceState) {

        mMThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        layouts = new View[layoutIds.length];
        mTvLabels = new TextView[layoutIds.length];
        mTvValues = new TextView[layoutIds.length];
        // Every row layout has its own tv_label and tv_value, looked up inside that row so the
        // shared ids resolve to the right row.
        for (int i = 0; i < layoutIds.length; i++) {
            View layout = findViewById(layoutIds[i]);
            TextView tvLabel = layout.findViewById(R.id.tv_label);
            TextView tvValue = layout.findViewById(R.id.tv_value);
            mTvValues[i] = tvValue;
            mTvLabels[i] = tvLabel;
            layouts[i] = layout;
            layout.setOnClickListener(this);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);

        // The whole loading chain starts only here, 300 ms after setup.
        new Handler().postDelayed(() -> {
            getMainChannels();
        }, 300);
    }

    private void getMainChannels() {
        NdspUtils.getInstance().ndsp_dev_sys_get_input_source(new NdspUtils.CallBack<String>() {
            @Override
            public void callBack(String... t) {
                // The channel count is taken only after the input-source call has called back, and
                // the next step is handed to the UI thread, which then dispatches the read to the
                // pool.
                mInChs_int = mDataManager.readIntData("inChs");
                mDataManager.readIntData("outChs");
                mDataManager.readIntData("input_source");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getHighSensitivity();
                    }
                });

            }
        });
    }

    private void getHighSensitivity() {
        mMThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread because the JNA call is synchronous; the buffer holds
                // mInChs_int native ints, starts zero-filled from the fresh array, and is filled
                // by ndsp_audio_input_sensitivity_get with 0 as its first argument.
                intArray = new int[mInChs_int];
                int nativeSize = Native.getNativeSize(Integer.class);
                Pointer pointer = new Memory((long) nativeSize * mInChs_int);
                pointer.write(0, intArray, 0, mInChs_int);
                int jna = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_sensitivity_get(0, pointer);
                // Copies the device's values back into intArray, then passes the call name, its
                // return code and the values to StringUtil.handlerJNA2.
                pointer.read(0, intArray, 0, mInChs_int);
                StringUtil.handlerJNA2("ndsp_audio_input_sensitivity_get", jna, intArray);

                // Views may only be touched on the UI thread, so refreshUI is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });
            }
        });
    }

    /**
     * Builds a one-off list dialog for channel pos; list position equals level code because the
     * entries are added in order while inputType counts from 0 to 6 (20VPP to 56VPP in steps of
     * 6).
     */
    private void selectSensitivity(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView mTvListViewTitle = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();

        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();

        int inputType = 0;
        list.add(new InputSource("20VPP", inputType++));
        list.add(new InputSource("26VPP", inputType++));
        list.add(new InputSource("32VPP", inputType++));
        list.add(new InputSource("38VPP", inputType++));
        list.add(new InputSource("44VPP", inputType++));
        list.add(new InputSource("50VPP", inputType++));
        list.add(new InputSource("56VPP", inputType++));

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));

        ItemAdapter itemAdapter = new ItemAdapter(R.layout.item_listview, list);
        itemAdapter.addChildClickViewIds(R.id.btn_item);
        // On a pick, the level is sent to the device and the row text is set from the same code;
        // intArray is not rewritten, so it keeps the value from the last read.
        itemAdapter.setOnItemChildClickListener((baseQuickAdapter, view, p) -> {
            int type = list.get(p).getInputType();
            setHighSensitivity(pos, type);

            mTvValues[pos].setText(handleSensitivity(type));
            alertDialog.dismiss();
        });

        recyclerView.setAdapter(itemAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        mTvListViewTitle.setText(activity.getString(R.string.high_sensitivity));

        alertDialog.show();

        // The 200 dp width is set after show(), because the dialog applies its window layout when
        // shown and that would replace a size set earlier.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param index 通道
     * @param level 值
     */
    private void setHighSensitivity(int index, int level) {
        // Sends one channel's level code (0-6, decoded as in handleSensitivity) to the device
        // through NdspUtils.
        NdspUtils.getInstance().ndsp_audio_input_sensitivity_set(index, level);
    }

    /**
     * Does nothing before the first read; after it, rows for channels below mInChs_int are shown
     * with the input_level_h text and a 1-based suffix (index 2 reads "-3"), and the rest are
     * hidden.
     */
    private void refreshUI() {
        if (intArray != null) {

            for (int i = 0; i < layoutIds.length; i++) {
                if (i < mInChs_int) {
                    layouts[i].setVisibility(View.VISIBLE);

                    mTvLabels[i].setText(activity.getString(R.string.input_level_h) + "-" + (i + 1));
                    mTvValues[i].setText(handleSensitivity(intArray[i]));
                } else {
                    layouts[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Code n in 0-6 reads as (20 + 6n) VPP, so 3 gives 38VPP; any other code shows the default
     * 20VPP.
     */
    private String handleSensitivity(int value) {
        String string = "20VPP";
        switch (value) {
            case 0:
                string = "20VPP";
                break;
            case 1:
                string = "26VPP";
                break;
            case 2:
                string = "32VPP";
                break;
            case 3:
                string = "38VPP";
                break;
            case 4:
                string = "44VPP";
                break;
            case 5:
                string = "50VPP";
                break;
            case 6:
                string = "56VPP";
                break;
        }
        return string;
    }

    @Override
    public void onClick(View view) {
        // The back button finishes the screen; it is not among the rows, so the loop below matches
        // only row taps and opens the picker for that row's index.
        if (view.getId() == R.id.btn_back) {
            finish();
        }
        for (int i = 0; i < layoutIds.length; i++) {
            if (view == layouts[i]) {
                selectSensitivity(i);
            }
        }
    }
}
