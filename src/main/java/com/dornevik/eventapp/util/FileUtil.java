package com.dornevik.eventapp.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dornevik.eventapp.EventApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class FileUtil {

    /**
     * The file path behind a picked image, or null when the provider does not give one.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column != -1 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the bitmap as a new picture file (see generatePicturesFile) and returns that file.
     */
    public static File saveBitmapToDirectory(Bitmap bitmap) {
        File file = generatePicturesFile();
        saveBitmapToFile(file, bitmap);
        return file;
    }

    /**
     * A new, not yet written JPEG file named after the current time in milliseconds, in the app's pictures folder
     * on external storage. SelfieFileProvider shares files from that folder.
     */
    public static File generatePicturesFile() {
        File directory = EventApp.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        directory.mkdirs();
        return new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Writes the bitmap to the file as JPEG. A failure is logged and leaves the file incomplete.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Timber.e(e);
        }
    }
}
