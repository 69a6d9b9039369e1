package nl.jalnedex.core.onboarding.signup;

/**
 * The app an account was made from; sent to the server by name.
 */
public enum UserSource {
    Sporthive,
    Event,
    Fundrunner,
    Android
}
