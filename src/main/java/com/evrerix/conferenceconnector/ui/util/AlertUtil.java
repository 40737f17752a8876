/*
 * Builds and shows single-button alert dialogs through QustomDialogBuilder, with the title and
 * message given as resource ids or strings and the accent color chosen by the caller, taken from
 * AppConfig, or taken from a color resource. Most overloads end in a dialog whose OK button runs
 * an optional AlertAction and then dismisses; a null action just dismisses. The network-error
 * variants chain down to the resource-id overload with fixed title and message strings.
 */
package com.evrerix.conferenceconnector.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.widget.QustomDialogBuilder;

/**
 * Shows alert dialogs, such as network error alerts.
 */
public class AlertUtil {

    /**
     * Callback run when the user presses OK, before the dialog is dismissed.
     */
    public static interface AlertAction {
        void perform();
    }

    /**
     * No-op action, used where a caller gives no action; pressing OK then only closes the dialog.
     */
    private static AlertAction sAlertAction = new AlertAction() {
        @Override
        public void perform() {

        }
    };

    /**
     * Uses a fixed default accent color when the caller has none.
     */
    public static void showNetworkErrorAlert(Context aContext) {
        showNetworkErrorAlert(aContext, Color.parseColor("#33b5e5"));
    }

    public static void showNetworkErrorAlert(Context aContext, int aMainColor) {
        showNetworkErrorAlert(aContext, aMainColor, null);
    }

    public static void showNetworkErrorAlert(Context aContext, int aMainColor, final AlertAction aAlertAction) {
        showAlert(aContext, R.string.network_error, R.string.network_error_message, aMainColor, aAlertAction);
    }

    /**
     * Title and message come from string resources; the action may be null.
     */
    public static void showAlert(Context aContext, int aTitleResource, int aMessageResource, int aMainColor, final AlertAction aAlertAction) {
        AlertDialog.Builder builder = new QustomDialogBuilder(aContext)
                .setTitle(aTitleResource).setMainColor(aMainColor)
                .setMessage(aMessageResource)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int which) {
                        // The action runs first, so any work it starts happens while the dialog is
                        // still up.
                        if (aAlertAction != null) {
                            aAlertAction.perform();
                        }
                        aDialogInterface.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * No title, and the accent color comes from the app's main color; OK only dismisses.
     */
    public static void showAlert(Context aContext, String aMessage) {
        AlertDialog.Builder builder = new QustomDialogBuilder(aContext)
                .setTitle(null).setMessage(aMessage).setMainColor(AppConfig.getMainColor(aContext))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int which) {
                        aDialogInterface.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * Same as the string overload below but keeps the Spannable's styling in the message.
     */
    public static void showAlert(Context aContext, String aTitle, Spannable aMessage, int aMainColor, final AlertAction aAlertAction) {
        AlertDialog.Builder builder = new QustomDialogBuilder(aContext)
                .setTitle(aTitle).setMainColor(aMainColor)
                .setMessage(aMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int which) {
                        if (aAlertAction != null) {
                            aAlertAction.perform();
                        }
                        aDialogInterface.dismiss();
                    }
                });
        builder.show();

    }

    public static void showAlert(Context aContext, String aTitle, String aMessage, int aMainColor, final AlertAction aAlertAction) {
        AlertDialog.Builder builder = new QustomDialogBuilder(aContext)
                .setTitle(aTitle).setMainColor(aMainColor)
                .setMessage(aMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int which) {
                        if (aAlertAction != null) {
                            aAlertAction.perform();
                        }
                        aDialogInterface.dismiss();
                    }
                });
        builder.show();

    }

    public static void showAlert(Context aContext, int aTitleResource, int aMessageResource, int aMainColor) {
        showAlert(aContext, aTitleResource, aMessageResource, aMainColor, null);
    }

    /**
     * Uses the dialog_title color resource as the accent instead of a caller-given color.
     */
    public static void showAlert(Context aContext, int aTitleResource, int aMessageResource, final AlertAction aAlertAction) {
        AlertDialog.Builder builder = new QustomDialogBuilder(aContext)
                .setTitle(aTitleResource).setMainColor(aContext.getResources().getColor(R.color.dialog_title))
                .setMessage(aMessageResource)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int which) {
                        if (aAlertAction != null) {
                            aAlertAction.perform();
                        }
                        aDialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    public static void showAlert(Context aContext, int aTitleResource, int aMessageResource) {
        // Passes the no-op action, which behaves the same as passing null.
        showAlert(aContext, aTitleResource, aMessageResource, sAlertAction);
    }
}
