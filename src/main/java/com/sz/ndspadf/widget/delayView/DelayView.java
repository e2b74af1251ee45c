/*
 * Interactive panel where the user drags a tracer bitmap inside a padded grid. Each of the four
 * grid corners draws a fan of arcs aimed at the tracer, and the tracer position becomes four
 * per-corner delays. Touches go through handleDown, handleMove and handleUp. moveTracer then
 * clamps the position, stores it relative to the grid, calls updateDelays and invalidates.
 * ensureInit sets up the grid bounds, corner handles and radii once, on the first draw, and also
 * calls the listener, so a listener must be set before the view is first drawn.
 */
package com.sz.ndspadf.widget.delayView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.sz.ndspadf.Constant;
import com.sz.ndspadf.R;

public class DelayView extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener{
    /**
     * Grid bounds in view pixels, which is the view size minus padding; tracer coordinates are
     * stored relative to gridStartX and gridStartY.
     */
    private float gridStartX;
    private float gridEndX;
    private float gridStartY;
    private float gridEndY;
    private float gridHeight;
    private float gridWidth;
    private float centerX;
    private float centerY;

    /**
     * Physical grid width and height used to scale pixel distances; while they stay 0, every
     * scaled distance and so every delay is 0.
     */
    private float widthReal;
    private float heightReal;

    private int viewWidth;
    private int viewHeight;

    private PointF touchPoint;
    /**
     * minRadius is the tracer half-size times the square root of 2, and maxRadius is the grid
     * diagonal; together they scale the fan span and ring spacing.
     */
    private float minRadius;
    private float maxRadius;

    RectF arcBounds;
    DelayPoint tracer;
    /**
     * Four corners in the order top-left, top-right, bottom-left, bottom-right, filled by
     * initDrawing; updateDelays uses the same order.
     */
    DelayHandle[] handles;

    private GestureDetector gestureDetector;
    private DelayViewListener listener;
    private Paint bitmapPaint;
    private Paint gridPaint;
    private Paint fanPaint;

    Bitmap normalBitmap;
    Bitmap pressBitmap;
    private boolean initialized = false;

    public DelayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Finds each corner's distance to the tracer, shrunk by the tracer half-size and scaled from
     * pixels to physical units by xReal/gridWidth and yReal/gridHeight. Going by the code, sqr
     * holds squared offsets to the top, left, bottom and right edges, in that order.
     */
    private void updateDelays(float xReal, float yReal, boolean isUser){
        float diffSqrX = (float)Math.pow(( tracer.getY() - tracer.getBaseSize() ) * (yReal / gridHeight), 2.0);
        float diffSqrY = (float)Math.pow(( tracer.getX() - tracer.getBaseSize() ) * (xReal / gridWidth), 2.0);
        float diffSqrXOp = (float)Math.pow((( gridHeight - tracer.getY()) - tracer.getBaseSize()) * (yReal / gridHeight), 2.0);
        float diffSqrYOp = (float)Math.pow((( gridWidth - tracer.getX()) - tracer.getBaseSize()) * (xReal / gridWidth), 2.0);
        float[] sqr = { diffSqrX, diffSqrY, diffSqrXOp, diffSqrYOp};
        float[] disc = new float[4];
        int[] delayData = new int[4];
        // Combines edge offsets into corner distances: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right, matching the handles array.
        disc[0] = (float) Math.sqrt(sqr[0] + sqr[1]);
        disc[1] = (float) Math.sqrt(sqr[0] + sqr[3]);
        disc[2] = (float) Math.sqrt(sqr[1] + sqr[2]);
        disc[3] = (float) Math.sqrt(sqr[2] + sqr[3]);
        //计算了4个 delay wave distances

        float min = disc[0];
        for(int i = 1; i < 4; i+=1){    //寻找最小值
            min = min > disc[i] ? disc[i] : min;
        }
        if(min > 0){
            for (int j = 0; j < 4; j++){
                disc[j] -= min;
            }
        }

        float max = disc[0];
        for(int i = 1; i < 4; i += 1){
            max = max < disc[i] ? disc[i] : max;
        }
        // Each delay is how much closer that corner is than the farthest one, so the farthest
        // corner gets 0. Example: distances 300, 400, 500 and 600 become 300, 200, 100 and 0. That
        // difference is multiplied by 1,000,000, divided by Constant.SONIC_SPEED_MM, and truncated
        // to int.
        for(int i = 0; i < 4; i += 1){
            disc[i] = max - disc[i];
            delayData[i] = (int)(disc[i] * 1000 * 1000 / Constant.SONIC_SPEED_MM);
        }
        // Moves made in code recompute the delays but do not notify; only drags report to the
        // listener.
        if(isUser){
            listener.onDelaysUpdated(delayData);
        }
    }

