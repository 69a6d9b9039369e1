package nl.jalnedex.core.onboarding.signup;

import android.databinding.BaseObservable;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.api.RetrofitApiClient;
import nl.jalnedex.core.onboarding.login.LoginListener;
import nl.jalnedex.core.onboarding.login.LoginViewModel;
import nl.sybelix.common.util.StringUtil;

/**
 * Creates an account from the form and logs it in. A new account goes on to the workouts screen.
 */
public class SignupViewModel extends BaseObservable {
    public SignupModel signupModel = new SignupModel();

    private final LoginListener mListener;

    public SignupViewModel(LoginListener listener) {
        mListener = listener;
    }

    /**
     * Needs a name, email address and password, and the terms accepted. No newsletter, no
     * duplicate account, and no answer to how the site was found (0).
     */
    public void registerAccount() {
        BaseApplication app = BaseApplication.getBaseApp();
        if (StringUtil.isNullOrEmpty(signupModel.Name) || StringUtil.isNullOrEmpty(signupModel.Email)
                || StringUtil.isNullOrEmpty(signupModel.Password)) {
            signupModel.ValidationMessage.set(app.getString(R.string.core_signup_validation_empty));
            return;
        }
        if (!signupModel.TermsAndConditions) {
            signupModel.ValidationMessage.set(app.getString(R.string.core_signup_validation_terms));
            return;
        }
        signupModel.ValidationMessage.set(null);
        signupModel.showProgress.set(true);
        RetrofitApiClient.getAccountService()
                .Aanmelden(signupModel.Email, signupModel.Password, signupModel.Name, false, true, 0)
                .enqueue(LoginViewModel.createLoginCallback(mListener, signupModel.showProgress,
                        signupModel.ValidationMessage, app.getString(R.string.core_signup_failed), true));
    }
}
