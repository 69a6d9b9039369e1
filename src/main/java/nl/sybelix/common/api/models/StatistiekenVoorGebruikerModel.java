package nl.sybelix.common.api.models;

import java.util.Date;
import java.util.List;

/**
 * The trainings of the user's plan.
 */
public class StatistiekenVoorGebruikerModel {
    public List<InschrijvingSamenvatting> Inschrijvingen;

    public class InschrijvingSamenvatting {
        /** -1 marks a rest day that the app adds itself. */
        public int Id;
        public String Titel;
        public Date Date;
        public int WeekInPlan;
        public boolean IsCompleted;
        public boolean IsAvailable;
    }
}
