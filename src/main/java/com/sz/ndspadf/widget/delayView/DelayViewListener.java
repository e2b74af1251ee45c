package com.sz.ndspadf.widget.delayView;

/**
 * The host of a DelayView: it gets the four corner delays whenever the user moves the listening
 * point, and is told once when the pad is first drawn.
 */
public interface DelayViewListener {
    /**
     * @param delays delay in µs for the top-left, top-right, bottom-left and bottom-right corners
     */
    void onDelaysUpdated(int[] delays);

    void onInitialized();
}