    /**
     * Draws three nested rounded rectangles, each inset by one tenth of the grid width on every
     * side; the vertical inset uses the width step too. The outermost one is pulled in 2 pixels so
     * its 2-pixel stroke lies fully inside the grid.
     */
    private void drawBorder(Canvas canvas){
        RectF rect = new RectF();
        float border_Step = gridWidth / 10.0f;
        for(int i = 0; i < 3; i+=1){
            float left = gridStartX + i * border_Step;
            if(i == 0){
                rect.set(left + 2f, gridStartY + i * border_Step + 2f, gridEndX - i * border_Step - 2f, gridEndY - i * border_Step - 2f);
            } else {
                rect.set(left, gridStartY + i * border_Step, gridEndX - i * border_Step, gridEndY - i * border_Step);
            }
            canvas.drawRoundRect(rect, 10, 10, gridPaint);
        }
    }

    /**
     * Order matters: the borders go first, then the fan arcs, then the tracer bitmap on top.
     */
    private void drawContent(Canvas canvas){
        drawBorder(canvas);
        drawFan(canvas);
        drawTracer(canvas);
    }

    /**
     * getBaseSize works as a half-size here. The bitmap is scaled into a square of side 2*baseSize
     * centered on the tracer, and the pressed image shows while a drag is active.
     */
    private void drawTracer(Canvas canvas){
        float halfBaseSize = tracer.getBaseSize();
        Rect tracerRect = new Rect((int)(gridStartX + tracer.getX() - halfBaseSize),
                (int)(gridStartY + tracer.getY() - halfBaseSize),
                (int)(gridStartX + tracer.getX() + halfBaseSize),
                (int)(gridStartY + tracer.getY() + halfBaseSize));
        canvas.drawBitmap(tracer.isEnabled() ? pressBitmap : normalBitmap, null , tracerRect, bitmapPaint);
    }

