/*
 * A SeekBar that keeps a scale of at least 100 steps internally while callers work in their own
 * range. setMax stores the caller's max and sets the underlying max to the larger of that value
 * and 100. setProgress scales the caller's value up, and the caller's listener gets progress
 * scaled back down. When a drag ends, the thumb is animated to the position that matches the
 * rounded caller value, so it settles on a real step.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekbar extends SeekBar {
    private static final int MAX = 100;
    private SeekBar.OnSeekBarChangeListener mOriginalListener;
    private int mOriginalMax;
    /**
     * The underlying max, never below MAX; mOriginalMax holds the caller's max.
     */
    private int mFakeMax;

    public CustomSeekbar(Context context) {
        super(context);
        init();
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This wrapper stays installed on the superclass; the overridden
        // setOnSeekBarChangeListener only stores the caller's listener.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mOriginalListener != null) {
                    mOriginalListener.onProgressChanged(seekBar, getRealProgress(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: a real max of 4 gives a fake max of 100 and a ratio of 25. Releasing at
                // fake progress 60 gives real progress round(2.4) = 2, so the thumb animates from
                // 60 to 50 over 10 × 10 = 100 ms.
                int expectedFakeProgress = (int) (getRatio() * getRealProgress());
                ValueAnimator animator = ValueAnimator.ofInt(getProgress(), expectedFakeProgress);
                animator.setDuration((Math.abs(getProgress() - expectedFakeProgress) * 10));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer animatedValue = (Integer) animation.getAnimatedValue();
                        // Calls super.setProgress so the override does not scale the animated fake
                        // value a second time.
                        CustomSeekbar.super.setProgress(animatedValue);
                    }
                });
                animator.start();
            }
        });
    }

    private void checkMax(int aRealMax) {
        mOriginalMax = aRealMax;
        mFakeMax = Math.max(aRealMax, MAX);

        super.setMax(mFakeMax);
    }

    @Override
    public synchronized void setMax(int max) {
        checkMax(max);
    }

    public int getMaxValue() {
        return mOriginalMax;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mOriginalListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Multiplies the caller's value by the ratio; with max 4, setProgress(3) shows fake
        // progress 75.
        super.setProgress((int) (progress * getRatio()));
    }

    private int getRealProgress() {
        return Math.round((float)getProgress() / mFakeMax * mOriginalMax);
    }

    private float getRatio() {
        return (float)mFakeMax / mOriginalMax;
    }
}
