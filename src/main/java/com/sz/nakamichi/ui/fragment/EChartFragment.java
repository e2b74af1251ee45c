/*
 * Hosts a MyChartView and feeds it a plot size and curve data. After the first layout pass that
 * gives the view a nonzero width, getViewMsg subtracts fixed paddings from the view size, saves
 * the width and passes both lengths to the chart. setLine, setLine_node and setBqfItems then hand
 * arrays to the chart and raise its start-draw flag.
 */
package com.sz.nakamichi.ui.fragment;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import butterknife.BindView;

import com.sz.nakamichi.R;
import com.sz.nakamichi.widget.MyChartView;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.widget.chart.ChartViewListener;

public class EChartFragment extends BaseFragment {

    /**
     * The paddings are in pixels: 68 on the left and right, 32 on the top and bottom.
     */
    private final int leftPadding = 0x44;
    private final int rightPadding = 0x44;
    private final int topPadding = 0x20;
    private final int bottomPadding = 0x20;
    @BindView(R.id.chartview)
    public MyChartView mChartview;
    private final ChartViewListener mChartViewListener = new ChartViewListener() {
        @Override
        public void onXChanged(float x) {
        }

        @Override
        public void onYChanged(float y) {
        }

        @Override
        public void onQChanged(float q) {
        }
    };

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_chart};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        mChartview.setChartViewListener(mChartViewListener);

        mChartview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int XTotalLen = mChartview.getWidth();
                int YTotalLen = mChartview.getHeight();

                // Layout can run before the view has a size. Returning without removing the
                // listener keeps it for the next pass.
                if (XTotalLen == 0) {
                    return;
                }
                // The listener is removed after the first sized pass, so the plot size is computed
                // only once.
                mChartview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getViewMsg();
            }
        });
    }

    /**
     * This uses mChartview, so it must be called after the view has been bound.
     */
    public void setListener(MyChartView.ChartPointChange listener) {
        mChartview.setChartPointChange(listener);
    }

    public void getViewMsg() {
        // Example: a 1080 by 600 view gives 1080 − 136 = 944 for x and 600 − 64 = 536 for y.
        int XTotalLen = mChartview.getWidth() - leftPadding - rightPadding;
        int YTotalLen = mChartview.getHeight() - topPadding - bottomPadding;
        // The width is stored under the key "xTotalLen" through the fragment's data manager.
        mDataManager.saveIntData("xTotalLen", XTotalLen);
        mChartview.setxTotalLen(XTotalLen);
        mChartview.setyTotalLen(YTotalLen);
        mChartview.setIfStartDraw(true);
    }

    public void setLine(float[] curAxisX, float[] curAxisY) {
        mChartview.setLineXY(curAxisX, curAxisY);
        mChartview.setIfStartDraw(true);
    }

    public void setLine_node(float[] curAxisX, float[] curAxisY) {
        mChartview.setLineXY_node(curAxisX, curAxisY);
        mChartview.setIfStartDraw(true);
    }

    public void setBqfItems(BqfItem[] list, boolean eqEnable) {
        // The eq flag is applied even when list is null. Only a non-null array replaces the
        // circles and requests a draw.
        mChartview.setEqEnable(eqEnable);
        if (list != null) {
            mChartview.setCircle(list);
            mChartview.setIfStartDraw(true);
        }
    }
}
