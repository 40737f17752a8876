/*
 * Extends AlertDialog.Builder with one custom view inflated in the constructor. The setters write
 * the title, divider, message and small-message views of that view directly. The resource-id
 * overloads resolve the text and go through the CharSequence versions. Overrides return this
 * class, so chains keep the extra setters. Colour is applied only when show() runs, so
 * setMainColor must be called before it.
 */
package com.evrerix.conferenceconnector.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;

/**
 * Alert builder drawing its own title, divider, message and small message from qustom_dialog.
 * show() tints the title, the divider and the buttons with the main colour; showWithoutColor()
 * keeps the layout's default colours.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {
    private final View mDialogView;
    private final View mTopPanel;
    private final TextView mTitle;
    private final View mDivider;
    private final TextView mMessage;
    private final TextView mSmallMessage;
    /**
     * Starts as the dialog_title colour resource; only show() reads it.
     */
    private int mMainColor;

    public QustomDialogBuilder(Context aContext) {
        super(aContext);
        mDialogView = View.inflate(aContext, R.layout.qustom_dialog, null);
        mTopPanel = mDialogView.findViewById(R.id.topPanel);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mSmallMessage = (TextView) mDialogView.findViewById(R.id.smallMessage);
        mMainColor = aContext.getResources().getColor(R.color.dialog_title);
        // The setters fill this view's own fields and never the builder's standard title and
        // message, so what the dialog shows comes from this layout.
        setView(mDialogView);
    }

    /**
     * A null title hides the whole title area.
     */
    @Override
    public QustomDialogBuilder setTitle(CharSequence aTitle) {
        mTitle.setText(aTitle);
        mTopPanel.setVisibility(aTitle == null ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    public QustomDialogBuilder setTitle(int aTitleId) {
        return setTitle(getContext().getText(aTitleId));
    }

    @Override
    public QustomDialogBuilder setMessage(CharSequence aMessage) {
        mMessage.setText(aMessage);
        return this;
    }

    @Override
    public QustomDialogBuilder setMessage(int aMessageId) {
        return setMessage(getContext().getText(aMessageId));
    }

    /**
     * Secondary text shown above the message; hidden until set.
     */
    public QustomDialogBuilder setSmallMessage(CharSequence aSmallMessage) {
        mSmallMessage.setText(aSmallMessage);
        mSmallMessage.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public QustomDialogBuilder setCancelable(boolean aCancelable) {
        // Overridden only to return this type, so a chain can still reach setSmallMessage and
        // setMainColor afterwards.
        super.setCancelable(aCancelable);
        return this;
    }

    public QustomDialogBuilder setMainColor(int aMainColor) {
        mMainColor = aMainColor;
        return this;
    }

    @Override
    public AlertDialog show() {
        mTitle.setTextColor(mMainColor);
        mDivider.setBackgroundColor(mMainColor);
        // The buttons exist only after super.show() has created the dialog, so they are tinted
        // afterwards. getButton gives null for a button that was never set, hence the check.
        AlertDialog dialog = super.show();
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(mMainColor);
            }
        }
        return dialog;
    }

    /**
     * Shows the dialog in the layout's default colours.
     */
    public AlertDialog showWithoutColor() {
        return super.show();
    }
}
