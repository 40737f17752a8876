/*
 * Draws a copy of the current section's header row on top of a ListView. Every scroll event reruns
 * updatePinnedView. It walks back from the first visible row to the nearest header, binds that
 * header into a private view through the adapter, and measures it to the list's inner width. It
 * also computes how far the next visible header pushes it up. dispatchDraw then paints the list,
 * and that header and its shadow over it at that offset. Only an adapter implementing
 * PinnedSectionListAdapter marks headers; any other adapter pins nothing.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view that keeps the header row of the section at the top drawn over the list while its
 * section scrolls, pushed up by the next header as that one arrives.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter whose view types say which rows are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private static final int SHADOW_HEIGHT_DP = 8;

    /**
     * Gradient used as the shadow strip under the pinned header; its bounds are set again on every
     * draw.
     */
    private final GradientDrawable mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x40000000, 0x00000000});
    private boolean mShadowVisible = true;
    private View mPinnedView;
    /**
     * Zero or negative: how many pixels the pinned header is shifted up by the header arriving
     * below it.
     */
    private int mPinnedOffset;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedView(firstVisibleItem, visibleItemCount);
            }
        });
    }

    public void setShadowVisible(boolean aVisible) {
        mShadowVisible = aVisible;
        invalidate();
    }

    private boolean isPinned(int aPosition) {
        ListAdapter adapter = getAdapter();
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(aPosition));
    }

    /**
     * Finds the header of the first visible row's section and where the next header pushes it.
     */
    private void updatePinnedView(int aFirstVisible, int aVisibleCount) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        // When the first visible row is itself a header sitting exactly at the top padding, the
        // real row already shows, so nothing is pinned. Otherwise the loop walks back to the
        // nearest header. Above the first header, section stays -1 and the pinned view is cleared.
        if (adapter != null && aVisibleCount > 0 && getChildAt(0) != null
                && !(isPinned(aFirstVisible) && getChildAt(0).getTop() == getPaddingTop())) {
            for (int i = aFirstVisible; i >= 0 && section < 0; i--) {
                if (isPinned(i)) {
                    section = i;
                }
            }
        }
        if (section < 0) {
            mPinnedView = null;
            return;
        }
        // Fetched on every scroll, as the rows may have changed since the last one.
        mPinnedView = adapter.getView(section, mPinnedView, this);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mPinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The header view is never added as a child, so it is laid out at 0,0 and dispatchDraw
        // places it by translating the canvas.
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        mPinnedOffset = 0;
        for (int i = 1; i < aVisibleCount; i++) {
            View child = getChildAt(i);
            if (child != null && isPinned(aFirstVisible + i)) {
                // The pinned header moves up once the next header's top comes within its height.
                // Example: height 40, padding 0, next header top 25 gives min(0, 25 - 0 - 40) =
                // -15; at top 60 the offset stays 0.
                mPinnedOffset = Math.min(0, child.getTop() - getPaddingTop() - mPinnedView.getHeight());
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            mPinnedView.draw(canvas);
            if (mShadowVisible) {
                // 8 dp in pixels: at density 2 the strip is 16 px tall, drawn right below the
                // header.
                int shadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
                mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(), mPinnedView.getHeight() + shadowHeight);
                mShadowDrawable.draw(canvas);
            }
            canvas.restoreToCount(save);
        }
    }
}
