/*
 * Tracks whether the account can post to Facebook and Twitter and runs the connect flows, writing
 * every step into the two state fields of model for the UI to bind to. One shared instance serves
 * all callers; init must be called with the current activity and event before either request
 * method, or those return without doing anything. The check methods ask the account service and
 * map its answer to connected or not connected. The Facebook request logs in, syncs the token with
 * the server and then runs the Facebook check.
 */
package nl.jalnedex.core.socialconnect;

import java.lang.ref.WeakReference;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import nl.jalnedex.core.AccountManager;
import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.api.RetrofitApiClient;
import nl.sybelix.common.FacebookWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.FacebookConnectionModel;
import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.util.CustomTabWrapper;

/**
 * Whether the account may post to Facebook and Twitter, and connecting them. The host activity
 * must forward its activity results to FacebookWrapper.
 */
public class SocialConnectViewModel {
    /**
     * Created eagerly, so the model and its states outlive any one screen and are shared by every
     * caller of getInstance.
     */
    private static final SocialConnectViewModel instance = new SocialConnectViewModel();

    public final SocialConnectModel model = new SocialConnectModel();

    /**
     * Held weakly so the long-lived singleton does not keep a finished activity alive; null until
     * init is called.
     */
    private WeakReference<FragmentActivity> mActivity;
    private Integer mEventId;

    public static SocialConnectViewModel getInstance() {
        return instance;
    }

    public void init(FragmentActivity activity, Integer eventId) {
        mActivity = new WeakReference<>(activity);
        mEventId = eventId;
    }

    public void doCheckFacebook() {
        // 2 shows progress while the request is in flight.
        model.FacebookState.set(2);
        RetrofitApiClient.getAccountService().IsValidFacebookConnection().enqueue(new ApiCallback<FacebookConnectionModel>() {
            @Override
            public void onSuccess(FacebookConnectionModel result) {
                model.FacebookState.set(result.IsOk ? 3 : 1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed request leaves the connection unknown (0), so the check button comes
                // back instead of a connect button.
                model.FacebookState.set(0);
            }
        });
    }

    public void doCheckTwitter() {
        model.TwitterState.set(2);
        RetrofitApiClient.getAccountService().IsValidTwitterConnection().enqueue(new ApiCallback<GenericModel>() {
            @Override
            public void onSuccess(GenericModel result) {
                model.TwitterState.set(result.IsOk ? 3 : 1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                model.TwitterState.set(0);
            }
        });
    }

    /**
     * Logs in to Facebook with publish permission, hands the token to the server and checks again.
     */
    public void doRequestFacebookPublishPermissions() {
        // Null before init or once the activity has been collected; the request is then dropped
        // and the state is left unchanged.
        FragmentActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            return;
        }
        model.FacebookState.set(2);
        FacebookWrapper.getInstance().logInWithPublishPermissions(activity, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccountManager.syncPublishAccessTokenWithServer(loginResult.getAccessToken(), new ApiCallback<GenericModel>() {
                    @Override
                    public void onSuccess(GenericModel result) {
                        // Rather than assume success, the server is asked again; that sets 2 and
                        // then 3 or 1 from its answer.
                        doCheckFacebook();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed sync, a cancelled login and a login error all go back to 1, so
                        // the connect button can be tried again.
                        model.FacebookState.set(1);
                    }
                });
            }

            @Override
            public void onCancel() {
                model.FacebookState.set(1);
            }

            @Override
            public void onError(FacebookException error) {
                model.FacebookState.set(1);
            }
        });
    }

    /**
     * Twitter is connected on the social site in a browser tab; afterwards the check button asks
     * the server again.
     */
    public void doRequestTwitterPublishPermissions() {
        FragmentActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            return;
        }
        BaseApplication app = BaseApplication.getBaseApp();
        // The query string carries the event, user and device ids for the page.
        String url = "https://social.events.example/twitter/starttwitterconnect?eventid=" + mEventId
                + "&inapp=true&userguid=" + app.getUserGuid() + "&uniquedeviceid=" + app.getDeviceGuid();
        CustomTabWrapper.getInstance().openTab(activity, url, ContextCompat.getColor(activity, R.color.colorPrimary));
        // Set to 0, not 2: this method gets no result from the tab, so the user checks again by
        // hand.
        model.TwitterState.set(0);
    }
}
