/*
 * Runs the selfie camera screen in two states held in mFragmentState: 0 shows the live front or
 * back camera preview, and 1 shows a taken or picked photo for confirmation. Both states sit under
 * a swipeable overlay pager fed from the event's overlay list. A shot, a gallery pick or back
 * navigation does not change state in place; instead it replaces this fragment with a new
 * instance. State for that instance is handed over through the SelfieDataManager singleton and
 * read back in onCreate and onCreateView. The camera is opened when the preview surface is created
 * or on resume, and released in onStop. Confirming draws the visible overlay to a bitmap and hands
 * it to the share fragment.
 */
package com.dornevik.eventapp.selfies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.desmond.squarecamera.ImageParameters;
import com.desmond.squarecamera.SquareCameraPreview;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.api.models.selfie.EventMediaModel;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.selfies.interfaces.CameraOrientationListener;
import com.dornevik.eventapp.ui.controls.MmtImageSlider;
import com.dornevik.eventapp.util.BitMapUtils;
import com.dornevik.eventapp.util.FileUtil;

import java.io.File;
import java.util.List;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.api.ApiCallback;

import retrofit2.Call;

import timber.log.Timber;

public class SelfieCameraFragment extends BaseFragment implements SurfaceHolder.Callback, MmtImageSlider.OnSelectOverlayImageListener {
	protected int mCameraID;
	protected String mFlashMode;
	protected ImageParameters mImageParameters;
	protected Camera mCamera;
	public CameraOrientationListener mOrientationListener;
	/**
	 * Guards takePicture. It becomes true once the preview starts or a JPEG arrives, and false
	 * while a capture is in flight or the preview is stopped.
	 */
	private boolean mIsSafeToTakePhoto = false;
	private ImageView mSwitchCameraBtn;
	private ImageView mTakePicBtn;
	private ImageView mFindPicBtn;
	private ViewPager mViewPager;
	private SelfiePagerAdapter mAdapter;
	private ImageView mBackBtn;
	/**
	 * 0 means camera mode and 1 means confirm mode; any other value leaves the views as inflated.
	 */
	private int mFragmentState = 0;
	/**
	 * In confirm mode this is the photo to show. After a capture it is the saved file that goes to
	 * the share fragment.
	 */
	private File mFile;
	private MmtImageSlider mImageSlider;
	private SurfaceHolder mSurfaceHolder;
	private SquareCameraPreview mPreviewView;
	private ImageView mPictureTaken;
	/**
	 * Overlay position carried across instances; -1 means none selected.
	 */
	private int mIndexSelectedOverlay;
	private Call<EventMediaModel> loadOverlayCall;
	private FrameLayout mPreviewStack;
	/**
	 * Timestamp of the photo: capture time for a shot, or the file's last-modified time for a
	 * gallery pick.
	 */
	private long mTime;

