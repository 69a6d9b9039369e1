/*
 * Displays the captured photo combined with the chosen overlay, then lets the user share that
 * composite through a chooser and, when the switch is on, upload it to the current event.
 * newInstance stores the capture state in SelfieDataManager and onCreateView copies it into
 * fields. createOverlayPicture then starts an asynchronous BitmapWorkerTask that writes the
 * composite, and only after that file exists does mOverlayImgFile become non-null. Share and
 * upload both depend on that field, so taps before the task finishes have no effect. Back
 * navigation, through the up button or the hardware back key, replaces this fragment with the
 * camera confirm screen and hands it the same capture state.
 */
package com.dornevik.eventapp.selfies;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.desmond.squarecamera.ImageParameters;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.selfies.helpers.BitmapWorkerTask;
import com.dornevik.eventapp.selfies.helpers.ShareHelper;
import com.dornevik.eventapp.util.BitMapUtils;
import com.dornevik.eventapp.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Fragment that shows the result of the camera.
 */
public class SelfieShareFragment extends BaseFragment {
    private ImageView mPicture;
    private Button mDoneBtn;
    private Button mShareBtn;
    private SwitchCompat mSwitch;
    /**
     * Raw camera photo; mOverlayImgFile below is the composite that is shared and uploaded.
     */
    private File mPicFile;
    private Bitmap mSelectedOverlay;
    private int mCameraId;
    private ImageParameters imageParameters;
    private long mTime;
    private int mOverlayIndex;
    private File mOverlayImgFile;
    /**
     * Set when an upload starts; failures and rejections clear it so later taps are free to
     * retry.
     */
    private boolean selfieHasBeenUploaded;

