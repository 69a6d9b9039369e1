/*
 * Pairs a participant's photo list with an availability status that the adapter checks for Locked.
 */
package com.dornevik.eventapp.livetracking.models.photovideo;

import java.util.List;

public class ParticipantPhotoResponse {

    public String ExternalId;

    public PhotoVideoAvailability AvailabilityStatus;

    public List<ParticipantPhoto> Photos;

}
