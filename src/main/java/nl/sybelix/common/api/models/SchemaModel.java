package nl.sybelix.common.api.models;

import java.util.List;

/**
 * The training plans on offer for a type and distance.
 */
public class SchemaModel {
    public List<SchemaSamenvatting> Schemas;

    public static class SchemaSamenvatting {
        public int Id;
        public String Naam;
        /** 1 beginner, 2 basic, 3 intermediate, 4 advanced. */
        public int Niveau;
        public String NiveauForDisplay;
        public String AfstandForDisplay;
        public Integer AfstandInM;
        public String ImageUrl;
        public int AmountOfWeeks;
        public int AmountOfWorkouts;
        public String Omschrijving;
    }
}
