/*
 * Shows the selfie screen and makes sure the camera and external-storage permissions are held
 * before the camera fragment is added. If any is missing it asks for permissions, and on the
 * result either marks the fragment for loading or gives up and closes.
 */
package com.dornevik.eventapp.selfies;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;

import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.util.PermissionsManager;

public class SelfieActivity extends BaseActivity {

	private boolean shouldLoadCameraFragment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfie);
		// Both checks must pass; if either fails, a request is made and the fragment is not added
		// here. With both granted, it is added only on a fresh start, since after recreation the
		// fragment manager restores the existing fragment.
		if (!PermissionsManager.hasCameraPermissions(this) || !PermissionsManager.hasStoragePermissions(this)) {
			PermissionsManager.requestCameraPermissions(this);
		} else if (savedInstanceState == null) {
			loadCameraFragment();
		}
	}

	public void loadCameraFragment() {
		// The -1 overlay index means no overlay is preselected, and a null ImageParameters is
		// passed for a fresh camera session.
		addFragment(R.id.fragment_container, SelfieCameraFragment.newCameraInstance(-1, Camera.CameraInfo.CAMERA_FACING_FRONT, null));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean cameraPermissionGranted = false;
		boolean writeExtrenalStoragePermissionIsGranted = false;
		boolean readExtrenalStoragePermissionIsGranted = false;
		// Each flag turns true only when its permission appears in the result with a granted
		// status. A permission absent from the arrays leaves its flag false.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			int grantResult = grantResults[i];
			if (permission.equals(Manifest.permission.CAMERA)) {
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					cameraPermissionGranted = true;
				}
			} else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					writeExtrenalStoragePermissionIsGranted = true;
				}
			} else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				if(grantResult == PackageManager.PERMISSION_GRANTED) {
					readExtrenalStoragePermissionIsGranted = true;
				}
			}
		}
		// All three must be granted. Any denial clears the pending permission state and closes the
		// screen.
		if (cameraPermissionGranted && writeExtrenalStoragePermissionIsGranted && readExtrenalStoragePermissionIsGranted) {
			// The fragment is not added here; onResume adds it later.
			shouldLoadCameraFragment = true;
		} else {
			PermissionsManager.resetAskingForPermissions();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldLoadCameraFragment) {
			loadCameraFragment();
			// The flag is cleared so the fragment is added once per grant, not on every later
			// resume.
			shouldLoadCameraFragment = false;
		}
	}
}
