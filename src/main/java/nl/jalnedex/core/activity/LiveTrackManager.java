/*
 * Sends the runner's position to a live-tracking backend during an activity and turns the server's
 * replies into audio cheers. LocationManagerWrapper calls handleLocationUpdate for each accepted
 * data point. That method sends at most one update per 15 seconds of running time and picks one of
 * two endpoints by application variant. Replies from the per-position endpoint and from the start,
 * pause and stop calls all go through handleLiveResult, which records the live track id and
 * triggers the audio coach. Network work runs on RxJava io threads or through ApiCallback, and
 * failures are only logged or ignored.
 */
package nl.jalnedex.core.activity;

import android.location.Location;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.api.RetrofitApiClient;
import nl.jalnedex.core.api.models.PostPositionRequest;
import nl.jalnedex.core.api.service.ActivityServiceApi;
import nl.jalnedex.core.interfaces.EventAppListener;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.api.models.LiveModel;
import nl.sybelix.common.util.MathUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import timber.log.Timber;

public class LiveTrackManager {

    private BaseApplication mApp;

    /**
     * Static, so every instance shares it. Zero means no live track is known yet; it is sent as
     * null until a reply carries a non-zero id, and later replies with id zero keep the stored
     * value.
     */
    private static int mLiveTrackId = 0;

    public LiveTrackManager(BaseApplication app) {
        mApp = app;
    }

    /**
     * Runs on a background thread or in an ApiCallback. The id is stored before the cheer checks,
     * so a reply without a cheer still updates it. Only one cheer is played per reply, in this
     * order: a specific sound id, then a like, then a non-empty status message, then a generic
     * cheer. When HasCheer is false and there is no sound id, it returns before the status
     * notification, so listeners are told only when a cheer was played.
     */
    private void handleLiveResult(LiveModel res) {
        if (res != null) {
            if (res.LiveTrackId != 0) {
                mLiveTrackId = res.LiveTrackId;
            }

            if (res.PlayCheerSoundId > 0) {
                mApp.getAudioCoach().liveAanmoedigingOntvangen(res.PlayCheerSoundId);
            } else if (!res.HasCheer) {
                return;
            } else if (res.IsFacebookLike()) {
                mApp.getAudioCoach().liveAanmoedigingLikeOntvangen();
            } else if (res.status != null && res.status.length() > 0) {
                mApp.getAudioCoach().liveAanmoedigingBerichtOntvangen();
            } else {
                mApp.getAudioCoach().liveAanmoedigingOntvangen();
            }

            ActivityNotificationHub.getInstance().notifyLiveStatusUpdate();
        }
    }

