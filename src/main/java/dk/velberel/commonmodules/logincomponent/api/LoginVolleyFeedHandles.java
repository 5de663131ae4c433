/*
 * Issues the login component's HTTP calls on the shared Volley queue from LoginVolleySingleton:
 * challenge, logon, one-time-code confirmation, pincode, password reset, instance registration and
 * profile fetch. Each public method fills a URL template with baseUrl, wraps any JSON body in a
 * JsonObjectRequestWithNull, sets a retry policy and enqueues the request. Results come back on a
 * NetworkListener as acceptResponse, or as onError with a status code and the raw body. The logon
 * and challenge-confirmation replies store the SessionToken in the singleton's app metadata, so
 * setAppMeta must run first for the token to be kept.
 */
package dk.velberel.commonmodules.logincomponent.api;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import dk.velberel.commonmodules.logincomponent.api.requests.GsonRequest;
import dk.velberel.commonmodules.logincomponent.api.requests.JsonObjectRequestWithNull;
import dk.velberel.commonmodules.logincomponent.models.login.ActivationType;
import dk.velberel.commonmodules.logincomponent.models.login.AppMetaModel;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVolleyFeedHandles {
    private final static String TAG = "login_volley";

    /**
     * With backoff multiplier 1, Volley adds the current timeout to itself on each retry, so a GET
     * with 5 retries waits 30, 60, 120, 240, 480 and 960 s per attempt.
     */
    private static final int TIMEOUT_MS = 30000;
    private static final int GET_TIMEOUT_MS = 30000;

    /**
     * Requests using RETRY_AMOUNT are sent once, while the GETs built by getGsonRequest retry up
     * to GET_RETRY_AMOUNT times.
     */
    private static final int RETRY_AMOUNT = 0;
    private static final int GET_RETRY_AMOUNT = 5;

    private final RequestQueue queue;
    private final String baseUrl;
    private final Context context;
    /**
     * In every template the first %s is baseUrl, %d takes the citizen id, and later %s slots take
     * a path or query value.
     */
    private final static String APPSINSTANCES_URL = "%s/apps/instances";
    private final static String APPAPPROVALS_URL = "%s/users/%d/apps/approvals";
    private final static String EMPLOYEE_ME_URL = "%s/users/employeeme";

    private final static String LOGIN_URL = "%s/auth/logon";
    private final static String PASSWORD_RESET_URL = "%s/auth/passwordreset/%s?languagecode=%s";
    private final static String CHALLENGE_URL = "%s/auth/challenge";
    private final static String CHALLENGEV2_URL = "%s/auth/challengev2";
    private final static String SETPINCODE_URL = "%s/auth/setpincode/%s";

    public LoginVolleyFeedHandles(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        this.context = context;
        // All instances take the singleton's queue, so they share one queue and one HTTP cache.
        this.queue = LoginVolleySingleton.getInstance().getRequestQueue();
    }

    // Util
    private <T> GsonRequest<T> getGsonRequest(Class<T> responseClass, final NetworkListener<T> callback, String endpoint) {
        // Builds a GET whose reply GsonRequest maps to responseClass, but does not enqueue it;
        // callers add it to the queue themselves.
        GsonRequest<T> request = new GsonRequest<>(Request.Method.GET, endpoint, responseClass, null,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        callback.acceptResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error body is decoded as UTF-8 text and is also passed raw. With no
                        // network response, as on a timeout, both are null and the status is 0.
                        String body = null;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null)
                                body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        }
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        callback.onError(body, statusCode, error.networkResponse != null ? error.networkResponse.data : null);
                    }
                });

        // Only GETs from this helper get retries, using the doubling timeouts worked out at
        // GET_TIMEOUT_MS.
        request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, GET_RETRY_AMOUNT, 1f));

        return request;
    }

    /**
     * POSTs a JSON body and maps the reply to generalClass with the Gson instance shared with
     * GsonRequest; for String the reply's JSON text is passed on. A null reply object is passed on
     * as null, not parsed.
     */
    private <T> void postJsonRequest(String endpoint, final Class<T> generalClass, JSONObject jsonObject, final NetworkListener<T> networkListener) {

        // Unlike getGsonRequest, this helper enqueues the request itself and sends it only once.
        JsonObjectRequestWithNull jsonReq = new JsonObjectRequestWithNull(Request.Method.POST, endpoint, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T object = generalClass == String.class ? generalClass.cast(response.toString()) : gson.fromJson(response.toString(), generalClass);
                            networkListener.acceptResponse(object);
                        } else {
                            networkListener.acceptResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }

                        // The message passed here is Volley's exception message, not the reply
                        // body; the raw body bytes follow when present.
                        if (error.networkResponse != null && error.networkResponse.data != null)
                            networkListener.onError(error.getMessage(), statusCode, error.networkResponse.data);
                        else
                            networkListener.onError(error.getMessage(), statusCode, null);
                    }
                });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(LoginVolleyFeedHandles.TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(jsonReq);
    }

    //Methodes
    public void genericModalRequest(String url, String method, final NetworkListener<String> callback) {


        // A null method is treated as GET.
        if (method == null) {
            method = "GET";
        }

        int requestMethod;

        // Matching ignores case through toUpperCase, and default shares the GET branch, so "post"
        // becomes POST and an unknown verb such as "FOO" is sent as GET.
        switch (method.toUpperCase()) {
            default:
            case "GET":
                requestMethod = Request.Method.GET;
                break;
            case "POST":
                requestMethod = Request.Method.POST;
                break;
            case "PUT":
                requestMethod = Request.Method.PUT;
                break;
            case "DELETE":
                requestMethod = Request.Method.DELETE;
                break;
            case "HEAD":
                requestMethod = Request.Method.HEAD;
                break;
            case "OPTIONS":
                requestMethod = Request.Method.OPTIONS;
                break;
            case "TRACE":
                requestMethod = Request.Method.TRACE;
                break;
            case "PATCH":
                requestMethod = Request.Method.PATCH;
                break;
        }

        // No body is sent and the reply content is ignored, and any success is reported as the
        // string "success".
        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(
                requestMethod,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.acceptResponse("success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message is always "err", so callers must rely on the status code and
                        // raw body for detail.
                        callback.onError("err", (error.networkResponse == null) ? 0 : error.networkResponse.statusCode, (error.networkResponse == null || error.networkResponse.data == null) ? null : error.networkResponse.data);
                    }
                }
        );

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(request);
    }

    //Specialized methods
    public void getEmployeeMe(final NetworkListener<EmployeeLoginProfile> callback) {

        // A GET with up to 5 retries whose reply is mapped to EmployeeLoginProfile.
        GsonRequest<EmployeeLoginProfile> gr = getGsonRequest(EmployeeLoginProfile.class, callback, String.format(EMPLOYEE_ME_URL, baseUrl));
        queue.add(gr);
    }

    public void getInstanceGuid(final NetworkListener<String> callback) {
        String url = String.format(APPSINSTANCES_URL, baseUrl);

        // A POST with no body; only the reply's InstanceGuid field is passed to the callback.
        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the reply lacks InstanceGuid, the JSONException is printed and neither
                    // callback method runs.
                    callback.acceptResponse(response.getString("InstanceGuid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                callback.onError(error.getMessage(), statusCode, error.networkResponse != null ? error.networkResponse.data : null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(request);
    }

    public void getPasswordReset(String username, final NetworkListener<String> callback) {
        // The language code comes from the app metadata when it is set, and otherwise from the
        // device locale, for example "da" on a Danish-configured device.
        AppMetaModel appMeta = LoginVolleySingleton.getInstance().getAppMeta();

        String language;
        if (appMeta != null) {
            language = appMeta.getLanguage();
        } else {
            language = Locale.getDefault().getLanguage();
        }

        // Uri.encode percent-encodes the username, so "a b@c" becomes "a%20b%40c" and stays a
        // single path segment.
        GsonRequest<String> gr = getGsonRequest(String.class, callback, String.format(PASSWORD_RESET_URL, baseUrl, Uri.encode(username), language));
        queue.add(gr);
    }

    public void postChallenge(String username, String password, Boolean useEmail, final NetworkListener<ActivationType> callback) {
        // This uses the challengev2 endpoint, while putChallenge uses CHALLENGE_URL.
        String url = String.format(CHALLENGEV2_URL, baseUrl);

        final JSONObject obj = new JSONObject();
        try {

            obj.put("Username", username);
            obj.put("Password", password);
            // org.json's put removes the key when the value is null, so a null useEmail leaves
            // UseEmail out of the body.
            obj.put("UseEmail", useEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is mapped to ActivationType with GsonRequest's shared Gson.
        postJsonRequest(url, ActivationType.class, obj, callback);
    }

    public void postInstanceGuid(int citizenId, String name, String uuid, final NetworkListener<String> callback) {
        // %d writes citizenId in decimal, so 42 gives "<baseUrl>/users/42/apps/approvals".
        String url = String.format(APPAPPROVALS_URL, baseUrl, citizenId);

        final JSONObject obj = new JSONObject();
        try {

            obj.put("ApprovalName", name);
            obj.put("InstanceGuid", uuid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With String as the reply class, postJsonRequest passes the reply's JSON text through
        // unchanged.
        postJsonRequest(url, String.class, obj, callback);
    }

    public void postLogin(String username, String password, boolean useLocalAuth, String uuid, final NetworkListener<String> callback) {
        String url = String.format(LOGIN_URL, baseUrl);
        final JSONObject obj = new JSONObject();
        try {

            obj.put("Username", username);
            obj.put("Password", password);
            // UsePincode carries the useLocalAuth flag, and InstanceGuid identifies this app
            // instance.
            obj.put("UsePincode", useLocalAuth);
            obj.put("InstanceGuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequestWithNull jsonReq = new JsonObjectRequestWithNull(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The token is stored in the singleton's app metadata before success
                            // is reported. A missing SessionToken is printed, and the callback is
                            // not called.
                            String token = response.getString("SessionToken");
                            LoginVolleySingleton.getInstance().setToken(token);
                            callback.acceptResponse("logged in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        try {
                            // Reads the error body as a LoginResult so the server's Message
                            // reaches the caller with the real status code.
                            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);

                            Gson gson = new Gson();
                            LoginResult result = gson.fromJson(body, LoginResult.class);
                            callback.onError(result.Message, error.networkResponse.statusCode, error.networkResponse.data);
                        } catch (Exception e) {
                            // This catch handles any failure above: no network response, an empty
                            // body or unparsable JSON. It reports the exception message with
                            // status 500, whatever the real status was.
                            e.printStackTrace();

                            if (error.networkResponse != null && error.networkResponse.data != null)
                                callback.onError(e.getMessage(), 500, error.networkResponse.data);
                            else
                                callback.onError(e.getMessage(), 500, null);

                        }
                    }
                });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(jsonReq);
    }

    public void putChallenge(String username, String password, String oneTimeCode, final NetworkListener<String> callback) {
        String url = String.format(CHALLENGE_URL, baseUrl);
        final JSONObject obj = new JSONObject();
        try {

            obj.put("Username", username);
            obj.put("Password", password);
            obj.put("OneTimeCode", oneTimeCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A PUT to the challenge endpoint that sends the one-time code along with the credentials.
        JsonObjectRequestWithNull jsonReq = new JsonObjectRequestWithNull(Request.Method.PUT, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // As in postLogin, a successful reply stores the session token, and a
                            // missing field is printed without calling back.
                            String token = response.getString("SessionToken");
                            LoginVolleySingleton.getInstance().setToken(token);

                            callback.acceptResponse("logged in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        // A 401 first shows a short toast through the stored context, and every
                        // error then reports "failed login" with the status and raw body.
                        if (statusCode == 401) {

                            Toast.makeText(getContext(LoginVolleyFeedHandles.this), "Log user out", Toast.LENGTH_SHORT).show();

                        }
                        callback.onError("failed login", statusCode, error.networkResponse != null ? error.networkResponse.data : null);
                    }
                });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(jsonReq);
    }

    public void putPincode(String pincode, final NetworkListener<String> callback) {

        // The pincode goes into the URL path as given, and no body is sent.
        String url = String.format(SETPINCODE_URL, baseUrl, pincode);

        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(Request.Method.PUT, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                callback.acceptResponse("SetPincode - Success");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int statusCode = 0;
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;

                // The status is 0 when there is no network response, and the raw body is passed
                // only when one exists.
                callback.onError("SetPincode - Error", statusCode, error.networkResponse != null ? error.networkResponse.data : null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(request);
    }

    /**
     * A static accessor that lets the anonymous error listener in putChallenge reach this
     * instance's context.
     */
    public static Context getContext(LoginVolleyFeedHandles feedHandles) {
        return feedHandles.context;
    }

}
