// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/event_home_fragment.xml (view lookups): only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.event_home_fragment.view

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.dornevik.eventapp.homescreen.CtaButton
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.SyntheticFinder

/**
 * These are extensions on any View. Each access searches that view and its descendants, so the
 * receiver has to be the inflated event_home_fragment root or a view that contains it. A missing
 * id yields null.
 */
val View.appbar get() = SyntheticFinder.find<AppBarLayout>(this, R.id.appbar)
val View.eventHomeBackdropImageView get() = SyntheticFinder.find<ImageView>(this, R.id.eventHomeBackdropImageView)
val View.eventHomeCollapsingToolbarLayout get() = SyntheticFinder.find<CollapsingToolbarLayout>(this, R.id.eventHomeCollapsingToolbarLayout)
/**
 * CtaButton comes from the homescreen package, and the type argument has to match the class
 * inflated under this id.
 */
val View.eventHomeCtaButton get() = SyntheticFinder.find<CtaButton>(this, R.id.eventHomeCtaButton)
val View.eventHomeEventLogoImageView get() = SyntheticFinder.find<ImageView>(this, R.id.eventHomeEventLogoImageView)
/**
 * Nothing is cached, so code that reads eventHomeGridLayout repeatedly walks the view tree on
 * every read.
 */
val View.eventHomeGridLayout get() = SyntheticFinder.find<GridLayout>(this, R.id.eventHomeGridLayout)
val View.eventHomeSponsorLayout get() = SyntheticFinder.find<LinearLayout>(this, R.id.eventHomeSponsorLayout)
val View.eventHomeToolbar get() = SyntheticFinder.find<Toolbar>(this, R.id.eventHomeToolbar)
