/*
 * LinearLayout overlay that passes each touch to one static TouchEventListener shared by all
 * instances. It then forwards the same event to the first child of its FrameLayout parent. With no
 * listener set it consumes nothing, so touches fall through normally.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class TouchListenerView extends LinearLayout {
    public static TouchEventListener touchEventListener;

    public TouchListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setTouchEventListener(TouchEventListener touchEventListener) {
        TouchListenerView.touchEventListener = touchEventListener;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        TouchEventListener listener = touchEventListener;
        if (listener == null) {
            return false;
        } else {
            try {
                listener.handleTouch(event);
                // Requires the parent to be a FrameLayout with a child at index 0. A wrong parent
                // type or a missing child throws, which is logged and reported as not handled.
                FrameLayout parent = (FrameLayout) this.getParent();
                this.invalidate();
                View view = parent.getChildAt(0);
                view.dispatchTouchEvent(event);
                // Returning true marks the event consumed here, because the child has already
                // received it.
                return true;
            } catch (Exception e) {
                Utils.logError("TouchListenerView: can't process event", e);
                return false;
            }
        }
    }
}
