/*
 * An EditText that passes each key event it sees before the input method to one optional listener,
 * after handling the event itself.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    public interface KeyListener {
        void onKey(int aKeyCode, KeyEvent aEvent);
    }

    private KeyListener mListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overloads View.setOnKeyListener with this class's own KeyListener type; null clears it.
     */
    public void setOnKeyListener(KeyListener aListener) {
        mListener = aListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean result = super.dispatchKeyEvent(event);

        // The listener sees the event after dispatch, and its call does not change the returned
        // result.
        if (mListener != null) {
            mListener.onKey(keyCode, event);
        }

        return result;
    }
}
