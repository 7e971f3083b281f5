package eu.obdalia.antdomination.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Custom scrollview to be able to have horizontal scrolling inside vertical.
 */
public class SwipeScrollView extends ScrollView {

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFadingEdgeLength(0);
        gestureDetector = new GestureDetector(new YScrollDetector());
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Super is always called first so the ScrollView keeps tracking the gesture even when its
     * answer is dropped. Its answer is used only on events where the detector returns true; on
     * every other event, including the initial down, the touch stays with the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        if (gestureDetector.onTouchEvent(ev))
        {
            return result;
        }
        else {
            return false;
        }
    }


    /**
     * Returns true only for a scroll step that moves more in Y than in X; equal movement counts as
     * horizontal and stays with the child.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            try {
                // Mostly vertical movement
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    return true;
                }
            } catch (Exception e) {
                // ignored
            }
            return false;
        }


    }

}