    /**
     * Store the overlay image
     */
    private void createOverlayPicture() {
        // Without an overlay, or before the composite file is written, mOverlayImgFile is null and
        // both sharing and upload do nothing.
        if (mSelectedOverlay == null) {
            return;
        }

        // Destination is chosen up front; the task writes the composite into it.
        final File overlayImgFile = FileUtil.generatePicturesFile();

        // The photo is decoded with the overlay's width and height as the requested size, so both
        // bitmaps reach the task at matching dimensions.
        Bitmap pictureBitmap = BitMapUtils.decodeSampledBitmapFromFile(mPicFile,
                mSelectedOverlay.getWidth(),
                mSelectedOverlay.getHeight());
        BitmapWorkerTask mBitmapTask = new BitmapWorkerTask(mPicture,
                mSelectedOverlay, pictureBitmap, overlayImgFile) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Sharing and upload see the file only once the task has written it.
                if (overlayImgFile.exists()) {
                    mOverlayImgFile = overlayImgFile;
                }
            }
        };
        // The task runs asynchronously; until it is done mOverlayImgFile stays null.
        mBitmapTask.execute();
    }

    private void goBack() {
        // Rebuilds the confirm screen with the photo, overlay index, camera id, parameters and
        // time the user already had.
        mFragmentListener.replaceFragment(R.id.fragment_container,
                SelfieCameraFragment.newConfirmInstance(mPicFile, mOverlayIndex, mCameraId, imageParameters, mTime),
                R.anim.fragment_slide_in_from_right,
                com.sybelix.trainingplans.R.anim.fragment_slide_out_left,
                R.anim.fragment_slide_in_from_left,
                R.anim.fragment_slide_out_right, false);
    }

    public static SelfieShareFragment newInstance(File file, Bitmap bitmap, int overlayIndex, int cameraId, ImageParameters imageParameters, long currentTimeMillis) {
        SelfieShareFragment fragment = new SelfieShareFragment();

        // Writing to the singleton keeps the Bitmap and File out of the arguments Bundle.
        SelfieDataManager.getInstance().setPictureTaken(file);
        SelfieDataManager.getInstance().setSelectedOverlay(bitmap);
        SelfieDataManager.getInstance().setSelectedOverlayIndex(overlayIndex);
        SelfieDataManager.getInstance().setCameraId(cameraId);
        SelfieDataManager.getInstance().setImageParameters(imageParameters);
        SelfieDataManager.getInstance().setTime(currentTimeMillis);

        // The Bundle stays empty, but onCreateView reads the singleton only when arguments are
        // non-null, so this fragment must be created through newInstance.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void setupListeners() {
        mShareBtn.setOnClickListener(view -> {
            AnalyticsWrapper.sendButtonPressEvent(getContext(), "selfie_share");

            // The upload is enqueued first and runs in the background while the chooser opens.
            if (mSwitch.isChecked()) {
                uploadPictureToServer();
            }

            if (mOverlayImgFile != null) {
                Intent intentShareFile = ShareHelper.createShareImageIntent(getContext(), mOverlayImgFile);
                // Lets the app picked in the chooser read the file behind the shared URI.
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intentShareFile, getString(R.string.selfie_share_title)));
            }
        });

        mDoneBtn.setOnClickListener(view -> {
            AnalyticsWrapper.sendButtonPressEvent(getContext(), "selfie_done");

            // The enqueued upload is not awaited before finish() closes the activity.
            if (mSwitch.isChecked()) {
                uploadPictureToServer();
            }
            getActivity().finish();
        });
    }

    private void uploadPictureToServer() {
        // The early return happens before the flag is set, so a tap made before the composite is
        // ready does not block a later upload.
        if (mOverlayImgFile == null) {
            return;
        }

        if (selfieHasBeenUploaded) {
            Timber.d("Already uploaded selfie to server, not doing it again.");
            return;
        }
        // Set before enqueueing, so tapping Share and then Done sends the picture once.
        selfieHasBeenUploaded = true;

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/jpg"), mOverlayImgFile);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("picture", mOverlayImgFile.getName(), requestFile);

        // SimpleDateFormat.format accepts a Number as epoch milliseconds, giving year/month/day
        // hours:minutes:seconds in the device's default time zone.
        MultipartBody.Part mPicCaptureTime = MultipartBody.Part.createFormData("captureTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(mTime));

        EventApiClient.getEventMediaService()
                .uploadSelfie(EventApp.getApp().getEventId(), mPicCaptureTime, body)
                .enqueue(new ApiCallback<GenericModel>() {
                    @Override
                    public void onFailure(Throwable t) {
                        Timber.e(t);
                        selfieHasBeenUploaded = false;
                    }

                    @Override
                    public void onSuccess(GenericModel result) {
                        if (result.IsOk) {
                            Timber.d("Successfully uploaded selfie image to the server");
                            // After success the flag stays true, so later taps only log and skip.
                            selfieHasBeenUploaded = true;
                        } else {
                            // A server-side rejection also resets the flag to false.
                            Timber.e("Could not upload selfie to server! " + result.Message);
                            selfieHasBeenUploaded = false;
                        }
                    }
                });
    }

    @Override
    public int getActionBarConfig() {
        return 3;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.selfie_share_title);
    }

    @Override
    public Toolbar getToolbar() {
        // Null until onCreateView has returned a view.
        View root = getView();
        if (root != null) {
            return (Toolbar) root.findViewById(R.id.shared_toolbar);
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, but onCreateView
        // still runs for the new view and starts another composite task.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        setTranslucentStatusBar(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfie_share, container, false);

        mPicture = (ImageView) view.findViewById(R.id.confirm_picture);
        mSwitch = (SwitchCompat) view.findViewById(R.id.confirm_switch);
        mShareBtn = (Button) view.findViewById(R.id.share_picture);
        mDoneBtn = (Button) view.findViewById(R.id.done_picture);

        AnalyticsWrapper.reportStartScreen(getContext(), "Selfie share fragment");

        // Arguments are non-null whenever the fragment came from newInstance, which filled the
        // singleton just before.
        if (getArguments() != null) {
            mPicFile = SelfieDataManager.getInstance().getPictureTaken();
            mSelectedOverlay = SelfieDataManager.getInstance().getSelectedOverlay();
            mOverlayIndex = SelfieDataManager.getInstance().getSelectedOverlayIndex();
            mCameraId = SelfieDataManager.getInstance().getCameraId();
            imageParameters = SelfieDataManager.getInstance().getImageParameters();
            mTime = SelfieDataManager.getInstance().getTime();
        }

        setupListeners();

        // Runs after the listeners are attached; until its task completes, those listeners find
        // mOverlayImgFile null.
        createOverlayPicture();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((SelfieActivity) getActivity()).hideStatusBar(false);

        View v = getView();
        if (v == null) {
            return;
        }

        // Focus in touch mode lets the root view receive the back key through the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener((v1, keyCode, event) -> {
            // Acting only on ACTION_UP means one press navigates once; the preceding ACTION_DOWN
            // is passed on unhandled.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack();
                return true;
            }

            return false;
        });
    }
}
