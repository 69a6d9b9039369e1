package nl.sybelix.common.api.models;

/**
 * Answer to login, register and Facebook connect: the account that is now signed in.
 */
public class LoginModel extends GenericModel {
    public String UserGuid;
    public String Naam;
    public String UserName;
}
