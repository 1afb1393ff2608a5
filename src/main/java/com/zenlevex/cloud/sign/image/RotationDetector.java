/*
 * Turns two-finger gestures into rotation steps: each move computes the angle of the line through
 * pointers 0 and 1 and reports the change since the previous event, in degrees, with the pointers'
 * midpoint as focus. A pointer going down or up while exactly two pointers are counted resets the
 * baseline.
 */
package com.zenlevex.cloud.sign.image;

import android.view.MotionEvent;

public class RotationDetector {

    private float slope;
    private float lastSlope;

    private float x0, y0, x1, y1;

    private RotationListener rotationListener;

    public RotationDetector(RotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    private float computeSlope(MotionEvent event) {
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);
        return (y1 - y0) / (x1 - x0);
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (motionEvent.getPointerCount() == 2) {
                    lastSlope = computeSlope(motionEvent);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (motionEvent.getPointerCount() > 1) {
                    slope = computeSlope(motionEvent);
                    double delta = (Math.toDegrees(Math.atan(slope)) - Math.toDegrees(Math.atan(lastSlope)));
                    // atan yields angles in (-90, 90), so crossing the vertical flips the sign: 85
                    // to -85 gives -170 and is dropped, while lastSlope still updates.
                    if (Math.abs(delta) <= 120) {
                        rotationListener.onRotate((float) delta, (x1 + x0) / 2, (y1 + y0) / 2);
                    }
                    lastSlope = slope;
                }
                break;
        }
    }

}
