/*
 * DialogFragment that applies the app's Dialog style with no title in onCreate and passes the
 * dismiss callback on to one optional listener. The style must be set in onCreate, before the
 * dialog is created, to take effect.
 */
package com.evrerix.conferenceconnector.ui.base;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evrerix.conferenceconnector.R;

/**
 * Dialog fragment without a window title; the subclasses' layouts draw their own header.
 */
public class BaseDialogFragment extends DialogFragment {
    private DialogInterface.OnDismissListener mDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    /**
     * Read when the dialog is dismissed, so it may be set after show().
     */
    public void setDismissListener(DialogInterface.OnDismissListener aDismissListener) {
        mDismissListener = aDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface aDialog) {
        // super runs first, so the fragment's own dismiss handling is done before the listener
        // runs; a null listener is skipped.
        super.onDismiss(aDialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(aDialog);
        }
    }
}
