/*
 * Draws an EQ response chart on a SurfaceView and turns touches into point changes. Callers pass
 * in curve samples, filter points and the pixel spans xTotalLen and yTotalLen through setters,
 * then request a frame with setIfStartDraw; surfaceChanged also requests one. A Timer, started
 * when the surface is created, polls that flag every 2 ms on its own thread, clears it, and
 * redraws the grid, curves and points on one locked canvas. Frequency maps logarithmically to x,
 * and gain from -20 to 20 dB maps linearly to y. Touch gestures are converted to chart units and
 * passed to the ChartPointChange listener.
 */
package com.sz.nakamichi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sz.nakamichi.R;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.widget.chart.ChartViewListener;

import java.util.Timer;
import java.util.TimerTask;

// EQ 曲线
public class MyChartView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mSurfaceHolder;
    private Paint redPaint;//画笔
    private Paint whitePaint;

    private Paint circlePaint;
    private Paint circlePaintLH;
    // 边框
    private Paint mLinePaint;
    private Paint pathPaint;
    private Paint textPaint;

    private PathEffect dashPathEffect;
    //画布大小
    private int width, height;
    //图表起点坐标
    private float startX, startY;
    //图表box终点坐标
    private float stopX, stopY;
    //图表宽度和高度
    private float view_width, view_height;

    public String[] xLabel;//x轴刻度标记
    public float[] xValue;//x轴实际x轴坐标
    /**
     * Nine ticks every 5 dB, but only every other tick gets a label, so the scale reads -20, -10,
     * 0, 10, 20.
     */
    public static final float[] yValue = new float[]{-20, -15, -10, -5, 0, 5, 10, 15, 20};//y轴实际y轴坐标
    public static final String[] yLabel = new String[]{"-20", "", "-10", "", "0", "", "10", "", "20"};//y轴刻度标记

    /**
     * The selected point from the most recent drawCircleBqf pass; onTouchEvent uses it for the hit
     * test.
     */
    private BqfItem mBqfItem;
    /**
     * The gain the selected point was last drawn at, which the hit test uses.
     */
    private float mBqfItemGain;
    /**
     * Pixel radii of the point markers. The hit test uses a fixed 64 pixel square, not these
     * radii.
     */
    private float radius_selected = 22;
    private float radius_unselected = 8;

    //没有设置默认值可能导致被除数为0
    private int xTotalLen = 1;
    private int yTotalLen = 1;


    /**
     * The gain span in dB covered by the y axis, so (gain + 20) / yDefault runs from 0 at -20 dB
     * to 1 at 20 dB.
     */
    private int yDefault = 40;

    /**
     * Redraw request, read and cleared on the Timer thread. It stays set until the next tick
     * consumes it.
     */
    private boolean ifStartDraw = false;
    //start touch down XY0
    private float mDownX_start, mDownY_start;

    private PointF mPointF_l;
    private final int leftPadding = 68;
    private final int rightPadding = 68;
    private final int topPadding = 32;
    private final int bottomPadding = 32;

    //更新图表的线程
    private Timer mTimer;
    private TimerTask mTask;

    private float[] line_x, line_y, line_y_node;

    private BqfItem[] mBqfItems;
    private boolean touchSelected;

    private boolean ifDraw;
    private ChartViewListener chartViewListener;
    private boolean eqEnable;

    /**
     * Stored by setEQMode; no drawing or touch code here reads it.
     */
    private int eQMode = 1;

    public void setIfStartDraw(boolean b) {
        ifStartDraw = b;
    }

    public MyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChartView(context, attrs, 0);
    }

    private void initChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        LLog.e("ChartView", "ChartView init");
        mPointF_l = new PointF(0, 0);

        //获得绘图句柄
        mSurfaceHolder = this.getHolder();
        //添加状态监听
        mSurfaceHolder.addCallback(this);

        //初始化画笔
        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(4);
        redPaint.setColor(getResources().getColor(R.color.color_chart_line));
        redPaint.setAntiAlias(false);

        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setStrokeWidth(4);
        whitePaint.setColor(getResources().getColor(R.color.color_chart_line_1));
        whitePaint.setAntiAlias(true);

        circlePaintLH = new Paint();
        circlePaintLH.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(getResources().getColor(R.color.color_text));
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setTextSize(24);
        circlePaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(getResources().getColor(R.color.color_axis_line));

        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(1);
        pathPaint.setColor(getResources().getColor(R.color.color_axis_line));
        dashPathEffect = new DashPathEffect(new float[]{4, 4, 4, 4}, 0);
        pathPaint.setPathEffect(dashPathEffect);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2);
        textPaint.setColor(getResources().getColor(R.color.color_axis_line));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24);
        textPaint.setAntiAlias(true);

    }

    public void setChartViewListener(ChartViewListener chartViewListener) {
        this.chartViewListener = chartViewListener;
    }

    public void setEQMode(int eq) {
        this.eQMode = eq;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LLog.e("ChartView", "surfaceChanged");
        ifStartDraw = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LLog.e("ChartView", "surfaceCreated");
        startTimer();
    }

    /**
     * Derives the plot box from the view size and fixed paddings. For example, a width of 1000
     * gives startX 68, stopX 932 and view_width 864. Scaling itself uses the externally set
     * xTotalLen and yTotalLen, not view_width or view_height. The grid is drawn first so that the
     * curves and points paint over it.
     */
    private void drawView(Canvas canvas) {
        //绘制折线图
        width = this.getWidth();
        height = this.getHeight();

        startX = leftPadding;
        stopX = width - rightPadding;
        view_width = stopX - startX ;
        startY = height - bottomPadding;
        stopY = topPadding;
        view_height = startY - stopY;
        // The frequency scale, 20 kHz or 40 kHz, picks the tick set here and also the log base in
        // getXValue, so both follow the same flag.
        if (Constant.FREQ_MAX_40k) {
            xValue = Constant.xValue_40k;
            xLabel = Constant.xLabel_40k;
        } else {
            xValue = Constant.xValue_20k;
            xLabel = Constant.xLabel_20k;
        }
        drawChart(canvas);
        drawLineXY_node(canvas);
        drawCircleBqf(canvas);
    }

    /**
     * Last pointer position seen in ACTION_MOVE, used to detect when the drag reverses direction.
     */
    float lastMoveX=0,lastMoveY=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX_start = event.getX();
                mDownY_start = event.getY();
                // startX, startY and mBqfItemGain come from the last frame drawn, so the hit test
                // matches what is on screen.
                if (mBqfItem != null) {
                    float mCenterX = startX + getXValue(mBqfItem.getFreq());
                    float mCenterY = startY - getYValue(mBqfItemGain);
                    // The hit test is a 64 by 64 pixel square centred on the selected point where
                    // it was drawn: its freq and the gain it was drawn at.
                    if (mDownX_start > mCenterX - 32 && mDownX_start < mCenterX + 32
                            && mDownY_start > mCenterY - 32 && mDownY_start < mCenterY + 32) {
                        touchSelected = true;
                    } else {
                        touchSelected = false;
                    }
                } else {
                    touchSelected = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                float downX1 = event.getX();
                float downY1 = event.getY();
                float x, y;
                if (touchSelected) {
                    // A drag on the selected point sends absolute values. x is the fraction of
                    // xTotalLen from the left edge, and y inverts getYValue into dB: with
                    // yTotalLen 400, a finger 250 px above startY gives 40*250/400 - 20 = 5.
                    x = (downX1 - startX) / xTotalLen;
                    y = yDefault * (startY - downY1) / yTotalLen - 20;
                    changeChart(x, y, touchSelected, true);
                } else {
                    // Off the point, a gesture sends relative offsets with ifSelected false.
                    // Nothing is sent if the pointer did not move.
                    x = downX1 - mDownX_start;
                    y = downY1 - mDownY_start;
                    if (x != 0 || y != 0) {
                        mDownX_start = downX1;
                        mDownY_start = downY1;
                        LLog.e("ACTION_MOVE", x + "  " + y);
                        x = x / xTotalLen;
                        // The vertical offset is scaled down to yDefault*y/(400*yTotalLen): 50 px
                        // with yTotalLen 400 gives 0.0125.
                        y = yDefault * y / 40 / 10 / yTotalLen;
                        changeChart(x, y, touchSelected, true);
                    }
                }
                mDownX_start = event.getX();
                mDownY_start = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float downX = event.getX();
                float downY = event.getY();
                if (touchSelected) {
                    x = (downX - startX) / xTotalLen;
                    y = yDefault * (startY - downY) / yTotalLen - 20;
                    changeChart(x, y, touchSelected, true);
                    return true;
                } else {
                    // When the horizontal direction flips, the start is reset to the current x, so
                    // the offset is measured from the turning point rather than from the original
                    // touch down.
                    if (lastMoveX > downX) {
                        if (isLeft)
                            mDownX_start = downX;
                        isLeft = false;
                    } else {
                        if (!isLeft)
                            mDownX_start = downX;
                        isLeft = true;
                    }

                    // Same reset for vertical reversals, tracked through isUp.
                    if (lastMoveY > downY) {
                        if (isUp)
                            mDownY_start = downY;
                        isUp = false;
                    } else {
                        if (!isUp)
                            mDownY_start = downY;
                        isUp = true;
                    }

                    // Repeated events at the same position stop here, before changeChart is
                    // called.
                    if (lastMoveX == downX && lastMoveY == downY) {
                        break;
                    }
                    lastMoveX = event.getX();
                    lastMoveY = event.getY();

                    // The offset is cumulative from mDownX_start/mDownY_start, which are reset
                    // only on a reversal, on UP or on CANCEL, not after each move.
                    x = downX - mDownX_start;
                    y = downY - mDownY_start;
                    if (x != 0 || y != 0) {
                        x = x / xTotalLen;
                        y = yDefault * y / 40 / 10 / yTotalLen;
                        changeChart(x, y, touchSelected, true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownX_start = event.getX();
                mDownY_start = event.getY();
                break;
        }
        return true;
    }

    /**
     * Maps a frequency in Hz to pixels from startX on a log scale: log10(freq/20)/log10(1000) ×
     * xTotalLen. With xTotalLen 900, 200 Hz gives 1/3 × 900 = 300 px, and 20 kHz gives 900. A span
     * of 0 or less yields 0.
     */
    private float getXValue(float freq) {
        float pixel = 0;
        if (xTotalLen > 0) {
            double log = Math.log10(freq / 20f) / Math
                    .log10(Constant.FREQ_MAX_40k ? 2000 : 1000);
            pixel = (float) (log * xTotalLen);
        }
        return pixel;
    }

    /**
     * Linear dB-to-pixel map from startY upward: with yTotalLen 400, 5 dB gives 25/40*400 = 250
     * px.
     */
    private float getYValue(float gain) {
        return (gain + 20) / yDefault * yTotalLen;
    }

    public void setEqEnable(boolean b) {
        eqEnable = b;
    }

    /**
     * Receives chart units from touch handling. freq carries either a width fraction or an offset,
     * depending on ifSelected.
     */
    public interface ChartPointChange {
        void changeChart(float freq, float gain, boolean ifSelected, boolean needRefresh);
    }

    private ChartPointChange mChartPointChange;

    public ChartPointChange getChartPointChange() {
        return mChartPointChange;
    }

    public void setChartPointChange(ChartPointChange chartPointChange) {
        mChartPointChange = chartPointChange;
    }

    private void changeChart(float freq, float gain, boolean ifSelected, boolean needRefresh) {
        if (mChartPointChange != null) {
            mChartPointChange.changeChart(freq, gain, ifSelected, needRefresh);
        }
    }

    /**
     * Draws each filter point with its label. Null entries are skipped, and labels are the ID plus
     * one.
     */
    private void drawCircleBqf(Canvas canvas) {
        if(mBqfItems==null){
            return;
        }
        for (int i = 0; i < mBqfItems.length; i++) {
            BqfItem BqfItem = mBqfItems[i];
            if(BqfItem==null){
                continue;
            }
            float gain=BqfItem.getGain();
            String id=""+(BqfItem.getID()+1);
            // The last two slots are labelled L or H by ID and always drawn at -10 dB. The other
            // points drop to 0 dB when they are disabled or when EQ is off.
            if(i>=Constant.LINE_NUM-2){
                id= ""+(BqfItem.getID()==Constant.LINE_NUM-2 ? "L" : "H");
                gain=-10;
            }else{
                if (BqfItem.getEnable() != 1) {
                    gain = 0;
                }
                if(!eqEnable){
                    gain=0;
                }
            }

            // The selected point is drawn large, with its label centred 7 px down. Its drawn gain
            // is recorded so that touches hit the marker where it appears.
            if (BqfItem.isIfSelected()) {
                mBqfItem = BqfItem;
                mBqfItemGain = gain;
                redPaint.setAntiAlias(false);
                redPaint.setColor(getResources().getColor(R.color.color_eq_tracer_point_selected));
                //选中
                canvas.drawCircle(startX + getXValue(BqfItem.getFreq()),
                        startY - getYValue(gain),
                        radius_selected, redPaint);
                canvas.drawText(id,
                        startX + getXValue(BqfItem.getFreq()),
                        startY - getYValue(gain)+7,
                        circlePaint);
            } else {
                circlePaintLH.setStyle(Paint.Style.FILL);
                circlePaintLH.setColor(getResources().getColor(R.color.color_eq_tracer_point_unselected));

                canvas.drawCircle(startX + getXValue(BqfItem.getFreq()),
                        startY - getYValue(gain),
                        radius_unselected, circlePaintLH);

                // Unselected labels sit 15 px above the small marker.
                canvas.drawText(id,
                        startX + getXValue(BqfItem.getFreq()),
                        startY - getYValue(gain)-15,
                        circlePaint);
            }
        }
    }

    /**
     * Draws both curves over the shared line_x samples: line_y_node in white, then line_y in red.
     * A segment is skipped when either endpoint lies outside ±20 dB. Both y arrays need at least
     * as many entries as line_x.
     */
    private void drawLineXY_node(Canvas canvas) {
        if (line_y == null || line_y_node == null || line_x == null) {
            return;
        }
        for (int i = 0; i < line_x.length - 1; i++) {
            if (line_y_node[i] < -20 || line_y_node[i] > 20 || line_y_node[i+1] > 20 || line_y_node[i+1] < -20) {

            } else {
                canvas.drawLine(
                        startX + getXValue(line_x[i]),
                        startY - getYValue(line_y_node[i]),
                        startX + getXValue(line_x[i + 1]),
                        startY - getYValue(line_y_node[i + 1]),
                        whitePaint);
            }

            if (line_y[i] < -20 || line_y[i] > 20 ||
                    line_y[i+1] < -20 || line_y[i+1] > 20) {

            } else {
                redPaint.setColor(getResources().getColor(R.color.color_chart_line));
                redPaint.setAntiAlias(true);
                canvas.drawLine(
                        startX + getXValue(line_x[i]),
                        startY - getYValue(line_y[i]),
                        startX + getXValue(line_x[i + 1]),
                        startY - getYValue(line_y[i + 1]),
                        redPaint);
            }
        }
    }

    /**
     * Draws only the red line_y curve, with the same ±20 dB segment clipping as drawLineXY_node.
     */
    private void drawLineXY(Canvas canvas) {
        if (line_y == null || line_x == null) {
            return;
        }
        for (int i = 0; i < line_x.length - 1; i++) {
            redPaint.setColor(getResources().getColor(R.color.color_chart_line));
            redPaint.setAntiAlias(true);
            if (line_y[i] < -20 || line_y[i] > 20 ||
                    line_y[i+1] < -20 || line_y[i+1] > 20) {

            } else {
                canvas.drawLine(
                        startX + getXValue(line_x[i]), startY - getYValue(line_y[i]),
                        startX + getXValue(line_x[i + 1]), startY - getYValue(line_y[i + 1]),
                        redPaint);
            }
        }
    }

    /**
     * Top and bottom borders are drawn first, then the x ticks. Labels sit 32 px below the plot,
     * and a dashed vertical line is drawn for every tick except index 0. xLabel must be at least
     * as long as xValue.
     */
    private void drawChart(Canvas canvas) {
        //绘制边框
        canvas.drawLine(startX, startY, stopX, startY, mLinePaint);
        canvas.drawLine(startX, stopY, stopX, stopY, mLinePaint);
        //绘制刻度和文字
        for (int i = 0; i < xValue.length; i++) {
            canvas.drawText(xLabel[i], startX + getXValue(xValue[i]), startY + 32, textPaint);
            if (i > 0) {
                Path path = new Path();
                path.moveTo(startX + getXValue(xValue[i]), startY);
                path.lineTo(startX + getXValue(xValue[i]), stopY);
                canvas.drawPath(path, pathPaint);
            }
        }
        // The left and right borders close the box.
        canvas.drawLine(startX, startY, startX, stopY, mLinePaint);
        canvas.drawLine(stopX, startY, stopX, stopY, mLinePaint);
        // The y labels are centred at leftPadding/2. Index 0 (-20 dB) gets no dashed line, because
        // getYValue(-20) is 0, which puts it on the bottom border.
        for (int i = 0; i < yValue.length; i++) {
            canvas.drawText(yLabel[i], leftPadding / 2, startY - getYValue(yValue[i]), textPaint);
            if (i > 0) {
                Path path = new Path();
                path.moveTo(startX, startY - getYValue(yValue[i]));
                path.lineTo(stopX, startY - getYValue(yValue[i]));
                canvas.drawPath(path, pathPaint);
            }
        }
    }

    /**
     * Direction of the previous move step. isLeft is true after a step with x not decreasing, and
     * isUp is true after a step with y not decreasing.
     */
    boolean isUp, isLeft;

    /**
     * The pixel spans used by every coordinate map and touch conversion.
     */
    public void setxTotalLen(int x) {
        xTotalLen = x;
    }

    public void setyTotalLen(int y) {
        yTotalLen = y;
    }

    /**
     * 开始定时器
     */
    public void startTimer() {
        // A new Timer is created each time, because a cancelled Timer cannot be scheduled again.
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                if (ifStartDraw) {
                    // The flag is cleared before drawing, so a request made during the draw
                    // produces another frame on a later tick.
                    ifStartDraw = false;
                    // lockCanvas can return null while the surface is not ready; that frame is
                    // dropped, and the cleared flag is not set again.
                    Canvas canvas = mSurfaceHolder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(getResources().getColor(R.color.color_all_background));
                        drawView(canvas);
                    }
                    if (canvas != null)
                        getHolder().unlockCanvasAndPost(canvas);
                }
            }
        };
        // First run after 100 ms, then every 2 ms.
        mTimer.schedule(mTask, 100, 2);
    }

    /**
     * 结束定时器
     */
    public void stopTimer() {
        // Called from surfaceDestroyed; a new surface restarts drawing through surfaceCreated.
        mTimer.cancel();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LLog.e("ChartView", "surfaceDestroyed");
        stopTimer();
    }

    /**
     * line_x is shared with setLineXY_node, so whichever setter runs last decides the x samples
     * for both curves. Nothing is redrawn until a draw request is made.
     */
    public void setLineXY(float[] line_x1, float[] line_y1) {
        line_x = line_x1;
        line_y = line_y1;
    }

    /**
     * The array is kept by reference. Selection state is read from its items on every frame.
     */
    public void setCircle(BqfItem[] bqfItems) {
        mBqfItems = bqfItems;
    }

    public void setLineXY_node(float[] line_x1, float[] line_y1) {
        line_x = line_x1;
        line_y_node = line_y1;
    }

}
