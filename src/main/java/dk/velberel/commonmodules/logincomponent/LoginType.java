package dk.velberel.commonmodules.logincomponent;

/**
 * How LoginActivity runs: LOGIN signs a user in and returns result 100, VALIDATION only checks the
 * credentials and returns RESULT_OK.
 */
public enum LoginType {
    LOGIN,
    VALIDATION
}
