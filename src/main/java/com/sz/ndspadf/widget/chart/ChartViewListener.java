package com.sz.ndspadf.widget.chart;

/**
 * The EQ chart's point moved: its x, its y or its Q.
 */
public interface ChartViewListener {
    void onXChanged(float x);

    void onYChanged(float y);

    void onQChanged(float q);
}
