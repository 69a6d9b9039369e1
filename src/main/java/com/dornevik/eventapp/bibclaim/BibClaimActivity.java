/*
 * Runs the bib claim wizard: on creation it shows the event's top photo, then asks the server
 * whether bibs can be connected for the current event. On a positive answer it shows one wizard
 * step chosen by the "page" extra, otherwise a full-screen error with a button that closes the
 * screen. Fragments talk back through the BibClaimListener methods to store the claimed
 * participant's external id, ask whether a sharing step follows, and finish the wizard. Location
 * permission results for request 202 are passed on to the GPS step.
 */
package com.dornevik.eventapp.bibclaim;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.api.models.CanConnectBibModel;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.bibclaim.base.BibClaimBaseFragment;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.livetracking.util.LiveTrackingSearchUtil;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.api.ApiCallback;

import retrofit2.Call;

import timber.log.Timber;

public class BibClaimActivity extends BaseActivity implements BibClaimListener {
    private ProgressBar progressBar;
    private String externalId;
    /**
     * The server request in flight, or null once it has answered; onStop cancels it only while it
     * is still set.
     */
    private Call canConnectBibCall;
    /**
     * Last server answer; getSocialSharesEnabled reads it, so sharing counts as off until the
     * answer arrives.
     */
    private CanConnectBibModel canConnectBibModel;

    /**
     * The page value picks the first step (1 GPS, 2 social shares, anything else bib number), and
     * its presence makes finishWizard skip returning to MainActivity.
     */
    public static void startActivity(Context context, int page) {
        Intent intent = new Intent(context, BibClaimActivity.class);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.race_onboarding_activity);
        progressBar = (ProgressBar) findViewById(R.id.race_onboarding_activity_progress);
        setTranslucentStatusFlag(true);

        ImageView bgImage = (ImageView) findViewById(R.id.race_onboarding_bg_image);
        Glide.with(this).load(ConfigManager.getInstance().getEventConfigurationModel().Configuration.TopPhotoUrl).into(bgImage);

        setupFragments();
    }

    private void setupFragments() {
        showLoading(true);

        canConnectBibCall = EventApiClient.getTrackMeService().canConnectBib(EventApp.getApp().getEventId());
        canConnectBibCall.enqueue(new ApiCallback<CanConnectBibModel>() {
            @Override
            public void onSuccess(CanConnectBibModel result) {
                canConnectBibModel = result;

                // A null body or IsOk false shows the error screen; the progress bar is then
                // hidden inside showFullScreenError.
                if (canConnectBibModel != null && canConnectBibModel.IsOk) {
                    showLoading(false);
                    addRaceOnboardingFragments(canConnectBibModel);
                } else {
                    showFullScreenError(getString(R.string.race_onboarding_no_data_available_yet));
                }

                // Clearing the reference keeps onStop from cancelling a call that has already
                // answered.
                canConnectBibCall = null;
            }

            @Override
            public void onFailure(Throwable error) {
                showLoading(false);
                showFullScreenError(getString(R.string.race_onboarding_no_data_available_yet));
                canConnectBibCall = null;
            }
        });
    }

    private void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showFullScreenError(String errorMessage) {
        ViewGroup containerView = (ViewGroup) findViewById(R.id.race_onboarding_container);
        // Inflates the error layout attached to the wizard container, so the text view and button
        // looked up next are found through the activity's view tree.
        LayoutInflater.from(this).inflate(R.layout.fragment_bib_claim_not_available, containerView, true);
        TextView textView = (TextView) findViewById(R.id.text_view);
        textView.setText(errorMessage);
        Button okbutton = (Button) findViewById(R.id.button);
        okbutton.setOnClickListener(view -> finish());
        // Same view as progressBar, so each error path ends the loading indicator.
        findViewById(R.id.race_onboarding_activity_progress).setVisibility(View.GONE);
    }

    private void addRaceOnboardingFragments(CanConnectBibModel canConnectBibModel) {
        BibClaimBaseFragment fragment;
        Intent intent = getIntent();
        // A null intent or a missing extra gives 0; for example page 2 shows SocialSharesFragment,
        // and page 0 shows the bib number step, told whether bibs are available.
        int step = intent != null ? intent.getIntExtra("page", 0) : 0;
        switch (step){
            case 1:
                fragment = new BibClaimGpsFragment();
                break;
            case 2:
                fragment = new SocialSharesFragment();
                break;
            default:
                fragment = BibNumberFragment.Companion.newInstance(canConnectBibModel.AreBibsAvailable);
                break;
        }
        replaceFragment(R.id.race_onboarding_container, fragment, false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (canConnectBibCall != null) {
            canConnectBibCall.cancel();
        }
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public void setExternalId(Registration registration) {
        // Keeps the id in memory for getExternalId and persists the registration in live-tracking
        // settings before the lookup below.
        externalId = registration.ExternalId;
        LiveTrackingSettings.saveParticipantExternalId(this, registration);

//        Load the participant to the database
        LiveTrackingSearchUtil.findParticipants("id:" + externalId, true);
    }

    @Override
    public boolean getSocialSharesEnabled() {
        // The sharing step counts as enabled only when both Facebook and Twitter sharing are on.
        return canConnectBibModel != null && canConnectBibModel.FacebookShareEnabled && canConnectBibModel.TwitterShareEnabled;
    }

    @Override
    public void finishWizard() {
        Intent startActivityIntent = getIntent();

        // Three outcomes: a "trainingplans" extra only marks the bib as claimed for training
        // plans; no "page" extra (or no intent) reopens MainActivity with the completion flag and
        // external id, reusing an existing instance through REORDER_TO_FRONT; a "page" extra alone
        // just closes. Screens opened through startActivity always carry "page", so they never
        // take the MainActivity branch.
        if (startActivityIntent != null && startActivityIntent.hasExtra("trainingplans")) {
            EventApp.getApp().setBibClaimedForTrainingPlans(true);
        } else if (startActivityIntent == null || !startActivityIntent.hasExtra("page")){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("wizardcompleted", true);
            intent.putExtra("externalId", externalId);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 202 is handled; other codes go no further than the base class.
            case 202: {
//                    Return result to fragment
                Timber.d("Returned to activity, onRequestPermissionResult.");
                boolean hasPermission = false;
                boolean fineLocationAllowed = false;
                boolean coarseLocationAllowed = false;
                // permissions and grantResults are parallel arrays, read at the same index.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResult == PackageManager.PERMISSION_GRANTED)
                        fineLocationAllowed = true;

                    if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResult == PackageManager.PERMISSION_GRANTED)
                        coarseLocationAllowed = true;
                }

                // Both location permissions must be granted; for example, coarse granted and fine
                // denied gives false.
                if (fineLocationAllowed && coarseLocationAllowed)
                    hasPermission = true;

//                    Send result to fragment
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.race_onboarding_container);
                // The result is dropped unless the GPS step is the fragment currently in the
                // container.
                if (fragment instanceof BibClaimGpsFragment)
                    ((BibClaimGpsFragment) fragment).permissionsCallback(hasPermission);
            }
        }
    }
}
