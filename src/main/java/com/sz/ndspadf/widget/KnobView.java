/*
 * Draws the knob as a filled disc with a pointer and turns it from touch. Each event goes to a
 * GestureDetector first; its long press sets ifLongPress, which stops turning until the next
 * ACTION_DOWN clears it. Move and up events become an angle in turnTo, which clamps it to the arc
 * and passes it to setRotorAngle to redraw and tell the KnobListener. setCurrentAngle only
 * redraws, and setAngle hands the turn to a KnobRotateAnimator made on first use.
 */
package com.sz.ndspadf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sz.ndspadf.widget.knobaction.KnobActionListener;
import com.sz.ndspadf.widget.knobanim.KnobRotateAnimator;
import com.sz.ndspadf.widget.knobanim.RotateAnimator;

/**
 * A round knob turned by dragging around its centre. Angles are in degrees from the bottom,
 * clockwise (bottom, left, top, right), and the knob moves between minAngle and maxAngle, 45 to
 * 315 by default, the same arc a ProgressBarView lights. A long press runs the long-press command.
 * While the knob is not enabled (muted or locked) dragging does not turn it.
 */
public class KnobView extends View {

    /**
     * Gets every angle set through setRotorAngle, from a drag or a direct call; setCurrentAngle
     * does not reach it.
     */
    public interface KnobListener {
        void onAngleChange(float angle);
    }

    private float minAngle = 45;
    private float maxAngle = 315;
    private float startingAngle = 45;
    private float currentAngle = 45;
    /**
     * When false, onDraw uses the dim colours, and move and up events leave the angle alone.
     */
    private boolean knobEnable = true;
    /**
     * Set by the long press and cleared on each ACTION_DOWN; while it is true, drags do not turn
     * the knob.
     */
    private boolean ifLongPress;
    private KnobListener listener;
    private KnobActionListener longPressCommand;
    private RotateAnimator rotateAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                ifLongPress = true;
                if (longPressCommand != null) {
                    longPressCommand.onAction(true);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event, so its long-press timer starts on the down and stops on the up or on a
        // move past the touch slop.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ifLongPress = false;
                // Keeps a scrolling parent from taking over the gesture while the finger circles
                // the knob.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (knobEnable && !ifLongPress) {
                    turnTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (knobEnable && !ifLongPress) {
                    turnTo(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void turnTo(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // Within one pixel of the centre the direction is too unstable to read, so the knob stays
        // put.
        if (dx * dx + dy * dy < 1) {
            return;
        }
        // atan2(-dx, dy) gives 0 straight below, 90 to the left and -90 to the right; negatives
        // are shifted into 0..360, so right becomes 270.
        float angle = (float) Math.toDegrees(Math.atan2(-dx, dy));
        if (angle < 0) {
            angle += 360;
        }
        // in the gap below the knob it stays at the nearer end
        if (angle < minAngle || angle > maxAngle) {
            // These are the distances around the circle to each end. With 45..315, a touch at 20
            // gives toMax 65 and toMin 25, so the knob snaps to 45; a touch at 330 snaps to 315.
            float toMax = angle > maxAngle ? angle - maxAngle : angle + 360 - maxAngle;
            float toMin = angle < minAngle ? minAngle - angle : minAngle + 360 - angle;
            angle = toMax < toMin ? maxAngle : minAngle;
        }
        // Skips events that land on the same angle, such as moves held at a clamped end, so the
        // listener is not told again.
        if (angle != currentAngle) {
            setRotorAngle(angle);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(knobEnable ? Color.parseColor("#FF3A4150") : Color.parseColor("#FF2A2E36"));
        canvas.drawCircle(cx, cy, r, paint);
        double radian = Math.toRadians(currentAngle);
        paint.setColor(knobEnable ? Color.parseColor("#FF2E9BFF") : Color.parseColor("#FF757575"));
        // The pointer is at least 2 px wide and runs 80% of the radius from the centre, with the
        // same angles as turnTo: at 90 it points left.
        paint.setStrokeWidth(Math.max(2, r / 8));
        canvas.drawLine(cx, cy, cx - (float) (r * 0.8 * Math.sin(radian)), cy + (float) (r * 0.8 * Math.cos(radian)), paint);
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    /**
     * Places the knob without telling the listener.
     */
    public void setCurrentAngle(float angle) {
        currentAngle = angle;
        invalidate();
    }

    /**
     * Places the knob and tells the listener at once.
     */
    public void setRotorAngle(float angle) {
        currentAngle = angle;
        invalidate();
        if (listener != null) {
            listener.onAngleChange(angle);
        }
    }

    /**
     * Turns the knob to angle over a few frames.
     */
    public void setAngle(float angle) {
        if (rotateAnimator == null) {
            rotateAnimator = new KnobRotateAnimator();
        }
        // A turn still running is stopped first, so the new target replaces the old one.
        if (rotateAnimator.isRunning()) {
            rotateAnimator.stop();
        }
        rotateAnimator.startRotation(this, angle);
    }

    public float getMinAngle() {
        return minAngle;
    }

    /**
     * Applies from the next drag; the current angle is not moved into the new range and nothing is
     * redrawn.
     */
    public void setMinAngle(float minAngle) {
        this.minAngle = minAngle;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    public float getStartingAngle() {
        return startingAngle;
    }

    public void setStartingAngle(float startingAngle) {
        this.startingAngle = startingAngle;
    }

    public void setIfLongPress(boolean ifLongPress) {
        this.ifLongPress = ifLongPress;
    }

    public void setListener(KnobListener listener) {
        this.listener = listener;
    }

    public boolean isKnobEnable() {
        return knobEnable;
    }

    public void setKnobEnabled(boolean enable) {
        knobEnable = enable;
        invalidate();
    }

    public void setLongPressCommand(KnobActionListener command) {
        longPressCommand = command;
    }
}
