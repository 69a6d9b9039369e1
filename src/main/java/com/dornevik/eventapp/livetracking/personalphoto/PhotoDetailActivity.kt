package com.dornevik.eventapp.livetracking.personalphoto

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.View
import android.view.WindowManager

import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse
import com.dornevik.eventapp.livetracking.models.photovideo.PhotoVideoAvailability
import com.dornevik.eventapp.livetracking.personalphoto.inapp.view.InAppPurchaseDialog
import com.dornevik.eventapp.livetracking.personalphoto.inapp.viewmodel.InAppPurchaseViewModel

import java.util.Currency

import kotlinx.android.synthetic.main.activity_photo_detail.*

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.util.PermissionsManager

import timber.log.Timber

/**
 * Handles viewing a each photo like in a gallery viewer.
 */
class PhotoDetailActivity : BaseActivity(), ViewPager.OnPageChangeListener, BigPhotoViewPagerAdapter.BigPhotoListener {
    private var systemUiHidden = false
    private var currentlyCreatingShareableImage = false

    private var adapter: BigPhotoViewPagerAdapter? = null

    companion object {

        private val INTENT_PHOTO_INDEX = "clickedPhotoIndex"
        private val INTENT_THUMBNAIL_URL = "thumbnail_url"


        /**
         * Held in the companion rather than in the Intent, so it outlives the activity and a later
         * launch sees the last model stored here unless that launch replaces it.
         */
        private var photoModel : ParticipantPhotoResponse? = null


        /**
         * Starts this photo detail activity by supplying the photo model and the index we want to start viewing on.
         */
        fun startNewInstance(context: Context, clickedPhotoIndex: Int, photoModel : ParticipantPhotoResponse) {
            val startIntent = Intent(context, PhotoDetailActivity::class.java)
            // Only the index travels in the Intent; the model is handed over through the companion
            // field before the activity starts.
            this.photoModel = photoModel;

            startIntent.putExtra(PhotoDetailActivity.INTENT_PHOTO_INDEX, clickedPhotoIndex)
            context.startActivity(startIntent)
        }

        /**
         * Starts this photo detail activity with the given thumbnail URL.
         */
        fun startNewInstanceFromNotification(context: Context, thumbnailUrl: String) {
            val startIntent = Intent(context, PhotoDetailActivity::class.java)
            // Clears any model left by an earlier launch so the service's current photos are used.
            this.photoModel = null
            startIntent.putExtra(PhotoDetailActivity.INTENT_THUMBNAIL_URL, thumbnailUrl)
            context.startActivity(startIntent)
        }
    }

    //region Lifecycle Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.dornevik.eventapp.scorerun.R.layout.activity_photo_detail)
        setTranslucentStatusFlag(false)
        AnalyticsWrapper.reportStartScreen(this, "PhotoVideo - photo detail")
        setActionBarConfig(0)

        // A model with no photos leaves the adapter null, so the pager stays empty and no tabs are
        // created.
        if(photoModel != null && !photoModel!!.Photos.isEmpty())
        {
            adapter = BigPhotoViewPagerAdapter(this, photoModel)
        } else if(photoModel == null)
        {
            // With no model stored, as on the notification path, the service's current photos are
            // used instead.
            photoModel = PersonalPhotoApiService.getInstance().getParticipantPhotos();
            adapter = BigPhotoViewPagerAdapter(this, photoModel)
        }

        // Keeps up to six pages on each side of the current one alive, so nearby photos are not
        // reloaded when swiping back.
        photoViewPager?.offscreenPageLimit = 6
        photoViewPager?.addOnPageChangeListener(this)
        photoViewPager?.adapter = adapter
        // Tabs must exist before the custom views are applied, because setupWithViewPager rebuilds
        // the tabs from the adapter.
        photoTabLayout?.setupWithViewPager(photoViewPager)
        setTabLayoutCustomViews()

