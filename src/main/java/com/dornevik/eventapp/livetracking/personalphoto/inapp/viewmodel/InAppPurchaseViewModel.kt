/*
 * Runs an in-app photo-pack purchase as one shared object: it wraps a BillingProcessor, exposes
 * observable fields for a dialog to bind to, and reports results through two listener interfaces.
 * init starts billing, and onBillingInitialized reads prices and enables the buy button. purchase
 * asks the app's server to start the purchase and keeps the returned payload, then opens the store
 * flow. When the store reports the product bought, onProductPurchased sends the payload and
 * receipt back to the server and consumes the purchase only after the server confirms it. State is
 * shared by every caller, so setListener and setRegistration must run before a purchase.
 */
package com.dornevik.eventapp.livetracking.personalphoto.inapp.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.databinding.BaseObservable
import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.view.View

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse
import com.dornevik.eventapp.livetracking.personalphoto.PhotoDetailActivity
import com.dornevik.eventapp.scorerun.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Currency

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.StringFormatter

import timber.log.Timber

object InAppPurchaseViewModel : BaseObservable(), BillingProcessor.IBillingHandler {

    /**
     * Holds the store's formatted price text for the photo product, or an empty string when there
     * is no listing.
     */
    val photoPrice = ObservableField<String>()
    /**
     * Holds a higher comparison price that trySetPrices builds from the listing, shown as the
     * price before discount.
     */
    val oldPhotoPrice = ObservableField<String>()
    private val registration = ObservableField<Registration>()
    private val photoResponse = ObservableField<ParticipantPhotoResponse>()
    private val isInitialized = ObservableBoolean()
    val buyButtonEnabled = ObservableBoolean()
    private val showMessage = ObservableBoolean()
    val showLoadingIndicator = ObservableBoolean(false)
    val loadingIndicatorMessage = ObservableField<String>()
    private val message = ObservableField<String>()
    private val userOwnedSubscriptionID = ObservableField<String>()
    private val userOwnedSubscriptionValidUntill = ObservableField<String>()
    /**
     * Holds the server's payload from StartInAppPurchase until onProductPurchased sends it back
     * with the store receipt; it stays null until a purchase has started.
     */
    private var verificationPayload: String? = null

    /**
     * Receives purchase results; getInAppActivity supplies the activity that the store purchase
     * flow is launched from.
     */
    interface InAppListener {
        fun dismissDialog()
        fun getInAppActivity(): PhotoDetailActivity
        fun onPurchaseStartFailed()
        fun onPurchaseVerificationFailed()
        fun onPurchaseCompleted(productId: String, details: TransactionDetails?)
        fun onNetworkConnectionFailed()
    }

    /**
     * Receives the raw currency code and numeric price once billing is ready; either value is null
     * when no listing is found.
     */
    interface InAppInitListener {
        fun getPhotoPackPrice(currency: String?, price: Double?)
    }

    private var initListener: InAppInitListener? = null

    /**
     * Is assigned only by init when the billing service is available; every other method that
     * touches it depends on that call having succeeded first.
     */
    private lateinit var billingProcessor: BillingProcessor

    /**
     * Is lateinit, so cancel, purchase and the purchase callbacks all require setListener to have
     * been called.
     */
    private lateinit var inAppListener: InAppListener

    fun getPhotoResponse(): ParticipantPhotoResponse? {
        return photoResponse.get()
    }

    fun getRegistration(): Registration? {
        return registration.get()
    }


    fun getTitle(): String {
        val stringFormatter = StringFormatter.fromResource(EventApp.getApp().context, R.string.photo_video_dialog_title)
        // Fills the athlete placeholder of the title resource with the registration's display
        // name, which is null when no registration is set.
        return stringFormatter.with("athlete", registration.get()?.DisplayName).format()
    }

    fun getPhotoAmount(): String {
        // Counts the photos in the current response and falls back to "0" when the response or its
        // photo list is null.
        return String.format("%s high-res photos", photoResponse.get()?.Photos?.size ?: "0")
    }

