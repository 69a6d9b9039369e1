package nl.jalnedex.core.onboarding.signup;

import android.databinding.ObservableField;

/**
 * The sign-up form. The binding writes what is typed and the terms checkbox into the plain fields.
 */
public class SignupModel {
    public String Name;
    public String Email;
    public String Password;
    public boolean TermsAndConditions;
    public final ObservableField<Boolean> showProgress = new ObservableField<>(false);
    public final ObservableField<String> ValidationMessage = new ObservableField<>();
}
