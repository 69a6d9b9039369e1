package nl.jalnedex.core.onboarding.login;

/**
 * Outcome of a login or sign-up.
 */
public interface LoginListener {
    void onLoginSuccess(boolean showWorkoutsScreen);

    /**
     * errorCode is the HTTP status of the answer, or -1 when no answer came.
     */
    void onLoginFailed(int errorCode);
}
