/*
 * A clickable tile that inflates view_module into itself and shows a title, an icon loaded through
 * the hosting BaseActivity, and a badge count, over the theme's selectable item background.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.ui.BaseActivity;

public class ModuleView extends RelativeLayout {

    private TextView mTitleText;
    private TextView mBadgeText;
    private ImageView mIconImage;

    public ModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_module, this);
        // Reads the theme's selectableItemBackground drawable; the TypedArray is recycled once the
        // drawable is taken.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        view.setBackgroundDrawable(array.getDrawable(0));
        array.recycle();

        mTitleText = (TextView) findViewById(R.id.tvTitle);
        mBadgeText = (TextView) findViewById(R.id.tvBadge);
        mIconImage = (ImageView) findViewById(R.id.ivIcon);

        setClickable(true);
    }

    public void setTitle(CharSequence aTitle) {
        mTitleText.setText(aTitle);
    }

    public void setIcon(BaseActivity aBaseActivity, String aUrl) {
        aBaseActivity.loadImage(mIconImage, aUrl);
    }

    /**
     * A count of zero or below hides the badge. INVISIBLE keeps the badge's space in the layout.
     */
    public void setBadgeCount(long aCount) {
        if (aCount > 0) {
            mBadgeText.setVisibility(View.VISIBLE);
            mBadgeText.setText(String.valueOf(aCount));
        } else {
            mBadgeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses LinearLayout.LayoutParams, so the parent is expected to be a LinearLayout. It requests
     * a new layout for itself and for the icon so the new size takes effect.
     */
    public void setSize(int aWidth, int aHeight) {
        setLayoutParams(new LinearLayout.LayoutParams(aWidth, aHeight));
        invalidate();
        requestLayout();
        mIconImage.requestLayout();
    }
}
