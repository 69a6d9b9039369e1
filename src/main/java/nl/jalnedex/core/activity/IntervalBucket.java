/*
 * One row of an interval table: the fields hold its time, distance, speed, display value, flags
 * and position. Heart-rate and altitude samples are added to running sums and counts, and each
 * average is computed from those with integer division.
 */
package nl.jalnedex.core.activity;

public class IntervalBucket {
    public int timeInBucket;
    public long distanceInBucket;
    public double speed = 0.0;
    public boolean active = false;
    public boolean voltooid = false;
    public boolean isTussentijd = false; // special flag for when the row is a tussentijd pin
    public double latitude;
    public double longitude;
    public double altitude;

    /**
     * Set by IntervalCalculator to a checkpoint, a time or a distance, depending on the interval
     * type.
     */
    public long intervalDisplayValue;
    public long startTime;
    public long startDistance;

    // used for oefeningen
    public long endTime;
    public String oefeningName;

    // hartslag data
    private int totaleHartslagCount;
    private int totaleHartslagSum;

    //hoogte data
    private int totaleHoogteCount;
    private int totaleHoogteSum;

    public IntervalBucket(String oefeningName, long startTime, long endTime) {
        super();
        this.oefeningName = oefeningName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public IntervalBucket(int startTime, int startDistance, double speed, long intervalDisplayValue) {
        super();
        this.startTime = startTime;
        this.startDistance = startDistance;
        this.speed = speed;
        this.intervalDisplayValue = intervalDisplayValue;
    }

    public void addHartslagSample(int hartslag) {
        // Samples of 10 or below are not counted, so they do not lower the average: for samples 0,
        // 150 and 160, the count is 2, the sum is 310 and the average is 155.
        if (hartslag > 10) {
            totaleHartslagCount++;
            totaleHartslagSum += hartslag;
        }
    }

    /**
     * Every altitude sample is counted, including zero and negative values.
     */
    public void addHoogteSample(int altitude) {
        totaleHoogteCount++;
        totaleHoogteSum += altitude;
    }

    /**
     * Integer division truncates, so a sum of 311 over 2 samples gives 155. With no samples the
     * result is 0.
     */
    public int getGemiddeldeHartslag() {
        if (totaleHartslagCount > 0)
            return totaleHartslagSum / totaleHartslagCount;
        else
            return 0;
    }

    public int getGemiddeldeHoogte() {
        if (totaleHoogteCount > 0)
            return totaleHoogteSum / totaleHoogteCount;
        else
            return 0;
    }
}
