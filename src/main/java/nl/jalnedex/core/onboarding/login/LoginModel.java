package nl.jalnedex.core.onboarding.login;

import android.databinding.ObservableField;

/**
 * The login form. The binding writes what is typed into userName and password.
 */
public class LoginModel {
    public String userName;
    public String password;
    public final ObservableField<String> validation = new ObservableField<>();
    public final ObservableField<Boolean> showProgress = new ObservableField<>(false);
}
