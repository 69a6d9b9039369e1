package com.dornevik.eventapp.activities;

import android.os.Bundle;
import android.view.Menu;

import com.dornevik.eventapp.fragments.activity.ActivitySaveFragment;
import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.interfaces.ActivitySaveListener;
import nl.jalnedex.core.workout.save.ActivitySaveViewModel;

/**
 * Saves a finished workout online (started by WorkoutActivity for a result). It ends with
 * RESULT_OK once the workout is saved; a failed save shows a message and stays open.
 */
public class ActivitySaveActivity extends BaseActivity implements ActivitySaveListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_activity);

        if (savedInstanceState == null) {
            addFragment(R.id.activity_save_activity_container, new ActivitySaveFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void activitySavedFailed() {
        ActivitySaveViewModel.getInstance().showAlertDialog(getString(R.string.shared_save_backup_failure_dialog_title),
                getString(R.string.shared_save_backup_failure_dialog_message));
    }

    @Override
    public void activitySavedSucces() {
        setResult(RESULT_OK);
        finish();
    }
}
