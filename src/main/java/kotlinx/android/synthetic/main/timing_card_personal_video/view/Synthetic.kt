// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/timing_card_personal_video.xml (view lookups): only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.timing_card_personal_video.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.SyntheticFinder

val View.personalVideoCardBackground get() = SyntheticFinder.find<ImageView>(this, R.id.personalVideoCardBackground)
val View.personalVideoCardTitle get() = SyntheticFinder.find<TextView>(this, R.id.personalVideoCardTitle)
