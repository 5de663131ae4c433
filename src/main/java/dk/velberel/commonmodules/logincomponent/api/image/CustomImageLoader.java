/*
 * Loads images through Volley with bitmaps decoded as RGB_565 and the standard headers from
 * LoginRequestUtils attached to every image fetch. The base ImageLoader calls makeImageRequest
 * when it needs a network fetch, and the callbacks send the bitmap or error back through
 * onGetImageSuccess and onGetImageError under the same cacheKey. The base loader can then fill its
 * cache and update the views waiting on that key.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import dk.velberel.commonmodules.logincomponent.api.requests.LoginRequestUtils;

import java.util.HashMap;
import java.util.Map;

public class CustomImageLoader extends ImageLoader {

    /**
     * Constructs a new ImageLoader.
     *
     * @param queue      The RequestQueue to use for making image requests.
     * @param imageCache The cache to use as an L1 cache.
     */
    public CustomImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    public Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel,
        // so transparent areas in loaded images are not preserved.
        ImageRequest request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for the headers when it performs the request, so a fresh map is
                // built and filled each time.
                Map<String, String> headers = new HashMap<>();
                LoginRequestUtils.addStandartHeaders(headers);
                return  headers;
            }
        };

        // Uses a 10-second first timeout with up to 5 retries; with Volley's default backoff
        // multiplier of 1 each retry doubles the timeout: 10, 20, 40, 80, 160 and 320 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    public void cancelRequest() {

    }
}
