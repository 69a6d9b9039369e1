package nl.sybelix.common.api.models.trainingplans;

import java.util.Date;

public class WorkoutSummary {
    /** Plan phase 1, 2 or 3; null when unknown. */
    public Integer Phase;
    public Date Date;
    public String Summary;
}
