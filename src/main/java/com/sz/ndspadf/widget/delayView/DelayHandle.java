/*
 * Holds one corner anchor of the delay fan: its base point, its distance to the tracer, and an
 * angular window centered on the direction of the tracer. The index picks the quadrant the window
 * is clamped to. setAngle must be called before setSpan, because setSpan derives minAngle and
 * maxAngle from the stored angle. The start and end points are returned by reference, and callers
 * write into them.
 */
package com.sz.ndspadf.widget.delayView;

import android.graphics.PointF;

public class DelayHandle {
    private PointF startPoint;
    private PointF endPoint;

    private float angle;
    private float baseX;
    private float baseY;

    private static final float[] lowerBounds = {0f,90f,-90f,180f};
    private static final float[] upperBounds = {90f,180f,0f,270f};
    private int index;

    private float distance;
    private float maxAngle;
    private float minAngle;

    public DelayHandle(int index, float baseX, float baseY){
        this.startPoint = new PointF(0f, 0f);
        this.endPoint = new PointF(0f, 0f);
        this.index = index;
        this.baseX = baseX;
        this.baseY = baseY;
    }

    /*
    * *************************Getter*******************
     */
    public float getMaxAngle(){
        return this.maxAngle;
    }

    public float getMinAngle(){
        return this.minAngle;
    }

    public PointF getEndPoint(){
        return this.endPoint;
    }

    public PointF getStartPoint(){
        return this.startPoint;
    }

    public float getDistance(){
        return this.distance;
    }

    public float getBaseX(){
        return this.baseX;
    }

    public float getBaseY(){
        return this.baseY;
    }

    /*
    * ***************************SETTER*******************************
     */
    public void setAngle(float val){
        this.angle = val;
    }

    /**
     * Example: index 0 with angle 85 and span 14 gives min 78, and max 92 is clamped to 90.
     */
    public void setSpan(float val){
        val = val / 2;
        minAngle = (angle - val) < lowerBounds[index] ? lowerBounds[index] : (angle - val);
        maxAngle = (angle + val) > upperBounds[index] ? upperBounds[index] : (angle + val);
    }

    public void setDistance(float val){
        this.distance = val;
    }
}
