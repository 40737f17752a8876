/*
 * A frame that inflates view_resource_picture and exposes its square image view, together with an
 * overlay and a progress bar whose visibility callers toggle.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrerix.conferenceconnector.R;

public class ResourceImageView extends FrameLayout {
    private SquareImageView mImageView;
    private View mOverlay;
    private ProgressBar mProgressBar;

    public ResourceImageView(Context context) {
        super(context);
        initialize(context, null);
    }

    public ResourceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ResourceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_resource_picture, this);

        mImageView = (SquareImageView) findViewById(R.id.ivImage);
        mOverlay = findViewById(R.id.overlay);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * False uses INVISIBLE rather than GONE, so the overlay keeps its size and position in the
     * frame.
     */
    public void setOverlayVisible(boolean isVisible) {
        if (isVisible) {
            mOverlay.setVisibility(View.VISIBLE);
        } else {
            mOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * As with the overlay, a hidden progress bar keeps its space.
     */
    public void setProgressBarVisible(boolean isVisible) {
        if (isVisible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives callers the inner SquareImageView, typed as ImageView, so they can load content into
     * it directly.
     */
    public ImageView getMainImageView() {
        return mImageView;
    }
}
