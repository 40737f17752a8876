/*
 * ArrayAdapter for spinners whose drop-down rows show the app's main color when selected or
 * pressed and are transparent otherwise. The state background is built once per adapter and copied
 * onto each newly created row.
 */
package com.evrerix.conferenceconnector.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class CCSpinnerAdapter<T> extends ArrayAdapter<T> {
    private int mMainColor;
    private StateListDrawable mItemBackground;

    public CCSpinnerAdapter(Context context, int resource, T[] objects, int aMainColor) {
        super(context, resource, objects);
        mMainColor = aMainColor;
        createItemBackground();
    }

    public CCSpinnerAdapter(Context context, int resource, List<T> objects, int aMainColor) {
        super(context, resource, objects);
        mMainColor = aMainColor;
        createItemBackground();
    }
    private void createItemBackground() {
        mItemBackground = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so selected and pressed must come
        // before the enabled entry, which matches almost every row.
        mItemBackground.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(mMainColor));
        mItemBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mMainColor));
        mItemBackground.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        // Only freshly inflated rows get a background, because recycled rows already carry one.
        // newDrawable gives each row its own instance, since one Drawable can serve only one view.
        if (convertView == null) {
            view.setBackgroundDrawable(mItemBackground.getConstantState().newDrawable());
        }
        return view;
    }
}
