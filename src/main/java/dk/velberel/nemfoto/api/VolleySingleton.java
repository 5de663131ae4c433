package dk.velberel.nemfoto.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

/**
 * The app's requests share the login component's queue and image loader, whose standard headers
 * carry the session token.
 */
public class VolleySingleton {
    private static final VolleySingleton instance = new VolleySingleton();

    public static VolleySingleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return LoginVolleySingleton.getInstance().getRequestQueue();
    }

    public ImageLoader getImageLoader() {
        return LoginVolleySingleton.getInstance().getImageLoader();
    }

    /** Drops the answers of every request still under way, e.g. when the screen changes. */
    public void cancelPendingRequests() {
        getRequestQueue().cancelAll(request -> true);
    }
}
