package com.dornevik.eventapp.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dornevik.eventapp.EventApp;

/**
 * Started after a language change: relaunches the app in a new process, so every screen is built
 * again with the new locale.
 */
public class AppRestartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventApp.getApp().restart();
    }
}