    fun init(context: Context) {
        // When the store billing service is missing, the button is disabled, a message is shown,
        // and no processor is created.
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            buyButtonEnabled.set(false)
            message.set("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16")
            showMessage.set(true)
            return
        } else {
            showMessage.set(false)
        }
        // Passes this object as the billing handler, so the library reports initialization,
        // purchases and errors to the overrides below.
        billingProcessor = BillingProcessor.newBillingProcessor(context, context.getString(R.string.inapp_key), this);
        billingProcessor.initialize()
    }

    private fun trySetPrices() {
        photoPrice.set(billingProcessor.getPurchaseListingDetails(EventApp.getApp().getString(R.string.inapp_photo_product_id))?.priceText ?: "")

        val price = billingProcessor.getPurchaseListingDetails(EventApp.getApp().getString(R.string.inapp_photo_product_id))?.priceValue
        // Floors the price to find the markup added for the old price, and turns a markup of 0
        // into 1 so the old price stays above the real one. For example, 2.5 floors to 2.0 and
        // gives 4.5, while 0.5 floors to 0.0, becomes 1.0 and gives 1.5.
        val discount = when (price) { null -> null else -> (Math.floor(price)) }
        val realdiscount = when (discount) { 0.0 -> 1.0 else -> discount }
        val currency = billingProcessor.getPurchaseListingDetails(EventApp.getApp().getString(R.string.inapp_photo_product_id))?.currency
        // Sets the old price only when the listing has a non-empty currency code. With USD and a
        // price of 2.5 in a US locale, oldPhotoPrice becomes "$4.5".
        currency?.let { if (it.isNotEmpty()) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217.
            val currencySymbol = Currency.getInstance(currency).symbol
            val fullprice = realdiscount?.let { if (price != null) { realdiscount + price} else { null }}
            val text = String.format("%s%s", currencySymbol, fullprice)
            oldPhotoPrice.set(text)
            photoPrice.set(billingProcessor.getPurchaseListingDetails(EventApp.getApp().getString(R.string.inapp_photo_product_id))?.priceText ?: "")
        } }
    }

    fun cancel() {
        inAppListener.dismissDialog()
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        buyButtonEnabled.set(true)
        showLoadingIndicator.set(true)
        loadingIndicatorMessage.set("Verifying purchase..")
        // Builds the athlete id from the event id and the registration's external id; event 42
        // with external id "A7" gives "42_A7_1".
        val externalAthleteId = StringFormatter.from("{eventId}_{externalId}_1")
                .with("eventId", EventApp.getApp().eventId)
                .with("externalId", getRegistration()?.ExternalId!!)
                .format()
        // Sends the server payload, the store's response data and its signature for verification.
        // The non-null assertions throw if no purchase was started, no registration is set, or the
        // store sent no details.
        EventApiClient.getInAppService().CompleteInAppPurchase(
                        verificationPayload!!,
                        productId,
                        details?.purchaseInfo?.responseData!!,
                        details?.purchaseInfo?.signature!!,
                        externalAthleteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.IsOk) {
                        // The product is consumed only after the server confirms the purchase, so
                        // the store will not treat it as owned on the next purchase.
                        val consumePurchase = billingProcessor.consumePurchase(productId)
                        if (consumePurchase) {
                            AnalyticsWrapper.sendInAppPhotoEvent(EventApp.getApp().context, EventApp.getApp().context.getString(R.string.analytics_user_purchase_complete))
                            inAppListener.onPurchaseCompleted(productId, details)
                            showLoadingIndicator.set(false)
                            inAppListener.onPurchaseCompleted(productId, null)
                        } else {
                            showLoadingIndicator.set(false)
                            inAppListener.onPurchaseVerificationFailed()
                        }
                    }
                }, {
                    // A failed verification request counts as a network failure. The purchase
                    // stays unconsumed on the store side.
                    AnalyticsWrapper.sendInAppPhotoEvent(EventApp.getApp().context, EventApp.getApp().context.getString(R.string.analytics_user_verification_failed))
                    showLoadingIndicator.set(false)
                    inAppListener.onNetworkConnectionFailed()
                    Timber.e(it)
                })
    }

    override fun onPurchaseHistoryRestored() {
        // Refreshes the displayed price text after the library restores owned purchases.
        photoPrice.set(billingProcessor.getPurchaseListingDetails(EventApp.getApp().getString(R.string.inapp_photo_product_id))?.priceText ?: "")
    }

    override fun onBillingInitialized() {
        isInitialized.set(true)
        buyButtonEnabled.set(true)
        // Reports the raw listing values to the init listener before trySetPrices formats them.
        initListener?.let {
            it.getPhotoPackPrice(
                    billingProcessor.getPurchaseListingDetails(EventApp.getApp().getString(R.string.inapp_photo_product_id))?.currency,
                    billingProcessor.getPurchaseListingDetails(EventApp.getApp().getString(R.string.inapp_photo_product_id))?.priceValue)
        }

        trySetPrices()
        // Loads owned purchases after pricing is set; the library then calls
        // onPurchaseHistoryRestored.
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Timber.e(error)

        var msg: String? = null;
        val context = EventApp.getApp().applicationContext
        // Maps the library's error codes to log text. Only codes 7 and 101 set a visible message,
        // and the codes with no branch only reach the reset below.
        when (errorCode) {
            1 -> {
                AnalyticsWrapper.sendInAppPhotoEvent(context, context.getString(R.string.analytics_user_cancelled_purchase))
                msg = "User cancelled."
            }
            2 -> {
                AnalyticsWrapper.sendPremiumEvent(context, context.getString(R.string.analytics_app_store_unavailable))
                msg = "Service unavailable."
            }
            3 -> {
                AnalyticsWrapper.sendPremiumEvent(context, context.getString(R.string.analytics_billing_unavailable))
                msg = "Billing unavailable"
            }
            4 -> msg = "Item unavailable."
            5 -> Timber.d("Developer error.")
            6 -> Timber.d("Result error.")
            7 -> {
                Timber.e("User tried to purchase item that is already owned.")
                message.set("You already own this purchase.")
                showMessage.set(true)
            }
            8 -> Timber.d("Item not owned")
            100 -> msg = "Failed to load purchases."
            101 -> {
                Timber.e("Failed to initialized purchase.")
                message.set("Failed to initialize purchase. Please check your Play store version and try again.")
                showMessage.set(true)
            }
            102 -> {
                AnalyticsWrapper.sendPremiumEvent(context, context.getString(R.string.analytics_billing_invalid_signature))
                msg = "Invalid signature."
            }
            103 -> msg = "Lost context."
            104 -> msg = "Invalid merchant ID."
            110 -> msg = "Other error."
            111 -> msg = "Consume failed."
            112 -> msg = "SKUDetails failed."
            113 -> msg = "Play Store failed?"
        }

        msg?.let { Timber.e(msg) }

        // For every error code, the loading indicator is hidden and the buy button is re-enabled
        // so the user can try again.
        showLoadingIndicator.set(false)
        buyButtonEnabled.set(true)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // Must receive the hosting activity's onActivityResult calls so the library can finish the
        // store purchase flow; it returns whether the result was one it handled.
        return billingProcessor.handleActivityResult(requestCode, resultCode, intent)
    }

    fun purchase(v: View, id: String) {
        AnalyticsWrapper.sendInAppPhotoEvent(v.context, "purchase_photo_dialog_buy_button")

        loadingIndicatorMessage.set("Preparing purchase..")
        showLoadingIndicator.set(true)

        // Disables the button only for the photo product id; other ids leave it as it was.
        if (id == v.context.getString(R.string.inapp_photo_product_id)) {
            buyButtonEnabled.set(false)
            showLoadingIndicator.set(false)
        }

        showMessage.set(false)

        Timber.d("Pressed button to purchase %s", id)

        // Shows the indicator while the server starts the purchase, which ends any hiding done by
        // the branch above.
        showLoadingIndicator.set(true)
        // Request purchase from api so we can pass on the payload
        EventApiClient.getInAppService().StartInAppPurchase(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showLoadingIndicator.set(false)
                    if (it.IsOk) {
                        // Store so we can use later on
                        setVerificationPayload(it.VerificationPayload)
                        // Opens the store flow only after the payload is stored, because
                        // onProductPurchased needs it when the store answers.
                        billingProcessor.purchase(inAppListener.getInAppActivity() as Activity, id)
                    } else {
                        // A refused start re-enables the button so the user can try again.
                        buyButtonEnabled.set(true)
                        inAppListener.onPurchaseStartFailed()
                    }
                }, {
                    // A request error hides the indicator and logs the error without calling any
                    // listener.
                    showLoadingIndicator.set(false)
                    Timber.e(it)
                })
    }

    fun setRegistration(registration: Registration) {
        this.registration.set(registration)
    }

    fun setPhotoResponse(response: ParticipantPhotoResponse?) {
        photoResponse.set(response)
    }

    fun setInitListener(listener: InAppInitListener) {
        initListener = listener
    }

    fun setListener(listener: InAppListener) {
        inAppListener = listener
    }

    fun setVerificationPayload(verificationPayload: String?) {
        // purchase sets this from the server's start response; a null value here makes the next
        // onProductPurchased throw.
        this.verificationPayload = verificationPayload
    }
}
