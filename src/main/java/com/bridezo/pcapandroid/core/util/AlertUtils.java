/*
 * Builds and shows AlertDialogs through overloads that turn resource ids into strings. Most
 * overloads end in the eight-argument displayDialog, which adds each part only when it has text. A
 * single ProgressDialog is kept in a static field. displayWaitMessage replaces it,
 * dismissWaitMessage closes it, and both error dialogs close it first so the spinner is not left
 * showing over the error. Every method shows the dialog before returning it, so callers get a
 * dialog that is already visible.
 */
package com.bridezo.pcapandroid.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bridezo.pcapandroid.core.manager.BaseProfileManager;

public class AlertUtils {
    /**
     * Only one wait dialog is tracked at a time, and it is shared by every caller of
     * displayWaitMessage and dismissWaitMessage.
     */
    public static ProgressDialog dialog;

    public static AlertDialog displayGenericErrorDialog(Context context, int id, boolean signOutOnError) {
        return displayGenericErrorDialog(context, context.getString(id), signOutOnError);
    }

    public static AlertDialog displayGenericErrorDialog(Context context, String message, boolean signOutOnError) {
        // Closing any wait spinner first keeps it from staying on screen on top of the error.
        dismissWaitMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (signOutOnError) {
            // With signOutOnError, pressing OK calls signOut(false) on the profile manager.
            // Otherwise the button only closes the dialog.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseProfileManager.getInstance().signOut(false);
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        AlertDialog result = builder.create();
        result.show();
        return result;
    }

    public static AlertDialog displayGenericDialog(Context context, int id, DialogInterface.OnClickListener listener) {
        return displayGenericDialog(context, context.getString(id), listener);
    }

    public static AlertDialog displayGenericDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // Produces a dialog with no title and no cancel button, whose single OK button runs
        // listener.
        return displayDialog(context, message, android.R.string.ok, listener);
    }

    public static AlertDialog displayGenericDialog(Context context, CharSequence message, DialogInterface.OnClickListener listener) {
        return displayDialog(context, message, android.R.string.ok, listener);
    }

    public static AlertDialog displayGenericCancelDialog(Context context, int id, int ok, DialogInterface.OnClickListener listener) {
        return displayGenericCancelDialog(context, context.getString(id), ok, listener);
    }

    public static AlertDialog displayGenericCancelDialog(Context context, String message, int ok, DialogInterface.OnClickListener listener) {
        // okId receives android.R.string.cancel and cancelId receives the caller's ok. The
        // positive button is therefore labelled Cancel and has no listener, while the negative
        // button shows the caller's label and runs listener.
        return displayDialog(context, null, message, android.R.string.cancel, ok, null, listener);
    }

    public static AlertDialog displayDialog(Context context, String message, int ok, DialogInterface.OnClickListener okListener) {
        // Passing null as cancelText means displayDialog adds no negative button.
        return displayDialog(context, null, message, context.getString(ok), null, okListener, null);
    }

    public static AlertDialog displayDialog(Context context, CharSequence message, int ok, DialogInterface.OnClickListener okListener) {
        // message must be non-null, because toString() is called on it before delegating.
        return displayDialog(context, message.toString(), ok, okListener);
    }

    public static AlertDialog displayPopupAlert(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
        // An id of zero or less counts as "no text". It becomes null, and displayDialog then
        // leaves out the title or message.
        return displayPopupAlert(context,
                titleId > 0 ? context.getString(titleId) : null,
                messageId > 0 ? context.getString(messageId) : null,
                listener);
    }

    public static AlertDialog displayPopupAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return displayDialog(context, title, message, context.getString(android.R.string.ok), null, listener, null);
    }

    public static AlertDialog displayDialog(Context context, int messageId, int okId, int cancelId, DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener) {
        return displayDialog(context, null,
                context.getString(messageId),
                okId, cancelId,
                okListener, cancelListener);
    }

    /**
     * Both ids are resolved with getString, so each must name a real string resource;
     * displayDialog still drops any that resolve to an empty string.
     */
    public static AlertDialog displayDialog(Context context, String title, String message, int okId, int cancelId,
                                            DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener) {
        return displayDialog(context, title, message,
                context.getString(okId), context.getString(cancelId),
                okListener, cancelListener);
    }

    public static AlertDialog displayDialog(Context context, String title, String message, String okText, String cancelText,
                                            DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener) {
        // These overloads always build a dialog that can be cancelled.
        return displayDialog(context, title, message, okText, cancelText, okListener, cancelListener, true);
    }

    public static AlertDialog displayDialog(Context context, String title, String message, String okText, String cancelText,
                                            DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Each part is added only when it is non-null and non-empty. Passing null or "" for
        // cancelText gives a one-button dialog, and passing it for both button texts gives a
        // dialog with no buttons.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }
        if (okText != null && !okText.isEmpty()) {
            builder.setPositiveButton(okText, okListener);
        }
        if (cancelText != null && !cancelText.isEmpty()) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        // With cancelable false, the back key does not dismiss the dialog, so one of its buttons
        // must be used.
        builder.setCancelable(cancelable);
        AlertDialog result = builder.create();
        result.show();
        return result;
    }

    public static AlertDialog displayGenericErrorDialog(Context context, String title, String message,
                                                        DialogInterface.OnClickListener onClickListener) {
        dismissWaitMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Unlike displayDialog, the title and message are set without any emptiness check.
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onClickListener);
        AlertDialog result = builder.create();
        result.show();
        return result;
    }

    public static void displayWaitMessage(Context context, String message) {
        // Any earlier spinner is closed first, so the static field never loses track of a dialog
        // that is still showing.
        dismissWaitMessage();
        // The ProgressDialog has no title and shows indeterminate progress.
        dialog = ProgressDialog.show(context, null, message, true);
    }

    public static void dismissWaitMessage() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so no stale dialog is kept.
        dialog = null;
    }
}
