/*
 * Requests runtime permission groups at most once each, until the flags are reset, and checks
 * whether permissions are granted. Each request method sets its flag before checking the activity,
 * so a call with a null activity still uses up the one request. All requests use request code 202,
 * so a result handler cannot tell the groups apart by code. The check methods ask the system
 * directly and ignore the flags.
 */
package nl.sybelix.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsManager  {

    /**
     * Static, so these flags are shared by every caller for the life of the process.
     */
    private static boolean mHasAskedForGpsPermissions;
    private static boolean mHasAskedForCameraPermissions;
    private static boolean mHasAskedForStoragePermissions;
    private static boolean mHasAskedForContactPermissions;
    private static boolean mHasAskedForStorageAndGpsPermissions;

    private static String[] gpsTrackingPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE

    };

    private static String[] contactPermissions = {
            Manifest.permission.READ_CONTACTS
    };

    private static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] storageAndGpsPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Clears every asked flag, so the next request call for each group shows the system prompt
     * again.
     */
    public static void resetAskingForPermissions() {
        mHasAskedForGpsPermissions = false;
        mHasAskedForCameraPermissions = false;
        mHasAskedForStoragePermissions = false;
        mHasAskedForContactPermissions = false;
        mHasAskedForStorageAndGpsPermissions = false;
    }


    /**
     * Later calls do nothing until resetAskingForPermissions runs, even if the user denied the
     * request.
     */
    public static void requestGPSPermissions(Activity activity) {
        if (!mHasAskedForGpsPermissions) {
            mHasAskedForGpsPermissions = true;
            if (activity != null){
                ActivityCompat.requestPermissions(activity, gpsTrackingPermissions, 202);
            }
        }
    }

    /**
     * The camera group also asks for read and write storage, matching what hasCameraPermissions
     * checks.
     */
    public static void requestCameraPermissions(Activity activity) {
        if (!mHasAskedForCameraPermissions) {
            mHasAskedForCameraPermissions = true;
            if (activity != null){
                ActivityCompat.requestPermissions(activity, cameraPermissions, 202);
            }
        }
    }

    public static void requestStoragePermissions(Activity activity) {
        if (!mHasAskedForStoragePermissions) {
            mHasAskedForStoragePermissions = true;
            if (activity != null){
                ActivityCompat.requestPermissions(activity, storagePermissions, 202);
            }
        }
    }

    /**
     * Needs the camera permission plus both storage read and write; any one missing gives false.
     */
    public static boolean hasCameraPermissions(Context context) {
        boolean hasCameraPermissions = ContextCompat
                .checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        boolean hasStoragePermissions = hasStoragePermissions(context);

        return hasStoragePermissions && hasCameraPermissions;
    }

    /**
     * Both fine and coarse location must be granted; coarse alone gives false.
     */
    public static boolean hasGPSPermissions(Context context) {
        boolean fineLocationGranted = ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationGranted = ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;


        return fineLocationGranted && coarseLocationGranted;
    }

    /**
     * Needs both read and write external storage, although requestStoragePermissions asks only for
     * write.
     */
    public static boolean hasStoragePermissions(Context context) {
        boolean readStorageGranted = ContextCompat
                .checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean writeStorageGranted = ContextCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        return readStorageGranted && writeStorageGranted;
    }
}
