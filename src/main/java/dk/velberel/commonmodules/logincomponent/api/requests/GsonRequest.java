/*
 * Volley calls parseNetworkResponse on a worker thread, which decodes the body with the charset
 * from the response headers and hands it to one shared Gson instance; deliverResponse then passes
 * the object to the listener. The standard headers are merged into the stored map each time Volley
 * asks for the headers.
 */
package dk.velberel.commonmodules.logincomponent.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Request whose JSON answer is parsed by Gson into the given class; an empty answer gives null.
 * The standard headers are added to the ones given.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Shared by every request and exposed through getGson, so other request types parse with the
     * same settings.
     */
    private static final Gson gson = new Gson();

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        // When the caller gives a map, that same map is kept and receives the standard headers.
        this.headers = headers != null ? headers : new HashMap<>();
        this.listener = listener;
    }

    public static Gson getGson() {
        return gson;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        LoginRequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Falls back to UTF-8 when the Content-Type header names no charset.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
