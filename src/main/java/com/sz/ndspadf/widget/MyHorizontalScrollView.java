/*
 * HorizontalScrollView subclass that only adds the two-argument constructor that layout XML
 * inflation calls.
 */
package com.sz.ndspadf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView{
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
