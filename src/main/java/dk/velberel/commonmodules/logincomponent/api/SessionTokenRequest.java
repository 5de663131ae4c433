/*
 * A Volley request that does no body parsing and returns the raw reply as its status code, headers
 * and body text. The shared standard headers are filled once in the constructor by
 * LoginRequestUtils and returned on every send. Its priority is high.
 */
package dk.velberel.commonmodules.logincomponent.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import dk.velberel.commonmodules.logincomponent.api.requests.LoginRequestUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionTokenRequest extends Request<SessionTokenRequest.SessionTokenObject> {

    private final Response.Listener<SessionTokenObject> listener;
    private Map<String, String> headers;

    public SessionTokenRequest(String url, Response.ErrorListener errorListener, Response.Listener<SessionTokenObject> listener) {
        super(url, errorListener);

        // The headers are filled before the listener is stored, and getHeaders returns this same
        // map on every send.
        addStandartHeaders();
        this.listener = listener;
    }

    private void addStandartHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        LoginRequestUtils.addStandartHeaders(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers != null) ? headers : super.getHeaders();
    }

    @Override
    public Priority getPriority() {
        // HIGH lets Volley dispatch this request ahead of normal-priority requests waiting in the
        // same queue.
        return Request.Priority.HIGH;
    }

    @Override
    public void deliverResponse(SessionTokenObject response) {
        listener.onResponse(response);
    }

    /**
     * A plain holder filled by parseNetworkResponse. It is a non-static inner class, so each
     * instance is tied to its request.
     */
    public class SessionTokenObject {
        public Map<String, String> headers;
        public String page;
        public int statusCode;
    }

    @Override
    public Response<SessionTokenRequest.SessionTokenObject> parseNetworkResponse(NetworkResponse response) {
        try {

            SessionTokenObject obj = new SessionTokenObject();
            obj.statusCode = response.statusCode;
            obj.headers = response.headers;
            // The body is decoded with the platform default charset, and the cache entry is
            // derived from the reply's cache headers.
            obj.page = new String(response.data);
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
