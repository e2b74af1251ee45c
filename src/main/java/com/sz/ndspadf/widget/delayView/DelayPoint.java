/*
 * Holds a mutable point that starts at, and resets to, (baseSize, baseSize), plus fixed base and
 * minimum sizes and an enabled flag. Coordinate getters, setters and reset all lock on the
 * instance, so each single read or write of a coordinate is serialized.
 */
package com.sz.ndspadf.widget.delayView;

import android.graphics.PointF;

public class DelayPoint {
    private float baseSize = 50F;
    private float minSize = 30F;
    /**
     * Package-visible, so same-package code can reach the point directly without the accessors'
     * lock.
     */
    PointF point;
    private boolean enabled = false;

    public DelayPoint() {
        point = new PointF(baseSize, baseSize);
    }

    public float getBaseSize() {
        return baseSize;
    }

    public float getX() {
        synchronized (this) {
            return point.x;
        }
    }

    public float getY() {
        synchronized (this) {
            return point.y;
        }
    }

    public float getMinSize() {
        return minSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Restores both coordinates to baseSize within one locked call.
     */
    public synchronized void reset() {
        point.set(baseSize, baseSize);
    }

    public void setX(float x) {
        synchronized (this) {
            this.point.x = x;
        }
    }

    public void setY(float y) {
        synchronized (this) {
            this.point.y = y;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
