package dk.velberel.commonmodules.logincomponent.api;

/**
 * Error body of a logon request. On 401 Message holds the number of attempts left.
 */
public class LoginResult {
    public String Message;
}
