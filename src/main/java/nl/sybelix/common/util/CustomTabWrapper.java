/*
 * Holds one shared Custom Tabs service connection and opens a URL in a Custom Tab with a toolbar
 * color, a shown title and a URL bar that hides on scroll. When the service connects, the client
 * is stored and warmed up; on disconnect the stored client is cleared.
 */
package nl.sybelix.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;

public class CustomTabWrapper extends CustomTabsServiceConnection {

    private static CustomTabWrapper instance;

    private CustomTabsClient customTabsClient;

    /**
     * Lazy creation with a second null check inside the lock, so two threads racing here still end
     * up with one instance.
     */
    public static CustomTabWrapper getInstance() {
        if (instance == null) {
            synchronized (CustomTabWrapper.class) {
                if (instance == null)
                    instance = new CustomTabWrapper();
            }
        }
        return instance;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name,
                                             CustomTabsClient customTabsClient) {
        this.customTabsClient = customTabsClient;
        // Warms up the browser process as soon as the client is available; the argument is the
        // flags value, here 0.
        this.customTabsClient.warmup(0L);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        customTabsClient = null;
    }

    /**
     * msg is parsed as a URI and launched from the given activity.
     */
    public void openTab(Activity activity, String msg, int toolbarColor) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        intentBuilder.setToolbarColor(toolbarColor);

        intentBuilder.enableUrlBarHiding();
        intentBuilder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = intentBuilder.build();

        customTabsIntent.launchUrl(activity, Uri.parse(msg));
    }

}
