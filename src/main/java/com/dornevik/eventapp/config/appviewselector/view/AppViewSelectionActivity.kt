/*
 * Hosts the role selection screen. It inflates the data-bound layout, attaches a new
 * AppSelectionViewModel and registers itself as that model's listener. A choice made in the model
 * therefore ends here, by closing this screen and opening MainActivity. It also reports the screen
 * start to analytics.
 */
package com.dornevik.eventapp.config.appviewselector.view

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle

import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.activities.MainActivity
import com.dornevik.eventapp.config.appviewselector.viewmodel.AppSelectionViewModel
import com.dornevik.eventapp.scorerun.R

import nl.jalnedex.projectx.events.databinding.AppViewSelectionActivityBinding
import nl.sybelix.common.AnalyticsWrapper

class AppViewSelectionActivity : BaseActivity(), AppSelectionViewModel.activityListener {

    /**
     * Because finish() is called, this screen does not stay on the back stack behind MainActivity.
     */
    override fun finishActivity() {
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = DataBindingUtil.setContentView<AppViewSelectionActivityBinding>(this, R.layout.app_view_selection_activity)

        val model = AppSelectionViewModel()
        view.appSelectionViewModel = model

        model.setActivityListener(this)

        AnalyticsWrapper.reportStartScreen(this, "FeatureAppViewSelection")
    }
}
