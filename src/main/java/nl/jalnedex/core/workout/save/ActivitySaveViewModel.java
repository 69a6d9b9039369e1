/*
 * A lazily created singleton drives saving a finished run. A screen calls init with its activity,
 * which supplies the result listener, the dialog host and the backup manager. It then calls create
 * to back up the run and prefill the time and distance. doSave checks the social login state,
 * writes the rating and gear into the shared run data and starts the online save. The save's
 * callback clears the run and tells the listener; release detaches the activity again, and the
 * comment dialog binds to the same model and calls saveComment.
 */
package nl.jalnedex.core.workout.save;

import android.app.Activity;
import android.content.DialogInterface;
import android.databinding.BaseObservable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.interfaces.ActivitySaveListener;
import nl.jalnedex.core.socialconnect.SocialConnectViewModel;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.TijdOpslaanModel;

import timber.log.Timber;

public class ActivitySaveViewModel extends BaseObservable {

    /**
     * Set through setEditCommentDialogListener; saveComment calls dismiss after storing the text.
     */
    public interface EditCommentDialogListener {
        void dismiss();
    }

    private EditCommentDialogListener editcommentDialogListener;
    private ActivitySaveListener mActivitySaveListener;

    /**
     * Created once with the singleton and never replaced, so every screen and binding that uses
     * the instance shares these fields.
     */
    public final ActivitySaveModel model;

    protected TijdBackupManager mBackupManager;

    private FragmentActivity mTargetActivity;

    /**
     * Keeps showAlertDialog to one dialog at a time; the OK button, any dismissal and release
     * clear it.
     */
    private boolean errorDialogShowing = false;

    private ActivitySaveViewModel() {
        model = new ActivitySaveModel();
    }

    /**
     * LazyHolder is only initialized on the first call, so the instance is built lazily, and JVM
     * class initialization ensures it is built once.
     */
    public static ActivitySaveViewModel getInstance() {
        return ActivitySaveViewModel.LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        static final ActivitySaveViewModel INSTANCE = new ActivitySaveViewModel();
    }

    /**
     * Requires init first, because mBackupManager is null until then. Overwrites the editable
     * distance and time with the current run's values.
     */
    public void create() {
        mBackupManager.createBackup(false, false);

        model.EditDistanceInMetersProperty.set(BaseApplication.getBaseApp().getRunData().getDistance());
        model.EditTime.set(RunDataFormatter.getRunningTimeFormatted());
    }

    /**
     * Returns false and shows one error when a toggled network isn't logged in; Facebook is
     * checked first, so if both fail only its message appears. True means only that the online
     * save was started; its outcome reaches the listener later.
     */
    public boolean doSave() {
        // state 3 means the user is logged in with the service
        if (SocialConnectViewModel.getInstance().model.FacebookState.get().intValue() != 3 && model.facebookToggle.get()) {
            showAlertDialog("Fout", "Je bent niet ingelogd met Facebook");
            return false;
        }

        if (SocialConnectViewModel.getInstance().model.TwitterState.get().intValue() != 3 && model.twitterToggle.get()) {
            showAlertDialog("Fout", "Je bent niet ingelogd met Twitter");
            return false;
        }

        // Only rating and gear go into the run data here; the edited time and distance are only
        // logged.
        BaseApplication.getBaseApp().getRunData().emiScore = model.stars.get() * 2;
        BaseApplication.getBaseApp().getRunData().uitrustingId = model.GearId.get();
        Timber.d("time = " + model.EditTime.get());
        Timber.d("distance = " + String.valueOf(model.EditDistanceInMetersProperty.get()));
        Timber.d("emi score = " + model.stars.get());
        Timber.d("gear id = " + model.GearId.get());
        Timber.d("comments = " + model.comments.get());
        Timber.d("facebooktoggle = " + model.facebookToggle.get());
        Timber.d("twittertoggle = " + model.twitterToggle.get());


        startTijdOpslaan();
        return true;
    }

    /**
     * Must run before create, doSave or showAlertDialog. An activity without ActivitySaveListener
     * is still accepted, but save results then reach no one. The cast below throws
     * ClassCastException for an activity that isn't a FragmentActivity.
     */
    public void init(Activity activity) {
        if (activity instanceof ActivitySaveListener){
            mActivitySaveListener = (ActivitySaveListener)activity;
        }
        else {
            Timber.w("Activity must implement ActivitySaveListener!");
        }
        mTargetActivity = (FragmentActivity) activity;
        mBackupManager = BaseApplication.getBaseApp().getBackupManager();
    }

    /**
     * Called when the activity given to init is destroyed, so the singleton keeps neither it nor
     * its dialog: a save that answers later finds no listener, and the next screen can show errors.
     */
    public void release(Activity activity) {
        // Identity check, so a late release from an old activity doesn't detach a newer one that
        // already called init.
        if (mTargetActivity == activity) {
            mTargetActivity = null;
            mActivitySaveListener = null;
            errorDialogShowing = false;
        }
    }

    public void saveComment() {
        // Null if the comment field was never set.
        BaseApplication.getBaseApp().getRunData().userComments = model.comments.get();

        if(editcommentDialogListener != null) {
            editcommentDialogListener.dismiss();
        }
    }

    public void setEditCommentDialogListener(EditCommentDialogListener value) {
        editcommentDialogListener = value;
    }

    public void showAlertDialog(String title, String message) {
        if (errorDialogShowing) {
            return;
        }
        // Set before show, so calls made while the dialog is up return early.
        errorDialogShowing = true;

        new AlertDialog.Builder(mTargetActivity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(mTargetActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        errorDialogShowing = false;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Also covers back presses and outside taps, which don't go through the
                        // button.
                        errorDialogShowing = false;
                    }
                })
                .show();
    }

    public void startTijdOpslaan() {
        Timber.d("Tijd wordt opgeslagen...");
        // Sends the run, converted with the two social toggles, under its backup id. The callback
        // can run after release, which is why both branches check the listener for null.
        mBackupManager.saveActivityOnline(BaseApplication.getBaseApp().getRunData().getBackupId(), mBackupManager.runDataToModel(model.facebookToggle.get(), model.twitterToggle.get()), new ApiCallback<TijdOpslaanModel>() {
            @Override
            public void onFailure(Throwable e) {
                // Run data and backup are left as they are on failure; only the listener is told.
                if (mActivitySaveListener != null) {
                    mActivitySaveListener.activitySavedFailed();
                }
            }

            @Override
            public void onSuccess(TijdOpslaanModel data) {
                BaseApplication application = BaseApplication.getBaseApp();

                // The backup is discarded using the id read before reset, and the inschrijving and
                // tegel state are cleared after it.
                application.getRunData().stop();
                mBackupManager.discardBackup(application.getRunData().getBackupId());
                application.getRunData().reset();
                application.getRunData().resetInschrijving();
                application.getRunData().resetTegelState();

                Timber.d("Tijd is online opgeslagen.");

                if (mActivitySaveListener != null) {
                    mActivitySaveListener.activitySavedSucces();
                }
            }
        });
    }
}
