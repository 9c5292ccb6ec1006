/*
 * A stand-in for the outside wheel widget, which no registry serves; only what this app calls.
 */
package com.ezonwatch.android4g2.widget.wheel;

/**
 * Hears the start and the end of each drag of a WheelView.
 */
public interface OnWheelScrollListener {
    /** Called on the first move of a drag. */
    void onScrollingStarted(WheelView wheel);

    /** Called when the finger of that drag is lifted. */
    void onScrollingFinished(WheelView wheel);
}
