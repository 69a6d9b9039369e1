package nl.sybelix.common.api.models.trainingplans;

import nl.sybelix.common.api.models.GenericModel;

/**
 * A training plan being made: the options the user chose and the schedule the server made from
 * them.
 */
public class TrainingPlanModel extends GenericModel {
    public TrainingPlanOptions Options = new TrainingPlanOptions();
    public TrainingPlanSchedule Schedule;
}
