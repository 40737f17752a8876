/*
 * A ViewPager that tells one optional listener when it is first about to be drawn, by which point
 * it has been measured and laid out. It does this with a one-shot pre-draw listener registered at
 * construction.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class CustomViewPager extends ViewPager {
    public interface ViewMeasureListener {
        void onViewMeasured(View aView);
    }

    private ViewMeasureListener mViewMeasureListener;

    public CustomViewPager(Context context) {
        super(context);
        initialize();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setViewMeasureListener(ViewMeasureListener aViewMeasureListener) {
        mViewMeasureListener = aViewMeasureListener;
    }

    private void initialize() {
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed at once so it fires only for the first frame.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    if (mViewMeasureListener != null) {
                        mViewMeasureListener.onViewMeasured(CustomViewPager.this);
                    }
                    // Returning false cancels this first drawing pass. A listener set after the
                    // first pre-draw is never told.
                    return false;
                }
            });
        }
    }
}
