/*
 * Builds and queues Volley requests against the API base URL for an institution's recipients and
 * tags, for checking children's photo authorities, and for multipart media upload. GET requests
 * are assembled by getGsonRequest and enqueued by the public caller, while JSON POSTs are built
 * and enqueued in one step by postJsonRequest. Every request reports back only through the
 * caller's NetworkListener, via acceptResponse on success or onError with a message and status
 * code. All instances share the one queue from VolleySingleton.
 */
package dk.velberel.nemfoto.api;

import dk.velberel.commonmodules.logincomponent.api.requests.GsonRequest;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import dk.velberel.nemfoto.api.Models.MissingPhotoAuth;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.api.Models.SendRecipientCheck;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyFeedHandles {

    private final static String TAG = "VOLLEY_HANDLES";

    /**
     * Timout in Miliseconds of the Requests
     */
    private final static int TIMEOUT_MS = 30000;

    /**
     * Amount of times the Requests retry on timed out connectionc  before cancelling
     */
    private final static int RETRY_AMOUNT = 3;

    /**
     * The %s placeholder takes baseUrl and %d the institution id; for id 42 the result is baseUrl
     * followed by /api/nemfoto/getTagModelsFromInstitutionId/42.
     */
    private static final String TAGS_FROM_INSTITUTION_URL = "%s/api/nemfoto/getTagModelsFromInstitutionId/%d";

    private static final String RECIPIENT_URL = "%s/api/nemfoto/getEmployeeAndChildrenAndBoardMembersAndGroupAndRoomAndEntreNetListFromInstitutionId/%d";

    /**
     * The id goes into the query string rather than the path, and imgText is always sent as
     * android.
     */
    private static final String PROFILE_IMAGE_URL = "%s/api/misc/GetFromProfilImageId/?profileImageID=%d&imgText=android";

    private static final String CHILDREN_AUTHORITY_VALIDATION_URL = "%s/api/nemfoto/validateChildrenPhotoAutoritiesV2";

    private static final String MULTIPART_MEDIA_PUBLISH_URL = "%s/api/nemfoto/UploadImageMultiPart";

    /**
     * Fixed at construction from Config, so a later change to Config.baseUrl or Config.versionUrl
     * reaches only instances created after that change.
     */
    private final String baseUrl;

    private final Context context;

    /**
     * Shared queue from VolleySingleton, so requests from every instance run and are cancelled
     * together.
     */
    private final RequestQueue queue;


    /**
     * Constructor
     * @param context Context of the handle
     */
    public VolleyFeedHandles(Context context){
        this.context = context;
        this.baseUrl = Config.baseUrl + Config.versionUrl;
        this.queue = VolleySingleton.getInstance().getRequestQueue();
    }


    /**
     *
     * @param tClass List class of the respons. Needs to be an array. Example: Candidate[].class
     * @param listener Listener that handles the return
     * @param url Url for the Json Request
     * @param <T> List Model
     * @return GsonRequest so that the static types propagates to the end of the function
     */
    private <T> GsonRequest<T> getGsonRequest(Class<T> tClass, final NetworkListener<T> listener, String url)
    {
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.GET, url,
                tClass, null, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                listener.acceptResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays null when no HTTP response arrived, for example on a timeout or a lost
                // connection; otherwise the raw response body is decoded as UTF-8.
                String error_string = null;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // is not reached in practice.
                        error_string = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // 0 tells the listener that no HTTP status was received.
                int error_code = 0;
                if (error.networkResponse != null)
                    error_code = error.networkResponse.statusCode;

                listener.onError(error_string, error_code);

            }
        });
        // 30-second first timeout with 3 retries; the default multiplier of 1 doubles it each
        // time: 30, 60, 120 and 240 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Only built here and not queued; each public method adds it to the queue itself.
        return request;
    }

    /**
     * Adds a POST request into the Queue. Also allows for easy manipulation of variables that are
     * specific to Requests. Such as retrypolicy and timeouts.
     */
    private <T> void postJsonRequest(String url, Class<T> tClass, JSONObject json, final NetworkListener<T> listener)
    {
        Request<T> request = new JsonObjectRequestWithNull<T>(Request.Method.POST, url, tClass, json, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                listener.acceptResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the GET path, the listener gets error.getMessage() instead of the
                // response body.
                int error_code = 0;
                if (error.networkResponse != null)
                    error_code = error.networkResponse.statusCode;

                listener.onError(error.getMessage(), error_code);

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued immediately, so callers of postJsonRequest get no handle to the request and
        // cannot cancel it.
        queue.add(request);
    }





    /**
     * Returns a list of Employees, Children, Board members, Groups, Rooms and EntreNet
     * for a given Institution
     */
    public void getEmployeeAndChildrenAndGroupAndRoomAndEntreNetListFromInstitutionId(final int InstitutionId, final NetworkListener<RecipientModel[]> listener) {
        // The URL is formatted from RECIPIENT_URL and baseUrl with the id appended in the path;
        // the response must parse as an array of RecipientModel.
        GsonRequest<RecipientModel[]> request = getGsonRequest(RecipientModel[].class, listener,
                String.format(RECIPIENT_URL, baseUrl, InstitutionId));

        queue.add(request);
    }

    /**
     * Generates the Url for the profile picture of a given member
     * @param profilePictureId ProfilePictureID from API
     * @return Url to picture
     */
    public String getFullProfilePictureUrl(int profilePictureId) {
        // Only formats a string and sends no request; id 7 gives baseUrl followed by
        // /api/misc/GetFromProfilImageId/?profileImageID=7&imgText=android.
        String formatted = String.format(PROFILE_IMAGE_URL, baseUrl, profilePictureId);
        return formatted;
    }

    /**
     * Returns a list of Tags for a given Institution
     */
    public void getTagsFromInstitutionId(final int institutionId, final NetworkListener<TagModel[]> listener) {
        GsonRequest<TagModel[]> request = getGsonRequest(TagModel[].class, listener,
                String.format(TAGS_FROM_INSTITUTION_URL, baseUrl, institutionId));

        queue.add(request);
    }

    /**
     * Returns Users who does not have permission to see images for one or more children rescipents
     */
    public void postChildAuthorityValidation(SendRecipientCheck checkModel, final NetworkListener<MissingPhotoAuth[]> listener) {
        final String url = String.format(CHILDREN_AUTHORITY_VALIDATION_URL, baseUrl);
        // Serialized with the same Gson as GsonRequest so field names match its JSON handling,
        // then parsed again into the JSONObject that postJsonRequest needs.
        String json = GsonRequest.getGson().toJson(checkModel);
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            postJsonRequest(url, MissingPhotoAuth[].class, obj, listener);
        } catch (JSONException e) {
            // If parsing fails, the request is never sent and the listener gets neither callback.
            e.printStackTrace();
        }

    }

    /**
     * Publishes a media to the network, and api
     */
    public void postMultipartMedia(final NemPhotoUploadHolder uploadHolder, final NetworkListener<NetworkResponse> listener) {

        final String url = String.format(MULTIPART_MEDIA_PUBLISH_URL, baseUrl);

        Gson gson = new Gson();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                listener.acceptResponse(response);
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int error_code = 0;
                if (error.networkResponse != null)
                    error_code = error.networkResponse.statusCode;

                listener.onError(error.getMessage(), error_code);

            }
        }) {


            /**
             * Passing some request files
             */
            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // Uploaded under the part name file with type image/jpeg whatever the actual data
                // is; fileName and fileData come unchanged from the holder.
                params.put("file", new DataPart(uploadHolder.fileName, uploadHolder.fileData, "image/jpeg"));
                return params;
            }

            /**
             * Passing the request parameters
             */
            @Override
            public Map<String, String> getParams() {
                // Booleans and ints become text such as true or 42, and null strings in the holder
                // are put in as null.
                HashMap<String, String> params = new HashMap<>();
                params.put("fotoDescription", uploadHolder.fotoDescription);
                params.put("publishEntreNet", String.valueOf(uploadHolder.publishEntreNet));
                params.put("portraitTargetId", String.valueOf(uploadHolder.portraitTargetId));
                params.put("portraitTargetType", uploadHolder.portraitTargetType);
                // The keys SeriesName, Longitude and Latitude start with a capital, unlike the
                // rest, and go out exactly as written.
                params.put("SeriesName", uploadHolder.seriesName);
                params.put("Longitude", uploadHolder.longitude);
                params.put("Latitude", uploadHolder.latitude);
                params.put("objectStatus", uploadHolder.objectStatus);
                params.put("fileName", uploadHolder.fileName);
                params.put("publishPortraitFoto", String.valueOf(uploadHolder.publishPortraitFoto));
                params.put("institutionObjectId", String.valueOf(uploadHolder.institutionObjectId));
                params.put("userObjectId", String.valueOf(uploadHolder.userObjectId));
                params.put("tagObjectIdList", uploadHolder.tagObjectIdList);
                params.put("recipientObjectIdList", uploadHolder.recipientObjectIdList);
                // mediaCategoryType must be set, because toString is called on it when the
                // parameters are built.
                params.put("mediaType", uploadHolder.mediaCategoryType.toString());
                return params;
            }
        };

        // 0 retries: a timed-out upload is never sent again, so the single 30-second attempt is
        // the only one.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0 ,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the request to volley
        queue.add(multipartRequest);
    }
}
