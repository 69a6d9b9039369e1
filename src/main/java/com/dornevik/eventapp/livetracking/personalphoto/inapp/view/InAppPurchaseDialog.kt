/*
 * Shows a photo purchase offer as an alert dialog about 90% of the screen wide, bound to
 * InAppPurchaseViewModel. On creation the dialog passes the view model its registration, photo
 * response and itself as listener. The view model then reports back through the InAppListener
 * methods implemented here. These are dismissDialog for cancelling, onPurchaseCompleted for
 * success, and the failure callbacks for network and verification errors. A completed purchase is
 * passed on to the PhotoDetailActivity through purchaseCompleted before the dialog closes.
 */
package com.dornevik.eventapp.livetracking.personalphoto.inapp.view

import android.databinding.DataBindingUtil
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.anjlab.android.iab.v3.TransactionDetails
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse
import com.dornevik.eventapp.livetracking.personalphoto.PhotoDetailActivity
import com.dornevik.eventapp.livetracking.personalphoto.inapp.viewmodel.InAppPurchaseViewModel
import com.dornevik.eventapp.scorerun.R

import nl.jalnedex.projectx.events.databinding.PhotoInappPurchaseDialogBinding
import nl.sybelix.common.AnalyticsWrapper

class InAppPurchaseDialog(private val activity: PhotoDetailActivity, private val registration: Registration, private val photoResponse: ParticipantPhotoResponse?) : AlertDialog(activity), InAppPurchaseViewModel.InAppListener {

    override fun getInAppActivity(): PhotoDetailActivity = activity

    override fun dismissDialog() {
        // Logs the cancel event before closing; onPurchaseCompleted calls dismiss() directly, so a
        // purchase is never logged as a cancel.
        AnalyticsWrapper.sendInAppPhotoEvent(context, "purchase_photo_dialog_cancel_button")
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsWrapper.reportStartScreen(context, "PhotoVideo - purchase photo dialog")

        // Set dynamic width of dialog
        val resources = activity.resources
        // 90% of the screen width in pixels, e.g. 1080 px gives 972; it is applied to the window
        // after setContentView.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()

        // Set the view of this dialog
        val photoDialogBinding = DataBindingUtil.inflate<PhotoInappPurchaseDialogBinding>(LayoutInflater.from(activity), R.layout.photo_inapp_purchase_dialog, null, false)
        // The binding and this dialog share the same InAppPurchaseViewModel object, so it is
        // refilled with this dialog's data each time onCreate runs.
        photoDialogBinding.viewModel = InAppPurchaseViewModel
        InAppPurchaseViewModel.apply {
            setRegistration(registration)
            setPhotoResponse(photoResponse)
            setListener(this@InAppPurchaseDialog)
            // init runs after the three setters, so the registration, photo response and listener
            // are already in place when it starts.
            init(activity)
        }
        setContentView(photoDialogBinding.root)

        // Set the width and wrap height
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Cross out the old price
        val oldPriceTextView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.photoDialogOldPriceText)
        // The OR keeps the existing paint flags and only adds strike-through; findViewById finds
        // the view here because setContentView has already run.
        oldPriceTextView.paintFlags = oldPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun onNetworkConnectionFailed() = Toast.makeText(activity, "Could not reach the Play Store. Check your network connection and try again.", Toast.LENGTH_SHORT).show()

    override fun onPurchaseStartFailed() {
    }

    override fun onPurchaseVerificationFailed() {
        // Setup an alert dialog
        val alert = AlertDialog.Builder(activity).create()
        alert.setTitle("Verification failed")
        alert.setMessage("Could not verify your purchase. Please contact support.")
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { _, _ -> alert.dismiss() }

        // Show the alert dialog
        alert.show()
    }

    override fun onPurchaseCompleted(productId: String, details: TransactionDetails?) {
        Toast.makeText(activity, "Purchase completed!", Toast.LENGTH_LONG).show()
        // The activity is notified while this dialog is still showing, and the dialog is dismissed
        // afterwards.
        activity.purchaseCompleted()
        dismiss()
    }
}
