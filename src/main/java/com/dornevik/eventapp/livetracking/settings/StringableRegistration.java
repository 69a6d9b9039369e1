/*
 * Holds an event id and an external id, and converts the pair to and from the
 * "eventId>_>externalId" string used for storage.
 */
package com.dornevik.eventapp.livetracking.settings;

import com.dornevik.eventapp.api.models.Registration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringableRegistration {
    private static final Pattern PATTERN = Pattern.compile(String.format("(.+)%s(.+)", ">_>"));
    public final String externalId;
    public final int eventId;

    public StringableRegistration(Registration registration) {
        this.externalId = registration.ExternalId;
        this.eventId = registration.EventId;
    }

    /**
     * The first group is greedy, so the split falls at the last separator. "5>_>x" gives eventId 5
     * and externalId "x". A string with no separator throws Exception, and a non-numeric first
     * part throws NumberFormatException.
     */
    public StringableRegistration(String value) throws Exception {
        Matcher matcher =  PATTERN.matcher(value);
        if (matcher.find()) {
            this.eventId = Integer.parseInt(matcher.group(1));
            this.externalId = matcher.group(2);
            return;
        }
        throw new Exception("this is bad");
    }


    @Override
    public String toString() {
        return String.format("%s%s%s", this.eventId, ">_>", this.externalId);
    }
}
