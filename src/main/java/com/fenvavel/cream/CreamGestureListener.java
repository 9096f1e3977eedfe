package com.fenvavel.cream;

import android.view.GestureDetector;
import android.view.MotionEvent;

// A fling moves the open slider open or closed in its direction; every other gesture is left to
// CreamApp.onSliderTouch
class CreamGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CreamApp app;

    CreamGestureListener(CreamApp creamApp) {
        app = creamApp;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With the left menu open, a rightward fling keeps it open and a leftward one closes it;
        // otherwise the right menu follows the fling, opening on a leftward one.
        if (CreamApp.leftSliderOpen)
            CreamApp.setLeftSliderOpen(velocityX > 0);
        else
            CreamApp.setRightSliderOpen(velocityX < 0);
        // The fling is reported as consumed whichever way it went.
        return true;
    }
}
