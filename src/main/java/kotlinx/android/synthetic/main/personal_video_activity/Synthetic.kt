// Hand-written stand-ins for the properties kotlin-android-extensions generated from
// res/layout/personal_video_activity.xml: only the ids the app's Kotlin uses.
package kotlinx.android.synthetic.main.personal_video_activity

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dornevik.eventapp.scorerun.R
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import kotlinx.android.synthetic.SyntheticFinder

/**
 * These are Activity extensions that search the activity's whole content on every access. Because
 * nothing is cached, each read of personalVideoPlayer or an overlay text walks the hierarchy
 * again. The result is null while the current content has no view with the id.
 */
val Activity.contentLayout get() = SyntheticFinder.find<LinearLayout>(this, R.id.contentLayout)
val Activity.personalVideoMuteButton get() = SyntheticFinder.find<ImageView>(this, R.id.personalVideoMuteButton)
val Activity.personalVideoOverlayChipcode get() = SyntheticFinder.find<TextView>(this, R.id.personalVideoOverlayChipcode)
val Activity.personalVideoOverlayImage get() = SyntheticFinder.find<ImageView>(this, R.id.personalVideoOverlayImage)
val Activity.personalVideoOverlayName get() = SyntheticFinder.find<TextView>(this, R.id.personalVideoOverlayName)
val Activity.personalVideoOverlayParticipantResult get() = SyntheticFinder.find<TextView>(this, R.id.personalVideoOverlayParticipantResult)
val Activity.personalVideoOverlayTimeStamp get() = SyntheticFinder.find<TextView>(this, R.id.personalVideoOverlayTimeStamp)
/**
 * SimpleExoPlayerView comes from the ExoPlayer UI library, and the type argument has to match the
 * class of the view inflated under this id.
 */
val Activity.personalVideoPlayer get() = SyntheticFinder.find<SimpleExoPlayerView>(this, R.id.personalVideoPlayer)
val Activity.personalVideoToolbar get() = SyntheticFinder.find<Toolbar>(this, R.id.personalVideoToolbar)
/**
 * Like personalVideoMuteButton this is typed ImageView, so callers reach ImageView members here
 * and not Button ones.
 */
val Activity.videoControlPlayList get() = SyntheticFinder.find<ImageView>(this, R.id.videoControlPlayList)
