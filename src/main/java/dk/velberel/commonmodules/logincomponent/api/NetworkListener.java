package dk.velberel.commonmodules.logincomponent.api;

/**
 * A callback pair through which the login requests report success or failure.
 */
public interface NetworkListener<T> {

    void acceptResponse(T data);

    void onError(String message, int statusCode, byte[] networkData);
}
