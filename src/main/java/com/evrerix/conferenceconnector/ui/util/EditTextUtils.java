/*
 * Wraps the system input method service so a caller can hide the soft keyboard with only a context
 * and a window token.
 */
package com.evrerix.conferenceconnector.ui.util;

import android.content.Context;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class EditTextUtils {

    /**
     * Hides the soft keyboard of the window that aWindowToken belongs to. aResultReceiver may be
     * null.
     */
    public static void hideKeyboard(Context aContext, IBinder aWindowToken, ResultReceiver aResultReceiver) {
        InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was shown implicitly or by the user.
        imm.hideSoftInputFromWindow(aWindowToken, 0, aResultReceiver);
    }
}
