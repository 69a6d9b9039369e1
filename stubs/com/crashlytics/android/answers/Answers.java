// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers, not served): nothing is
// sent; it keeps the events it is given, in order.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Answers extends Kit {
    private final List<Object> events = new ArrayList<>();

    /** The Answers kit given to Fabric.with, or null before that. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }

    public synchronized void logSearch(SearchEvent event) {
        events.add(event);
    }

    /** CustomEvent and SearchEvent objects. */
    public synchronized List<Object> getEvents() {
        return new ArrayList<>(events);
    }
}
