/*
 * Volley calls getBodyContentType and getBody when it sends the request, and both use the same
 * per-request boundary, so the header and the body always agree. Subclasses supply the text fields
 * by overriding Volley's getParams and the files by overriding getByteData. The body lists every
 * text part first, then every file part, then the closing delimiter. The answer is not parsed and
 * reaches the listener as the raw NetworkResponse, with its status, headers and bytes.
 */
package dk.velberel.nemfoto.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dk.velberel.commonmodules.logincomponent.api.requests.LoginRequestUtils;

/**
 * multipart/form-data request: a text part for each of getParams() and a file part for each of
 * getByteData(). The raw answer is passed on.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * A random UUID for each request makes it very unlikely that the delimiter appears inside a
     * file's bytes.
     */
    private final String boundary = "----" + UUID.randomUUID();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The file parts, by form field name. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null here means no file parts; subclasses override this method to add them.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        LoginRequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Example body for a field title=Trip and a file field photo, with boundary B:
        // "--B\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nTrip\r\n", then
        // "--B\r\nContent-Disposition: form-data; name=\"photo\";
        // filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n", then the bytes, "\r\n" and
        // "--B--\r\n".
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as an empty field rather than as the text "null".
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                        + (param.getValue() == null ? "" : param.getValue()) + "\r\n");
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> part : data.entrySet()) {
                DataPart file = part.getValue();
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getType() + "\r\n\r\n");
                // The file's bytes are copied unchanged between the part header and its closing
                // line break.
                body.write(file.getContent(), 0, file.getContent().length);
                write(body, "\r\n");
            }
        }
        // The two trailing dashes mark the end of the body.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Field names, values and part headers are all encoded as UTF-8.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are read from the response, so it carries a cache entry like any other
        // Volley answer.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** A file part: its name, bytes and MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
