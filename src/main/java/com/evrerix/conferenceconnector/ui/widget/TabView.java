/*
 * Builds a fixed 48dp-high tab with a centered all-caps label and a 4dp bar pinned to the bottom
 * edge. The tab uses the theme's selectable-item background for touch feedback. The bar mirrors
 * the tab's own drawable state, so once setIndicatorBackgroundColor installs its state list,
 * selecting or pressing the tab colours the bar. The label comes from the TabView text attribute
 * in XML or from setText.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;

public class TabView extends RelativeLayout {
	
	private TextView mTextView;
	private View mIndicatorBarView;

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public TabView(Context context) {
		super(context);
		initialize(context, null);
	}

	@SuppressWarnings("deprecation")
	private void initialize(Context context, AttributeSet attrs) {
		// 48dp is converted to pixels for this screen density, and the int cast truncates; at
		// density 1.5, for example, the tab is 72px high.
		final float tabHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) tabHeight));
		mTextView = new TextView(context);
		mTextView.setAllCaps(true);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mTextView, textLayoutParams);
		
		final float dimen4dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		LayoutParams indicatorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)dimen4dp);
		indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIndicatorBarView = new View(getContext());
		addView(mIndicatorBarView, indicatorLayoutParams);
		// Without this, the bar keeps its own state and never sees the tab's selected or pressed
		// state, so the state list from setIndicatorBackgroundColor would stay transparent.
		mIndicatorBarView.setDuplicateParentStateEnabled(true);
		
		setClickable(true);

		TypedArray attributes = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
		setBackgroundDrawable(attributes.getDrawable(0));
		attributes.recycle();
		
		// Only XML inflation supplies attrs; the one-argument constructor passes null, which
		// leaves the label empty.
		if (attrs != null) {
			TypedArray tabAppearance = context.obtainStyledAttributes(attrs, R.styleable.TabView);
			setText(tabAppearance.getText(R.styleable.TabView_text));
			tabAppearance.recycle();
		}
	}
	
	public void setText(CharSequence aText) {
		mTextView.setText(aText);
	}
	
	public void setTextColor(int aColor) {
		mTextView.setTextColor(aColor);
	}
	
	@SuppressWarnings("deprecation")
	public void setIndicatorBackgroundColor(int aColor) {
		// A state list uses the first entry whose states all match, so the selected and pressed
		// entries win over the plain enabled one. An idle enabled tab gets a transparent bar, and
		// a disabled idle tab matches no entry and shows no bar.
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(aColor));
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(aColor));
		stateDrawable.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		mIndicatorBarView.setBackgroundDrawable(stateDrawable);
	}
}
