package nl.sybelix.common;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class GoogleSignInWrapper {

    public static void handleSignInResult(GoogleSignInResult result) {
        // The log tag is "Succes!" or "Error!", depending on whether an account came back. The
        // log records whether a server auth code came back, not the code itself.
        Log.d((result.getSignInAccount() != null ? "Succes!" : "Error!"), "handleSignInResult:" + result.isSuccess() + (result.getSignInAccount() != null ? " Code present: " + (result.getSignInAccount().getServerAuthCode() != null) : "GetSignInAccount == null!!"));
        // Only logs; nothing is stored on success or failure.
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.i("Succes!", acct.getDisplayName());
        }
    }
}
