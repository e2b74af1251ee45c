/*
 * Draws a progress gauge as 27 dots spaced evenly along a 270-degree arc. Dots up to the current
 * fraction use the on color and the rest use the off color. Colors come from layout attributes at
 * construction, and the size-based geometry is worked out in the first onDraw. Call setMax before
 * setProgress, because progress is clamped against whatever maximum is current at that moment.
 * Each setter calls invalidate so the next draw shows the change.
 */
package com.sz.ndspadf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sz.ndspadf.R;

public class ProgressBarView extends View {
    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    private int radius;
    private int dotRadius;
    private Paint dotPaint;
    private Paint trackPaint;
    private Paint arcPaint;
    private RectF arcRect;
    private int colorOn;
    private int colorOff;
    private float progressValue;
    private float maxValue;


    public ProgressBarView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initAttrs(context, attributeSet);    //在layout中使用时自动调用该方法
    }

    /**
     * Limits a value to the range 0 to maxValue; while maxValue is still 0, every input becomes 0.
     */
    private float clamp(float i){
        if(i < 0){
            return 0;
        }
        return (i > maxValue) ? maxValue : i;
    }

    private void initAttrs(Context context, AttributeSet attributeSet){
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        // Reads both colors from the ProgressBarView styleable, falls back to built-in defaults,
        // and recycles the TypedArray once the values are copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressBarView);
        colorOff = typedArray.getColor(R.styleable.ProgressBarView_progressv_colorOff, Color.parseColor("#ff606060"));
        colorOn = typedArray.getColor(R.styleable.ProgressBarView_progressv_colorOn, Color.parseColor("#ffe0e000"));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This block runs only while a stored dimension is 0, so the geometry is computed at the
        // first draw with a real size and reused afterwards. Example: a 200x160 view gives radius
        // 80 and dotRadius 5, then an arc radius of 75, so the dots stay inside the view.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;
            radius = Math.min(viewWidth, viewHeight) / 2;
            dotRadius = radius / 16;
            radius = radius - dotRadius;
            arcRect = new RectF();
            arcRect.left = centerX - radius;
            arcRect.top = centerY - radius;
            arcRect.right = centerX + radius;
            arcRect.bottom = centerY + radius;
        }

        float color;
        // progressValue default is 0, maxValue default is 0 either, so don't be zero when using it.
        float targetValue = progressValue / maxValue * 270;
        //27个点分布在270度的弧上，相邻两点间隔10.384615度
        for (int i = 0; i < 27; i += 1) {
            // Dot i sits at 45 + i*10.384615 degrees. With x = centerX - r*sin and y = centerY +
            // r*cos, dot 0 is at lower left, 180 degrees is straight above the center, and dot 26
            // ends at lower right at 315 degrees.
            double des = ((45.0f + i * 10.384615f) / 180.0f);
            float radian = (float) (Math.PI * des);
            float dotX = Math.abs(centerX - radius * (float) Math.sin(radian));
            float dotY = Math.abs(centerY + radius * (float) Math.cos(radian));
            color = i * 10.384615f;
            // A dot lights once the progress angle reaches its position, and the >= 2 check keeps
            // dot 0 dark at zero progress. Example: max 100 and progress 40 give 108 degrees,
            // which lights dots 0 to 10. A 0/0 ratio is NaN, which fails both tests, so every dot
            // stays off.
            if (targetValue >= color && targetValue >= 2) {
                dotPaint.setColor(colorOn);
            } else {
                dotPaint.setColor(colorOff);
            }
            canvas.drawCircle(dotX, dotY, dotRadius / 2, dotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMax(int i) {
        maxValue = (float) i;
        invalidate();
    }


    public void setProgress(float i) {
        progressValue = clamp(i);
        invalidate();
    }
}
