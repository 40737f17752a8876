/*
 * A previous/next bar that inflates view_nav_panel, forwards button clicks to one
 * OnNavigateButtonClick, and tints each side's text and arrow. setTextColor stores the main color
 * used when a side is enabled. Each disable setter switches one side between that color with the
 * button enabled and the disabled color from resources with the button disabled. mMainColor stays
 * 0 until setTextColor is called, so enabling a side before then uses color 0.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class NavigationPanel extends LinearLayout implements View.OnClickListener {
    private TextView mTvPrevious;
    private TextView mTvNext;
    private View mBtnPrevious;
    private View mBtnNext;

    private OnNavigateButtonClick mOnNavigateButtonClick;
    private int mMainColor;
    private int mDisableColor;
    private ImageView mImgNext;
    private ImageView mImgPrevious;

    public NavigationPanel(Context context) {
        super(context);
        bindView();
    }

    public NavigationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindView();
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this panel and
     * findViewById finds them here. The disabled color is read once.
     */
    private void bindView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_nav_panel, this, true);

        mTvPrevious = (TextView) findViewById(R.id.tvPrevious);
        mTvNext = (TextView) findViewById(R.id.tvNext);
        mBtnPrevious = findViewById(R.id.btnPrevious);
        mBtnPrevious.setOnClickListener(this);
        mBtnNext = findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);

        mImgNext = (ImageView) findViewById(R.id.imgNext);
        mImgPrevious = (ImageView) findViewById(R.id.imgPrevious);

        mDisableColor = getContext().getResources().getColor(R.color.disable);
    }

    @Override
    public void onClick(View aView) {
        // Clicks are told apart by view id; with no listener set, clicks are ignored.
        switch (aView.getId()) {
            case R.id.btnPrevious:
                if (mOnNavigateButtonClick != null) {
                    mOnNavigateButtonClick.onPrevious();
                }
                break;
            case R.id.btnNext:
                if (mOnNavigateButtonClick != null) {
                    mOnNavigateButtonClick.onNext();
                }
                break;
        }
    }

    public void setTextColor(int aMainColor) {
        mMainColor = aMainColor;
        CommonUtil.setTextViewColor(aMainColor, new TextView[]{mTvNext, mTvPrevious});
        // Unlike the disable setters, this does not set the recolored drawables on mImgNext or
        // mImgPrevious.
        CommonUtil.updateDrawableColor(getContext(), R.drawable.ic_action_previous_item, mMainColor);
        CommonUtil.updateDrawableColor(getContext(), R.drawable.ic_action_next_item, mMainColor);
    }

    /**
     * True grays the previous text and arrow and disables the button, so onClick no longer fires
     * onPrevious. False restores mMainColor and enables the button.
     */
    public void setPreviousDisable(boolean aIsDisable) {
        if (aIsDisable) {
            mTvPrevious.setTextColor(mDisableColor);
            mBtnPrevious.setEnabled(false);
            mImgPrevious.setImageDrawable(CommonUtil.updateDrawableColor(getContext(),
                    R.drawable.ic_action_previous_item, mDisableColor));
        } else {
            mTvPrevious.setTextColor(mMainColor);
            mBtnPrevious.setEnabled(true);
            mImgPrevious.setImageDrawable(CommonUtil.updateDrawableColor(getContext(),
                    R.drawable.ic_action_previous_item, mMainColor));
        }
    }

    /**
     * Mirrors setPreviousDisable for the next side.
     */
    public void setNextDisable(boolean aIsDisable) {
        if (aIsDisable) {
            mTvNext.setTextColor(mDisableColor);
            mBtnNext.setEnabled(false);
            mImgNext.setImageDrawable(CommonUtil.updateDrawableColor(getContext(),
                    R.drawable.ic_action_next_item, mDisableColor));
        } else {
            mTvNext.setTextColor(mMainColor);
            mBtnNext.setEnabled(true);
            mImgNext.setImageDrawable(CommonUtil.updateDrawableColor(getContext(),
                    R.drawable.ic_action_next_item, mMainColor));
        }
    }

    public void setOnNavigateButtonClick(OnNavigateButtonClick aOnNavigateButtonClick) {
        mOnNavigateButtonClick = aOnNavigateButtonClick;
    }

    /**
     * Callbacks for the two buttons, called from onClick.
     */
    public interface OnNavigateButtonClick {
        void onNext();
        void onPrevious();
    }
}
