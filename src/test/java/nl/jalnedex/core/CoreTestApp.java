package nl.jalnedex.core;

import com.facebook.FacebookSdk;

/** Application for the core tests: a BaseApplication of no particular app variant. */
public class CoreTestApp extends BaseApplication {
    @Override
    public int getApplicationVariant() {
        return 100;
    }

    @Override
    public void onCreate() {
        // The Facebook SDK that BaseApplication starts needs an app id.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        super.onCreate();
    }
}
