// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/training_plan_detail_fragment.xml: only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.training_plan_detail_fragment

import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.sybelix.trainingplans.R
import kotlinx.android.synthetic.SyntheticFinder

/**
 * These are Fragment extensions, and each access looks the id up in the fragment's current view.
 * So they give null before onCreateView has returned a view and again after onDestroyView, and
 * they are usable from onViewCreated until then. The ids come from the trainingplans module's R,
 * not the scorerun R the other synthetic packages use.
 */
val Fragment.planDetailAppBarLayout get() = SyntheticFinder.find<AppBarLayout>(this, R.id.planDetailAppBarLayout)
val Fragment.planDetailHeaderImage get() = SyntheticFinder.find<ImageView>(this, R.id.planDetailHeaderImage)
val Fragment.planDetailShortTitle get() = SyntheticFinder.find<TextView>(this, R.id.planDetailShortTitle)
val Fragment.planDetailToolbar get() = SyntheticFinder.find<Toolbar>(this, R.id.planDetailToolbar)
val Fragment.planDetailProgressContainer get() = SyntheticFinder.find<LinearLayout>(this, R.id.planDetailProgressContainer)
val Fragment.planDetailSummary get() = SyntheticFinder.find<TextView>(this, R.id.planDetailSummary)
val Fragment.planDetailWeeks get() = SyntheticFinder.find<TextView>(this, R.id.planDetailWeeks)
val Fragment.planDetailWorkouts get() = SyntheticFinder.find<TextView>(this, R.id.planDetailWorkouts)
val Fragment.planDetailPrice get() = SyntheticFinder.find<TextView>(this, R.id.planDetailPrice)
/**
 * Despite the Button in their names, planDetailStartDateButton and planDetailFrequencyButton are
 * typed LinearLayout, so callers get LinearLayout members and not Button ones.
 */
val Fragment.planDetailStartDateButton get() = SyntheticFinder.find<LinearLayout>(this, R.id.planDetailStartDateButton)
val Fragment.planDetailStartDate get() = SyntheticFinder.find<TextView>(this, R.id.planDetailStartDate)
val Fragment.planDetailFrequencyButton get() = SyntheticFinder.find<LinearLayout>(this, R.id.planDetailFrequencyButton)
val Fragment.planDetailFrequencySpinner get() = SyntheticFinder.find<Spinner>(this, R.id.planDetailFrequencySpinner)
/**
 * Unlike the two rows above, this id is typed Button, and its type argument has to match the class
 * the layout declares for it.
 */
val Fragment.planDetailStartButton get() = SyntheticFinder.find<Button>(this, R.id.planDetailStartButton)
