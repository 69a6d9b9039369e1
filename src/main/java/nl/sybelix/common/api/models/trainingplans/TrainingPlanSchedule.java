/*
 * Holds the server-made schedule: workouts, a message and per-week limits.
 */
package nl.sybelix.common.api.models.trainingplans;

import java.util.List;

public class TrainingPlanSchedule {
    public List<WorkoutSummary> Workouts;
    public String Message;
    public int MinWorkoutsPerWeek;
    public int MaxWorkoutsPerWeek;
}
