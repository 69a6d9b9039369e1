/*
 * Keeps one process-wide SelfieDataManager holding the state of a selfie capture: the photo file,
 * overlay bitmap and index, camera id, flash mode, image parameters, capture time and view type.
 * SelfieShareFragment.newInstance writes into it and onCreateView reads the values back, so
 * bitmaps and files pass between fragments without going through a Bundle. Every field is a plain
 * getter/setter pair with no validation or copying.
 */
package com.dornevik.eventapp.selfies;

import android.graphics.Bitmap;

import com.desmond.squarecamera.ImageParameters;

import java.io.File;

/**
 * Holds the selfie data that is handed over between the selfie fragments.
 */

public class SelfieDataManager {
    /**
     * Raw photo from the camera, before any overlay is applied.
     */
    private File pictureTaken;
    private Bitmap selectedOverlay;

    private int selectedOverlayIndex;
    /**
     * Capture time in epoch milliseconds; the share screen formats it for the upload's captureTime
     * field.
     */
    private long time;

    private int cameraId;
    private String cameraFlash;
    private ImageParameters imageParameters;

    private int viewType;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches LazyHolder, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class LazyHolder {
        static final SelfieDataManager INSTANCE = new SelfieDataManager();
    }

    /**
     * Private so the holder's instance is the only one.
     */
    private SelfieDataManager() {
    }

    public static SelfieDataManager getInstance() {
        return SelfieDataManager.LazyHolder.INSTANCE;
    }

    public String getCameraFlash() {
        return cameraFlash;
    }

    public int getCameraId() {
        return cameraId;
    }

    public ImageParameters getImageParameters() {
        return imageParameters;
    }

    public File getPictureTaken() {
        return pictureTaken;
    }

    public Bitmap getSelectedOverlay() {
        return selectedOverlay;
    }

    public int getSelectedOverlayIndex() {
        return selectedOverlayIndex;
    }

    public long getTime() {
        return time;
    }

    public int getViewType() {
        return viewType;
    }

    public void setCameraFlash(String cameraFlash) {
        this.cameraFlash = cameraFlash;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setImageParameters(ImageParameters imageParameters) {
        this.imageParameters = imageParameters;
    }

    public void setPictureTaken(File pictureTaken) {
        this.pictureTaken = pictureTaken;
    }

    public void setSelectedOverlay(Bitmap selectedOverlay) {
        this.selectedOverlay = selectedOverlay;
    }

    public void setSelectedOverlayIndex(int selectedOverlayIndex) {
        this.selectedOverlayIndex = selectedOverlayIndex;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
