// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served): nothing is
// reported; it keeps the keys, log lines and exceptions it is handed.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final Map<String, Object> keys = new HashMap<>();
    private static final List<String> logs = new ArrayList<>();
    private static final List<Throwable> exceptions = new ArrayList<>();

    public static synchronized void setInt(String key, int value) {
        keys.put(key, value);
    }

    public static synchronized void log(String message) {
        logs.add(message);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    /**
     * Fabric's Crashlytics has no such getters; these three exist only in this stub and return
     * copies.
     */
    public static synchronized Map<String, Object> getKeys() {
        return new HashMap<>(keys);
    }

    public static synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(exceptions);
    }
}
