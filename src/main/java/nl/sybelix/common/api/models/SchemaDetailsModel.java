package nl.sybelix.common.api.models;

/**
 * The user's current training plan; Schema is null when there is none.
 */
public class SchemaDetailsModel {
    public SchemaModel.SchemaSamenvatting Schema;
    public int SchemaUserId;
}
