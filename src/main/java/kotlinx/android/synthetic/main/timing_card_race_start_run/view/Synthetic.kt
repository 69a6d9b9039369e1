// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/timing_card_race_start_run.xml (view lookups): only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.timing_card_race_start_run.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.SyntheticFinder

val View.raceStartRunExplanationText get() = SyntheticFinder.find<TextView>(this, R.id.raceStartRunExplanationText)
val View.raceStartRunStartButton get() = SyntheticFinder.find<Button>(this, R.id.raceStartRunStartButton)
