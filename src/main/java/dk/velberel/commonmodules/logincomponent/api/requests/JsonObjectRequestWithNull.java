/*
 * Extends Volley's JsonRequest, which sends the given object's text as the body and passes the
 * parsed result to the listener. parseNetworkResponse checks the status before the body, so a 251
 * answer never reaches the JSON parser; each call to getHeaders builds a fresh header map.
 */
package dk.velberel.commonmodules.logincomponent.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object request with the standard headers. An empty answer is passed on as null, and an
 * answer with status 251 (its body is a generic modal) goes to the error listener.
 */
public class JsonObjectRequestWithNull extends JsonRequest<JSONObject> {

    public JsonObjectRequestWithNull(int method, String url, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null object sends the request with no body.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        LoginRequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode == 251) {
            // A VolleyError built from the response keeps it as networkResponse, so the error
            // listener can still read the modal's body and status.
            return Response.error(new VolleyError(response));
        }
        try {
            // new JSONObject("") would throw, so an empty body is answered with a null success
            // before any parsing.
            if (response.data == null || response.data.length == 0) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            // The charset comes from the Content-Type header, or is UTF-8 when the header names
            // none.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