    private void drawFan(Canvas canvas){
        // Straight-line pixel distances from each grid corner to the tracer center, in
        // grid-relative coordinates.
        handles[0].setDistance((float) Math.sqrt(Math.pow(tracer.getX(),2.0) + Math.pow(tracer.getY(), 2.0)));
        handles[1].setDistance((float) Math.sqrt(Math.pow((gridWidth - tracer.getX()), 2.0) + Math.pow(tracer.getY(), 2.0)));
        handles[2].setDistance((float) Math.sqrt(Math.pow(tracer.getX(), 2.0) + Math.pow((gridHeight - tracer.getY()),2.0)));
        handles[3].setDistance((float) Math.sqrt(Math.pow((gridWidth - tracer.getX()), 2.0) + Math.pow((gridHeight - tracer.getY()), 2.0)));

        for( int i = 0; i < 4; i += 1){
            float dis = handles[i].getDistance();
            // Stops the rings a full tracer size short of its center, and never lets the distance
            // go below 0.
            dis = dis > (tracer.getBaseSize() * 2) ? (dis - tracer.getBaseSize() * 2) : 0f;
            handles[i].setDistance(dis);
            handles[i].setAngle(computeAngle(handles[i].getBaseX(), handles[i].getBaseY(), gridStartX + tracer.getX(), gridStartY + tracer.getY()));
            // The span grows linearly from 10 degrees at minRadius to 15 degrees at maxRadius; a
            // distance below minRadius gives less than 10. setAngle must come first, because
            // setSpan centers the window on that angle.
            handles[i].setSpan((handles[i].getDistance() - minRadius) / (maxRadius - minRadius) * 5f + 10f);
        }
        for( int i = 0; i < 4; i+= 1){
            // Stores the ends of each fan's outer arc by rotating outward from the base point by
            // the distance, at the min and max angles.
            rotatePoint(handles[i].getStartPoint(), handles[i].getBaseX(), handles[i].getBaseY(), handles[i].getDistance(), handles[i].getMinAngle());
            rotatePoint(handles[i].getEndPoint(), handles[i].getBaseX(), handles[i].getBaseY(), handles[i].getDistance(), handles[i].getMaxAngle());
        }
        Path drawFanPath = new Path();
        for(int i = 0; i < 4; i+=1 ){
            // Rings are spaced one 24th of the radius range apart, and each corner gets as many as
            // fit within its distance. Example: a range of 480 gives a spacing of 20, so a
            // distance of 130 draws 6 rings with radii 20 to 120.
            float Diff = (maxRadius - minRadius) / 24;
            int ringNum = (int)(handles[i].getDistance() / Diff);
            for(int j = 0; j < ringNum; j+=1){
                float range = (j + 1) * Diff;
                arcBounds.set(handles[i].getBaseX() - range, handles[i].getBaseY() - range, handles[i].getBaseX() + range, handles[i].getBaseY() + range);
                // forceMoveTo true starts each arc as a new contour, so no lines join one ring to
                // the next.
                drawFanPath.arcTo(arcBounds, handles[i].getMinAngle(), handles[i].getMaxAngle() - handles[i].getMinAngle(), true);
            }
        }
        canvas.drawPath(drawFanPath, fanPaint);
    }

    /**
     * Needs a laid-out view, so it runs from onDraw through ensureInit. The handles get view
     * coordinates at the grid corners.
     */
    private void initDrawing(){
        Log.e("DelayView", "drawInit");
        viewWidth = getWidth();
        viewHeight = getHeight();

        gridStartX = getPaddingLeft();
        gridEndX = viewWidth - getPaddingRight();
        gridWidth = gridEndX - gridStartX;
        gridStartY = getPaddingTop();
        gridEndY = viewHeight - getPaddingBottom();
        gridHeight = gridEndY - gridStartY;

        centerX = gridWidth / 2;
        centerY = gridHeight / 2;

        Log.e("DelayView", "width: " + viewWidth + " height: " + viewHeight);
        Log.e("DelayView", "xGridStart: " + gridStartX + " xGridEnd: " + gridEndX);
        Log.e("DelayView", "yGridStart: " + gridStartY + " yGridEnd: " + gridEndY);
        Log.e("DelayView", "xGridTotal: " + gridWidth + " yGridTotal: " + gridHeight);

        handles[0] = new DelayHandle(0, gridStartX, gridStartY);
        handles[1] = new DelayHandle(1, gridEndX, gridStartY);
        handles[2] = new DelayHandle(2, gridStartX, gridEndY);
        handles[3] = new DelayHandle(3, gridEndX, gridEndY);
        minRadius = (float) Math.sqrt( Math.pow(tracer.getBaseSize(), 2.0) * 2);
        maxRadius = (float) Math.sqrt( Math.pow(gridWidth, 2.0) + Math.pow(gridHeight, 2.0));
    }

    /**
     * Returns the direction from base to dest in degrees on screen axes, where y grows downward,
     * so positive angles turn clockwise. theta runs from 0 to 90 and is placed by quadrant:
     * down-right gives theta, down-left gives 180 - theta, up-right gives -theta, and up-left
     * gives 180 + theta. Example: a dest 100 right and 100 below gives 45. A dest that shares x or
     * y with the base gives 0.
     */
    private static float computeAngle( float baseX, float baseY, float destX, float destY){
        float sx = Math.abs(destX - baseX);
        float sy = Math.abs(destY - baseY);
        float theta = (float)(Math.atan2(sy, sx) / Math.PI * 180);
        float result = 0.0f;
        if( (destX > baseX) && (destY > baseY)){
            result = 0.0f + theta;
        } else if( (destX < baseX) && (destY > baseY)){
            result = 180.0f - theta;
        } else if( (destX > baseX) && (destY < baseY)){
            result = 0.0f - theta;
        } else if( (destX <baseX) && (destY< baseY)){
            result = 180.0f + theta;
        } else{
            result = 0.0f;
        }
        return result;
    }

