/*
 * Shows a web page inside the app. newInstance stores a title, a URL and a hamburger flag as
 * arguments. onCreateView reads them, sets up a JavaScript-enabled WebView with a progress bar,
 * and either loads the URL or hands it to an external viewer. System back presses and the host's
 * key listener both step back through the WebView history before leaving the screen. Once loading
 * reaches 100% the page title replaces the given title.
 */
package com.dornevik.eventapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.interfaces.ActivityKeyListener;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.CoreWebViewClient;
import nl.sybelix.common.interfaces.ActionBarFragmentListener;
import nl.sybelix.common.util.StringUtil;

import timber.log.Timber;

public class BrowserFragment extends BaseFragment implements ActivityKeyListener {
    private ActionBarFragmentListener mActionBarListener;
    private String mTitleString;
    private String mUrlToLoad;
    private boolean _addHamburger;

    protected WebView mWebView;
    protected ProgressBar mProgressBar;

    public static BrowserFragment newInstance(String titleString, String urlToLoad, boolean addHamburger) {
        BrowserFragment fragment = new BrowserFragment();

        Bundle args = new Bundle();
        args.putString("titleString", titleString);
        args.putString("url", urlToLoad);
        args.putBoolean("actionbarBurger", addHamburger);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean backPressHandled() {
        // Consumes the back press only while the WebView has history; otherwise it returns false
        // and leaves the press to the caller.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public int getActionBarConfig() {
        // The host receives this value through setActionBarConfig in BaseFragment.onResume.
        return (_addHamburger)
                ? 2
                : 0;
    }

    @Override
    public String getActionBarTitle() {
        return mTitleString;
    }

    @Override
    public Toolbar getToolbar() {
        View fragmentView = getView();
        // There is no view before onCreateView or after the view is destroyed, so this returns
        // null and BaseFragment skips toolbar setup.
        if (fragmentView != null) {
            return (Toolbar)fragmentView.findViewById(R.id.shared_toolbar);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((BaseActivity) getActivity()).SetKeyListener(this);
        // The host must implement ActionBarFragmentListener. This class uses this reference for
        // its own title updates, including those from the WebView callback.
        this.mActionBarListener = (ActionBarFragmentListener)getActivity();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shared_browser_fragment, container, false);

        // No translucent status-bar.
        setTranslucentStatusBar(false);

        String screen = getContext().getString(nl.jalnedex.core.R.string.analytics_screen_browser);
        AnalyticsWrapper.reportStartScreen(getContext(), screen);

        // Arguments are read here, so the fields stay null for a fragment built without
        // newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleString = bundle.getString("titleString");
            _addHamburger = bundle.getBoolean("actionbarBurger");
            mUrlToLoad = bundle.getString("url");
        }

        if (StringUtil.isNotNullOrEmpty(mTitleString))
            this.mActionBarListener.setTitle(mTitleString);

        mWebView = (WebView)rootView.findViewById(R.id.shared_browser_webview);
        mProgressBar = (ProgressBar)rootView.findViewById(com.sybelix.trainingplans.R.id.shared_progress_bar);
        // With a maximum of 95 the bar is full at progress 95, the same point at which it is
        // hidden and the page is shown.
        mProgressBar.setMax(95);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);

        // Allow only passive mixed http/https content; scripts and frames over http are blocked
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);

                // For example, progress 60 shows the bar at 60/95, and progress 97 hides it and
                // shows the WebView.
                if(progress >= 95)
                {
                    mProgressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }

                // Only the callback at 100 replaces the title, so a partly loaded page keeps the
                // title passed in.
                if(progress == 100) {
                    mActionBarListener.setTitle(mWebView.getTitle());
                }
            }
        });

        mWebView.setWebViewClient(new CoreWebViewClient(getActivity()));

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // URLs that contain "external" or end in "pdf" (for example one ending in guide.pdf) go to
        // whatever app handles ACTION_VIEW instead of the WebView, which then stays empty.
        if (StringUtil.isNotNullOrEmpty(mUrlToLoad)
                && (mUrlToLoad.contains("external") || mUrlToLoad.endsWith("pdf"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlToLoad));
            startActivity(intent);
        } else {
            Timber.d(String.format("Loading url: %s", mUrlToLoad));
            mWebView.loadUrl(mUrlToLoad);
        }

        // Reported in both branches, including when the URL went to another app.
        AnalyticsWrapper.sendBrowserUrl(getContext(), mUrlToLoad);
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Called through the key listener registered in onAttach. Returns true after going back in the
     * WebView, and null rather than false when there is no history.
     */
    @Override
    public Boolean onMenuBackDown() {
        if (mWebView != null && mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 reloads the URL from the arguments, not the page currently shown; the result
        // still comes from the superclass.
        if (item.getItemId() == 1) {
            mWebView.loadUrl(mUrlToLoad);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mWebView != null) {
            // Stops any pending load while the fragment is paused.
            mWebView.stopLoading();
        }
    }
}
