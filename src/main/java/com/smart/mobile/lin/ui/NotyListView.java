/*
 * A ListView that reports a sideways swipe over one row through its listener, when selection is
 * enabled and a listener is set. Every other touch goes to normal list handling.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The notification list. With selection enabled, a horizontal swipe across a row selects it.
 */
public class NotyListView extends ListView {

    private boolean selectionEnabled;
    private RootView.SelectionListener selectionListener;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public NotyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    public void setSelectionListener(RootView.SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * A swipe starts on a row and moves at least a third of the list's width, more sideways than up
     * or down. The pager above does not take a touch that starts on a row.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectionEnabled && selectionListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                // The row is fixed at the touch-down point, so a swipe selects the row where it
                // began, not the row where it ended.
                downPosition = pointToPosition((int) downX, (int) downY);
                if (downPosition != INVALID_POSITION) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
                float dx = Math.abs(event.getX() - downX);
                // On a 900 px wide list a swipe needs 300 px sideways and more sideways than
                // vertical travel; 320 px across and 100 px down qualifies.
                if (dx >= getWidth() / 3f && dx > Math.abs(event.getY() - downY)) {
                    selectionListener.select(downPosition);
                    downPosition = INVALID_POSITION;
                    // The up event is consumed so that the list does not also handle it as a tap.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
