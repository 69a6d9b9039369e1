/*
 * Links a Facebook account to the user's server account through two static methods that enqueue
 * Retrofit calls and report back through an ApiCallback. The first connects on registration and
 * stores the returned identity on the application before signalling success. The second sends the
 * token as a single profile field update. Neither method blocks. Failures pass a Throwable only
 * when the request itself failed, and null otherwise.
 */
package nl.jalnedex.core;

import android.support.annotation.NonNull;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.api.RetrofitApiClient;
import nl.jalnedex.core.onboarding.signup.UserSource;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.api.models.LoginModel;
import nl.sybelix.common.api.models.UserProfileUpdate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Class for managing user account
 */
public class AccountManager {

    /**
     * The analytics event is sent before the request, so it is recorded even when connecting
     * fails. The callback fires only once the request completes.
     */
    public static void syncFacebookAccesTokenOnRegister(final BaseApplication app, String facebookAccessToken, final ApiCallback<LoginModel> onSyncSuccess)
    {

        String Action = app.getString(R.string.analytics_account_facebook_connect);
        AnalyticsWrapper.sendProfileEvent(app.getBaseContext(), Action );

        // Map the application variant to the user source reported to the server
        UserSource userSource;
        if (app.getApplicationVariant() == 103)
            userSource = UserSource.Sporthive;
        else if (app.getApplicationVariant() == 102)
            userSource = UserSource.Event;
        else if (app.getApplicationVariant() == 201)
            userSource = UserSource.Fundrunner;
        else
            userSource = UserSource.Android;

        RetrofitApiClient.getAccountService().ConnectFacebook(facebookAccessToken, userSource).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(@NonNull Call<LoginModel> call, @NonNull Response<LoginModel> response) {
                LoginModel output = response.body();
                if (output != null) {
                    // The identity is copied onto the application before onSuccess, so the
                    // callback can already read it. A body with IsOk false counts as a failure
                    // with a null cause.
                    if (output.IsOk)
                    {
                        app.setUserGuid(output.UserGuid);
                        app.setUserNaam(output.Naam);
                        app.setUserName(output.UserName);

                        onSyncSuccess.onSuccess(output);

                    }
                    else
                        onSyncSuccess.onFailure(null);
                } else {
                    // An error status has no body; it is a failure too.
                    onSyncSuccess.onFailure(null);
                }

            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable e) {
                // Network and conversion errors land here, and the Throwable is passed on
                // unchanged.
                Timber.d("Error: " + e.getMessage());
                onSyncSuccess.onFailure(e);
            }
        });

    }

    /**
     * The token string is wrapped in a one-entry list of profile field updates. accessToken must
     * not be null, because getToken is called on it right away.
     */
    public static void syncPublishAccessTokenWithServer(AccessToken accessToken, final ApiCallback<GenericModel> onSyncSuccess) {

        List<UserProfileUpdate> input = new ArrayList<>();
        input.add(new UserProfileUpdate(UserProfileUpdate.UserProfileField.FacebookAccessToken, accessToken.getToken()));

        Call<GenericModel> call = RetrofitApiClient.getAccountService().UpdateUserProfile(input);

        call.enqueue(new Callback<GenericModel>() {
            @Override
            public void onFailure(Call<GenericModel> call, Throwable e) {
                onSyncSuccess.onFailure(e);
            }

            @Override
            public void onResponse(Call<GenericModel> call, Response<GenericModel> response) {
                // Retrofit also lands here for error status codes, where body() is null, so
                // those are reported as failures.
                if (response.isSuccessful())
                    onSyncSuccess.onSuccess(response.body());
                else
                    onSyncSuccess.onFailure(null);
            }
        });
    }
}
