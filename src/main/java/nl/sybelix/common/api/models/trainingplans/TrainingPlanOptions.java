package nl.sybelix.common.api.models.trainingplans;

import java.util.Date;

/**
 * What the user chose for a training plan; null means not chosen.
 */
public class TrainingPlanOptions {
    /** The chosen plan from the list; null when the wizard builds one. */
    public Integer SchemaId;
    public Integer PreviousRaceDistanceInM;
    public Integer PreviousRaceTimeInS;
    public Integer YearsTrainingExperience;
    /** 1 male, 2 female. */
    public Integer Gender;
    public Integer AgeInYears;
    public Integer WeightInKg;
    public Integer WorkoutsPerWeek;
    /** 1 HIIT, 2 endurance. */
    public Integer PreferredWorkoutType;
    /** 0-based day of the week. */
    public Integer PreferredTrainingDay;
    public Integer GoalRaceDistanceInM;
    public Integer GoalRaceTimeInS;
    public Date StartDate;
    public Date GoalRaceDate;

    public TrainingPlanOptions() {
    }

    public TrainingPlanOptions(int schemaId) {
        SchemaId = schemaId;
    }
}
