/* Stand-in for ViewPagerIndicator's LinePageIndicator: a row of short lines, one per page of a
 * ViewPager, with the current page's line in the selected colour. */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class LinePageIndicator extends View {

    /**
     * Sizes in dp: the length of each line, the gap between lines and the line thickness.
     */
    private static final float LINE_WIDTH_DP = 12f;
    private static final float GAP_WIDTH_DP = 4f;
    private static final float STROKE_WIDTH_DP = 3f;

    private static final int UNSELECTED_COLOR = 0xFFBBBBBB;
    private static final int DEFAULT_SELECTED_COLOR = 0xFF33B5E5;

    private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineWidth;
    private final float mGapWidth;
    private ViewPager mViewPager;

    /**
     * Redraws when the pager moves to another page.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int aPosition) {
            invalidate();
        }
    };

    public LinePageIndicator(Context aContext) {
        this(aContext, null);
    }

    public LinePageIndicator(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mLineWidth = dp(LINE_WIDTH_DP);
        mGapWidth = dp(GAP_WIDTH_DP);
        float strokeWidth = dp(STROKE_WIDTH_DP);
        mPaintUnselected.setStrokeWidth(strokeWidth);
        mPaintUnselected.setColor(UNSELECTED_COLOR);
        mPaintSelected.setStrokeWidth(strokeWidth);
        mPaintSelected.setColor(DEFAULT_SELECTED_COLOR);
    }

    /**
     * Shows one line per page of aViewPager's adapter and follows its page changes. The adapter
     * should be set on the pager first.
     */
    public void setViewPager(ViewPager aViewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = aViewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(mPageChangeListener);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The colour of the current page's line.
     */
    public void setSelectedColor(int aSelectedColor) {
        mPaintSelected.setColor(aSelectedColor);
        invalidate();
    }

    private float dp(float aValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aValue, getResources().getDisplayMetrics());
    }

    private int getPageCount() {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    private float getLinesWidth(int aCount) {
        return aCount > 0 ? aCount * mLineWidth + (aCount - 1) * mGapWidth : 0f;
    }

    /**
     * Wants the width of all lines and the height of one line, plus padding.
     */
    @Override
    protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        int width = (int) Math.ceil(getLinesWidth(getPageCount())) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mPaintSelected.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, aWidthMeasureSpec), resolveSize(height, aHeightMeasureSpec));
    }

    /**
     * Draws the lines centred in the area inside the padding.
     */
    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + (contentWidth - getLinesWidth(count)) / 2f;
        float y = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            Paint paint = i == current ? mPaintSelected : mPaintUnselected;
            aCanvas.drawLine(x, y, x + mLineWidth, y, paint);
            x += mLineWidth + mGapWidth;
        }
    }
}
