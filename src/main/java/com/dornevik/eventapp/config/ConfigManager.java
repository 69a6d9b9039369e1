/*
 * Holds the current event configuration in memory as one process-wide instance. On first access,
 * or when the held model lacks Tiles or Configuration, it loads from the cache file ConfigApi
 * writes, falls back to the bundled asset JSON, and passes the result to tryPostConfigModelToBus.
 * That method stores the model and posts it on the EventBus only when it is newer. In multi-event
 * apps the lookup returns the sub-event matching the selected event id, while getParentModel
 * returns the top model, and the feature queries read flags and live-tracking dates from it.
 */
package com.dornevik.eventapp.config;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.config.models.AccountMode;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.multi.MultiEventSettingsHelper;
import com.dornevik.eventapp.scorerun.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import nl.sybelix.common.api.CacheManager;
import nl.sybelix.common.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ConfigManager implements ConfigApi.ConfigApiListener {

    private static ConfigManager instance;
    /**
     * Created with this instance as listener, so models from the server arrive at
     * tryPostConfigModelToBus.
     */
    public final ConfigApi configApi = new ConfigApi(this);
    private EventConfigurationModel mEventConfigurationModel;

    @Nullable
    private EventConfigurationModel getConfigFromAssets() {
        EventConfigurationModel configurationModel = null;

        try {
            // For example, event id 42 gives the asset jsoncache/event_configuration_42.
            String assetFileName = "jsoncache/event_configuration_" + EventApp.getApp().getContext().getResources().getInteger(R.integer.config_event_id);
            // A missing asset throws IOException, which is logged, and null is returned.
            configurationModel = CacheManager.readFromJson(EventApp.getApp().getContext().getAssets().open(assetFileName), EventConfigurationModel.class);
        } catch (IOException e) {
            Timber.e(e);
        }

        if (configurationModel != null) {
            Timber.d("Config loaded from assets.");
            return configurationModel;
        }

        Timber.e("No config in assets.");
        return null;
    }

    @NonNull
    private EventConfigurationModel getEventConfigurationModel(boolean forceReload) {
        // Also reloads when a model is held but lacks Tiles or Configuration.
        if (forceReload || mEventConfigurationModel == null || mEventConfigurationModel.Tiles == null || mEventConfigurationModel.Configuration == null) {
            getModelFromCacheOrAssets();
        }

        EventConfigurationModel subConfig = null;

        // The sub-event lookup runs only for a multi-event app with a selected event id other than
        // 0.
        if (mEventConfigurationModel.Configuration.IsMultiEventApp && MultiEventSettingsHelper.getCurrentEventId(EventApp.getApp().getContext()) != 0) {
            // The loop does not break, so the last matching sub-event wins; with no match, the top
            // model is returned.
            for (EventConfigurationModel subModel : mEventConfigurationModel.SubEvents) {
                if (subModel.Configuration.Id == MultiEventSettingsHelper.getCurrentEventId(EventApp.getApp().getContext())) {
                    subConfig = subModel;
                }
            }
        }

        return subConfig != null ? subConfig : mEventConfigurationModel;
    }

    /**
     * Lazily creates the single instance under a class lock.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private void getModelFromCacheOrAssets() {
        EventConfigurationModel eventConfigurationModel = this.tryLoadModelFromCache();
        if (eventConfigurationModel == null) {
            Timber.d("No cached model found, loading assets version.");
            eventConfigurationModel = getConfigFromAssets();
        } else {
            Timber.d("Model loaded from cache.");
        }

        // Loaded models go through the same newer-check as server models; the first load always
        // posts, since no model is held yet.
        tryPostConfigModelToBus(eventConfigurationModel);
    }

    private EventConfigurationModel tryLoadModelFromCache() {
        File configCacheFile = new File(EventApp.getApp().getContext().getCacheDir(), ConfigHelper.getCacheFileName());
        // A null result here makes getModelFromCacheOrAssets fall back to the assets.
        return CacheManager.getResultFromFile(configCacheFile, Integer.MAX_VALUE, EventApp.getApp().getContext(), EventConfigurationModel.class);
    }

    public boolean featureHasActivityEnabled() {
        return getEventConfigurationModel().Configuration.FeatureActivityTrackingEnabled;
    }

    public boolean featurePersonalPhotosEnabled() {
        return getEventConfigurationModel().Configuration.FeaturePersonalPhotosEnabled;
    }

    public boolean featurePersonalVideosEnabled() {
        return getEventConfigurationModel().Configuration.FeaturePersonalVideosEnabled;
    }

    public void forceApiCallToRefreshConfigCache() {
        if (CacheManager.isNetworkAvailable(EventApp.getApp().getContext())) {
            // Waits 5000 ms on a Handler bound to the calling thread's Looper before the request;
            // when offline, nothing is scheduled.
            new Handler().postDelayed(configApi::getConfigFromServerToStoreInCache, 5000);
        }
    }

    public EventConfigurationModel getEventConfigurationModel() {
        return this.getEventConfigurationModel(false);
    }

    public EventConfigurationModel getParentModel() {
        // Unlike getEventConfigurationModel, this never selects a sub-event.
        if (mEventConfigurationModel == null || mEventConfigurationModel.Tiles == null || mEventConfigurationModel.Configuration == null) {
            getModelFromCacheOrAssets();
        }

        return mEventConfigurationModel;
    }

    public boolean isAccountLessApp() {
        return getEventConfigurationModel().Configuration.FeatureAccountMode == AccountMode.Accountless;
    }

    public boolean isLiveTrackingCurrentlyAvailable() {
        // True only strictly between the from and till dates, compared with the device clock.
        return getEventConfigurationModel().Configuration != null
                && new Date().after(getEventConfigurationModel().Configuration.LiveTrackingAvailableFromUtc)
                && new Date().before(getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc);
    }

    /**
     * True once the live-tracking window has ended. Without an end date it has not ended.
     */
    public boolean isLiveTrackingOver() {
        Date till = getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc;
        return till != null && new Date().after(till);
    }

    public boolean showLeaderboards() {
        // Leaderboards show when their flag is on and results are not shown, so once results
        // appear they replace the leaderboards; configuration Id 1147 shows both.
        return getEventConfigurationModel().Configuration.Id == 1147 || (getEventConfigurationModel().Configuration.FeatureLeaderboardEnabled && !showResults());
    }

    public boolean showNativeAppResults() {
        // Native results need the live window to be over, the results feature enabled and a
        // non-empty EventResultsId.
        return isLiveTrackingOver()
                && getEventConfigurationModel().Configuration.FeatureEventResultsEnabled
                && StringUtil.isNotNullOrEmpty(getEventConfigurationModel().Configuration.EventResultsId);
    }

    public boolean showResults() {
        // && binds tighter than ||, so this reads as Id 1147, or the window being over together
        // with results being enabled.
        return getEventConfigurationModel().Configuration.Id == 1147
                || isLiveTrackingOver() && getEventConfigurationModel().Configuration.FeatureEventResultsEnabled;
    }

    @Override
    public void tryPostConfigModelToBus(EventConfigurationModel newModel) {
        if (newModel == null) {
            Timber.e("EventConfigModel is null. This should not happen.");
            return;
        }

        EventConfigurationModel oldModel = mEventConfigurationModel;
        // Replaces the held model even when it is not posted, and before the post, as the
        // subscribers read the new model from here.
        mEventConfigurationModel = newModel;
        // An equal timestamp does not count as newer, so reloading the same cache posts nothing
        // again.
        if (oldModel != null && !newModel.Configuration.LastModifiedUtc.after(oldModel.Configuration.LastModifiedUtc)) {
            Timber.d("Not posting model to eventbus, not newer than the one we already have.");
        } else {
            Timber.d("Config model loaded and new(er), posting to eventbus.");
            EventBus.getDefault().post(newModel);
        }
    }
}
