/*
 * Gives a random UUID string that stays the same for this installation, stored in a file named
 * INSTALLATION in the app's files directory. The first call creates that file if it is absent and
 * caches its contents in a static field; later calls return the cached value. If the file cannot
 * be read or is empty, the id falls back to a UUID stored under Device_Guid in the app's general
 * shared preferences, which is created the first time it is needed.
 */
package nl.jalnedex.core.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import nl.jalnedex.core.BaseApplication;

import timber.log.Timber;

/**
 * Provides an id that identifies this installation of the app.
 */
public class Installation {
    /**
     * Stays null until the file or the preference yields an id; after that it is returned without
     * any further I/O.
     */
    private static String sID = null;

    /**
     * Each call returns a new random UUID, so a caller must store it to keep the same id.
     */
    public static String getRandomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Synchronized so that two first calls at the same time cannot both create the file with
     * different ids.
     */
    public synchronized static String getUniqueId(Context ctx, BaseApplication app) {

        if (sID == null) {
            File installation = new File(ctx.getFilesDir(), "INSTALLATION");
            try {

                if (!installation.exists())
                    writeInstallationFile(installation);
                sID = readInstallationFile(installation);

            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // An empty file also leads here, so an exception or an empty read still ends with an id
        // from the preferences.
        if (sID == null || sID.length() == 0) {
            // A preference id is written only when none exists, so an id that was stored once is
            // reused after later file failures.
            if (!ctx.getSharedPreferences(app.getSettings().getGeneralSettingsKey(), Context.MODE_PRIVATE)
                    .contains("Device_Guid")) {
                writePreference(ctx, app);
            }

            // apply() updates the in-memory preferences immediately, so this read sees the id just
            // written even before it reaches disk.
            sID = readPreference(ctx, app);
        }

        return sID;
    }

    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read into one array; it holds only the UUID text written by
        // writeInstallationFile.
        byte[] bytes = new byte[(int) f.length()];
        //noinspection ResultOfMethodCallIgnored
        f.readFully(bytes);
        f.close();
        // The bytes are decoded with the platform default charset, the same charset getBytes()
        // used when the file was written.
        return new String(bytes);
    }

    private static String readPreference(Context ctx, BaseApplication app) {

        SharedPreferences prefs = ctx.getSharedPreferences(app.getSettings().getGeneralSettingsKey(), Context.MODE_PRIVATE);

        return prefs.getString("Device_Guid", null);

    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = getRandomId();
        try {
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }

    private static void writePreference(Context ctx, BaseApplication app) {

        SharedPreferences sharedPrefs = ctx.getSharedPreferences(app.getSettings().getGeneralSettingsKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        String id = getRandomId();
        editor.putString("Device_Guid", id);
        editor.apply();
    }
}
