/*
 * The request body and the delivery to the listener come from Volley's JsonRequest. This class
 * adds a fresh set of standard headers on each call to getHeaders, and parses the answer into the
 * class given at construction with the Gson instance it shares with the login component's
 * GsonRequest.
 */
package dk.velberel.nemfoto.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import dk.velberel.commonmodules.logincomponent.api.requests.GsonRequest;
import dk.velberel.commonmodules.logincomponent.api.requests.LoginRequestUtils;

/**
 * Sends a JSON object with the standard headers and parses the answer into the given class; an
 * empty answer gives null.
 */
public class JsonObjectRequestWithNull<T> extends JsonRequest<T> {
    private final Class<T> clazz;

    public JsonObjectRequestWithNull(int method, String url, Class<T> clazz, JSONObject jsonRequest,
                                     Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null object sends the request with no body.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        this.clazz = clazz;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        LoginRequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses UTF-8 unless the Content-Type header names another charset.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            // Gson returns null for an empty body, so the listener receives null rather than an
            // error.
            return Response.success(GsonRequest.getGson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
