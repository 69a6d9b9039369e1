/*
 * Joins MP3 assets byte for byte into a new, uniquely named file in the app's cache directory and
 * returns that file's path. It returns null when none of the listed assets opens or when an I/O
 * error occurs. Assets that are missing are logged and skipped, so the result holds only the clips
 * that opened, in the order given. clearTempFile deletes such a file by its path once playback has
 * finished.
 */
package nl.jalnedex.core.audio;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import timber.log.Timber;

/**
 * Utility class that combines MP3 files into one temporary file.
 */
public class Mp3Combiner {

    public static void clearTempFile(Context context, String fileName) {
        File f = new File(fileName);
        if (f != null) {
            // The log line is written whether or not the delete succeeded.
            f.delete();
            Timber.d("Removed temp file.");
        }
    }


    public static String combine(Context context, String[] files) {

        try {
            Timber.d("Combining " + files.length + " files into one.");
            //Read all files into inputstreams list
            ArrayList<InputStream> streams = new ArrayList<>();
            InputStream is;
            String files_joined = "";
            for (String file : files) {
                is = null;
                try {
                    is = context.getAssets().open(file);
                } catch (FileNotFoundException ex) {
                    Timber.e(ex);
                }
                if (is == null) {
                    Timber.d("FILE NOT FOUND: " + file);
                } else {
                    files_joined += file + ", ";
                    streams.add(is);
                }
            }

            // When no clip could be read, no file is created, and the caller skips playback.
            if (streams.size() == 0)
                return null;

            File outDir = context.getCacheDir();
            // createTempFile adds random characters between the prefix and .mp3, so files from
            // calls that overlap do not collide.
            File tempFile = createNewEmptyFile(outDir);

            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                for (InputStream in : streams) {

                    //Read each inputstream into output stream
                    byte[] buf = new byte[1024];
                    while (true) {
                        // read returns -1 at the end of the stream, so looping until the count is
                        // not positive copies each asset completely.
                        int bytesRead = in.read(buf, 0, 1024);
                        if (bytesRead > 0)
                            out.write(buf, 0, bytesRead);
                        else
                            break;
                    }
                    in.close();
                }
            }
            for (InputStream stream : streams) {
                stream.close();
            }

            Timber.d("Combined " + files.length + " files (" + files_joined + ") into: " + tempFile.getPath());

            // The caller owns this file and should delete it with clearTempFile.
            return tempFile.getPath();
        } catch (IOException ex) {
            Timber.e(ex);
            return null;
        }
    }

    private static File createNewEmptyFile(File casheDirectory) throws IOException {
        String filename = "audiocoach_" + UUID.randomUUID().toString();
        File tempMp3File = File.createTempFile(filename, ".mp3", casheDirectory);
        return tempMp3File;
    }

}
