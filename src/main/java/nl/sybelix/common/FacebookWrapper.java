/*
 * Wraps Facebook login and link sharing behind one lazily created process-wide instance. Both
 * flows register their callbacks on a single CallbackManager, which the first flow used creates.
 * The host activity must forward its results through onActivityResult for those callbacks to fire,
 * and results that arrive before any manager exists are dropped. Login asks either for the email
 * and public profile permissions or for the publish permission.
 */
package nl.sybelix.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookWrapper {

    public static String EXTRA_FACEBOOK_LOGGED_IN = "EXTRA_FACEBOOK_LOGGED_IN";
    public static String EXTRA_FACEBOOK_SIGNED_UP = "EXTRA_FACEBOOK_SIGNED_UP";

    private static FacebookWrapper instance;

    /**
     * Double-checked creation: the lock is taken only while no instance exists.
     */
    public static FacebookWrapper getInstance() {
        if (instance == null) {
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    private static final List<String> READ_PERMISSIONS = Arrays.asList("email", "public_profile");
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    private static final List<String> FRIEND_PERMISSIONS = Arrays.asList("user_friends");

    private CallbackManager mCallbackManager;

    private static String TAG = "FacebookWrapper";

    /**
     * Called before the activity null check, so the callback is registered even when no login
     * starts.
     */
    private void registerCallback(FacebookCallback<LoginResult> facebookCallback) {
        Log.d(TAG, "registerCallback");
        if (mCallbackManager == null)
            mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, facebookCallback);
    }

    public void logInWithPublishPermissions(Activity activity, FacebookCallback<LoginResult> facebookCallback) {
        registerCallback(facebookCallback);

        Log.d(TAG, "logInWithPublishPermissions");
        if (activity != null)
            LoginManager.getInstance().logInWithPublishPermissions(activity, PUBLISH_PERMISSIONS);
    }

    public void logInWithReadPermissions(Activity activity, FacebookCallback<LoginResult> facebookCallback) {
        registerCallback(facebookCallback);

        Log.d(TAG, "logInWithReadPermissions");
        if (activity != null)
            LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);
    }

    public void logout() {
        Log.d(TAG, "logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the host activity's onActivityResult; without it, neither login nor
     * share callbacks are delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void showShareDialog(Activity activity, FacebookCallback<Sharer.Result> facebookCallback, String contentTitle, String contentDescription, String contentUrl) {

        if (mCallbackManager == null)
            mCallbackManager = CallbackManager.Factory.create();

        // The callback is registered before the canShow check, so when link content cannot be
        // shown the method returns without showing anything.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, facebookCallback);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();

            shareDialog.show(linkContent);
        }
    }
}
