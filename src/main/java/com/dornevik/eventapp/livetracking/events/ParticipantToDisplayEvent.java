package com.dornevik.eventapp.livetracking.events;

/**
 * Asks the overview to open a participant's detail. The participant is looked up by the first
 * non-null key: chip code, then external id, then bib tag.
 */
public class ParticipantToDisplayEvent {
    public final String chipCode;
    public final String externalId;
    public final String bibTag;
    /**
     * Position of the clicked row in the overview list, or null when the event does not come from
     * a list click.
     */
    public final Integer listPosition;

    public ParticipantToDisplayEvent(String chipCode, String externalId, Integer listPosition) {
        this.chipCode = chipCode;
        this.externalId = externalId;
        this.bibTag = null;
        this.listPosition = listPosition;
    }

    public ParticipantToDisplayEvent(String chipCode, String externalId, String bibTag, int listPosition) {
        this.chipCode = chipCode;
        this.externalId = externalId;
        this.bibTag = bibTag;
        this.listPosition = listPosition;
    }
}
