/*
 * Provides the helpers behind the file-based API response cache: MD5 file names, freshness checks,
 * and JSON reading and writing through GsonHelper's Gson. A cache file counts as valid when it
 * exists and is younger than the given number of seconds, or when the device has no active
 * network; for isValidCacheFile it must also parse as JSON. Read and write failures are logged and
 * reported as null or false rather than thrown.
 */
package nl.sybelix.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

/**
 * Manages the cache file for api calls
 */
public class CacheManager {

    public static boolean fileExists(File cacheFile) {
        return cacheFile.exists() && !cacheFile.isDirectory();
    }

    public static String generateMD5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] hashMd5Bytes = digest.digest(s.getBytes());

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hashMd5Bytes.length; i++) {
                // Masking with 0xFF drops the sign, and OR with 0x100 forces three hex digits, of
                // which the last two are kept. Byte 0x0A becomes 0x10A, then "10a", then "0a", so
                // 16 bytes give 32 lowercase hex characters.
                hexString.append(Integer.toHexString(0xFF & hashMd5Bytes[i] | 0x100).substring(1, 3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

    public static <T> T getResultFromFile(File cacheFile, Integer cacheExpiration, Context context, Class<T> clazz) {

        if(fileExists(cacheFile)) {
            Timber.d("Cache file " + cacheFile.getPath() + " found");
            // A file that exists but is stale while online, or that fails to parse, also yields
            // null.
            if (isValid(cacheFile, cacheExpiration, context)) {
                return readFromJson(cacheFile, clazz);
            }
        } else {
            Timber.d("File with filename " + cacheFile.getPath() + " doesn't exist");
        }

        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isValid(File cacheFile, Integer cacheExpiration, Context context) {

        // Age in whole seconds since the file was last written; lastModified gives 0 for a missing
        // file, which makes the age very large.
        Long value = ((System.currentTimeMillis() - cacheFile.lastModified()) / 1000);
        // Offline, a file of any age is accepted. Example: with an expiration of 60 and a file
        // written 90 seconds ago, 90 < 60 is false, so the file is valid only without a network.
        if (value < cacheExpiration || !isNetworkAvailable(context)) {
            return true;
        }
        return false;
    }

    public static boolean isValidCacheFile(File cacheFile, Integer cacheExpiration, Context context) {

        // Short-circuits, so the file is parsed only after it exists and is fresh enough.
        boolean isValidCache = fileExists(cacheFile)
                && CacheManager.isValid(cacheFile, cacheExpiration, context)
                && readFromJson(cacheFile, JsonElement.class) != null;

        return isValidCache;
    }

    public static boolean isValidJson(String json) {
        JsonElement jsonObj;
        try {
            jsonObj = new GsonHelper().createGson().fromJson(json, JsonElement.class);
        } catch (Exception e) {
            return false;
        }
        // A parse that throws or yields null counts as invalid.
        return (jsonObj != null) ? true : false;
    }

    public static <T> T readFromJson(File file, Class<T> clazz) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Timber.e(e);
            return null;
        }
        return readFromJson(fis, clazz);
    }

    public static <T> T readFromJson(InputStream inputStream, Class<T> clazz) {
        JsonReader reader = null;
        T object = null;
        try {
            reader = new JsonReader(new InputStreamReader(inputStream));
            Gson gson = new GsonHelper().createGson();
            object = gson.fromJson(reader, clazz);
            // Closing the reader also closes the stream it wraps. On a parse failure the catch
            // closes the reader instead, and null is returned.
            reader.close();
        } catch (Exception e) {
            Timber.e("Cannot read json: " + e.getMessage(), e);
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                    Timber.e("Cannot close jsonReader: " + e2.getMessage(), e2);
                }
            }
        }
        return object;
    }

    public static boolean writeFile(File cacheFile, String data) {
        OutputStreamWriter outputStream = null;
        try {
            // Replaces any existing content; returns false when opening or writing fails.
            FileOutputStream fos = new FileOutputStream(cacheFile);
            outputStream = new OutputStreamWriter(fos);
            outputStream.write(data);
            outputStream.close();
            return true;
        }
        catch (IOException e) {
            Timber.w("File write failed: " + e.toString());
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }
}
