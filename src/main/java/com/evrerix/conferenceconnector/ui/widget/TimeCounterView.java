/*
 * Shows a count and a label in a centered vertical column 48dp wide, built by inflating the
 * view_time_counter layout into itself, with a 1dp divider of the same width. The label and the
 * starting count come from XML attributes, and setCount later replaces the count.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;

public class TimeCounterView extends LinearLayout {

	private TextView mCountText;
	
	public TimeCounterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public TimeCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int dimen48dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, displayMetrics);
		setLayoutParams(new LinearLayout.LayoutParams(dimen48dp, LayoutParams.WRAP_CONTENT));
		
		// Inflating with this view as root attaches the layout's children here, so the
		// findViewById lookups below search those children.
		View view = inflate(context, R.layout.view_time_counter, this);
		
		// In the layout editor the method stops after inflation, so no attributes are read and
		// mCountText is never assigned, although setCount depends on it.
		if (isInEditMode()) {
			return;
		}
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeCounterView);
		if (typedArray != null) {
			CharSequence text = typedArray.getText(R.styleable.TimeCounterView_text);
			TextView textView = (TextView) view.findViewById(R.id.tvText);
			textView.setText(text);
			
			text = typedArray.getText(R.styleable.TimeCounterView_count);
			mCountText = (TextView) view.findViewById(R.id.tvCount);
			mCountText.setText(text);
			
			View divider = view.findViewById(R.id.divider);
			int divider1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
			divider.setLayoutParams(new LinearLayout.LayoutParams(dimen48dp, divider1dp));
			
			typedArray.recycle();
		}
	}

	public void setCount(long aCount) {
		// Pads to at least two digits: 5 becomes "05", and 123 stays "123".
		mCountText.setText(String.format("%02d", aCount));
	}
}
