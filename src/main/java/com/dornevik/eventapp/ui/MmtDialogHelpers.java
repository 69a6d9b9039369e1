/*
 * Shows one of two dialogs about a time backup, depending on the plus-account setting. With a plus
 * account, the user is asked whether to open the given backup activity. Otherwise the dialog
 * refers to the first stored backup id and offers two choices. One uploads that backup online, and
 * a message box reports success or failure when the callback returns. The other discards it.
 * Either builder is then created and shown through the inherited tryShowAlert.
 */
package com.dornevik.eventapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dornevik.eventapp.EventApp;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.R;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.TijdOpslaanModel;

public class MmtDialogHelpers extends DialogHelpers {

    public static void showBackupOpslaanMelding(final EventApp app, final Context context, final Class<?> backupActivityClass) {
        AlertDialog.Builder alert = null;
        // The plus-account branch saves nothing itself; it only offers to navigate to the backup
        // screen.
        if (app.getSettings().getHasPlusAccountSetting()) {
            alert = new AlertDialog.Builder(context);
            alert.setTitle(app.getString(R.string.shared_save_backup_dialog_title))
                    .setMessage(app.getString(R.string.shared_ask_for_backup_save_dialog_message))
                    .setCancelable(true)
                    .setPositiveButton(app.getString(R.string.shared_ask_for_backup_save_dialog_positive_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses an explicit intent for the supplied class, started from
                                    // the given context.
                                    Intent intent = new Intent().setClass(context, backupActivityClass);
                                    context.startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                    .setNeutralButton(app.getString(R.string.shared_ask_for_backup_save_dialog_negative_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The neutral button only closes the dialog and leaves the
                                    // backup untouched.
                                    dialog.dismiss();
                                }
                            });
        } else {
            // The first backup id is read once, while the dialog is built, and both buttons below
            // act on that same captured id.
            final String backupId = (String) app.getBackupManager().getBackupIds().get(0);
            alert = new AlertDialog.Builder(context);
            alert.setTitle(app.getString(R.string.shared_save_backup_dialog_title))
                    .setMessage(app.getString(R.string.shared_save_backup_dialog_message))
                    .setCancelable(true)
                    .setPositiveButton(app.getString(R.string.shared_save_backup_dialog_positive_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The analytics event is sent before the dialog closes and
                                    // before the upload starts.
                                    AnalyticsWrapper.sendButtonPressEvent(context, "shared_backup_save");
                                    dialog.dismiss();
                                    // The upload runs asynchronously. Its outcome shows a separate
                                    // message box built from the same captured context, so that
                                    // context must still be able to show dialogs when the callback
                                    // fires.
                                    app.getBackupManager().trySaveBackupOnline(backupId, new ApiCallback<TijdOpslaanModel>() {
                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            showMessagebox(
                                                    context,
                                                    app.getString(R.string.shared_save_backup_failure_dialog_title),
                                                    app.getString(R.string.shared_save_backup_failure_dialog_message));
                                        }

                                        @Override
                                        public void onSuccess(TijdOpslaanModel tijdOpslaan) {
                                            showMessagebox(
                                                    context,
                                                    app.getString(R.string.shared_save_backup_success_dialog_title),
                                                    app.getString(R.string.shared_save_backup_success_dialog_message));
                                        }
                                    });
                                }
                            })
                    .setNegativeButton(app.getString(R.string.shared_save_backup_dialog_negative_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The backup is discarded before the dialog is cancelled.
                                    // Cancel, unlike dismiss, also triggers any cancel listener on
                                    // the dialog.
                                    app.getBackupManager().discardBackup(backupId);
                                    dialog.cancel();
                                }
                            });
        }

        // Both branches assign the builder, so it is never null here.
        AlertDialog dialog = alert.create();
        tryShowAlert(dialog);
    }
}
