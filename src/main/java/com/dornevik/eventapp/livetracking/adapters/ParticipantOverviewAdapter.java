/*
 * Shows race participants in a RecyclerView list for live tracking. When tracking has expired, the
 * list can also show a replay-control header row at adapter position 0. Each row is an
 * OverviewItemViewModel. insertRegistration, removeRegistration, setResults and updatePositions
 * update these rows, matching them by ExternalId, chip code or bib tag, and then refresh them
 * through notify calls. Binding picks one of two renderings: a final result, or a live position
 * (real, or made up for participants without a chip). The race model from setRaceInfo drives the
 * multisport icon, the leg distance text and the progress bar divisions. The header reads and
 * writes the shared ReplayManager singleton and listens on the EventBus for replay progress.
 */
package com.dornevik.eventapp.livetracking.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.api.models.results.ParticipantResult;
import com.dornevik.eventapp.livetracking.LiveTrackingManager;
import com.dornevik.eventapp.livetracking.ReplayManager;
import com.dornevik.eventapp.livetracking.events.ReplayInterfaceUpdateEvent;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.livetracking.models.LegSummary;
import com.dornevik.eventapp.livetracking.models.LiveLegSummary;
import com.dornevik.eventapp.livetracking.models.LiveRacePosition;
import com.dornevik.eventapp.livetracking.models.OverviewItemViewModel;
import com.dornevik.eventapp.livetracking.models.ParticipantSummary;
import com.dornevik.eventapp.livetracking.models.SportType;
import com.dornevik.eventapp.livetracking.settings.Constants;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.ui.LiveTrackingProgressBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.util.ArrayUtil;
import nl.sybelix.common.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ParticipantOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Short time style of the device locale, used for estimated and actual finish times. It is
     * static, so every adapter instance shares this one formatter.
     */
    public static DateFormat shortTimeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

    private final Context mContext;
    /**
     * Set only through setRaceInfo. While it is null, isPositionMultiSport returns false, every
     * row is drawn as single sport, and no leg-based distance text is built.
     */
    private EventRacesModel mEventRacesModel;
    /**
     * When true, adapter position 0 is the replay header and item i sits at adapter position i +
     * 1, so every items lookup subtracts one from the adapter position. updatePositions recomputes
     * it, and setResults forces it on.
     */
    private boolean mUseHeader;

    /**
     * The constructor replaces this with the caller's own list reference, so the caller and
     * getItems see the same list the adapter mutates.
     */
    private List<OverviewItemViewModel> items = new ArrayList<>();
    private OnParticipantClickListener clickListener;

    private final LiveTrackingManager liveTrackingManager;

    public interface OnParticipantClickListener {
        public void onClickOnParticipant(OverviewItemViewModel itemViewModel);
    }

    //Constructor
    public ParticipantOverviewAdapter(Context context,
                                      List<OverviewItemViewModel> registrationList,
                                      boolean isExpired,
                                      OnParticipantClickListener clickListener) {
        // Used by updatePositions to check whether an unmatched chip code belongs to a known
        // registration, and whether tracking has expired.
        liveTrackingManager = EventApp.getApp().getLiveTrackingManager();
        mContext = context;
        // The header needs both an expired event and at least one item. For example, an expired
        // event with an empty list gives no header and an item count of 0.
        mUseHeader = isExpired && registrationList.size() > 0;
        this.clickListener = clickListener;
        items = registrationList;
        // With stable ids on, RecyclerView uses getItemId, which here is just the adapter
        // position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if (mUseHeader) {
            // One extra row for the header: 3 items give a count of 4.
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id names a row slot, not a particular participant.
        return position;
    }

    // 1 = expired header, 2 = participant row
    @Override
    public int getItemViewType(int position) {
        // The values 1 and 2 must match the cases in onCreateViewHolder, which throws for any
        // other view type.
        if (position == 0 && mUseHeader) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LiveTrackingExpiredHeaderViewHolder) {
            bindLiveTrackingExpiredHeaderViewHolder((LiveTrackingExpiredHeaderViewHolder)holder);
        } else if (holder instanceof LiveTrackingViewHolder) {
            // Converts the adapter position to a list index. With the header, adapter position 3
            // reads items[2].
            OverviewItemViewModel itemViewModel = items.get(mUseHeader ? position - 1 : position);
            if (itemViewModel != null) {
                // Stores the adapter position, header offset included, on the view model.
                itemViewModel.position = position;
            }

            // A final result is shown only while ReplayManager says replay data should not be
            // shown. Otherwise the row falls back to live or replayed position data.
            if (itemViewModel != null && itemViewModel.result != null && !ReplayManager.shouldShowReplayData()) {
                bindResultsViewHolder((LiveTrackingViewHolder)holder, position);
            } else {
                bindLiveTrackingViewHolder((LiveTrackingViewHolder)holder, position);
            }
        }
    }

    private void bindLiveTrackingViewHolder(LiveTrackingViewHolder holder, int position) {

        // Takes the adapter position; getRegistrationForPosition applies the header offset itself.
        Registration registration = getRegistrationForPosition(position);
        if (registration == null) {
            Timber.e("registration is null!! Not updating view.");
            return;
        }

        setViewHolderName(holder, registration);

        // Resets a recycled row before new values go in. This hides the leg icon and zeroes the
        // bar, which setViewHolderName has just set to GONE and which is shown again here.
        holder.multiSportIcon.setVisibility(View.GONE);
        holder.distanceProgressBar.setVisibility(View.VISIBLE);
        holder.distanceProgressBar.setSingleDivision(0f);

        //Show progress indicator, when there are waiting for gunshot participants, this will show a loading indicator
        holder.loadingIndicator.setVisibility(View.VISIBLE);

        // Cleared so a recycled row never keeps the previous participant's state text when no
        // state applies.
        holder.participantState.setText("");

        // The race name is a default distance text. The distance setters further down overwrite it
        // when they have data.
        EventRacesModel.EventRaceSummary race = EventRacesModelHelper.INSTANCE.getRaceSummary(registration.RaceId);
        if (race != null) {
            holder.currentDistance.setText(race.Name);
        }
        LiveRacePosition livePosition = items.get(mUseHeader ? position - 1 : position).livePosition;
        // Without a chip code there can be no tracking data. A made-up WAITING_GUNSHOT position at
        // 0 m replaces any stored live position, so the row shows the waiting state instead of an
        // endless spinner.
        if (StringUtil.isNullOrEmpty(registration.Chipcode)) {
            LiveRacePosition waitingGunshotRacePosition = new LiveRacePosition();
            waitingGunshotRacePosition.eventId = registration.EventId;
            waitingGunshotRacePosition.raceId = registration.RaceId;
            waitingGunshotRacePosition.position = new ParticipantSummary(ParticipantSummary.State.WAITING_GUNSHOT);
            waitingGunshotRacePosition.position.distanceFromStartInM = 0;
            livePosition = waitingGunshotRacePosition;
        }

        // The spinner is hidden in both branches below, so it is visible only for the duration of
        // this bind.
        boolean hasLivePosition = livePosition != null && livePosition.position != null;

        boolean isMultiSport = isPositionMultiSport(position);

        if (hasLivePosition) {
            holder.loadingIndicator.setVisibility(View.GONE);

            // The icon and the leg distance both need mEventRacesModel. isPositionMultiSport is
            // true only when that model is set and the race is multisport.
            if (isMultiSport) {
                setViewHolderMultiSportIcon(holder, livePosition);
            }

            if (isMultiSport) {
                setViewHolderDistanceMultiSport(holder, livePosition);
            } else {
                setViewHolderDistanceSingleSport(holder, livePosition);
            }

            setViewHolderState(holder, livePosition);
            // Also tints the bar with the participant's style color.
            setViewHolderProgressBar(position, holder, livePosition);
        } else {
            holder.loadingIndicator.setVisibility(View.GONE);

            // No live position yet -> show the race name or a not available text
            setViewHolderProgressBar(position, holder, null);
        }
    }

    private void bindResultsViewHolder(LiveTrackingViewHolder holder, int position) {
        // Same header offset as onBindViewHolder. onBindViewHolder calls this method only when the
        // item's result is non-null.
        ParticipantResult result = items.get(mUseHeader ? position - 1 : position).result;

        Registration registration = null;
        if (result != null) {
            // The result carries its own registration, and that one is used for the name even when
            // the view model has a registration too.
            registration = result.Registration;
        } else {
            registration = getRegistrationForPosition(position);
        }

        if (registration != null) {
            setViewHolderName(holder, registration);
        }


        holder.multiSportIcon.setVisibility(View.GONE);
        // INVISIBLE hides the bar but keeps its space in the layout, unlike the GONE set in
        // setViewHolderName.
        holder.distanceProgressBar.setVisibility(View.INVISIBLE);
        holder.distanceProgressBar.setSingleDivision(0f);

        holder.loadingIndicator.setVisibility(View.GONE);

        holder.participantState.setText("");

        if (registration != null) {
            EventRacesModel.EventRaceSummary race = EventRacesModelHelper.INSTANCE.getRaceSummary(registration.RaceId);
            if (race != null) {
                holder.currentDistance.setText(race.Name);
            }
        }

        // Any validity other than null or Ok shows a state label instead of a time. A validity
        // outside the four listed here leaves the text empty, as cleared above.
        if (result.Validity != null && result.Validity != ParticipantResult.ValidityStatus.Ok) {
            if (result.Validity == ParticipantResult.ValidityStatus.DidNotStart) {
                holder.participantState.setText(R.string.event_timing_live_tracking_participant_state_did_not_start);
            } else if (result.Validity == ParticipantResult.ValidityStatus.Disqualified) {
                holder.participantState.setText(R.string.event_timing_live_tracking_participant_state_disqualified);
            } else if (result.Validity == ParticipantResult.ValidityStatus.DidNotFinish) {
                holder.participantState.setText(R.string.event_timing_live_tracking_participant_state_did_not_finish);
            } else if (result.Validity == ParticipantResult.ValidityStatus.MightNotFinish) {
                holder.participantState.setText(R.string.event_timing_live_tracking_participant_state_might_not_finish);
            }
        } else {
            // A chip time of 0 is treated as missing, and the gun time is shown instead. For
            // example, ChipTimeInS 0 with GunTimeInS 3725 formats 3725 s through
            // secondesToDisplay. Both branches fill the same finished chip-time string.
            StringFormatter time = result.ChipTimeInS == 0 ?
                    StringFormatter.fromResource(mContext, R.string.event_timing_live_tracking_finished_chiptime)
                            .with("time", RunDataFormatter.secondesToDisplay(result.GunTimeInS, true)) :
                    StringFormatter.fromResource(mContext, R.string.event_timing_live_tracking_finished_chiptime)
                            .with("time", RunDataFormatter.secondesToDisplay(result.ChipTimeInS, true));
            holder.participantState.setText(time.toString());
        }
    }

    private void bindLiveTrackingExpiredHeaderViewHolder(LiveTrackingExpiredHeaderViewHolder holder) {
        // The header is redrawn from the shared ReplayManager state on each bind, because that
        // singleton outlives any one header view.
        holder.mPlaybackStatusText.setText(ReplayManager.getInstance().playbackIsPaused ? mContext.getResources()
                .getString(R.string.event_timing_live_tracking_playback_paused) : mContext.getResources()
                .getString(R.string.event_timing_live_tracking_playback_playing));
        holder.mPlaybackPlayBtn.setImageDrawable(ReplayManager.getInstance().playbackIsPaused ?
                mContext.getResources().getDrawable(R.drawable.ic_action_play) :
                mContext.getResources().getDrawable(R.drawable.ic_action_pause));
        // The speed is shown as a multiplier, for example an interval of 4 shows "4x".
        holder.mPlaybackSpeedText.setText(ReplayManager.getInstance().mPlaybackIntervalInSeconds + "x");

        // Listeners are assigned again on every bind and replace any earlier ones on the same
        // holder. Each reads the paused flag at click time, so one button toggles both ways.
        holder.mPlaybackPlayBtn.setOnClickListener(v -> {
            AnalyticsWrapper.sendButtonPressEvent(mContext, mContext.getString(nl.sybelix.common.R.string.analytics_button_press_live_tracking_playback));
            if (ReplayManager.getInstance().playbackIsPaused) {
                holder.mPlaybackPlayBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_pause));
                holder.mPlaybackStatusText.setText(mContext.getResources().getString(R.string.event_timing_live_tracking_playback_playing));
                // The UI is switched to playing before prepareReplay is called. replayListener
                // then rebinds all rows through notifyDataSetChanged when the replay starts or
                // stops.
                ReplayManager.getInstance().playbackIsPaused = false;
                ReplayManager.getInstance().prepareReplay(replayListener, false);
            } else {
                // Pausing only sets the shared flag; no ReplayManager method is called here.
                ReplayManager.getInstance().playbackIsPaused = true;
                holder.mPlaybackStatusText.setText(mContext.getResources().getString(R.string.event_timing_live_tracking_playback_paused));
                holder.mPlaybackPlayBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_play));
            }
        });

        holder.mResetButton.setOnClickListener(v -> {
            // Reset sets the paused flag, then calls prepareReplay with true. The labels are then
            // recomputed from the flag after the call, so they follow whatever state prepareReplay
            // leaves behind.
            ReplayManager.getInstance().playbackIsPaused = true;
            ReplayManager.getInstance().prepareReplay(replayListener, true);
            holder.mPlaybackStatusText.setText(ReplayManager.getInstance().playbackIsPaused ? mContext.getResources()
                    .getString(R.string.event_timing_live_tracking_playback_paused) : mContext.getResources()
                    .getString(R.string.event_timing_live_tracking_playback_playing));
            holder.mPlaybackPlayBtn.setImageDrawable(ReplayManager.getInstance().playbackIsPaused ?
                    mContext.getResources().getDrawable(R.drawable.ic_action_play) :
                    mContext.getResources().getDrawable(R.drawable.ic_action_pause));
        });

        holder.mFFButton.setOnClickListener(v -> {
            // Both buttons step one place through Constants.PLAYBACK_SPEEDS, clamped at either
            // end.
            setPlaybackSpeed(holder, true);
        });

        holder.mREWButton.setOnClickListener(v -> {
            setPlaybackSpeed(holder, false);
        });
    }

    private void setPlaybackSpeed(LiveTrackingExpiredHeaderViewHolder holder, boolean increases) {
        // The shared interval is the value the header shows as the speed multiplier.
        int currentPlaybackSpeed = ReplayManager.getInstance().mPlaybackIntervalInSeconds;
        //TODO create and holding list of speeds directly when it needs a change.
        List<Integer> speeds = ArrayUtil.toIntegerList(Constants.PLAYBACK_SPEEDS);
        // indexOf gives -1 when the current speed is not in the list.
        int position = speeds.indexOf(currentPlaybackSpeed);

        // Clamps at both ends. With speeds [1, 2, 4] and current 2: forward gives 4 and rewind
        // gives 1. At 4, forward stays at 4. An unlisted speed such as 3 (index -1) goes to 1 in
        // either direction.
        if (position <= 0 && !increases) {
            ReplayManager.getInstance().mPlaybackIntervalInSeconds = speeds.get(0);
        } else if (position >= speeds.size() - 1 && increases) {
            ReplayManager.getInstance().mPlaybackIntervalInSeconds = speeds.get(speeds.size() - 1);
        } else {
            ReplayManager.getInstance().mPlaybackIntervalInSeconds = speeds.get(increases ? position + 1 : position - 1);
        }
        // Only the speed label is updated here; the status text and play icon stay the same.
        holder.mPlaybackSpeedText.setText(ReplayManager.getInstance().mPlaybackIntervalInSeconds + "x");
    }

    private void setViewHolderName(LiveTrackingViewHolder holder, Registration registration) {
        holder.participantName.setText(registration.DisplayName);
        // The bib row shows the common short bib label, a space, then the tag. Without a tag the
        // row is removed from the layout.
        if (registration.Bibtag != null) {
            holder.participantBib.setVisibility(View.VISIBLE);
            holder.participantBib.setText(String.format("%s %s", mContext.getString(nl.sybelix.common.R.string.bib_short), registration.Bibtag));
        } else {
            holder.participantBib.setVisibility(View.GONE);
        }

        // Callers set the bar's visibility again after this: live binding makes it VISIBLE and
        // result binding makes it INVISIBLE.
        holder.distanceProgressBar.setVisibility(View.GONE);
        // The photo is always hidden here. Initials are shown on their background, tinted with the
        // registration's style color; SRC_IN keeps the background's shape and replaces its color.
        holder.participantPhoto.setVisibility(View.GONE);
        holder.participantInitials.setVisibility(View.VISIBLE);
        holder.participantInitials.setText(registration.Initials);
        holder.participantInitials.getBackground().setColorFilter(registration.getStyleColor(), PorterDuff.Mode.SRC_IN);
    }

    private void setViewHolderState(LiveTrackingViewHolder holder, LiveRacePosition livePosition) {
        String stateText = "";

        ParticipantSummary summary = livePosition.position;

        // Terminal and waiting states use the string resource held on the state enum. STARTED
        // shows an ETA, and FINISHED shows the finish time when one is known. Any other state
        // leaves the text empty.
        switch (summary.getState()) {
            case DISQUALIFIED:
            case DID_NOT_START:
            case MIGHT_NOT_FINISH:
            case DID_NOT_FINISH:
            case WAITING_GUNSHOT:
                stateText = mContext.getString(summary.getState().stringResId);
                break;
            case STARTED:
                stateText = getEtaString(summary);
                break;
            case FINISHED:
                // A finished participant with a known time shows it in the short time style.
                // Otherwise a plain finished label is shown.
                if (summary.estimatedFinishTimeUtc != null) {
                    stateText = StringFormatter.fromResource(mContext, R.string.event_timing_live_tracking_finished_description)
                            .with("time", shortTimeFormat.format(summary.estimatedFinishTimeUtc)).toString();
                } else {
                    stateText = mContext.getString(R.string.event_timing_live_tracking_finished);
                }

                break;
        }
        holder.participantState.setText(stateText);
    }

    @Nullable
    private EventRacesModel.EventRaceSummary getRaceAtPosition(int position) {
        // Returns null when no race model is set and the row has a registration. Otherwise it
        // looks up the race by the registration's RaceId.
        if (mEventRacesModel == null && getRegistrationForPosition(position) != null) {
            return null;
        }
        return mEventRacesModel.getRaceById(getRegistrationForPosition(position).RaceId);
    }

    @Nullable
    private Registration getRegistrationForPosition(int position) {
        // With the header, adapter position 0 would map to index -1, so this must only be called
        // for participant rows.
        int correctedPosition = mUseHeader ? position - 1 : position;
        return items.get(correctedPosition).getRegistration();
    }

    private void setViewHolderProgressBar(int position, LiveTrackingViewHolder holder, @Nullable LiveRacePosition livePosition) {
        EventRacesModel.EventRaceSummary currentRace = getRaceAtPosition(position);
        // With splits, the bar shows progress. Without them, the distance text falls back to the
        // race name or the not-available label.
        if (livePosition != null && livePosition.hasSplits()) {
            if (isPositionMultiSport(position)) {
                // We only have to update the division of the progress bar
                if (currentRace != null && currentRace.hasLegs()) {
                    holder.distanceProgressBar.setDivision(currentRace, livePosition.legs);
                }
            } else {
                // The last split is taken as the finish distance. For example, a last split at
                // 10000 m with the participant at 2500 m gives 0.25, and 10400 m is capped at 1.
                int finishDistance = livePosition.splits.get(livePosition.splits.size() - 1).DistanceFromStartInM;
                float progress = Math.min((float) livePosition.position.distanceFromStartInM / finishDistance, 1f);
                holder.distanceProgressBar.setSingleDivision(progress);
            }

            holder.distanceProgressBar.setVisibility(View.VISIBLE);
        } else {
            if (currentRace != null && StringUtil.isNotNullOrEmpty(currentRace.Name)) {
                holder.currentDistance.setText(currentRace.Name);
            } else {
                holder.currentDistance.setText(mContext.getString(nl.sybelix.common.R.string.not_available));
            }
        }
        // The color is applied in every case, even when the bar stays hidden.
        holder.distanceProgressBar.setColor(getRegistrationForPosition(position).getStyleColor());
    }

    private void setViewHolderDistanceMultiSport(LiveTrackingViewHolder holder, LiveRacePosition livePosition) {
        // Each early return keeps the race name that bindLiveTrackingViewHolder already put in the
        // distance text.
        if (!livePosition.hasLegs()) {
            return;
        }

        // The last leg the participant has passed is the leg whose distance is shown.
        LiveLegSummary currentLeg = livePosition.getLastPassedLeg();
        if (currentLeg == null) {
            return;
        }

        if (mEventRacesModel == null) {
            return;
        }

        EventRacesModel.EventRaceSummary race = mEventRacesModel.getRaceById(livePosition.raceId);
        if (race == null) {
            return;
        } else if (!race.hasLegs()) {
            return;
        }

        // Links the live leg to the race's leg definition by id, to get the leg's total distance
        // and sport type.
        LegSummary currentLegSummary = race.getLegById(currentLeg.id);
        if (currentLegSummary == null) {
            return;
        }

        String progress = "";
        // Participants still racing see "current of total" for the leg, for example 3500 m of a
        // 10000 m leg, shown in km or miles with one decimal.
        switch (livePosition.position.getState()) {
            case STARTED:
            case MIGHT_NOT_FINISH:
                // Distances are formatted in km or miles using the ONE_DECIMAL_FORMAT pattern.
                String currentDistance = RunDataFormatter.getFormattedDistanceInKmOrMile(currentLeg.currentDistanceInM, true, Constants.ONE_DECIMAL_FORMAT);
                String totalDistance = RunDataFormatter.getFormattedDistanceInKmOrMile(currentLegSummary.totalDistanceInM, true, Constants.ONE_DECIMAL_FORMAT);

                progress = StringFormatter.fromResource(mContext, R.string.event_timing_live_tracking_distance_of_total)
                        .with("current", currentDistance)
                        .with("total", totalDistance).toString();

                // A transition leg replaces the distance text with the transition label.
                if (currentLegSummary.sportType == SportType.TRANSITION) {
                    progress = mContext.getString(R.string.event_timing_live_tracking_participant_in_transition);
                }
                break;
            // Finished and all other states show the race name.
            case FINISHED:
                progress = race.Name;
                break;
            case DID_NOT_FINISH:
            case DID_NOT_START:
            case DISQUALIFIED:
            case WAITING_GUNSHOT:
            default:
                progress = race.Name;
                break;
        }

        holder.currentDistance.setText(progress);
    }

    private void setViewHolderDistanceSingleSport(LiveTrackingViewHolder holder, LiveRacePosition livePosition) {
        ParticipantSummary summary = livePosition.position;
        // The finish distance comes from the last split and stays 0 when there are no splits.
        int finishDistance = 0;
        if (livePosition.hasSplits()) {
            finishDistance = livePosition.splits.get(livePosition.splits.size() - 1).DistanceFromStartInM;
        }

        // By default only the total is shown.
        String progressDataInMetric = RunDataFormatter.getFormattedDistanceInKmOrMile(finishDistance, true, Constants.ONE_DECIMAL_FORMAT);
        // A non-zero distance turns the text into "current of total". A participant at 0 m, such
        // as one waiting for the gunshot, sees only the total.
        if (summary.distanceFromStartInM != 0) {
            String currentDistanceInMetric = RunDataFormatter.getFormattedDistanceInKmOrMile(summary.distanceFromStartInM, true, Constants.ONE_DECIMAL_FORMAT);
            progressDataInMetric = StringFormatter.fromResource(mContext, R.string.event_timing_live_tracking_distance_of_total)
                    .with("current", currentDistanceInMetric)
                    .with("total", progressDataInMetric).toString();
        }
        holder.currentDistance.setText(progressDataInMetric);
    }

    private String getEtaString(ParticipantSummary summary) {
        String estimation = "";
        // A non-zero accuracy adds " ± N min", where N is the value secondsToMinutes returns for
        // accuracyInS, followed by the short minute unit.
        if (summary.accuracyInS != 0) {
             estimation = String.format(" %s %s %s",
                    "\u00b1",
                    RunDataFormatter.secondsToMinutes(summary.accuracyInS),
                    mContext.getString(com.sybelix.trainingplans.R.string.training_plan_unit_minute_short));
        }

        String stateText;
        // With an estimate, the ETA string gets the short time plus any accuracy suffix. Without
        // one, a plain started label is shown.
        if (summary.estimatedFinishTimeUtc != null) {
            stateText = StringFormatter
                    .fromResource(mContext, R.string.event_timing_live_tracking_eta_description)
                    .with("time", shortTimeFormat.format(summary.estimatedFinishTimeUtc) + estimation).toString();
        } else {
            stateText = mContext.getString(R.string.event_timing_live_tracking_participant_state_started);
        }
        return stateText;
    }

    private void setViewHolderMultiSportIcon(LiveTrackingViewHolder holder, @NonNull LiveRacePosition livePosition) {
        // Each early return leaves the icon GONE, as set by bindLiveTrackingViewHolder.
        if (!livePosition.hasLegs()) {
            return;
        }

        // mEventRacesModel is not checked for null here. The caller calls this only after
        // isPositionMultiSport, which is false while the model is null.
        EventRacesModel.EventRaceSummary race = mEventRacesModel.getRaceById(livePosition.raceId);
        if (race == null) {
            return;
        } else if (!race.hasLegs()) {
            return;
        }

        LiveLegSummary currentLeg = livePosition.getLastPassedLeg();
        if (currentLeg == null) {
            return;
        }

        // -1 means no icon was found.
        int legIcon = -1;

        // The loop does not stop at a match, so if several legs share the id, the last one with a
        // sport type sets the icon.
        for (LegSummary leg : race.legs) {
            if (leg.Id == currentLeg.id) {
                if (leg.sportType != null) {
                    legIcon = leg.sportType.getIconResId();
                }
            }
        }

        // The leg icon is shown only while the participant is still racing.
        if (legIcon != -1 && (livePosition.position.getState() == ParticipantSummary.State.STARTED || livePosition.position.getState() == ParticipantSummary.State.MIGHT_NOT_FINISH)) {
            holder.multiSportIcon.setVisibility(View.VISIBLE);
            holder.multiSportIcon.setImageResource(legIcon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 2:
                // attachToRoot is false because RecyclerView attaches item views itself.
                View view = LayoutInflater.from(mContext).inflate(R.layout.live_tracking_overview_list_item, parent, false);
                holder = new LiveTrackingViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.live_tracking_expired_header, parent, false);
                holder = new LiveTrackingExpiredHeaderViewHolder(view);
                break;
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    private void removeItem(int positionToRemove) {
        // Takes an index into items, not an adapter position. A full refresh follows, so the
        // header offset does not matter here.
        items.remove(positionToRemove);
        this.notifyDataSetChanged();
    }

    private boolean isPositionMultiSport(int position) {
        // A missing model, registration or race all lead to the single-sport layout.
        Registration registration = getRegistrationForPosition(position);
        if (mEventRacesModel == null || registration == null) {
            return false;
        }

        EventRacesModel.EventRaceSummary race = mEventRacesModel.getRaceById(registration.RaceId);
        return race != null && race.sportType == SportType.MULTISPORT;
    }

    /**
     * Passed to prepareReplay by the header buttons. Every replay start or stop rebinds all rows,
     * so each row picks between result and position data again through shouldShowReplayData.
     */
    private ReplayManager.replayListener replayListener = new ReplayManager.replayListener() {
        @Override
        public void onStarted() {
            notifyDataSetChanged();
        }

        @Override
        public void onStopped() {
            notifyDataSetChanged();
        }
    };

    /**
     * Should be called to set the relevant race info, used for the multisport layout.
     */
    public void setRaceInfo(EventRacesModel eventRacesModel) {
        // The model is stored without notifying the adapter, so rows already bound keep their old
        // layout until their next bind.
        this.mEventRacesModel = eventRacesModel;
    }

    /**
     * Will add a registration to the items list, or update the item with the same external id.
     */
    public void insertRegistration(Registration registration) {
        // ExternalId is the matching key, so registrations without one are ignored.
        if (registration == null || StringUtil.isNullOrEmpty(registration.ExternalId)) {
            return;
        }

        boolean foundExistingRegistrationMatch = false;
        // The loop does not break, so every item with the same ExternalId gets the new
        // registration.
        for (int i = 0; i < items.size(); i++) {
            OverviewItemViewModel itemViewModel = items.get(i);
            if (itemViewModel.getRegistration() != null && !StringUtil.isNullOrEmpty(itemViewModel.getRegistration().ExternalId) &&
                    itemViewModel.getRegistration().ExternalId.equals(registration.ExternalId)) {
                itemViewModel.setRegistration(registration);
                // Item index i becomes adapter position i + 1 when the header is shown.
                notifyItemChanged(mUseHeader ? i + 1 : i);
                foundExistingRegistrationMatch = true;
            }
        }

        if (!foundExistingRegistrationMatch) {
            OverviewItemViewModel itemViewModel = new OverviewItemViewModel(registration);
            // New registrations are appended to the end of the list.
            items.add(itemViewModel);

            //Adapter positions are shifted by one when the header is shown
            notifyItemInserted(mUseHeader ? items.indexOf(itemViewModel) + 1 : items.indexOf(itemViewModel));
        }

        // A full refresh follows the targeted notifications in both paths.
        notifyDataSetChanged();
    }

    /**
     * Will remove registration from the items list.
     *
     * @param registration {@link Registration}
     */
    public void removeRegistration(Registration registration) {
        if (registration == null) {
            return;
        }

        OverviewItemViewModel foundItemViewModel = null;

        //1st check registration by external id.
        //2nd check if they match by ChipCode
        //3rd check if they match by Bibtag
        for (OverviewItemViewModel itemViewModel : items) {
            // The first item in list order that matches on any key is removed. A key counts only
            // when it is non-empty on the incoming registration, so a registration with only a bib
            // tag matches by bib alone.
            if (itemViewModel.getRegistration() != null && ((StringUtil.isNotNullOrEmpty(registration.ExternalId)
                    && registration.ExternalId.equals(itemViewModel.getRegistration().ExternalId))
                    || (StringUtil.isNotNullOrEmpty(registration.Chipcode) && registration.Chipcode.equals(itemViewModel.getRegistration().Chipcode))
                    || (StringUtil.isNotNullOrEmpty(registration.Bibtag) && registration.Bibtag.equals(itemViewModel.getRegistration().Bibtag)))) {
                foundItemViewModel = itemViewModel;
                break;
            }
        }

        if (foundItemViewModel != null) {
            // indexOf gives a list index, which is what removeItem expects.
            removeItem(items.indexOf(foundItemViewModel));
        }
    }

    /**
     * Will loop through results for adding or updating items in list.
     *
     * @param results List of {@link ParticipantResult}
     */
    public void setResults(List<ParticipantResult> results) {
        // Results force the header on before any item is processed, so all the notify positions
        // below use the +1 offset.
        mUseHeader = true;

        // Results are emitted on the computation scheduler, but doOnNext comes after observeOn, so
        // the items list and the notify calls are handled on the main thread.
        Observable.fromIterable(results).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> {
                    boolean foundMatch = false;

                    //Loop through item view models and check which one matches ParticipantResult View Model
                    for (int i = 0; i < items.size(); i++) {
                        OverviewItemViewModel itemViewModel = items.get(i);
                        // Results match rows only by bib tag, against the result's own
                        // registration. Only the first matching row gets the result.
                        if (itemViewModel.getRegistration() != null && StringUtil.isNotNullOrEmpty(itemViewModel.getRegistration().Bibtag) &&
                                itemViewModel.getRegistration().Bibtag.equals(result.Registration.Bibtag)) {
                            itemViewModel.result = result;
                            notifyItemChanged(mUseHeader ? i + 1 : i);
                            foundMatch = true;
                            break;
                        }
                    }

                    if (!foundMatch) {
                        // A result with no matching row is appended as a new row built from the
                        // result.
                        OverviewItemViewModel itemViewModel = new OverviewItemViewModel(result);

                        items.add(itemViewModel);

                        //Adapter positions are shifted by one when the header is shown
                        notifyItemInserted(mUseHeader ? items.indexOf(itemViewModel) + 1 : items.indexOf(itemViewModel));
                    }
                }).doOnComplete(() -> Timber.d(String.format("%s results added.", results.size())))
                .doOnError(Timber::e).subscribe();
    }

    /**
     * Will update the position of parsed in live race positions. If there is no view model found
     * this will result in inserting the position as a view model.
     *
     * @param positions List of {@link LiveRacePosition}
     */
    public void updatePositions(List<LiveRacePosition> positions) {
        // A null list is ignored. An empty list still recomputes the header and refreshes.
        if (positions == null) {
            return;
        }

        /*
            For each position: Loop through item view models to find a model that matches the position by possibly ChipCode.
            If position doesn't match an existing view model, this will insert a new view model.
            A new view model is only inserted if there is a registration that matches the position by ChipCode.
         */
        for (LiveRacePosition position : positions) {
            boolean foundMatch = false;

            // Rows match by chip code, which must be non-empty on both sides. Only the first
            // matching row is updated.
            for (int i = 0; i < items.size(); i++) {
                OverviewItemViewModel itemViewModel = items.get(i);
                if (itemViewModel.getRegistration() != null && StringUtil.isNotNullOrEmpty(itemViewModel.getRegistration().Chipcode)
                        && StringUtil.isNotNullOrEmpty(position.chipCode) && itemViewModel.getRegistration().Chipcode.equals(position.chipCode)) {
                    itemViewModel.livePosition = position;
                    notifyItemChanged(mUseHeader ? i + 1 : i);
                    foundMatch = true;
                    break;
                }
            }

            // An unmatched position becomes a new row only when the manager knows a registration
            // with that chip code. Other positions are dropped.
            if (!foundMatch && liveTrackingManager.getRegistrationByChipcode(position.chipCode) != null) {
                OverviewItemViewModel itemViewModel = new OverviewItemViewModel(position);
                items.add(itemViewModel);

                //Adapter positions are shifted by one when the header is shown
                notifyItemInserted(mUseHeader ? items.indexOf(itemViewModel) + 1 : items.indexOf(itemViewModel));
            }
        }

        // The header flag is recomputed after all inserts, while the notify positions above used
        // the old value. The full refresh then rebinds every row under the new flag.
        mUseHeader = items.size() > 0 && liveTrackingManager.isLiveTrackingExpired();
        notifyDataSetChanged();
    }

    //Inner class
    public class LiveTrackingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Shown only while a live row is being bound; it is hidden again before that bind returns.
         */
        public final ProgressBar loadingIndicator;

        public final TextView participantName;
        public final TextView participantBib;
        public final TextView participantInitials;
        public final ImageView participantPhoto;
        public final TextView participantState;
        public final ImageView multiSportIcon;

        public final TextView currentDistance;
        public final LiveTrackingProgressBar distanceProgressBar;

        public LiveTrackingViewHolder(View itemView) {
            super(itemView);
            participantName = itemView.findViewById(R.id.live_tracking_participant_name);
            participantBib = itemView.findViewById(R.id.live_tracking_participant_bib);
            participantInitials = itemView.findViewById(R.id.live_tracking_overview_initials);
            participantPhoto = itemView.findViewById(R.id.live_tracking_overview_photo);
            participantState = itemView.findViewById(R.id.live_tracking_state);
            distanceProgressBar = itemView.findViewById(R.id.live_tracking_participant_progress_bar);
            currentDistance = itemView.findViewById(R.id.live_tracking_distance_from_finish);
            multiSportIcon = itemView.findViewById(R.id.live_tracking_multi_sport_icon);
            loadingIndicator = itemView.findViewById(nl.sybelix.common.R.id.progress_bar);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition returns -1 when the holder has no layout position. The click is
            // then ignored; otherwise the header offset is removed.
            int clickPosition = getLayoutPosition();

            if (clickPosition != -1) {
                clickListener.onClickOnParticipant(items.get(mUseHeader ? clickPosition - 1 : clickPosition));
            }
        }
    }

    public class LiveTrackingExpiredHeaderViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar mPlaybackProgressBar;
        public final ImageView mPlaybackPlayBtn;
        public final TextView mPlaybackStatusText;
        public final TextView mPlaybackSpeedText;
        public final Button mResetButton;
        public final Button mFFButton;
        public final Button mREWButton;
        public final LinearLayout speedTextForClick;

        public LiveTrackingExpiredHeaderViewHolder(View itemView) {
            super(itemView);
            // The header subscribes to replay progress events for the event bus while its view is
            // attached to a window.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // EventBus throws when the same subscriber registers twice, and a view can be
                    // attached more than once, hence the check.
                    if (!EventBus.getDefault().isRegistered(LiveTrackingExpiredHeaderViewHolder.this)) {
                        EventBus.getDefault().register(LiveTrackingExpiredHeaderViewHolder.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Unregistering on detach stops a header that is off screen or recycled from
                    // getting replay updates.
                    EventBus.getDefault().unregister(LiveTrackingExpiredHeaderViewHolder.this);
                }
            });
            mPlaybackProgressBar = (ProgressBar)itemView.findViewById(R.id.live_tracking_playback_progressbar);
            mPlaybackPlayBtn = (ImageView)itemView.findViewById(R.id.live_tracking_expired_play_btn);
            mPlaybackStatusText = itemView.findViewById(R.id.live_tracking_playback_status_text);
            mPlaybackSpeedText = itemView.findViewById(R.id.live_tracking_playback_speed_text);
            mResetButton = itemView.findViewById(R.id.live_tracking_expired_reset_btn);
            mFFButton = itemView.findViewById(R.id.live_tracking_expired_ff_btn);
            mREWButton = itemView.findViewById(R.id.live_tracking_expired_rew_btn);
            speedTextForClick = (LinearLayout)itemView.findViewById(R.id.live_tracking_expired_speed_text_click);
        }

        @Subscribe
        public void onEvent(ReplayInterfaceUpdateEvent replayUpdateEvent) {
            // The progress values are cast to int for the platform ProgressBar.
            if (mPlaybackProgressBar != null) {
                mPlaybackProgressBar.setProgress((int)replayUpdateEvent.currentProgress);

                // The max is changed only when the event has a non-zero max, so such events keep
                // the previous maximum.
                if (replayUpdateEvent.maxProgress != 0D) {
                    mPlaybackProgressBar.setMax((int)replayUpdateEvent.maxProgress);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip this adapter's notify calls.
     */
    public List<OverviewItemViewModel> getItems() {
        return items;
    }
}
