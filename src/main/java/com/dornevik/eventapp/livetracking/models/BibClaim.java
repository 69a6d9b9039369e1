package com.dornevik.eventapp.livetracking.models;

import org.joda.time.LocalDate;

import java.io.Serializable;

/**
 * A bib the user claimed for an event. BibClaimManager stores these with Java serialization.
 */
public class BibClaim implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The pattern birthDate is stored in; BibClaimManager.getBirthDate parses it back with the
     * same pattern.
     */
    public static final String BIRTH_DATE_PATTERN = "yyyyMMdd";

    public int eventId;
    public int raceId;
    public String externalId;
    public String waveId;
    public String bibTag;
    public String email;
    /**
     * In BIRTH_DATE_PATTERN, e.g. "19800101".
     */
    public String birthDate;

    public BibClaim(int eventId, LocalDate birthDate, String externalId, int raceId, String waveId, String bibTag, String email) {
        this.eventId = eventId;
        this.birthDate = birthDate.toString(BIRTH_DATE_PATTERN);
        this.externalId = externalId;
        this.raceId = raceId;
        this.waveId = waveId;
        this.bibTag = bibTag;
        this.email = email;
    }
}
