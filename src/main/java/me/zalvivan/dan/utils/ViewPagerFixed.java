/*
 * ViewPager that differs only in touch dispatch. Both its intercept and touch callbacks wrap the
 * base pager's call in a catch for IllegalArgumentException, which prints the stack trace instead
 * of letting the exception propagate.
 */
package me.zalvivan.dan.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Touch handling errors from the pager are logged and the event is reported as unhandled
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On a caught exception false is returned. For a down event, that means this view is not
        // sent the rest of the gesture.
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
