// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/activity_photo_detail.xml: only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.activity_photo_detail

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.LinearLayout
import android.widget.TextView
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.SyntheticFinder

/**
 * Each getter runs findViewById on the activity on every access, with nothing cached, and gives
 * null when the activity's current content has no view with that id.
 */
val Activity.photoDiscountedPriceText get() = SyntheticFinder.find<TextView>(this, R.id.photoDiscountedPriceText)
val Activity.photoInAppView get() = SyntheticFinder.find<LinearLayout>(this, R.id.photoInAppView)
/**
 * The type argument has to match the class of the view inflated for this id.
 */
val Activity.photoOldPriceText get() = SyntheticFinder.find<TextView>(this, R.id.photoOldPriceText)
val Activity.photoTabLayout get() = SyntheticFinder.find<TabLayout>(this, R.id.photoTabLayout)
val Activity.photoViewPager get() = SyntheticFinder.find<ViewPager>(this, R.id.photoViewPager)
