package nl.jalnedex.core.bluetooth;

/**
 * Turns cumulative revolution counts into revolutions per minute.
 */
public class CadenceCounter {
    private int lastRevolutions = -1;
    private int lastTimeMs;
    private int eventsPerMinute = 0;

    /**
     * The rate between this reading and the previous one. The first reading gives 0; a reading
     * at the same time as the previous one keeps the last rate.
     */
    public int getEventsPerMinute(int cumulativeRevolutions, int timeMs) {
        if (lastRevolutions < 0 || timeMs > lastTimeMs) {
            if (lastRevolutions >= 0) {
                eventsPerMinute = Math.round((cumulativeRevolutions - lastRevolutions) * 60000f / (timeMs - lastTimeMs));
            }
            lastRevolutions = cumulativeRevolutions;
            lastTimeMs = timeMs;
        }
        return eventsPerMinute;
    }
}
