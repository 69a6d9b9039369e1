// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/timing_card_stats_multi_sport.xml (view lookups): only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.timing_card_stats_multi_sport.view

import android.view.View
import android.widget.TextView
import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.ui.LiveTrackingProgressBar
import com.dornevik.eventapp.ui.MultiSportLegsView
import kotlinx.android.synthetic.SyntheticFinder

/**
 * Each getter searches below its receiver on every access. The receiver must be the inflated
 * timing_card_stats_multi_sport card or a view holding it; otherwise each getter gives null.
 */
val View.multiSportStatsCardFinishText get() = SyntheticFinder.find<TextView>(this, R.id.multiSportStatsCardFinishText)
val View.multiSportStatsCardHeaderText get() = SyntheticFinder.find<TextView>(this, R.id.multiSportStatsCardHeaderText)
/**
 * MultiSportLegsView and LiveTrackingProgressBar are custom views from the ui package, and their
 * type arguments must match the classes inflated for these ids.
 */
val View.multiSportStatsCardLegs get() = SyntheticFinder.find<MultiSportLegsView>(this, R.id.multiSportStatsCardLegs)
val View.multiSportStatsCardProgress get() = SyntheticFinder.find<LiveTrackingProgressBar>(this, R.id.multiSportStatsCardProgress)
val View.multiSportStatsCardTimeText get() = SyntheticFinder.find<TextView>(this, R.id.multiSportStatsCardTimeText)