        // Jump to the photo the user selected, if one was given
        val clickedIdx = intent.getIntExtra(PhotoDetailActivity.INTENT_PHOTO_INDEX, -1)
        // -1 is the default when no index was passed, which leaves the pager on its first page.
        if (clickedIdx != -1)
        {
            photoViewPager?.setCurrentItem(clickedIdx)
        }

        // This second listener only reports analytics; the activity's own listener keeps the title
        // in sync.
        photoViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                AnalyticsWrapper.sendButtonPressEvent(this@PhotoDetailActivity, "photo_video_detail_photo_selected", position.toLong())
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        setInAppView()
    }

    //region Inflating Menus

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(com.dornevik.eventapp.scorerun.R.menu.shared_share_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Sets up the "Share" option.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.action_share).setOnMenuItemClickListener {
            AnalyticsWrapper.sendButtonPressEvent(this, "photo_video_share_photo")
            PermissionsManager.resetAskingForPermissions() // Force shown dialog that enables the access
            tryShareImage()
            // Returning false leaves the menu item unconsumed, so normal menu handling still runs.
            false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Attempts to share the photo. If we don't have permission to access the file system, ask for it.
     */
    private fun tryShareImage() {
        // Ask for permission if we don't have it yet
        if (!PermissionsManager.hasStoragePermissions(this)) {
            // Sharing resumes from onRequestPermissionsResult once storage access is granted.
            PermissionsManager.requestStoragePermissions(this)
            // We don't show anything right away if we don't have permission to access the files.
        } else {
            // If item we want to share is currently loading, don't start loading another one or we don't know which completes first
            if (currentlyCreatingShareableImage) {
                return
            }

            // Without an adapter there is no photo to share.
            if (adapter == null) {
                return
            }

            // Only the two listener callbacks clear this flag; cancelling the progress dialog
            // leaves it set.
            currentlyCreatingShareableImage = true
            val progressDialog = ProgressDialog.show(this, getString(nl.jalnedex.core.R.string.loading), getString(com.dornevik.eventapp.scorerun.R.string.photo_video_creating_sharable_image), true);
            progressDialog?.setCancelable(true);
            ShareImageHelper.shareItem(this, adapter!!.getUrl(photoViewPager!!.currentItem), object : ShareImageHelper.ShareImageListener {
                override fun onError(e: Throwable) {
                    currentlyCreatingShareableImage = false
                    progressDialog?.dismiss()
                }

                override fun onProgressComplete() {
                    currentlyCreatingShareableImage = false
                    progressDialog?.dismiss()
                }
            })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        for (i in permissions.indices) {
            val permission = permissions[i]
            // grantResults runs parallel to permissions, so the same index pairs each permission
            // with its result.
            val grantResult = grantResults[i]

            if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    tryShareImage()
                }
            }
        }
    }

    //endregion

    //region Fullscreen Toggling


    /**
     * Toggles the "fullscreen" mode of the ViewPager, in which the tabs and the action bar get hidden.
     */
    private fun toggleFullscreen(shouldShowFullscreen: Boolean) {
        Timber.d(String.format("toggleFullscreen (%s)", shouldShowFullscreen))

        val eventNameRes: String
        if (shouldShowFullscreen) {
            // Apply the fullscreen flag
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            photoTabLayout?.visibility = View.GONE

            supportActionBar?.hide()

            // onClick reads this flag to decide which way the next tap toggles.
            systemUiHidden = true

            eventNameRes = "photo_video_detail_fullscreen_enter"
        } else {
            // Remove the fullscreen flag from the window
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            photoTabLayout?.visibility = View.VISIBLE

            supportActionBar?.show()

            systemUiHidden = false

            eventNameRes = "photo_video_detail_fullscreen_exit"
        }

        // Report the screen change once it occurs.
        AnalyticsWrapper.sendButtonPressEvent(this, eventNameRes);
    }



    //endregion

    //endregion

    //region ViewPager Methods

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        // The title follows the selected page, using the adapter's page title.
        title = adapter!!.getPageTitle(position)
    }
    override fun onPageScrollStateChanged(state: Int) {}
    //endregion

    //region Photo Listener Methods

    override fun onClick(position: Int) {
        // Tapping a photo flips between fullscreen and normal mode.
        toggleFullscreen(!systemUiHidden)
    }
    //endregion

    //region Helper Methods

    fun setInAppView()
    {
        if(photoModel?.AvailabilityStatus == PhotoVideoAvailability.Locked)
        {
            // The listener is registered before init so it is in place when the price arrives.
            InAppPurchaseViewModel.setInitListener(object : InAppPurchaseViewModel.InAppInitListener{
                override fun getPhotoPackPrice(currencyStr: String?, amountValue: Double?) {

                    // With neither currency nor amount known there is no price to show, so the
                    // purchase banner is hidden.
                    if(currencyStr == null && amountValue == null)
                    {
                        photoInAppView.visibility = View.GONE
                        return
                    }

                    // The old price shown is the amount plus its whole part, e.g. 4.99 gives 4.0
                    // and an old price of 8.99. An amount below 1 has a whole part of 0, which
                    // becomes 1, so 0.50 shows as 1.50.
                    var discount: Double? = if (amountValue != null) Math.floor(amountValue.toDouble()) else null
                    if(discount == 0.0)
                        discount = 1.0
                    val currency = Currency.getInstance(currencyStr)
                    photoOldPriceText.text = String.format("%s%s", currency.symbol, if (amountValue != null) amountValue + discount!! else null)
                    photoDiscountedPriceText.text = String.format("%s%s", currency.symbol, amountValue)
                }

            });

            InAppPurchaseViewModel.init(this)
            photoInAppView.visibility = View.VISIBLE
            photoInAppView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val dialog =
                        InAppPurchaseDialog(this@PhotoDetailActivity, PersonalPhotoApiService.getInstance().registration, photoModel)
                    dialog.show()
                }
            });


            // Strikes through the old price so it reads as the pre-discount amount.
            photoOldPriceText.paintFlags = photoOldPriceText.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
        }
        else {
            photoInAppView.visibility = View.GONE
        }
    }
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The view model receives activity results so it can complete the purchase flow.
        InAppPurchaseViewModel.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets up the custom views for the tab layout.
     */
    private fun setTabLayoutCustomViews() {
        // Give each tab the adapter's custom view
        val tabCount = photoTabLayout!!.tabCount
        // With zero tabs the range is empty, so the adapter is never dereferenced.
        for (tabIndex in 0..tabCount - 1) {
            photoTabLayout!!.getTabAt(tabIndex)?.customView = adapter!!.getTabView(tabIndex)
        }
    }

    public fun purchaseCompleted()
    {
        // Polling is restarted with the same registration so photos unlocked by the purchase are
        // fetched.
        PersonalPhotoApiService.getInstance().stop();
        PersonalPhotoApiService.getInstance().start(PersonalPhotoApiService.getInstance().registration ,object : PersonalPhotoApiService.photoVideoCheckerInterface{
            override fun photosUpdated(response: ParticipantPhotoResponse?) {
                photoModel = response;
                // Re-evaluated with the new model, so the banner disappears once the photos are no
                // longer locked.
                setInAppView();

                if(adapter != null)
                {
                    adapter!!.setData(photoModel);
                    // setupWithViewPager replaces the tabs, which is why the custom views are
                    // applied again below.
                    photoTabLayout?.setupWithViewPager(photoViewPager)
                } else {
                    if(photoModel != null)
                    {
                        adapter = BigPhotoViewPagerAdapter(this@PhotoDetailActivity, photoModel)
                    }
                    photoViewPager?.adapter = adapter
                }
                setTabLayoutCustomViews();
            }

        })
    }
    //endregion
}
