package com.dornevik.eventapp.livetracking.models;

import com.dornevik.eventapp.api.models.Registration;

import java.util.List;

/**
 * Gson model of a participant search. RegistrationsAvailable is false while the event has no
 * registrations loaded yet.
 */
public class FindParticipantsResponse {
    public List<Registration> Registrations;
    public boolean RegistrationsAvailable;
}
