package eventapi;

/** Moves a race of the stand-in that the tests started (its start, and so its runners) to another time. */
public final class Races {

    /** Sets the race's start and returns the start it had. */
    public static long start(int raceId, long startMs) {
        EventData.Race race = EventApiServer.current.event.race(raceId);
        long was = race.startMs;
        race.startMs = startMs;
        return was;
    }
}
