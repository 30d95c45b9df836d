/*
 * A two-child bottom sheet. One slide offset between 0 and 1 sets the panel's vertical translation
 * and the strength of a dark scrim over the content. On ACTION_DOWN the touch code decides whether
 * the finger is on the panel or on faded content. It then drags the panel once the finger passes
 * the touch slop, or treats a plain tap on faded content as a click. A drag ends by snapping to
 * the nearer end.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the content (first child) and a panel (second child, at the bottom). Collapsed, only the
 * panel's top peek shows; dragged up, the panel slides over the content, which is faded.
 */
public class SlideLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(float offset);

        void onPanelStateChanged(PanelState state);
    }

    private static final int FADE_COLOR = 0x99000000;

    private final int peekHeight;
    private final int touchSlop;
    private PanelSlideListener listener;
    private OnClickListener fadeOnClickListener;
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset;
    private float downY;
    private float downOffset;
    private boolean downOnPanel;
    private boolean dragging;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The collapsed peek is 24dp in pixels, e.g. 72 px at density 3.
        peekHeight = Math.round(24 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setFadeOnClickListener(OnClickListener listener) {
        fadeOnClickListener = listener;
    }

    /** 0 collapsed, 1 expanded. */
    public float getSlideOffset() {
        return slideOffset;
    }

    public void setPanelState(PanelState newState) {
        setSlideOffset(newState == PanelState.EXPANDED ? 1f : 0f);
        setState(newState);
    }

    private void setState(PanelState newState) {
        // Listeners hear a state only when it differs from the current one, so repeated collapse
        // calls stay silent.
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onPanelStateChanged(newState);
            }
        }
    }

    private View panel() {
        return getChildAt(1);
    }

    private int slideRange() {
        // How far the panel can travel: a 300 px panel with a 72 px peek has a range of 228 px,
        // and a panel no taller than the peek cannot move at all.
        return Math.max(0, panel().getHeight() - peekHeight);
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        // Offset 0 pushes the panel down by the whole range so only the peek stays on screen, and
        // offset 1 leaves it at its laid-out place; offset 0.5 on a 228 px range gives 114 px.
        panel().setTranslationY(slideRange() * (1 - offset));
        invalidate();
        if (listener != null) {
            listener.onPanelSlide(offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplied after each layout because the panel's height, and so the range, is known only
        // once it has been measured.
        panel().setTranslationY(slideRange() * (1 - slideOffset));
    }

    /**
     * Takes a vertical drag that starts on the panel, and every touch on the faded content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downOffset = slideOffset;
            // Compares with the panel's drawn top, which is its layout top plus its translation,
            // so a touch on the content above the peek does not count.
            downOnPanel = downY >= panel().getTop() + panel().getTranslationY();
            dragging = false;
            // Takes the whole gesture from the content while the panel is partly or fully open, so
            // the faded content never gets taps.
            return !downOnPanel && slideOffset > 0;
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && downOnPanel && Math.abs(event.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return downOnPanel || slideOffset > 0;
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts, the parent may no longer take the gesture for the rest of
                // it.
                if (downOnPanel && !dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setState(PanelState.DRAGGING);
                }
                if (dragging && slideRange() > 0) {
                    // Moves the offset by the finger's travel divided by the range. Starting
                    // collapsed with a 228 px range, raising the finger 114 px gives 0.5; the
                    // result is then clamped to 0..1.
                    float offset = downOffset + (downY - event.getY()) / slideRange();
                    setSlideOffset(Math.max(0f, Math.min(1f, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps to the nearer end; exactly 0.5 collapses.
                    setPanelState(slideOffset > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                } else if (!downOnPanel && slideOffset > 0 && fadeOnClickListener != null) {
                    fadeOnClickListener.onClick(this);
                }
                return true;
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child != panel() && slideOffset > 0) {
            // The scrim's alpha is the fade colour's alpha scaled by the offset, e.g. 153 * 0.5
            // gives 76. It is painted right after the content child, so the panel, drawn later,
            // stays unfaded.
            canvas.drawColor(Color.argb((int) (Color.alpha(FADE_COLOR) * slideOffset), 0, 0, 0));
        }
        return result;
    }
}