    /*
    * 构造时调用
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        Log.e("DelayView", "DelayView init" );

        touchPoint = new PointF(0f, 0f);
        tracer = new DelayPoint();
        handles = new DelayHandle[4];   //对象数组必须二次初始化
        arcBounds = new RectF();

        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(false);
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, this);

        //初始化工作
        bitmapPaint = new Paint();
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_normal);
        pressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_press);
        bitmapPaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor(getResources().getColor(R.color.color_delay_view_line));
        gridPaint.setAntiAlias(true);

        fanPaint = new Paint();
        fanPaint.setStyle(Paint.Style.STROKE);
        fanPaint.setStrokeWidth(4);
        fanPaint.setColor(getResources().getColor(R.color.color_delay_view_fan_shaped));
        fanPaint.setAntiAlias(true);
    }

    /**
     * A press starts a drag only when it lands inside a square of half-side baseSize + minSize
     * around the tracer center. Example: baseSize 30 and minSize 10 accept touches within 40
     * pixels on each axis. Any other press just records touchPoint.
     */
    private void handleDown(MotionEvent event){
        Log.e("DelayView", "tracer XAxis: " + (gridStartX + tracer.getX()) + " YAxis: " + (gridStartY + tracer.getY()));
        if( (event.getX() >= gridStartX + (tracer.getX() - tracer.getBaseSize() - tracer.getMinSize())) &&
                (event.getX() <= gridStartX + (tracer.getX() + tracer.getBaseSize() + tracer.getMinSize())) &&
                (event.getY() >= gridStartY + (tracer.getY() - tracer.getBaseSize() - tracer.getMinSize())) &&
                (event.getY() <= gridStartY + (tracer.getY() + tracer.getBaseSize() + tracer.getMinSize()))){
            Log.e("DelayView", "delayTracer is On");
            tracer.setEnabled(true);
        } else {
            Log.e("DelayView", "delayTracer is Off");
            touchPoint.set(event.getX(), event.getY());
        }
    }

    /**
     * The tracer follows the finger only while a drag that began in handleDown is active.
     */
    private void handleMove(MotionEvent event){
        Log.e("DelayView" , "--- onTouchMove --- x: " + event.getX() + " y: " + event.getY());
        if(tracer.isEnabled()){
            moveTracer(event.getX(), event.getY(), true);
        }
    }

    /**
     * Runs for both UP and CANCEL, so a cancelled gesture also ends the drag.
     */
    private void handleUp(MotionEvent event){
        tracer.setEnabled(false);
    }

    /**
     * Writes into point the position that lies length away from the origin at angle degrees, using
     * the same y-down convention as computeAngle.
     */
    private static void rotatePoint(PointF point, float orgX, float orgY, float length, float angle){
        double radian = Math.PI * angle / 180.0;
        float x = (float)( orgX + length * Math.cos(radian));
        float y = (float) ( orgY + length * Math.sin(radian));
        point.set(x, y);
    }

    /**
     * Takes view coordinates, clamps them so the tracer square stays inside the grid, and stores
     * them relative to the grid. Example: a grid from 20 to 620 with baseSize 30 maps x 40 to 30,
     * x 300 to 280 and x 600 to 570.
     */
    private void moveTracer(float x, float y, boolean userInput){
        if( x <= (gridStartX + tracer.getBaseSize())){
            tracer.setX(tracer.getBaseSize());
        } else if( x < gridEndX - tracer.getBaseSize() ){
            tracer.setX(x - gridStartX);
        } else {
            tracer.setX(gridWidth - tracer.getBaseSize());
        }
        if(y <= (gridStartY + tracer.getBaseSize())){
            tracer.setY(tracer.getBaseSize());
        } else if( y < gridEndY - tracer.getBaseSize() ){
            tracer.setY(y - gridStartY);
        } else {
            tracer.setY(gridHeight - tracer.getBaseSize());
        }

        updateDelays(widthReal, heightReal, userInput);
        invalidate();
    }

