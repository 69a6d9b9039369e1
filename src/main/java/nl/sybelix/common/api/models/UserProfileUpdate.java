package nl.sybelix.common.api.models;

/**
 * One changed field of the user's profile.
 */
public class UserProfileUpdate {
    public UserProfileField Field;
    public String Value;

    public UserProfileUpdate(UserProfileField field, String value) {
        Field = field;
        Value = value;
    }

    public enum UserProfileField {
        FacebookAccessToken
    }
}
