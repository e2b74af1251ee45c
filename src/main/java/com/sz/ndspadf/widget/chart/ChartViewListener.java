package com.sz.ndspadf.widget.chart;

/**
 * The EQ chart's point moved: a gives its x, b its y, c its Q.
 */
public interface ChartViewListener {
    void a(float x);

    void b(float y);

    void c(float q);
}
