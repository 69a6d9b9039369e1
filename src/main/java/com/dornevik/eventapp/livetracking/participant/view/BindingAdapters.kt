/*
 * Data binding adapters that let layouts feed live-tracking participant cards and image views
 * through custom attributes. Each adapter is a static extension on its view type: data binding
 * passes the view as the receiver and the bound expression as the argument. The adapter then hands
 * the value to the card's own setter or property. One attribute name can serve several card types
 * because binding picks the adapter by the view class used in the layout.
 */
package com.dornevik.eventapp.livetracking.participant.view

import android.databinding.BindingAdapter
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.api.models.results.SplitResult
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary
import com.dornevik.eventapp.livetracking.models.EventRacesModel.EventRaceSummary
import com.dornevik.eventapp.livetracking.models.LiveRacePosition
import com.dornevik.eventapp.livetracking.models.ParticipantSummary
import com.dornevik.eventapp.livetracking.models.SportType
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse
import com.dornevik.eventapp.livetracking.participant.view.cards.CountdownCard
import com.dornevik.eventapp.livetracking.participant.view.cards.ExternalPhotosCard
import com.dornevik.eventapp.livetracking.participant.view.cards.FinishTimeCard
import com.dornevik.eventapp.livetracking.participant.view.cards.LivePhotoCard
import com.dornevik.eventapp.livetracking.participant.view.cards.LiveRankingCard
import com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportResultSplitsCard
import com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportSplitsCard
import com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportStatsCard
import com.dornevik.eventapp.livetracking.participant.view.cards.RaceGoalCard
import com.dornevik.eventapp.livetracking.participant.view.cards.ResultsCard
import com.dornevik.eventapp.livetracking.participant.view.cards.SingleSportSplitsCard
import com.dornevik.eventapp.livetracking.participant.view.cards.SingleSportStatsCard

import java.util.Date

