package nl.sybelix.common.api.models;

/**
 * Answer to IsValidFacebookConnection.
 */
public class FacebookConnectionModel extends GenericModel {
}
