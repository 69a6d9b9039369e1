/*
 * Holds one photo record of a participant as public fields; size, dimensions and coordinates may
 * be null, and the adapter falls back from PhotoUrl to ThumbnailUrl.
 */
package com.dornevik.eventapp.livetracking.models.photovideo;

import android.support.annotation.Nullable;

import java.util.Date;

public class ParticipantPhoto {

    public String TimelineName;

    public Date Timestamp;

    @Nullable
    public Long SizeInBytes;

    public int DistanceFromStartInM;

    public String PhotoUrl;

    public String ThumbnailUrl;

    @Nullable
    public Integer Width;

    @Nullable
    public Integer Height;

    public String DeviceName;

    @Nullable
    public Double Latitude;

    @Nullable
    public Double Longitude;
}
