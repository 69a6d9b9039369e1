/*
 * Groups a participant's video clips with their availability status, total duration and URLs for
 * an audio track, overlay and poster image.
 */
package com.dornevik.eventapp.livetracking.models.photovideo;

import java.util.List;

public class ParticipantVideoResponse {

    public String ExternalId;

    public PhotoVideoAvailability AvailabilityStatus;

    public int VideoDurationInS;

    public String AudioTrackUrl;

    public String OverlayImageUrl;

    public List<ParticipantVideoClip> Clips;

    public String PosterImageUrl;
}
