package nl.sybelix.common.api.models;

/**
 * Answer to saving an activity (TijdOpslaan).
 */
public class TijdOpslaanModel extends GenericModel {
}
