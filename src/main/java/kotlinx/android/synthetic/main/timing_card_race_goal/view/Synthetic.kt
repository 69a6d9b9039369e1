// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/timing_card_race_goal.xml (view lookups): only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.timing_card_race_goal.view

import android.view.View
import android.widget.TextView
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.SyntheticFinder

val View.raceGoalCardLabel get() = SyntheticFinder.find<TextView>(this, R.id.raceGoalCardLabel)
val View.raceGoalCardText get() = SyntheticFinder.find<TextView>(this, R.id.raceGoalCardText)
