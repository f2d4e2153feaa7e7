/*
 * Before scrolls arrive, the owner must record the touch-down point with setDownX/setDownY and set
 * both bounds. Each onScroll then scrolls by the distance moved since the last recorded point and
 * records the new point, ignoring the detector's own distance arguments.
 */
package com.telteria.board.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * One-finger scrolling of the board view while zoom and scroll is on: the view scrolls by the
 * finger's travel, kept within 0..maxScrollX and 0..maxScrollY.
 */
public class BoardGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final View boardView;
    private int downX;
    private int downY;
    private int maxScrollX;
    private int maxScrollY;

    public BoardGestureListener(View boardView) {
        this.boardView = boardView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Moves with more than one finger are not handled here.
        if (e2.getPointerCount() != 1) {
            return false;
        }
        int x = (int) e2.getX();
        int y = (int) e2.getY();
        // Example: scroll 0, last point 380 and the finger now at 80 give 0 + 380 - 80 = 300,
        // which is then clamped.
        boardView.scrollTo(clamp(boardView.getScrollX() + downX - x, maxScrollX),
                clamp(boardView.getScrollY() + downY - y, maxScrollY));
        downX = x;
        downY = y;
        return true;
    }

    private static int clamp(int value, int max) {
        // A negative max pins the result to 0.
        return Math.max(0, Math.min(value, max));
    }

    public void setDownX(int downX) {
        this.downX = downX;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public void setMaxScrollX(int maxScrollX) {
        this.maxScrollX = maxScrollX;
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = maxScrollY;
    }
}
