package nl.sybelix.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import timber.log.Timber;

/**
 * Shared message boxes. Not final: apps extend it with their own dialogs.
 */
public class DialogHelpers {

    /**
     * Error box with one OK button. A null title shows the generic error title.
     */
    public static void showFoutMelding(Context context, String title, String message) {
        showMessagebox(context, title != null ? title : context.getString(R.string.dialog_error_title), message);
    }

    public static void showMessagebox(Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        tryShowAlert(dialog);
    }

    /**
     * The listener runs on OK; cancel only closes the box.
     */
    public static void showConfirmMessagebox(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        tryShowAlert(dialog);
    }

    public static void showGeenInternet(Context context) {
        showFoutMelding(context, null, context.getString(R.string.dialog_no_internet_connection));
    }

    /**
     * Showing fails when the activity behind the dialog is already finishing; that is logged and
     * the dialog is dropped.
     */
    public static void tryShowAlert(AlertDialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            Timber.e(e, "Could not show dialog");
        }
    }
}
