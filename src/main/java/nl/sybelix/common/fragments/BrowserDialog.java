package nl.sybelix.common.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import nl.sybelix.common.CoreWebViewClient;

/**
 * Full-screen dialog with a web page, used for the Facebook and Twitter connect flows. The page
 * reports how the flow ended by calling window.Android.onDialogResult(code, message) (11 Facebook
 * connected, 12 Twitter connected); closing the dialog with back reports RESULT_CLOSED.
 */
public class BrowserDialog extends Dialog {

    public static final int RESULT_CLOSED = 721077;

    public interface DialogResultListener {
        void onDialogResult(int resultCode, String resultMessage);
    }

    private final Activity mActivity;
    private final String mUrl;
    private DialogResultListener mDialogResultListener;

    public BrowserDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mActivity = activity;
        mUrl = url;
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deliverResult(RESULT_CLOSED, null);
            }
        });
    }

    public void setDialogResultListener(DialogResultListener listener) {
        mDialogResultListener = listener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CoreWebViewClient(mActivity));
        webView.addJavascriptInterface(new ResultBridge(), "Android");
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(mUrl);
    }

    private void deliverResult(int resultCode, String resultMessage) {
        if (mDialogResultListener != null) {
            mDialogResultListener.onDialogResult(resultCode, resultMessage);
        }
    }

    /**
     * Called by the page on a WebView thread; the result is handed on on the main thread.
     */
    private class ResultBridge {
        @JavascriptInterface
        public void onDialogResult(final int resultCode, final String resultMessage) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deliverResult(resultCode, resultMessage);
                }
            });
        }
    }
}