class BindingAdapters {
    companion object Factory {
        @JvmStatic
        @BindingAdapter("android:centerCrop")
        fun ImageView.centerCrop(url: String?) {
            // Loads the bound url with Glide into this image view, and the request is tied to the
            // view's context.
            Glide.with(context).load(url).into(this)
        }

        @JvmStatic
        @BindingAdapter("currentRace")
        fun FinishTimeCard.setCurrentRace(race: EventRaceSummary?) {
            // Kotlin resolves an unqualified call inside an extension to a matching member of the
            // receiver before the same-named extension, so this reaches the card's own method.
            // Renaming or removing that member would turn such a call into recursion into this
            // adapter.
            setCurrentRace(race)
        }

        @JvmStatic
        @BindingAdapter("participantSummary")
        fun FinishTimeCard.setParticipantSummary(summary: ParticipantSummary?) {
            setParticipantSummary(summary)
        }

        @JvmStatic
        @BindingAdapter("participantResult")
        fun FinishTimeCard.setParticipantResult(result: ParticipantResult?) {
            setParticipantResult(result)
        }

        @JvmStatic
        @BindingAdapter("participantColor")
        fun FinishTimeCard.setParticipantColor(color: Int) {
            // participantColor maps to setColor on each card that takes it, and the value is a
            // plain Int with no null case.
            setColor(color)
        }

        @JvmStatic
        @BindingAdapter("eventRaceSummary")
        fun SingleSportStatsCard.setEventRaceSummary(race: EventRaceSummary?) {
            setRaceSummary(race)
        }

        @JvmStatic
        @BindingAdapter("participantSummary")
        fun SingleSportStatsCard.setParticipantSummary(summary: ParticipantSummary?) {
            setParticipantSummary(summary)
        }

        @JvmStatic
        @BindingAdapter("participantColor")
        fun SingleSportStatsCard.setParticipantColor(color: Int) {
            setColor(color)
        }

        @JvmStatic
        @BindingAdapter("raceSummary")
        fun MultiSportResultSplitsCard.setRaceSummary(race: EventRaceSummary?) {
            // This assigns the card's property directly, so any refresh that follows is up to that
            // property's own setter.
            eventRaceSummary = race
        }

        @JvmStatic
        @BindingAdapter("participantResult")
        fun MultiSportResultSplitsCard.setParticipantResult(result: ParticipantResult?) {
            setParticipantResult(result)
        }

        @JvmStatic
        @BindingAdapter("raceSummary")
        fun MultiSportStatsCard.setRaceSummary(race: EventRaceSummary?) {
            setRaceSummary(race)
        }

        @JvmStatic
        @BindingAdapter("racePosition")
        fun MultiSportStatsCard.setLiveRacePosition(position: LiveRacePosition?) {
            setLiveRacePosition(position)
        }

        @JvmStatic
        @BindingAdapter("participantResult")
        fun MultiSportStatsCard.setParticipantResult(result: ParticipantResult?) {
            setParticipantResult(result)
        }

        @JvmStatic
        @BindingAdapter("participantColor")
        fun MultiSportStatsCard.setParticipantColor(color: Int) {
            setColor(color)
        }

        @JvmStatic
        @BindingAdapter("raceSummary")
        fun MultiSportSplitsCard.setRaceSummary(race: EventRaceSummary?) {
            // raceSummary and liveRacePosition are set by separate adapters, so the card can hold
            // one value while the other is still unset.
            raceSummary = race
        }

        @JvmStatic
        @BindingAdapter("racePosition")
        fun MultiSportSplitsCard.setLiveRacePosition(position: LiveRacePosition?) {
            liveRacePosition = position
        }

        @JvmStatic
        @BindingAdapter("participantColor")
        fun CountdownCard.setParticipantColor(color: Int) {
            setColor(color)
        }

        @JvmStatic
        @BindingAdapter("raceName")
        fun CountdownCard.setRaceName(name: String?) {
            setRaceName(name)
        }

        @JvmStatic
        @BindingAdapter("raceDate")
        fun CountdownCard.setRaceDate(date: Date?) {
            // raceDate takes a java.util.Date, so the bound expression must produce a Date rather
            // than a number.
            setRaceDate(date)
        }

        @JvmStatic
        @BindingAdapter("raceSummary")
        fun RaceGoalCard.setRaceSummary(race: EventRaceSummary?) {
            setRaceSummary(race)
        }

        @JvmStatic
        @BindingAdapter("registration")
        fun RaceGoalCard.setRegistration(registration: Registration?) {
            setRegistration(registration)
        }

        @JvmStatic
        @BindingAdapter("externalId")
        fun LivePhotoCard.setExternalIdToPhotoCard(externalId: String?) {
            // The externalId attribute is applied as the card's text through setText.
            setText(externalId)
        }

        @JvmStatic
        @BindingAdapter("photoModel")
        fun LivePhotoCard.setPhotoModel(photoResponse: ParticipantPhotoResponse?) {
            setPhotoModel(photoResponse)
        }

        @JvmStatic
        @BindingAdapter("participantColor")
        fun ResultsCard.setParticipantColor(color: Int) {
            setColor(color)
        }

        @JvmStatic
        @BindingAdapter("participantResult")
        fun ResultsCard.setParticipantResult(result: ParticipantResult?) {
            setParticipantResult(result)
        }

        @JvmStatic
        @BindingAdapter("splits")
        fun SingleSportSplitsCard.setResultSplits(splits: List<SplitResult>?) {
            // A null splits list is passed through unchanged, and the card decides how to show it.
            setResultSplits(splits)
        }

        @JvmStatic
        @BindingAdapter("racePosition")
        fun SingleSportSplitsCard.setLiveRacePosition(position: LiveRacePosition?) {
            setLiveRacePosition(position)
        }

        @JvmStatic
        @BindingAdapter("sportType")
        fun SingleSportSplitsCard.setSportType(sportType: SportType?) {
            setSportType(sportType)
        }

        @JvmStatic
        @BindingAdapter("url")
        fun ExternalPhotosCard.setUrl(url: String?) {
            setUrl(url)
        }

        @JvmStatic
        @BindingAdapter("name")
        fun ExternalPhotosCard.setName(name: String?) {
            setName(name)
        }

        @JvmStatic
        @BindingAdapter("liverankingSummary")
        fun LiveRankingCard.setLiveRankingSummary(liveRankingsSummary: LiveRankingsSummary?) {
            // A null summary returns before the call, so the card keeps whatever summary it last
            // received. For example, binding a summary and then null leaves the first summary in
            // place.
            setLiverankingSummary(liveRankingsSummary ?: return)
        }

        @JvmStatic
        @BindingAdapter("registration")
        fun LiveRankingCard.setRegistration(registration: Registration?) {
            // This uses the same registration attribute as RaceGoalCard, and binding chooses this
            // adapter only for LiveRankingCard views.
            setRegistration(registration)
        }
    }
}
