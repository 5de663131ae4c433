/*
 * Shows the NemID login page in a WebView and turns a later navigation into a session token
 * returned to the caller. onCreate binds the views and loads the base URL plus /auth/nemlogon.
 * After any page finishes, each further navigation is also sent as a SessionTokenRequest through
 * the shared Volley queue. A 204 response carrying an X-SessionToken header ends the activity with
 * RESULT_OK and the token. A request error, or a 204 without the header, ends it after a toast.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.SessionTokenRequest;

public class NemIdActivity extends AppCompatActivity {

    private static final String TAG = "nem_Id";
    private WebView webView;
    private ProgressBar spinner;
    /**
     * Stays false until a page finishes, so navigations during the first load are left to the web
     * view without token requests.
     */
    private boolean shouldDoubleFetch = false;
    /**
     * Set after the first finished page; onResume checks it so it does not reload the page.
     */
    private boolean hasLoaded = false;
    private CookieManager cookieManager;
    private WebViewClient webViewClient;
    private String url;


    /**
     * onCreate always runs handleWebLoading, so cookieManager is set by now; removeAllCookie
     * clears every cookie in the app's CookieManager, not only the NemID ones.
     */
    private void clearWeb() {
        webView.stopLoading();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearCache(true);
        cookieManager.removeAllCookie();
    }

    /**
     * Loads the Nem Id webpage
     */
    private void handleWebLoading() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // With no extras the base is empty, leaving just /auth/nemlogon; a missing key yields
        // null, which concatenates to null/auth/nemlogon.
        url = (extras != null) ? extras.getString(KeyVariables.BASE_API_URL_KEY) : "";
        url = url + "/auth/nemlogon";
        // The client is installed before loadUrl so the first page's callbacks reach it, and
        // resetting the flag makes a reload start again without token requests.
        webView.setWebViewClient(getWebViewClient());
        shouldDoubleFetch = false;
        webView.clearCache(true);
        webView.loadUrl(this.url);
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        webView.getSettings().setJavaScriptEnabled(true);
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

    }

    private void hideSpinnerAndShowWebView() {
        webView.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);
    }

    private void initView() {
        webView = findViewById(R.id.activity_nem_id_webview);
        spinner = findViewById(R.id.activity_nem_id_spinner);
    }

    /**
     * The client is created once and cached, so repeated loads from onResume reuse one instance
     * whose callbacks update this activity's flags.
     */
    public WebViewClient getWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // This fires for every finished page, so after the first one every navigation
                    // triggers a token request.
                    hideSpinnerAndShowWebView();
                    hasLoaded = true;
                    shouldDoubleFetch = true;
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String customURL) {
                    // Every navigation after a finished page sends a token request for its URL,
                    // whether or not it is the token URL; only the response decides success.
                    if (shouldDoubleFetch) {
                        SessionTokenRequest tokenRequest = new SessionTokenRequest(customURL, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(NemIdActivity.this, getString(R.string.quicklogin_button_login_nemid_could_not_find_user), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }, new Response.Listener<SessionTokenRequest.SessionTokenObject>() {

                            @Override
                            public void onResponse(SessionTokenRequest.SessionTokenObject response) {

                                // Any other successful status is ignored, and the activity stays
                                // open for the next navigation.
                                if (response.statusCode == 204) {
                                    String sessionToken = response.headers.get("X-SessionToken");

                                    // A 204 without the header is handled like a request error: a
                                    // toast, then finish with no result set.
                                    if (sessionToken == null) {
                                        Toast.makeText(NemIdActivity.this, getString(R.string.quicklogin_button_login_nemid_could_not_find_user), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Intent data = new Intent();
                                        data.putExtra(KeyVariables.LOGIN_TOKEN, sessionToken);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    }
                                }
                            }
                        });

                        // The request runs asynchronously, and its listeners are called on the
                        // main thread after this method has returned.
                        LoginVolleySingleton.getInstance().getRequestQueue().add(tokenRequest);


                        // Both checks are case-insensitive, so a URL such as
                        // .../unattendedtoken?LogonId=1 matches and the page is hidden while the
                        // token request completes.
                        if (customURL.toLowerCase().contains("UnattendedToken".toLowerCase()) && customURL.toLowerCase().contains("logonid")) {
                            webView.setVisibility(View.GONE);
                            // Hide the web view and stop it from loading the token URL
                            return true;
                        }
                    }


                    // Let the web view load the URL itself
                    return false;
                }
            };
        }

        return webViewClient;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nem_id);
        initView();
        handleWebLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Web state is cleared before destroy(), because the WebView cannot be used once
        // destroyed.
        clearWeb();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused pages stop loading; onResume loads again only if no page had finished.
        this.webView.stopLoading();
    }

    @Override
    public void onResume() {
        // On first launch both onCreate and this call load the URL, because no page has finished
        // yet.
        if (!hasLoaded) {
            handleWebLoading();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
