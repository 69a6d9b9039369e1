package com.sybelix.trainingplans.adapters;

/**
 * Header of one week section in the plan overview: the plan name, "week x of y" and the progress bar
 * (max and current value).
 */
public class TrainingPlanOverviewSectionModel {

    public String TrainingPlanName;
    public int WeekCurrentWeekNumber;
    public int WeekTotalWeeks;
    public int CurrentWeekProgressMaxValue;
    public int CurrentWeekProgressCurrentValue;

    public TrainingPlanOverviewSectionModel(String trainingPlanName, int weekCurrentWeekNumber, int weekTotalWeeks, int currentWeekProgressMaxValue, int currentWeekProgressCurrentValue) {
        TrainingPlanName = trainingPlanName;
        WeekCurrentWeekNumber = weekCurrentWeekNumber;
        WeekTotalWeeks = weekTotalWeeks;
        CurrentWeekProgressMaxValue = currentWeekProgressMaxValue;
        CurrentWeekProgressCurrentValue = currentWeekProgressCurrentValue;
    }
}
