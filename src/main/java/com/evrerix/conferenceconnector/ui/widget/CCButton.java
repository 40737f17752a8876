/*
 * A Button whose background is replaced, in every constructor, by a state list of two flat
 * single-color gradients: one drawn while pressed and enabled, the other while only enabled.
 * Because this runs after the superclass constructor, it overrides any background set in XML.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class CCButton extends Button {

    public CCButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomColors();
    }

    public CCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomColors();
    }

    public CCButton(Context context) {
        super(context);
        initCustomColors();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initCustomColors() {
        GradientDrawable g = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {Color.parseColor("#ff4a6e19"),
                        Color.parseColor("#ff4a6e19")});
        GradientDrawable sdOn = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {Color.parseColor("#444a6e19"),
                        Color.parseColor("#444a6e19")});
        // A state list picks the first entry that matches, so the pressed entry must come before
        // the plain enabled one or it would never be chosen. A disabled button matches neither
        // entry.
        StateListDrawable stld = new StateListDrawable();
        stld.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, g);
        stld.addState(new int[] { android.R.attr.state_enabled }, sdOn);
        // setBackground exists only from API 16; older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stld);
        } else {
            setBackgroundDrawable(stld);
        }
    }
}
