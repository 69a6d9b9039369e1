package com.dornevik.eventapp.jobs;

import android.Manifest;
import android.app.Activity;
import android.location.Location;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.models.EventConfigurationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.MaybeEmitter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The series event picker sorted by distance from the phone's last known position ("near me"); the sorts reorder the
 * past events of the search view (its upcoming part is the search list, which they leave as it is). Google Play services'
 * fused location cannot run here: the test gives RxLocation's last location itself (a shadow of its Maybe source).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.patloew.rxlocation", shadows = NearMeJobsTest.LastLocation.class)
public class NearMeJobsTest {
    private static final long DAY = 24L * 3600 * 1000;
    private EventConfigurationModel shipped;

    /** RxLocation's Maybe sources (lastLocation is the only one the app asks for) answer with the position the test set. */
    @Implements(className = "com.patloew.rxlocation.RxLocationMaybeOnSubscribe", isInAndroidSdk = false)
    public static class LastLocation {
        static Location here;

        @Implementation
        protected void subscribe(MaybeEmitter<Location> emitter) {
            emitter.onSuccess(here);
        }
    }

    private static EventConfigurationModel event(int id, String name, double lat, double lng, long fromNow) throws Exception {
        EventConfigurationModel model = MultiEventJobsTest.event(id, name, "Lindenhaven", fromNow);
        model.Configuration.Latitude = lat;
        model.Configuration.Longitude = lng;
        return model;
    }

    @Before
    public void series() throws Exception {
        eventapi.EventApiServer.start();
        shipped = ConfigManager.getInstance().getParentModel();
        EventConfigurationModel series = event(4240, "Lindenhaven Run Series", 52.09, 5.12, 0);
        series.Configuration.IsMultiEventApp = true;
        series.Configuration.SeriesNumberPromotedEvents = 1;
        series.TilesSeriesHome = Collections.emptyList();
        series.SubEvents = Arrays.asList(event(4242, "Lindenhaven City Run", 52.09, 5.12, 10 * DAY),
                event(4243, "Harbour Night Run", 53.40, 6.90, -30 * DAY),
                event(4246, "Castle Sprint", 52.30, 4.70, -60 * DAY));
        ConfigManager.getInstance().tryPostConfigModelToBus(series);
        Location harbour = new Location("fused");
        harbour.setLatitude(53.41);
        harbour.setLongitude(6.88);
        LastLocation.here = harbour;
    }

    @After
    public void shipped() throws Exception {
        AppDriver.settle();
        ConfigManager.getInstance().tryPostConfigModelToBus(shipped);
    }

    /** The picker, searching for "a" (every event here): the sort buttons show with the search. */
    private static Activity picker() throws Exception {
        Activity picker = MultiEventJobsTest.picker();
        MultiEventJobsTest.search(picker, "a");
        return picker;
    }

    private static boolean before(List<String> texts, String first, String second) {
        return texts.contains(first) && texts.indexOf(first) < texts.indexOf(second);
    }

    @Test
    public void nearMeSortsTheNearestEventFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity picker = picker();
        assertTrue(AppDriver.texts(picker).toString(), before(AppDriver.texts(picker), "Castle Sprint", "Harbour Night Run"));
        AppDriver.tap(picker, "sortNearMe");
        assertTrue(AppDriver.texts(picker).toString(), before(AppDriver.texts(picker), "Harbour Night Run", "Castle Sprint"));
    }

    @Test
    public void nearMeWithoutLocationPermissionAsksForItAndKeepsTheOrder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity picker = picker();
        AppDriver.tap(picker, "sortNearMe");
        assertNotNull(shadowOf(picker).getLastRequestedPermission());
        assertTrue(AppDriver.texts(picker).toString(), before(AppDriver.texts(picker), "Castle Sprint", "Harbour Night Run"));
    }
}
