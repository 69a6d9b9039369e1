/*
 * Saves one bib claim and reads it back both as the serialized list under the "BibClaims" key and
 * through the birth-date lookup, checking the fields survive the round trip.
 */
package com.dornevik.eventapp.bibclaim;

import android.app.Application;
import android.content.Context;

import com.dornevik.eventapp.livetracking.models.BibClaim;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Runs with a bare Application, so the app class's own startup code is not run around the manager
 * calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BibClaimManagerTest {

    @Test
    public void claimIsStoredInTheFileAndItsBirthDateReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDate birthDate = new LocalDate(1983, 11, 5);
        BibClaimManager.clearTrackMe(context); // the claims are cached in a static list that outlives a test

        BibClaimManager.saveBibClaim(context, new BibClaim(7, birthDate, "ext-1", 3, "w2", "1234", "runner@example.com"));

        // Reads the list back under the key the manager writes to, so a field lost in storage
        // shows here; the cast is unchecked.
        List<BibClaim> stored = (List<BibClaim>) BibClaimManager.loadSerialized(context, "BibClaims");
        assertEquals(1, stored.size());
        assertEquals("ext-1", stored.get(0).externalId);
        assertEquals(3, stored.get(0).raceId);
        assertEquals("1234", stored.get(0).bibTag);
        // The birth date is looked up by the 7 passed first to the claim.
        assertEquals(birthDate, BibClaimManager.getBirthDate(context, 7));
    }
}
