/*
 * Holds one video clip of a participant as public fields; the Integer fields may be null, unlike
 * the primitive duration and NoSeek.
 */
package com.dornevik.eventapp.livetracking.models.photovideo;

import java.util.Date;

public class ParticipantVideoClip {

    public String TimelineName;

    public Date Timestamp;

    public Integer CountdownToS;

    public int DurationInS;

    public Integer DistanceFromStartInM;

    public String Caption;

    public String StreamUrl;

    public String DeviceName;

    public boolean NoSeek;
}