    //-----------value getter and setter------------------------------
    public void setHeightReal(float heightReal){
        this.heightReal = heightReal;
    }

    public float getDelayTracerY(){
        return tracer.getY();
    }

    public float getDelayTracerX(){
        return tracer.getX();
    }

    public float getCenterX(){
        return centerX;
    }

    public float getCenterY(){
        return centerY;
    }

    public void setWidthReal(float widthReal){
        this.widthReal = widthReal;
    }

    /**
     * EXACTLY uses the spec size, AT_MOST uses the smaller of the default and the spec, and
     * UNSPECIFIED uses the default.
     */
    public int measureSize(int defaultSize, int measureSpecSize){
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpecSize);
        int specSize = MeasureSpec.getSize(measureSpecSize);
        if( specMode == MeasureSpec.EXACTLY){
            result = specSize;
        } else if( specMode == MeasureSpec.AT_MOST){
            result = Math.min(defaultSize, specSize);
        } else if( specMode == MeasureSpec.UNSPECIFIED){
            result = defaultSize;
        }
        return result;
    }

    public void resetTracer(){
        // Passing the reset position through moveTracer applies the clamping and recomputes the
        // delays without notifying the listener.
        tracer.reset();
        // The reset position is grid-relative; moveTracer takes view coordinates.
        moveTracer(gridStartX + tracer.getX(), gridStartY + tracer.getY(), false);
    }

    public void setTracerPosition(float x, float y){
        tracer.setX(x);
        tracer.setY(y);
        moveTracer(tracer.getX(), tracer.getY(), false);
    }

    /**
     * Runs grid setup and the onInitialized callback at most once; the listener must already be
     * set.
     */
    public void ensureInit(){
        if(!initialized){
            initDrawing();
            listener.onInitialized();
            initialized = true;
        }
    }
    //----------------------------implementation---------------------------------------
    @Override
    public boolean onDown(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onDown --- x: " + e.getX() + " y: " + e.getY());
        return true;
    }

    /*
    * 通常这里放自定义绘制代码
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        ensureInit();
        drawContent(canvas);
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.e("DelayView", "GestureDetector --- onFling ---");
        Log.e("DelayView", "GestureDetector --- onFling velocityX: " + velocityX + " velocityY: " + velocityY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onLongPress ---");
    }

    /*
    * 继承View通常会被重写，为View设置宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, AT_MOST and UNSPECIFIED specs both measure as 0, so only an EXACTLY
        // spec gives this view a nonzero size.
        int contentWidth = measureSize(0, widthMeasureSpec);
        int contentHeight = measureSize(0, heightMeasureSpec);
        Log.e("DelayView", "onMeasure width: " + contentWidth + " height: " + contentHeight);
        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.e("DelayView", "OnScaleGestureListener --- onScale ---");
        if( detector.isInProgress()){
            float scale = detector.getScaleFactor();
            float x_focus = detector.getFocusX();
            float y_focus = detector.getFocusY();
            Log.e("DelayView", "OnScaleGestureListener --- scale: " + scale);
            Log.e("DelayView", "OnScaleGestureListener --- xFocus: " + x_focus+ " yFocus: " + y_focus);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.e("DelayView", "GestureDetector --- onScroll e2-x: " + e2.getX() + " e2-y: " + e2.getY());
        Log.e("DelayView", "GestureDetector --- onScroll distanceX: " + distanceX + " distanceY: " + distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onShowPress ---");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onSingleTapUp ---");
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                handleDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                handleMove(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                handleUp(event);
                break;
            }
        }
        return true;
    }

    public void setDelayViewListener(DelayViewListener li){
        this.listener = li;
    }
}
