/*
 * Lazily creates one process-wide holder for the Volley request queue, the two-tier image cache
 * and its loader, and the current app metadata. The queue and caches are built in the constructor
 * from LoginApplicationContext, so that context must be ready before the first getInstance call.
 * The token lives inside the app metadata, so it exists only after setAppMeta.
 */
package dk.velberel.commonmodules.logincomponent.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import dk.velberel.commonmodules.logincomponent.api.image.CustomImageLoader;
import dk.velberel.commonmodules.logincomponent.models.login.AppMetaModel;

public class LoginVolleySingleton {
    private static LoginVolleySingleton instance = null;

    /**
     * The memory capacity of 33,554,432 (32 × 1024 × 1024) and the disk capacity of 209,715,200
     * (200 × 1024 × 1024) are passed to CustomImageCache.
     */
    private final int cacheSize = 32 * 1024 * 1024;
    private final int diskCacheSize = 200 * 1024 * 1024;

    private final RequestQueue requestQueue;
    private final CustomImageLoader imageLoader;
    private final CustomImageCache customCache;

    private AppMetaModel appMeta;

    private LoginVolleySingleton() {
        requestQueue = Volley.newRequestQueue(LoginApplicationContext.getAppContext());
        customCache = new CustomImageCache(cacheSize, diskCacheSize);
        imageLoader = new CustomImageLoader(requestQueue, customCache);
        // A zero delay makes the loader deliver each image response as it arrives instead of
        // batching them.
        imageLoader.setBatchedResponseDelay(0);
    }

    public static LoginVolleySingleton getInstance() {
        if (instance == null) {
            instance = new LoginVolleySingleton();
        }
        return instance;
    }

    public AppMetaModel getAppMeta() {
        return appMeta;
    }

    /**
     * Returns an empty string, not null, when no metadata has been set.
     */
    public String getAppMetaDataModelAsJsonString() {
        if (appMeta != null)
            return new Gson().toJson(appMeta);
        else
            return "";
    }

    public CustomImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public String getToken() {
        if (appMeta != null)
            return appMeta.getToken();
        else
            return "";
    }

    public void setAppMeta(String res) {

        Gson gson = new Gson();
        appMeta = gson.fromJson(res, AppMetaModel.class);

    }

    /**
     * If setAppMeta has not run, the token is dropped and getToken keeps returning an empty
     * string.
     */
    public void setToken(String token) {
        if (appMeta != null) {
            appMeta.setToken(token);
        }
    }
}
