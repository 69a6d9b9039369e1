/*
 * Drives the login form: checks the two fields, shows progress, then sends the credentials through
 * Retrofit and handles the answer asynchronously. createLoginCallback is static so sign-up reuses
 * the same handling with its own progress flag, message field and failure text. The model's
 * observable fields are what the view binds to; both performLogin and the callback change the
 * screen only by writing them.
 */
package nl.jalnedex.core.onboarding.login;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.api.RetrofitApiClient;
import nl.sybelix.common.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with the form's user name and password. On success the account is stored on the
 * application and the listener told; otherwise the form shows why.
 */
public class LoginViewModel extends BaseObservable {
    public LoginModel dataModel = new LoginModel();

    private final LoginListener mListener;

    public LoginViewModel(LoginListener listener) {
        mListener = listener;
    }

    public void performLogin() {
        BaseApplication app = BaseApplication.getBaseApp();
        // The empty-field check returns before any request, so progress is never shown and only
        // the validation text is set.
        if (StringUtil.isNullOrEmpty(dataModel.userName) || StringUtil.isNullOrEmpty(dataModel.password)) {
            dataModel.validation.set(app.getString(R.string.core_login_validation_empty));
            return;
        }
        // Clears an earlier error before the new request so a stale message does not stay on
        // screen while it runs.
        dataModel.validation.set(null);
        dataModel.showProgress.set(true);
        // Login passes false, so a successful login never asks for the workouts screen; only
        // sign-up passes true.
        RetrofitApiClient.getAccountService().Login(dataModel.userName, dataModel.password)
                .enqueue(createLoginCallback(mListener, dataModel.showProgress, dataModel.validation,
                        app.getString(R.string.core_login_failed), false));
    }

    /**
     * Shared with sign-up: hides the progress, then either stores the returned account and
     * reports success with showWorkoutsScreen, or shows failedMessage (or the no-connection
     * message) and reports the failure.
     */
    public static Callback<nl.sybelix.common.api.models.LoginModel> createLoginCallback(
            final LoginListener listener, final ObservableField<Boolean> showProgress,
            final ObservableField<String> message, final String failedMessage, final boolean showWorkoutsScreen) {
        return new Callback<nl.sybelix.common.api.models.LoginModel>() {
            @Override
            public void onResponse(Call<nl.sybelix.common.api.models.LoginModel> call, Response<nl.sybelix.common.api.models.LoginModel> response) {
                showProgress.set(false);
                nl.sybelix.common.api.models.LoginModel output = response.body();
                // Retrofit gives a null body for a non-2xx status, so both an error status and an
                // answer with IsOk false take the failure branch.
                if (output != null && output.IsOk) {
                    BaseApplication app = BaseApplication.getBaseApp();
                    // The user fields are stored before the listener runs, so its success handler
                    // can already read them from the application.
                    app.setUserGuid(output.UserGuid);
                    app.setUserNaam(output.Naam);
                    app.setUserName(output.UserName);
                    listener.onLoginSuccess(showWorkoutsScreen);
                } else {
                    message.set(failedMessage);
                    listener.onLoginFailed(response.code());
                }
            }

            @Override
            public void onFailure(Call<nl.sybelix.common.api.models.LoginModel> call, Throwable t) {
                showProgress.set(false);
                message.set(BaseApplication.getBaseApp().getString(R.string.core_no_connection));
                // onFailure covers network and conversion errors where no HTTP status exists, so
                // -1 is passed instead.
                listener.onLoginFailed(-1);
            }
        };
    }
}