    /**
     * Fire-and-forget post to the event endpoint: the reply is ignored and errors are only logged.
     * The event id comes from an integer resource, and the fix time is wrapped as UTC before
     * conversion to a Date.
     */
    private void handleLocationUpdateEventApp(RunData runData, Location location, double speed) {

        PostPositionRequest req = new PostPositionRequest();
        req.Acc = Math.round(location.getAccuracy());
        req.Alt = MathUtils.round(location.getAltitude());
        req.Cad = runData.previousCadence;
        req.Date = new DateTime(location.getTime(), DateTimeZone.UTC).toDate();
        req.Device = mApp.getDeviceGuid();
        req.Dist = runData.getDistance();
        req.Hr = runData.getHeartBpm();
        req.Lat = location.getLatitude();
        req.Lon = location.getLongitude();
        req.Spd = speed;
        req.Time = runData.getRunningTime();
        req.User = mApp.getUserGuid();
        // Null when the application does not implement EventAppListener.
        req.RegId =
            (mApp instanceof EventAppListener) ? ((EventAppListener) mApp).getRegistrationId() :
                null;

        RetrofitApiClient.getEventAppService()
            .postLiveTrackingPositionUpdate(
                mApp.getResources().getInteger(R.integer.config_event_id), req)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Observer<GenericModel>() {
                           @Override
                           public void onSubscribe(Disposable d) {

                           }

                           @Override
                           public void onNext(GenericModel value) {
                           }

                           @Override
                           public void onError(Throwable e) {
                               Timber.e(e);
                           }

                           @Override
                           public void onComplete() {
                           }
                       }
            );
    }

    /**
     * Unlike the event variant, this passes the reply to handleLiveResult, so the first successful
     * reply can supply mLiveTrackId for later calls. Accuracy is rounded to whole metres.
     */
    private void handleLocationUpdateJalneDex(RunData runData, Location location, double speed) {
        String regId =
            (mApp instanceof EventAppListener) ? ((EventAppListener) mApp).getRegistrationId() :
                null;

        RetrofitApiClient.getActivityService()
            .LiveUpdate(runData.getRunningTime(), runData.getDistance(), speed,
                        location.getLatitude(), location.getLongitude(), location.getAltitude(),
                        (int) Math.round(location.getAccuracy()),
                        mLiveTrackId != 0 ? mLiveTrackId : null, regId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Observer<LiveModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(LiveModel liveModel) {
                    handleLiveResult(liveModel);
                }

                @Override
                public void onError(Throwable e) {
                    Timber.e(e);
                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * Entry point called by LocationManagerWrapper for each accepted fix while running. The speed
     * is computed over the stretch since the previous live update when one exists, and otherwise
     * falls back to the run's smoothed speed.
     */
    public void handleLocationUpdate(Location location, DataPoint point) {

        RunData runData = mApp.getRunData();

        double speed = runData.getSpeed();
        if (runData.previousLiveUpdatePoint != null) {
            speed = RunData
                .calculateSpeed(runData.previousLiveUpdatePoint.afstandInMeters - point.afstandInMeters,
                                runData.previousLiveUpdatePoint.tijdInSecondes -
                                    point.tijdInSecondes);
        }

        // variant 102 is the event app, which always sends live updates
        if (!mApp.getSettings().enableLiveTracking() &&
            mApp.getApplicationVariant() != 102) {
            return;
        }

        // Throttles to one update per 15 seconds of running time. Example: last update at 30 s,
        // now 40 s gives 40 < 45, so nothing is sent; at 45 s it is sent.
        if (runData.getRunningTime() < (runData.previousLiveUpdateInSecondes + 15)) {
            return;
        }

        if (mApp.getApplicationVariant() == 102) {
            handleLocationUpdateEventApp(runData, location, speed);
        } else {
            handleLocationUpdateJalneDex(runData, location, speed);
        }


        // Both markers are updated once a request is dispatched, whether or not it later succeeds,
        // so a failed post is not retried before the next 15-second window.
        runData.previousLiveUpdateInSecondes = runData.getRunningTime();
        runData.previousLiveUpdatePoint = point;
    }

    /**
     * Pause, start and stop are skipped for variant 102 and when live tracking is off. Failures
     * are ignored, so the stored track id and the audio coach are left unchanged.
     */
    public void pauseLiveTrack() {

        if (mApp.getApplicationVariant() == 102) return;

        if (!mApp.getSettings().enableLiveTracking()) {
            return;
        }

        ActivityServiceApi.LivePause(new ApiCallback<LiveModel>() {
            @Override
            public void onSuccess(LiveModel model) {
                handleLiveResult(model);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

    }

    public void startLiveTrack() {

        if (mApp.getApplicationVariant() == 102) return;

        RunData runData = mApp.getRunData();

        if (!mApp.getSettings().enableLiveTracking()) {
            return;
        }

        // Sends the ParcoursId of the run's inschrijving when there is one and it is non-null, and
        // 0 otherwise.
        ActivityServiceApi
            .LiveStart(runData.hasInschrijving() && runData.getInschrijving().ParcoursId != null ?
                           runData.getInschrijving().ParcoursId : 0, new ApiCallback<LiveModel>() {
                @Override
                public void onSuccess(LiveModel model) {
                    handleLiveResult(model);
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });

    }

    public void stopLiveTrack() {
        if (mApp.getApplicationVariant() == 102) return;

        if (!mApp.getSettings().enableLiveTracking()) {
            return;
        }

        ActivityServiceApi.LiveStop(new ApiCallback<LiveModel>() {
            @Override
            public void onSuccess(LiveModel model) {
                handleLiveResult(model);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

    }

}
