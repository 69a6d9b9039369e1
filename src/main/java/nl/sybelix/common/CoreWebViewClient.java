/*
 * Decides, for each link clicked in a WebView, whether the page loads in place or is handed to
 * another app through the weakly held activity. Web links stay in the WebView unless they look
 * external or point to a PDF. tel: and mailto: links open the dialer or an email app, and any
 * other scheme is consumed and goes nowhere.
 */
package nl.sybelix.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * It handles clicks on links in WebViews
 */
public class CoreWebViewClient extends WebViewClient {

    /**
     * Weak, so the client does not keep a finished activity alive; once that activity is
     * collected, startActivity does nothing.
     */
    private final WeakReference<Activity> mActivityRef;

    public CoreWebViewClient(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    private Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A missing cc gives a null extra rather than an array that holds null.
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    private void startActivity(Intent intent) {
        Activity activity = mActivityRef.get();
        if(activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can handle this link; the click is dropped.
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (url.contains("external") || url.endsWith("pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else {
                return false;
            }
        }
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
            return true;
        }
        if (url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            Intent intent = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            startActivity(intent);
            return true;
        }

        return true;
    }
}