	/**
	 * Sets the buttons and visible views for the state. The preview stack and overlay pager are
	 * sized to the preview so the overlay lines up with the picture.
	 */
	private void changeMode(int mode) {
		mFragmentState = mode;
		if (mode == 0) {
			mTakePicBtn.setImageResource(R.drawable.shot);
			mSwitchCameraBtn.setVisibility(View.VISIBLE);
			mFindPicBtn.setVisibility(View.VISIBLE);
			mPreviewView.setVisibility(View.VISIBLE);
			mPictureTaken.setVisibility(View.INVISIBLE);
			// The preview's size is only known after layout, so this listener runs once, copies
			// the size into mImageParameters and then removes itself.
			mPreviewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mImageParameters == null) {
						mImageParameters = new ImageParameters();
					}
					mImageParameters.mPreviewWidth = mPreviewView.getWidth();
					mImageParameters.mPreviewHeight = mPreviewView.getHeight();
					//Update image preview size, neded to be square.
					ViewGroup.LayoutParams params = mPreviewStack.getLayoutParams();
					params.height = mImageParameters.mPreviewHeight;
					params.width = mImageParameters.mPreviewWidth;

					// Update overlay viewpager size, needs to be the same size as preview
					params = mViewPager.getLayoutParams();
					params.height = mImageParameters.mPreviewHeight;
					params.width = mImageParameters.mPreviewWidth;
					// The listener-removal method was renamed in Jelly Bean, so the older name is
					// used below that level.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mPreviewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mPreviewView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});

		} else if (mode == 1) {
			mTakePicBtn.setImageResource(R.drawable.confirm);

			mSwitchCameraBtn.setVisibility(View.INVISIBLE);
			mFindPicBtn.setVisibility(View.INVISIBLE);
			mPictureTaken.setVisibility(View.VISIBLE);
			mPreviewView.setVisibility(View.INVISIBLE);
			// With no file there is nothing to size or load. The early return also skips the
			// analytics report below.
			if (mFile == null) {
				return;
			}

			//Update image preview size, needed to be square.
			ViewGroup.LayoutParams params = mPreviewStack.getLayoutParams();
			// Uses the preview size carried over from the camera instance, so the shown photo
			// matches the overlay's size.
			params.height = mImageParameters.mPreviewHeight;
			params.width = mImageParameters.mPreviewWidth;

			// Update overlay viewpager size, needs to be the same size as preview
			params = mViewPager.getLayoutParams();
			params.height = mImageParameters.mPreviewHeight;
			params.width = mImageParameters.mPreviewWidth;

			// Update size of image taken, it has to be the same size as the overlay.
			params = mPictureTaken.getLayoutParams();
			params.height = mImageParameters.mPreviewHeight;
			params.width = mImageParameters.mPreviewWidth;

			// finally load the image.
			Glide.with(getContext()).load(mFile).into(mPictureTaken);
		}
		// Any mode other than 0 is reported as the confirm screen.
		AnalyticsWrapper.reportStartScreen(getContext(), "Selfie - " + (mode == 0 ? "camera" : "confirm"));
	}

	private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		// 1280 is the preferred picture width passed to determineBestSize.
		return determineBestSize(sizes, 1280);
	}

	private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// 640 is the preferred preview width passed to determineBestSize.
		return determineBestSize(sizes, 640);
	}

	/**
	 * Picks the widest 4:3 size and ignores the desired width. The ratio test uses integer
	 * division: 640x480 gives 160 == 160 and matches, while 1280x720 gives 320 vs 240 and is
	 * skipped. Near-4:3 sizes whose quotients truncate to the same value also match. An empty list
	 * throws on the fallback.
	 */
	private Camera.Size determineBestSize(List<Camera.Size> sizes, int desiredWidth) {
		Camera.Size bestSize = null;
		int numOfSizes = sizes.size();
		for (int i = 0; i < numOfSizes; i++) {
			Camera.Size currentSize = sizes.get(i);
			boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
			boolean isBetterSize = (bestSize == null) || currentSize.width > bestSize.width;
			if (isDesiredRatio && isBetterSize) {
				bestSize = currentSize;
			}
		}

		if (bestSize == null) {
			Timber.d("cannot find the best camera size");
			// With no 4:3 size, the last entry of the camera's list is used.
			return sizes.get(sizes.size() - 1);
		}

		return bestSize;
	}

	/**
	 * Works out how far to rotate the preview for the current screen rotation and camera facing.
	 * It stores that value and the screen rotation in mImageParameters, then applies it to an open
	 * camera.
	 */
	private void determineDisplayOrientation() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraID, cameraInfo);

		//Clockwise rotation needed to align the window display to the natural position
		int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int displayOrientation;

		// CameraInfo.Orientation is the angle relative to the natural position of the device
		// in clockwise rotation (angle that is rotated clockwise from the natural position)
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Orientation is angle of rotation when facing the camera for
			// the camera image to match the natural orientation of the device
			displayOrientation = (cameraInfo.orientation + degrees) % 360;
			// The front camera is mirrored, so the sum is inverted. For example, sensor 270 and
			// screen 0 give (270+0)%360 = 270, then (360-270)%360 = 90.
			displayOrientation = (360 - displayOrientation) % 360;
		} else {
			// For example, sensor 90 and screen 90 give (90-90+360)%360 = 0. Adding 360 keeps the
			// result non-negative.
			displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
		}

		// Requires mImageParameters to be non-null; onCreate or onCreateView sets it.
		mImageParameters.mDisplayOrientation = displayOrientation;
		mImageParameters.mLayoutOrientation = degrees;

		if (mCamera != null) {
			mCamera.setDisplayOrientation(mImageParameters.mDisplayOrientation);
		}
	}

	private int getBackCameraID() {
		return Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	private void getCamera(int cameraID) {
		try {
			// If opening throws, the failure is only logged and mCamera keeps its previous value.
			// The callers release it first, so it stays null.
			mCamera = Camera.open(cameraID);
			mPreviewView.setCamera(mCamera);
		} catch (Exception e) {
			Timber.e("Can't open camera with id " + cameraID, e);
		}
	}

	/**
	 * In camera mode back closes the activity; in confirm mode it returns to a new camera
	 * instance.
	 */
	private void goBack() {
		if (mFragmentState == 0) {
			getActivity().finish();
		} else {
			showCameraFragment();
		}
	}

	/**
	 * Fetches the overlays for the current event. The call is kept so onDestroyView can cancel it.
	 */
	private void loadSelfieOverlays() {
		loadOverlayCall = EventApiClient.getEventMediaService().getSelfieOverlaysForEvent(EventApp.getApp().getEventId());
		loadOverlayCall.enqueue(new ApiCallback<EventMediaModel>() {
			@Override
			public void onSuccess(EventMediaModel result) {
				if (result.Items != null) {
					mAdapter = new SelfiePagerAdapter(result.Items);
					mViewPager.setAdapter(mAdapter);
					mImageSlider.setupImageSlider(SelfieCameraFragment.this, result.Items, mIndexSelectedOverlay);
					// Once the pages exist, the pager jumps to the overlay carried over from the
					// previous instance.
					if (mIndexSelectedOverlay != -1) {
						onSelectImageListener(mIndexSelectedOverlay);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Timber.e(error);
			}
		});
	}

	public static SelfieCameraFragment newCameraInstance(int selectedOverlayPosition, int cameraId, ImageParameters imageParameters) {
		return newInstance(0, null, selectedOverlayPosition, cameraId, imageParameters, 0);
	}

	public static SelfieCameraFragment newConfirmInstance(File pictureTaken, int selectedOverlayPosition, int cameraId, ImageParameters imageParameters, long time) {
		return newInstance(1, pictureTaken, selectedOverlayPosition, cameraId, imageParameters, time);
	}

	/**
	 * Every argument goes into the SelfieDataManager singleton, so the last instance created
	 * overwrites the earlier values. The empty bundle still makes getArguments() non-null, which
	 * onCreateView uses as its signal to read the singleton.
	 */
	private static SelfieCameraFragment newInstance(int viewType, File pictureTaken, int selectedOverlayPosition, int cameraId, ImageParameters imageParameters, long time) {
		SelfieCameraFragment selfieFragment = new SelfieCameraFragment();
		//Data is kept in the shared data manager instead of the arguments bundle
		SelfieDataManager.getInstance().setViewType(viewType);
		SelfieDataManager.getInstance().setPictureTaken(pictureTaken);
		SelfieDataManager.getInstance().setSelectedOverlayIndex(selectedOverlayPosition);
		SelfieDataManager.getInstance().setCameraId(cameraId);
		SelfieDataManager.getInstance().setImageParameters(imageParameters);
		SelfieDataManager.getInstance().setTime(time);

		Bundle args = new Bundle();
		selfieFragment.setArguments(args);
		return selfieFragment;
	}

	private void setCameraFocusReady(boolean isReady) {
		if (this.mPreviewView != null) {
			this.mPreviewView.setIsFocusReady(isReady);
		}
	}

	private void setSafeToTakePhoto(boolean isSafeToTakePhoto) {
		this.mIsSafeToTakePhoto = isSafeToTakePhoto;
	}

	/**
	 * Sets the preview and picture sizes, and continuous focus where it is offered. A new
	 * Parameters object is read from the camera each time.
	 */
	private void setupCamera() {
		// Never keep a global parameters
		if (mCamera == null) {
			return;
		}

		Camera.Parameters parameters = mCamera.getParameters();

		Camera.Size bestPreviewSize = determineBestPreviewSize(parameters);
		Camera.Size bestPictureSize = determineBestPictureSize(parameters);

		parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
		parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);

		// Set continuous picture focus, if it's supported
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		mCamera.setParameters(parameters);
	}

	/**
	 * Keeps the overlay slider's selection in step when the user swipes the pager.
	 */
	private void setupViewPager() {

		// Need to call bringToFront because it's overlapping the surface view (camera preview)
		mViewPager.bringToFront();
		mBackBtn.bringToFront();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mImageSlider.onOverlaySelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void showCameraFragment() {
		// Passes the slider's current overlay and camera so the new camera instance reopens with
		// the same choice.
		mFragmentListener.replaceFragment(R.id.fragment_container, newCameraInstance(mImageSlider.getSelectedOverlayIndex(), mCameraID, mImageParameters), R.anim.fragment_slide_in_from_right, com.sybelix.trainingplans.R.anim.fragment_slide_out_left,
				R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_right, false);
	}

	private void showConfirmFragment(File file) {
		// Uses mTime, which the caller sets before this, as the photo timestamp for the confirm
		// instance.
		mFragmentListener.replaceFragment(R.id.fragment_container, newConfirmInstance(file, mImageSlider.getSelectedOverlayIndex(), mCameraID, mImageParameters, mTime), R.anim.fragment_slide_in_from_right, com.sybelix.trainingplans.R.anim.fragment_slide_out_left,
				R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_right, false);
	}

	private void showShareFragment(Bitmap pictureFinal, long time) {

		mFragmentListener.replaceFragment(R.id.fragment_container, SelfieShareFragment.newInstance(mFile, pictureFinal, mImageSlider.getSelectedOverlayIndex(), mCameraID, mImageParameters, time), R.anim.fragment_slide_in_from_right, com.sybelix.trainingplans.R.anim.fragment_slide_out_left,
				R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_right, true);
	}

	@Override
	public int getActionBarConfig() {
		return 1;
	}

	@Override
	public String getActionBarTitle() {
		return "";
	}

	/**
	 * Falls back to the back camera's ID on devices without a front camera.
	 */
	protected int getFrontCameraID() {
		PackageManager pm = getActivity().getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			return Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			return getBackCameraID();
		}
	}

	/**
	 * Combines the sensor angle with the device orientation saved at capture time. Front example:
	 * sensor 270 and saved 90 give (270-90+360)%360 = 180. Back example: sensor 90 and saved 90
	 * give 180.
	 */
	protected int getPhotoRotation() {
		int rotation;
		int orientation = mOrientationListener.getRememberedNormalOrientation();
		Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(mCameraID, info);

		//Reverse camera orientation for front camera
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			rotation = info.orientation - orientation + 360;
		} else {
			rotation = info.orientation + orientation;
		}
		return rotation % 360;
	}

	@Override
	public Toolbar getToolbar() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1212 is the request code sent by onFindPicButtonClick. Cancelled picks and paths that
		// cannot be resolved are ignored.
		if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			String realPathFromURI = FileUtil.getRealPathFromURI(getContext(), selectedImage);

			if (realPathFromURI != null) {
				File file = new File(realPathFromURI);
				mTime = file.lastModified();
				showConfirmFragment(file);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Created on attach because onViewCreated and onResume enable it, and takePicture relies
		// on it.
		mOrientationListener = new CameraOrientationListener(context);
	}

	public void onBackButtonClick() {
		goBack();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start uses the front camera, or the back one if there is no front camera. A
		// restored start reads back what onSaveInstanceState stored in the singleton.
		if (savedInstanceState == null) {
			mCameraID = getFrontCameraID();
			mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
			mImageParameters = new ImageParameters();
		} else {
			//Restore the state kept in the shared data manager
			mCameraID = SelfieDataManager.getInstance().getCameraId();
			mFlashMode = SelfieDataManager.getInstance().getCameraFlash();
			mImageParameters = SelfieDataManager.getInstance().getImageParameters();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selfie_camera, container, false);
		// Reads the values stored by newInstance. ImageParameters is only taken over in confirm
		// mode; camera mode keeps the one from onCreate.
		if (getArguments() != null) {
			mFragmentState = SelfieDataManager.getInstance().getViewType();
			mFile = SelfieDataManager.getInstance().getPictureTaken();
			mIndexSelectedOverlay = SelfieDataManager.getInstance().getSelectedOverlayIndex();
			mCameraID = SelfieDataManager.getInstance().getCameraId();
			mTime = SelfieDataManager.getInstance().getTime();
			if (mFragmentState == 1) {
				mImageParameters = SelfieDataManager.getInstance().getImageParameters();
			}
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the overlay callback from touching views that no longer exist.
		if (loadOverlayCall != null) {
			loadOverlayCall.cancel();
		}
	}

	public void onFindPicButtonClick() {
		AnalyticsWrapper.sendButtonPressEvent(getContext(), "selfie_open_photo_from_gallery");
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1212);
	}

	@Override
	public void onResume() {
		super.onResume();
		mOrientationListener.enable();

		// After onStop released the camera, resume opens it again and restarts the preview.
		if (mCamera == null) {
			restartPreview();
		}
		SelfieActivity activity = (SelfieActivity) getActivity();
		if(activity != null)
			activity.hideStatusBar(true);

		View view = getView();
		if (view == null) {
			return;
		}

		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// The view is given focus so this listener receives the hardware back key. The key is
		// handled on release so that it triggers goBack only once.
		view.setOnKeyListener((v, keyCode, event) -> {

			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
				goBack();
				return true;
			}
			return false;
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the camera state in the singleton rather than in outState; onCreate reads it
		// back.
		SelfieDataManager.getInstance().setCameraId(mCameraID);
		SelfieDataManager.getInstance().setCameraFlash(mFlashMode);
		SelfieDataManager.getInstance().setImageParameters(mImageParameters);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSelectImageListener(int pos) {
		mViewPager.setCurrentItem(pos, true);
	}

	@Override
	public void onStop() {

		mOrientationListener.disable();
		// Stopping the preview first clears the capture and focus flags, and the camera is then
		// released so other apps can use it.
		if (mCamera != null) {
			stopCameraPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onStop();
	}

	public void onSwitchCameraButtonClick() {
		AnalyticsWrapper.sendButtonPressEvent(getContext(), mFragmentState == 0 ? "selfie_switch_camera" : "selfie_open_camera");

		if (mFragmentState == 0) {
			switchCamera();
		} else if (mFragmentState == 1) {
			// Not implemented, shouldn't happen
			Timber.e("Error: shouldn't happen");
		}
	}

	public void onTakePicButtonClick() {

		AnalyticsWrapper.sendButtonPressEvent(getContext(), mFragmentState == 0 ? "selfie_camera_take_picture" : "selfie_camera_confirm");

		if (mFragmentState == 0) {
			takePicture();
		} else if (mFragmentState == 1) {

			// Overlay pages are found by a tag equal to their position. If nothing matches, for
			// example because overlays never loaded, the user gets a toast instead of a share.
			View currentView = mViewPager.findViewWithTag(mImageSlider.getSelectedOverlayIndex());
			if (currentView != null) {
				ImageView view = (ImageView) currentView.findViewById(R.id.image_view);
				// Only the overlay image is passed on here; the share fragment gets the photo file
				// separately through mFile.
				Bitmap pictureFinal = BitMapUtils.drawableToBitmap(view.getDrawable());
				showShareFragment(pictureFinal, mTime);
			} else {
				Toast.makeText(getActivity(), getString(R.string.selfie_no_internet), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mSwitchCameraBtn = (ImageView) view.findViewById(R.id.camera_switch);
		mTakePicBtn = (ImageView) view.findViewById(R.id.take_picture);
		mFindPicBtn = (ImageView) view.findViewById(R.id.find_picture);
		mPreviewStack = (FrameLayout) view.findViewById(R.id.preview_stack);
		mImageSlider = (MmtImageSlider) view.findViewById(R.id.selfie_image_slider);
		mPictureTaken = (ImageView) view.findViewById(R.id.picture_taken);
		mViewPager = (ViewPager) view.findViewById(R.id.overlay_view_pager);
		mBackBtn = (ImageView) view.findViewById(R.id.back_btn);
		mPreviewView = (SquareCameraPreview) view.findViewById(R.id.camera_view);

		view.findViewById(R.id.camera_switch).setOnClickListener(v -> onSwitchCameraButtonClick());
		view.findViewById(R.id.take_picture).setOnClickListener(v -> onTakePicButtonClick());
		view.findViewById(R.id.find_picture).setOnClickListener(v -> onFindPicButtonClick());
		view.findViewById(R.id.back_btn).setOnClickListener(v -> onBackButtonClick());

		super.onViewCreated(view, savedInstanceState);
		// Also enabled here; onResume enables it again.
		mOrientationListener.enable();
		if (mPreviewView == null) {
			return;
		}

		// Once the surface exists, surfaceCreated opens the camera and starts the preview.
		mPreviewView.getHolder().addCallback(this);
		setupViewPager();
		loadSelfieOverlays();
		// Runs last because changeMode needs every view looked up above.
		changeMode(mFragmentState);
	}

	/**
	 * Releases any open camera, then reopens it with the current mCameraID. switchCamera and
	 * onResume use it.
	 */
	public void restartPreview() {
		if (mCamera != null) {
			stopCameraPreview();
			mCamera.release();
			mCamera = null;
		}
		getCamera(mCameraID);
		startCameraPreview();
	}

	protected Bitmap rotatePicture(int rotation, byte[] data) {

		// Decodes the JPEG downsampled to about the preview's view size before rotating.
		Bitmap bitmap = BitMapUtils.decodeSampledBitmapFromByte(data, mPreviewView.getViewWidth(), mPreviewView.getViewHeight());
		if (rotation != 0) {
			Bitmap oldBitmap = bitmap;

			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			// Rotating makes a new bitmap, so the original is recycled to free its memory at once.
			bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);
			oldBitmap.recycle();
		}

		return bitmap;
	}

	protected void startCameraPreview() {
		try {
			// The orientation is set before the parameters and before the preview starts. If the
			// camera failed to open, mCamera is null, setPreviewDisplay throws, and the exception
			// is caught and logged with both flags left unchanged.
			determineDisplayOrientation();
			setupCamera();

			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();

			setSafeToTakePhoto(true);
			setCameraFocusReady(true);
		} catch (Exception e) {
			Timber.e("Can't startActivity camera preview due to Unknown Exception ", e);
		}
	}

	protected void stopCameraPreview() {
		// The flags are cleared first so no capture or focus request reaches a camera that is
		// stopping.
		setSafeToTakePhoto(false);
		setCameraFocusReady(false);
		mCamera.stopPreview();
		mPreviewView.setCamera(null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is stored because startCameraPreview, including later calls from
		// restartPreview, draws into it.
		mSurfaceHolder = holder;
		getCamera(mCameraID);
		startCameraPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	protected void switchCamera() {
		// Front switches to back. Anything else goes to getFrontCameraID, which returns the back
		// camera again when there is no front camera.
		mCameraID = (mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) ? getBackCameraID() : getFrontCameraID();
		restartPreview();
	}

	protected void takePicture() {
		// Clearing the flag blocks a second tap until the JPEG callback sets it again.
		if (mIsSafeToTakePhoto) {
			setSafeToTakePhoto(false);
			// Need to remember the orientation
			mOrientationListener.rememberOrientation();

			// Shutter callback occurs after the image is captured. This can
			// be used to trigger a sound to let the user know that image is taken
			Camera.ShutterCallback shutterCallback = null;

			// Raw callback occurs when the raw image data is available
			Camera.PictureCallback raw = null;

			// postView callback occurs when a scaled, fully processed
			// postView image is available.
			Camera.PictureCallback postView = null;

			// jpeg callback occurs when the compressed image is available
			Camera.PictureCallback jpeg = (data, camera) -> {
				// Stamps the capture time, then rotates, saves and opens the photo in a confirm
				// instance.
				setSafeToTakePhoto(true);
				mTime = System.currentTimeMillis();
				mFile = FileUtil.saveBitmapToDirectory(rotatePicture(getPhotoRotation(), data));
				showConfirmFragment(mFile);

			};
			// Only the JPEG callback is given; the shutter, raw and postview callbacks are null.
			mCamera.takePicture(shutterCallback, raw, postView, jpeg);
		}
	}
}
