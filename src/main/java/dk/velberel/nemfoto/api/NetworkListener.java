package dk.velberel.nemfoto.api;

/**
 * Answer of one of the app's requests: the parsed reply, or the error's message and HTTP status
 * (0 when no answer came).
 */
public interface NetworkListener<T> {
    void acceptResponse(T data);

    void onError(String message, int statusCode);
}
