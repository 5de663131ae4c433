/*
 * Runs a login screen that either signs a user in and returns a token plus a chosen institution
 * (LOGIN), or only checks the credentials and returns RESULT_OK (VALIDATION). A pager lists stored
 * users behind a placeholder new-user entry, and a ViewFlipper switches between the credential
 * form and a pin pad. attemptLogin sends a two-factor challenge when no instance guid is stored
 * for the username, and otherwise posts the login directly. In LOGIN mode success flows through
 * getEmployeeMe, handleInstanceGuid and sendInstanceGuid, which may stop for pin creation, then to
 * buildInstitutionSelectDialog and finishLoginFlowAndPassBackToMainApp. The steps share
 * instanceGuidKey, the pin creation flags and attempts, isNemidLogin, the token in
 * LoginVolleySingleton and the profile kept by EmployeeLoginProfile.setSelf/getInstance.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.github.lzyzsd.randomcolor.RandomColor;

import dk.velberel.commonmodules.logincomponent.CustomInputDialog;
import dk.velberel.commonmodules.logincomponent.CustomLoginFormView;
import dk.velberel.commonmodules.logincomponent.CustomMessageDialog;
import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.commonmodules.logincomponent.OverlayController;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.StatusCodeType;
import dk.velberel.commonmodules.logincomponent.api.GenericModalManager;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleyFeedHandles;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.NetworkListener;
import dk.velberel.commonmodules.logincomponent.api.image.RoundedNetworkImageView;
import dk.velberel.commonmodules.logincomponent.components.EmployeePager;
import dk.velberel.commonmodules.logincomponent.models.login.ActivationType;
import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPage;
import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPageContent;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;
import dk.velberel.commonmodules.logincomponent.models.profile.InstitutionModel;
import dk.velberel.commonmodules.logincomponent.utils.DeviceUtils;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import eightbitlab.com.blurview.RenderScriptBlur;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The two ways out differ: VALIDATION mode closes through validateUser with RESULT_OK and no data,
 * while LOGIN mode closes through finishLoginFlowAndPassBackToMainApp with an intent of token and
 * institution data. The close button and the system back button give RESULT_CANCELED or send the
 * app home.
 */
@SuppressWarnings("Duplicates")
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "login_activity";


    /**
     * Blur view that initBlur sets up to blur its own parent view group, so the form sits over a
     * blurred copy of the screen behind it.
     */
    private CustomLoginFormView customLoginFormBlurView;

    private ProgressBar progressView;

    /**
     * Adapter built in addStoredUserToEmployeePager from the stored users with the new-user
     * placeholder inserted at index 0. Later steps add users through addUserToList and use the
     * returned position to move viewPager.
     */
    private EmployeePager employeePager;
    private ViewPager viewPager;
    /**
     * Preferences key under which the instance guid for one username is stored, built by
     * getInstanceGuidKey. It is set by attemptLogin, removeUserAfterLockout, the Conflict branch
     * and sendInstanceGuid (when still null). It is read by loginWithoutChallenge,
     * handleInstanceGuid and the back handler.
     */
    private String instanceGuidKey;
    private TextView tvForgotPassword, tvNemId, tvCloseWindow;
    /**
     * Holds two children, login_main_body_wrapper and pincode_wrapper. onBackPressed tells which
     * one is showing by comparing the current child's id.
     */
    private ViewFlipper viewFlipper;

    // variables with definitive values from calling Intent
    private String baseUrl, appMeta, customerName;
    /**
     * Hides the NemId link in initViews when false, and changes the pages that
     * buildNoContactOverlayMessage builds.
     */
    private boolean hasNemId;
    /**
     * Decides whether a successful credential check continues to the profile fetch (LOGIN) or ends
     * at once (VALIDATION). It also decides whether back minimizes the app and whether the close
     * link shows.
     */
    private LoginType loginType;

    // pincode values
    private TextView pincodeSubHeader;
    private PinLockView pinLockView;
    /**
     * -1 is the "not entered yet" sentinel for each field. The pins are compared as parsed ints,
     * so both entries must be digit strings that fit in an int.
     */
    private int newPincodeFirstAttempt = -1, newPincodeSecondAttempt = -1;
    /**
     * createNewPincodeMode routes pin pad entries to handlePincodeFirstTimeCreation instead of a
     * pincode login. skipPincodeCreation is set once the user backs out of pin creation, and from
     * then on buildInstitutionSelectDialog does not save the last-used user.
     */
    private Boolean createNewPincodeMode = false, skipPincodeCreation = false;

    // NemId
    private boolean isNemidLogin = false;

    // custom overlay
    private OverlayController overlayController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate and before initViews, because initViews calls
        // loginType.equals and reads hasNemId. The launching intent therefore has to carry a login
        // type.
        handleBundleExtras();
        super.onCreate(savedInstanceState);
        ViewUtils.setActivityLanguage(LoginActivity.this);
        setContentView(R.layout.login_component_main);

        // Order matters: initPager needs nothing from initViews, but setupViewEvents attaches
        // listeners to the text views that initViews looks up, and initPincode must run before any
        // useViewFlipperPincode call uses pinLockView.
        initViews();
        initPager();
        initPincode();
        setupViewEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the intent-derived values across recreation of the activity so that later requests
        // still know the base URL and mode.
        super.onSaveInstanceState(outState);
        // Save the values passed by the calling Intent
        outState.putString(KeyVariables.BASE_API_URL_KEY, baseUrl);
        outState.putString(KeyVariables.APP_META, appMeta);
        outState.putString(KeyVariables.CUSTOMER_NAME, customerName);
        outState.putBoolean(KeyVariables.HAS_NEM_ID, hasNemId);
        outState.putSerializable(KeyVariables.LOGIN_TYPE_INTENT_KEY,loginType);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so these assignments replace the values
        // handleBundleExtras read from the intent. Views already configured from those values are
        // not touched again.
        baseUrl = savedInstanceState.getString(KeyVariables.BASE_API_URL_KEY);
        appMeta = savedInstanceState.getString(KeyVariables.APP_META);
        customerName = savedInstanceState.getString(KeyVariables.CUSTOMER_NAME);
        hasNemId = savedInstanceState.getBoolean(KeyVariables.HAS_NEM_ID);
        loginType = (LoginType)savedInstanceState.getSerializable(KeyVariables.LOGIN_TYPE_INTENT_KEY);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NEM_ID_REQUEST_CODE is the request code setupViewEvents starts NemIdActivity with.
        if (requestCode == KeyVariables.NEM_ID_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The flag is set before the profile fetch so that getEmployeeMe's null-profile branch
            // and sendInstanceGuid's early return both see the NemId path.
            isNemidLogin = true;
            String token = data.getStringExtra(KeyVariables.LOGIN_TOKEN);
            // The token is kept in the shared singleton; finishLoginFlowAndPassBackToMainApp later
            // reads it back from there into the result intent.
            LoginVolleySingleton.getInstance().setToken(token);

            showProgress(true);
            getEmployeeMe();
        }
    }

    @Override
    public void onBackPressed() {
        // On the pin panel, back either abandons pin creation or returns to the form. Outside it,
        // LOGIN mode sends the app home so the activity cannot be left by back, and other modes
        // use the default back handling, which finishes without a result.
        boolean isVisiblePincodePanel = viewFlipper.getCurrentView().getId() == R.id.pincode_wrapper;
        if (isVisiblePincodePanel) {
            if (createNewPincodeMode) {
                // if we're creating a pincode for the user, intercept the back action to
                // create the final user profile in the preferences and let the flow continue
                LoginPrefUtils.deleteFromPrefs(this, instanceGuidKey);
                // Back in creation mode gives up the pin. The guid was already saved under
                // instanceGuidKey in sendInstanceGuid and is deleted here; the flags and attempts
                // are cleared and the form is shown before the institution dialog opens for the
                // profile already set as self.
                createNewPincodeMode = false;
                completelyResetPincodeView();
                skipPincodeCreation = true;
                useViewFlipperLogin();
                buildInstitutionSelectDialog();
            } else {
                useViewFlipperLogin();
            }
        } else {
            if (loginType.equals(LoginType.LOGIN))
                minimizeApp();
            else
                super.onBackPressed();
        }
    }

    /**
     * Starts the launcher home screen in a new task; this activity stays on its task's stack
     * unchanged.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void reenableLoginSubmitButton() {
        // Acts only while the pager shows index 0, the new-user placeholder; on any stored user's
        // page the submit arrow state is left as it is.
        if (viewPager.getCurrentItem() == 0) {
            employeePager.setSubmitArrowEnabledStatus(true);
        }
    }

    private void initViews() {
        progressView = findViewById(R.id.progressbar_login_component);
        tvForgotPassword = findViewById(R.id.login_component_forgot_password);
        tvNemId = findViewById(R.id.login_component_nemid);
        tvCloseWindow = findViewById(R.id.login_component_validation_close);
        viewFlipper = findViewById(R.id.view_flipper);
        pincodeSubHeader = findViewById(R.id.pincode_subHeader);

        customLoginFormBlurView = findViewById(R.id.custom_login_form);
        initBlur();

        // The close link is hidden in LOGIN mode; in every other mode it cancels and finishes the
        // activity.
        if(loginType.equals(LoginType.LOGIN))
            tvCloseWindow.setVisibility(View.GONE);
        else
            tvCloseWindow.setVisibility(View.VISIBLE);

        if (!hasNemId)
            tvNemId.setVisibility(View.GONE);

        // Sets the slide pair used when moving to the pin pad as the initial pair;
        // useViewFlipperLogin switches to the opposite pair.
        setViewFlipperInAnimation();
    }

    private void initBlur() {
        final ViewGroup rootView = (ViewGroup) customLoginFormBlurView.getParent();
        // The blur reads from the parent view group at radius 16 using RenderScriptBlur. Clipping
        // to the BACKGROUND outline makes the blurred area follow the shape of the view's
        // background.
        customLoginFormBlurView.setupWith(rootView)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(16f);
        customLoginFormBlurView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        customLoginFormBlurView.setClipToOutline(true);
    }

    private void setupViewEvents() {
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleForgotPasswordDialog();
            }
        });

        tvNemId.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the base URL is passed to NemIdActivity; its result comes back in
                        // onActivityResult under NEM_ID_REQUEST_CODE.
                        Intent intent = new Intent(LoginActivity.this, NemIdActivity.class);
                        intent.putExtra(KeyVariables.BASE_API_URL_KEY, baseUrl);
                        startActivityForResult(intent, KeyVariables.NEM_ID_REQUEST_CODE);
                    }
                }
        );

        tvCloseWindow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without data; callers see RESULT_CANCELED.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
        );
    }

    private void initPincode() {
        pinLockView = findViewById(R.id.pin_lock_view);
        IndicatorDots indicatorDots = findViewById(R.id.indicator_dots);
        // The dots must be attached before pins are typed so they track the entered length; FILL
        // makes them fill as digits arrive.
        pinLockView.attachIndicatorDots(indicatorDots);
        indicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FILL);
    }

    private void setupPincodeListener(EmployeeLoginProfile selectedUser) {
        // A new listener replaces the old one on each call from useViewFlipperPincode, so
        // selectedUser is always the profile most recently shown on the pin pad.
        // createNewPincodeMode is read when a pin completes, not when the listener is set.
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // In create mode the entry feeds the two-step pin creation; otherwise the pin is
                // sent as the password of a pincode login.
                if (createNewPincodeMode) {
                    handlePincodeFirstTimeCreation(pin);
                } else {
                    // The pin is sent as the password with usePincode true. The flipper returns to
                    // the form at once while the request runs, and that also clears the pad.
                    attemptLogin(selectedUser.getUsername(), pin, true);
                    useViewFlipperLogin();
                }
            }

            @Override
            public void onEmpty() {
                //No visual implementation desired.
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                //No visual implementation desired.
            }
        });
    }

    private void useViewFlipperLogin() {
        setViewFlipperOutAnimation();
        pinLockView.resetPinLockView();
        // Looks up the child by its view id instead of a fixed index, so the order of the
        // flipper's children in the layout does not matter.
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.login_main_body_wrapper)));
    }

    private void setViewFlipperOutAnimation() {
        // Pair used when going back to the form: the form slides in from the right while the pin
        // pad slides out to the left.
        viewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
        viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
    }

    private void setViewFlipperInAnimation() {
        // Pair used when entering the pin pad, the mirror of setViewFlipperOutAnimation.
        viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
        viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
    }

    public void useViewFlipperPincode(EmployeeLoginProfile selectedUser, String subHeaderPincodeLabel) {
        setViewFlipperInAnimation();
        // The pad's length comes from the profile, so PinLockView calls onComplete once that many
        // digits are entered.
        pinLockView.setPinLength(selectedUser.getPincodeLength());
        pincodeSubHeader.setText(subHeaderPincodeLabel);
        setupPincodeListener(selectedUser);

        RoundedNetworkImageView pincodeImage = findViewById(R.id.pincode_profile_image);
        // Initials and a default colour are set before the URL request starts; the image itself is
        // loaded through the singleton's ImageLoader.
        pincodeImage.setInitials(selectedUser.getInitials());
        pincodeImage.setDefaultImageColour(selectedUser.getDefaultProfileImageColour());
        pincodeImage.setImageUrl(selectedUser.getProfileImageUrl(), LoginVolleySingleton.getInstance().getImageLoader());

        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.pincode_wrapper)));
    }

    public boolean isInternetStatusOn() {
        // Returns true if either wifi or mobile is connected or connecting, and false when the
        // connectivity service itself is unavailable.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // either network type may be unavailable on the device
            if ((wifi != null && wifi.isConnectedOrConnecting())
                    || (mobile != null && mobile.isConnectedOrConnecting())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void addStoredUserToEmployeePager(ArrayList<EmployeeLoginProfile> existingUsers, LinearLayout dotHolder) {
        // A null or empty list is replaced with a fresh one and the page dots are hidden, so the
        // pager then shows only the placeholder.
        if (existingUsers == null || existingUsers.size() == 0) {
            existingUsers = new ArrayList<>();
            dotHolder.setVisibility(View.GONE);
        }

        // The first user presented is the dummy "new user"
        existingUsers.add(0,
                new EmployeeLoginProfile(
                        getResources().getString(R.string.quicklogin_label_name_login_newuser),
                        ""));

        employeePager = new EmployeePager(existingUsers, dotHolder, LoginActivity.this);
        viewPager.setAdapter(employeePager);
    }

    public void initPager() {
        // get stored user and add
        ArrayList<EmployeeLoginProfile> existingUsers = LoginPrefUtils.getStoredUsers();
        viewPager = findViewById(R.id.employee_pager);
        LinearLayout dotHolder = findViewById(R.id.employee_pager_dotholder);
        if (existingUsers == null || existingUsers.size() == 0) {
            addStoredUserToEmployeePager(null, dotHolder);
        } else {
            addStoredUserToEmployeePager(existingUsers, dotHolder);

            // The saved value is a profile id as a string, written by saveLastUserToLogin.
            // Example: stored users A (id 7) and B (id 9), saved "9": the list is now
            // [placeholder, A, B], so the loop finds index 2. With no match the index stays 0, the
            // placeholder; with several matches the last one wins.
            String lastUsedUser = LoginPrefUtils.getFromPrefs(this, KeyVariables.LAST_USER_TO_LOGIN, "");
            int lastUserIndex = 0;
            for (int i = 0; i < existingUsers.size(); i++) {
                EmployeeLoginProfile me = existingUsers.get(i);
                if (String.valueOf(me.getId()).equals(lastUsedUser)) {
                    lastUserIndex = i;
                }
            }
            viewPager.setCurrentItem(lastUserIndex);
            // The size passed includes the placeholder, matching the number of pager pages.
            ViewUtils.changeDot(existingUsers.size(), dotHolder, lastUserIndex, true);

            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots in step with swipes; it is registered only when stored users
                    // exist, since otherwise the dot holder is hidden.
                    ViewUtils.changeDot(existingUsers.size(), dotHolder, position, true);
                }
            };

            viewPager.addOnPageChangeListener(listener);
        }
    }

    /**
     * If we first detect the user, do this
     **/
    public void attemptLogin(String username, String inputPassword, boolean usePincode) {
        // A username with no stored guid is sent through the two-factor challenge, except for
        // "employeedemo" compared in lower case. Example: "Anna" gives key
        // "anna_instance_guid_post_pincode"; with nothing stored under it postChallengeRequest
        // runs, otherwise loginWithoutChallenge does.
        showProgress(true);
        UtilsHelper.hideKeyboard(this);

        // The key is also stored in the field, because loginWithoutChallenge, handleInstanceGuid
        // and sendInstanceGuid read the guid through instanceGuidKey rather than recomputing it.
        instanceGuidKey = getInstanceGuidKey(username);

        String instanceGuid = LoginPrefUtils.getFromPrefs(
                this,
                instanceGuidKey,
                null
        );

        boolean isDemoAttempt = username.toLowerCase().equals("employeedemo");
        boolean isInstanceGuidMissing = instanceGuid == null;

        if (isInstanceGuidMissing && !isDemoAttempt) {
            // The challenge path always asks for the SMS variant first (useEmail false) and does
            // not carry usePincode; a pin entered for a user without a stored guid goes through
            // the challenge as the password.
            postChallengeRequest(username, inputPassword, false);
        } else {
            loginWithoutChallenge(username, inputPassword, usePincode);
        }
    }

    public void getEmployeeMe() {
        // Fetches the logged-in employee's profile. It is reached after a direct login, a correct
        // challenge code in LOGIN mode, or a NemId result.
        LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(this, baseUrl);
        vfh.getEmployeeMe(new NetworkListener<EmployeeLoginProfile>() {
            @Override
            public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                // Two specific status codes get their own message; every other error gets the
                // generic login error text.
                if (statusCode == StatusCodeType.CustomerPaymentMissing.getStatusCode()) {
                    resetFormWithError(getString(R.string.quicklogin_customer_payment_missing));
                    return;
                }
                if (statusCode == StatusCodeType.UserTypeNotValidForApp.getStatusCode()) {
                    resetFormWithError(getString(R.string.quicklogin_login_alert_message_wrong_user_type));
                    return;
                }
                resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                return;
            }

            @Override
            public void acceptResponse(EmployeeLoginProfile employeeMeObject) {
                if (employeeMeObject != null) {
                    long newProfileId = employeeMeObject.getId();
                    // Each fetched profile gets a new random default colour before it becomes the
                    // shared self profile; the pin pad and the stored user use that colour.
                    employeeMeObject.setDefaultProfileImageColour(new RandomColor().randomColor());
                    EmployeeLoginProfile.setSelf(employeeMeObject);
                    // setSelf comes first because handleInstanceGuid, buildInstitutionSelectDialog
                    // and the pin creation code read the profile back through
                    // EmployeeLoginProfile.getInstance.
                    handleInstanceGuid(employeeMeObject);

                } else {
                    // No user object is found.
                    if (isNemidLogin) {
                        // A missing profile after NemId gets a NemId-specific message;
                        // resetFormWithError then also clears isNemidLogin.
                        resetFormWithError(getString(R.string.quicklogin_button_login_nemid_could_not_find_user));
                    } else {
                        resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                    }
                }
            }
        });
    }

    /**
     * Only if we have a guid and known user, do this
     **/
    public void loginWithoutChallenge(final String username, final String password, final boolean usePincode) {
        // The stored guid for instanceGuidKey is sent with the request; for the demo username with
        // nothing stored, that value is null.
        LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(this, baseUrl);
        vfh.postLogin(
                username,
                password,
                usePincode,
                LoginPrefUtils.getFromPrefs(
                        this,
                        instanceGuidKey,
                        null
                ),
                new NetworkListener<String>() {
                    @Override
                    public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                        // The error statuses map to recovery steps: Unauthorised shows a warning
                        // or a wrong-password toast, Forbidden removes the locked-out user,
                        // Conflict drops the stored guid and restarts with a challenge, and 251
                        // shows the server's own message in a modal.
                        if (statusCode == StatusCodeType.UserBlacklisted.getStatusCode()) {
                            resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                        } else if (statusCode == 251) {
                            // For 251 only the progress is hidden; the error body bytes are
                            // decoded as UTF-8 and shown through GenericModalManager. If the body
                            // is null, nothing else is shown.
                            showProgress(false);
                            if (errorObject != null) {
                                String customErrorMessage = new String(errorObject, StandardCharsets.UTF_8);
                                GenericModalManager modalManager = new GenericModalManager();
                                modalManager.showGenericModal(customErrorMessage, "" + statusCode, LoginActivity.this, baseUrl);
                            }
                        } else if (statusCode == StatusCodeType.Unauthorised.getStatusCode()) {
                            try {
                                // errorMessage is expected to carry a number. When it parses to
                                // exactly 3 the wrong-attempts overlay replaces the toast; any
                                // other number gives the toast, and text that is not a number
                                // gives the generic error.
                                int attemptsLeft = Integer.parseInt(errorMessage);
                                if (attemptsLeft == 3) {
                                    buildWrongPasswordWarningOverlayMessage();
                                    resetForm();
                                } else {
                                    resetFormWithError(getString(R.string.quicklogin_alert_wrong_userpass));
                                }
                            } catch (NumberFormatException e) {
                                resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                            }
                        } else if (statusCode == StatusCodeType.Forbidden.getStatusCode()) {
                            showProgress(false);
                            // The lockout path hides progress itself, because
                            // removeUserAfterLockout either shows the closed-access dialog or
                            // resets the form with an error.
                            removeUserAfterLockout(username);
                        } else if (statusCode == StatusCodeType.NotAcceptable.getStatusCode()) {
                            resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                        } else if (statusCode == StatusCodeType.Conflict.getStatusCode()) {
                            // The key is recomputed from this username, since instanceGuidKey may
                            // have been changed by another step. The stale guid is deleted so that
                            // the repeated challenge leads to a fresh guid in handleInstanceGuid.
                            instanceGuidKey = getInstanceGuidKey(username);

                            LoginPrefUtils.deleteFromPrefs(LoginActivity.this, instanceGuidKey);
                            postChallengeRequest(username, password, false);
                        } else if (statusCode == StatusCodeType.UserDisabled.getStatusCode()) {
                            resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                        } else {
                            resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                        }
                    }

                    @Override
                    public void acceptResponse(String result) {
                        // Any login type other than these two leaves the progress shown and the
                        // activity open.
                        if (getLoginType(LoginActivity.this).equals(LoginType.LOGIN)) {
                            getEmployeeMe();
                        } else if (getLoginType(LoginActivity.this).equals(LoginType.VALIDATION)) {
                            validateUser();
                        }
                    }
                }
        );
    }

    private void validateUser() {
        // VALIDATION ends here with RESULT_OK and no intent data, without fetching the profile or
        // choosing an institution.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void handleInstanceGuid(EmployeeLoginProfile user) {
        showProgress(true);
        // A stored guid means the device is already registered for this user, so the flow goes
        // straight to institution choice. No stored guid means a new guid is fetched and then
        // registered through sendInstanceGuid.
        String guid = LoginPrefUtils.getFromPrefs(this, instanceGuidKey, null);

        // No stored guid yet, so fetch one
        if (guid == null) {
            // fetch guid from api and if needed create key
            LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(this, baseUrl);
            vfh.getInstanceGuid(new NetworkListener<String>() {
                @Override
                public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                    reenableLoginSubmitButton();
                    resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                }

                @Override
                public void acceptResponse(String instanceId) {
                    sendInstanceGuid(instanceId, user);
                }
            });
        } else {
            // The stored copy is refreshed with the newly fetched profile, and the value
            // updateSingleUser returns becomes the self profile.
            EmployeeLoginProfile.setSelf(LoginPrefUtils.updateSingleUser(user));
            int positionOfUsernamePager = employeePager.addUserToList(user);

            // Only moves the pager when the user's page is not already showing, so the page does
            // not jump.
            if (positionOfUsernamePager != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(positionOfUsernamePager);
            }
            buildInstitutionSelectDialog();
        }
    }

    private void sendInstanceGuid(String instanceId, EmployeeLoginProfile selectedLoginProfile) {
        // Registers the guid with the server under the profile id and the device name. Only after
        // that succeeds is the guid saved locally.
        String deviceName = DeviceUtils.getDeviceName();
        LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(this, baseUrl);
        vfh.postInstanceGuid(
                selectedLoginProfile.getId(),
                deviceName,
                instanceId,
                new NetworkListener<String>() {
                    @Override
                    public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                        reenableLoginSubmitButton();
                        resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                    }

                    @Override
                    public void acceptResponse(String result) {
                        // NemId logins return before the guid is saved locally and before any pin
                        // check, so no pin is created on that path.
                        if (isNemidLogin) {
                            // NemID login doesn't need pincodes
                            buildInstitutionSelectDialog();
                            return;
                        }

                        // instanceGuidKey is still null when no attemptLogin ran in this activity.
                        // The id is used when the username is null: id 42 gives
                        // "42_instance_guid_post_pincode".
                        if (instanceGuidKey == null) {
                            String usernameMaybe = selectedLoginProfile.getUsername();
                            if (usernameMaybe == null) {
                                usernameMaybe = "" + selectedLoginProfile.getId();
                            }
                            instanceGuidKey = getInstanceGuidKey(usernameMaybe);
                        }
                        LoginPrefUtils.saveToPrefs(LoginActivity.this, instanceGuidKey, instanceId);

                        // A user who already has a pin is stored and shown in the pager, then goes
                        // to institution choice. Without a pin, the flow pauses on the pin pad and
                        // resumes in handlePincodeFirstTimeCreation or onBackPressed.
                        if (selectedLoginProfile.doesHavePincode()) {
                            EmployeeLoginProfile.setSelf(LoginPrefUtils.updateSingleUser(selectedLoginProfile));
                            int positionOfUsernamePager = employeePager.addUserToList(selectedLoginProfile);
                            viewPager.setCurrentItem(positionOfUsernamePager);
                            buildInstitutionSelectDialog();
                        } else {
                            // Interrupt the activation process and make pincode creation
                            String subHeaderPincodeLabel = getResources().getString(R.string.quicklogin_pin_controller_create_pin);

                            UtilsHelper.hideKeyboard(LoginActivity.this);
                            useViewFlipperPincode(selectedLoginProfile, subHeaderPincodeLabel);
                            // Set after the pad is shown; that is enough because the pin listener
                            // reads the flag only when a pin is completed.
                            createNewPincodeMode = true;

                            showProgress(false);
                        }
                    }
                }
        );
    }

    private void buildNoContactOverlayMessage() {
        // One page holds two steps with no anchor view. When NemId is available, a second page
        // anchored on the NemId link is added; without NemId the second step takes the step-three
        // button label and there is no second page.
        ArrayList<HighlightPage> pages = new ArrayList<>();
        ArrayList<HighlightPageContent> contents1 = new ArrayList<>();

        HighlightPageContent overlayContent = new HighlightPageContent(
                getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_message),
                getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_button)
        );
        overlayContent.setTextTitle(getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_header));

        HighlightPageContent overlayContentStep2 = new HighlightPageContent(
                getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step2_message),
                getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step2_button)
        );

        if (!hasNemId) {
            overlayContentStep2.setTextButton(getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_button));
        }

        contents1.add(overlayContent);
        contents1.add(overlayContentStep2);
        HighlightPage page1 = new HighlightPage(null, contents1);
        pages.add(page1);

        if (hasNemId) {
            ArrayList<HighlightPageContent> contents2 = new ArrayList<>();

            HighlightPageContent overlayContentNemId = new HighlightPageContent(
                    getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_message),
                    getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_button)
            );
            contents2.add(overlayContentNemId);
            HighlightPage page2 = new HighlightPage(tvNemId, contents2);
            pages.add(page2);
        }

        overlayController = new OverlayController(this, pages);
        overlayController.showOverlay();
    }

    private void buildWrongPasswordWarningOverlayMessage() {
        // One page with no anchor view; loginWithoutChallenge shows it when the attempt count it
        // parses equals 3, and then resets the form without a toast.
        ArrayList<HighlightPage> pages = new ArrayList<>();
        ArrayList<HighlightPageContent> contents = new ArrayList<>();

        HighlightPageContent overlayContent = new HighlightPageContent(
                getString(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_message),
                getString(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_button)
        );
        overlayContent.setTextTitle(getString(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_header));

        contents.add(overlayContent);
        HighlightPage page = new HighlightPage(null, contents);
        pages.add(page);

        overlayController = new OverlayController(this, pages);
        overlayController.showOverlay();
    }

    private void removeUserAfterLockout(String username) {
        // Lowercasing here matches getCurrentUserFromPager, which compares against lowercased
        // stored usernames. A match deletes that user's guid, stored profile and pager entry, then
        // shows the closed-access dialog; no match only shows the wrong-credentials toast.
        username = username.toLowerCase();
        instanceGuidKey = getInstanceGuidKey(username);
        EmployeeLoginProfile foundUser = getCurrentUserFromPager(username);

        if (foundUser != null && username.equals(foundUser.getUsername().toLowerCase())) {
            LoginPrefUtils.deleteFromPrefs(LoginActivity.this, instanceGuidKey);

            LoginPrefUtils.removeSingleStoredUser(foundUser.getId());
            employeePager.removeUserFromList(foundUser);
            // The adapter is told about the change so that the removed page disappears from the
            // pager.
            employeePager.notifyDataSetChanged();
            handleClosedAccessMessageDialog();
        } else {
            resetFormWithError(getString(R.string.quicklogin_alert_wrong_userpass));
        }
    }

    private void resetForm() {
        // Used where a message was already shown some other way, such as the wrong-attempts
        // overlay; unlike resetFormWithError it leaves isNemidLogin unchanged.
        reenableLoginSubmitButton();
        showProgress(false);
    }

    private void resetFormWithError(String errorMessage) {
        reenableLoginSubmitButton();
        showProgress(false);
        // Clearing the flag here means any later username and password attempt is not treated as a
        // NemId login.
        isNemidLogin = false;
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    private String getInstanceGuidKey(String usernameKey) {
        // The username is lowercased, so "Anna" and "anna" share one key,
        // "anna_instance_guid_post_pincode".
        return usernameKey.toLowerCase() + "_instance_guid_post_pincode";
    }

    private EmployeeLoginProfile getCurrentUserFromPager(String usernameKey) {
        // Returns the first pager entry whose lowercased username equals the key, and null when
        // none matches. The key must already be lowercase, since only the stored side is
        // lowercased here. Entries with a null username are skipped.
        List<EmployeeLoginProfile> employeeLoginProfileArrayList = employeePager.getAllItems();
        for (EmployeeLoginProfile employee : employeeLoginProfileArrayList) {
            if (employee.getUsername() != null && employee.getUsername().toLowerCase().equals(usernameKey)) {
                return employee;
            }
        }
        return null;
    }

    private void saveLastUserToLogin(int selectedInstitutionId, EmployeeLoginProfile selectedUserToLogin) {
        // The institution id is stored on the profile, which is then persisted; the id string
        // saved as last user is what initPager uses to choose the starting page.
        selectedUserToLogin.setPreviouslySelectedInstitutionId(selectedInstitutionId);
        LoginPrefUtils.updateSingleUser(selectedUserToLogin);

        LoginPrefUtils.saveToPrefs(LoginActivity.this, KeyVariables.LAST_USER_TO_LOGIN, String.valueOf(selectedUserToLogin.getId()));
    }

    private void buildInstitutionSelectDialog() {
        // Works on the shared self profile set earlier in the flow, not on the page the pager
        // shows.
        EmployeeLoginProfile selectedUserToLogin = EmployeeLoginProfile.getInstance();

        String title = getString(R.string.quicklogin_picker_institution);
        String confirmLabel = getString(R.string.quicklogin_picker_institution_confirm);
        String cancelLabel = getString(R.string.quicklogin_picker_institution_cancel);
        final List<String> institutionNameList = new ArrayList<>();
        final List<Integer> institutionIdList = new ArrayList<>();
        final List<String> institutionLandlingList = new ArrayList<>();

        // The array order matches the three lists built in the loop below, so a dialog position
        // indexes all of them alike.
        final InstitutionModel[] institutions = selectedUserToLogin.getInstitutions();

        // Special control points
        if (institutions == null || institutions.length == 0) {
            // No institutions ends the flow with a toast and leaves the user on the form.
            resetFormWithError(getString(R.string.quicklogin_alert_no_institutions));
            return;
        } else if (institutions.length == 1) {
            // common case
            InstitutionModel found = institutions[0];
            // With one institution there is no dialog. The last user is saved only when pin
            // creation was not skipped and the username is not empty, and the activity then
            // finishes.
            if (!skipPincodeCreation && !TextUtils.isEmpty(selectedUserToLogin.getUsername()))
                saveLastUserToLogin(found.getInstitutionId(), selectedUserToLogin);
            finishLoginFlowAndPassBackToMainApp(
                    found.getInstitutionId(),
                    found.getInstitutionName(),
                    found.getIntitutionLandingUrl(),
                    found.getConfiguration()
            );
            return;
        }

        // Otherwise we prepare the multi case dialog
        for (InstitutionModel model : institutions) {
            institutionNameList.add(model.getInstitutionName());
            institutionIdList.add(model.getInstitutionId());
            institutionLandlingList.add(model.getIntitutionLandingUrl());
        }
        final String[] institutionNames = institutionNameList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // The previous institution is preselected by matching its name. If it is missing or its
        // name is not in the list, indexOf gives -1 and nothing is checked.
        builder.setSingleChoiceItems(
                institutionNames,
                selectedUserToLogin.getPreviouslySelectedInstitution() != null
                        ? Arrays.asList(institutionNames).indexOf(selectedUserToLogin.getPreviouslySelectedInstitution().getInstitutionName())
                        : -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }

        ).setPositiveButton(confirmLabel, null).setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only re-enables the submit arrow and closes the dialog; the token and
                // self profile stay set and the user stays on the form.
                reenableLoginSubmitButton();
                dialog.dismiss();
            }
        }).setTitle(title);

        final AlertDialog alertDialogbox = builder.create();
        alertDialogbox.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialogbox.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reenableLoginSubmitButton();
                        int selectedPosition = alertDialogbox.getListView().getCheckedItemPosition();
                        // -1 means no row is checked, so the tap does nothing and the dialog stays
                        // open.
                        if (selectedPosition != -1) {

                            InstitutionModel found = institutions[selectedPosition];
                            int foundInstitutionId = institutionIdList.get(selectedPosition);
                            String foundInstitutionName = institutionNameList.get(selectedPosition);
                            String foundInstitutionLanding = institutionLandlingList.get(selectedPosition);

                            finishLoginFlowAndPassBackToMainApp(
                                    foundInstitutionId,
                                    foundInstitutionName,
                                    foundInstitutionLanding,
                                    found.getConfiguration()
                            );
                            // finish() inside the previous call only schedules the close, so
                            // saving the last user and dismissing still run after it.
                            if (!skipPincodeCreation) {
                                saveLastUserToLogin(foundInstitutionId, selectedUserToLogin);
                            }
                            alertDialogbox.dismiss();
                            showProgress(true);
                        }
                    }
                });
            }
        });
        alertDialogbox.show();
        // The progress from earlier steps is hidden once the dialog is up; the confirm handler
        // shows it again while the activity closes.
        showProgress(false);
    }

    private void handleForgotPasswordDialog() {
        String title = getString(R.string.quicklogin_alert_forgot_password_title);
        String message = getString(R.string.quicklogin_alert_forgot_password_message);
        String hintText = getString(R.string.quicklogin_alert_forgot_password_textfield_placeholder);
        String confirmText = getString(R.string.quicklogin_alert_login_error_ok);
        String cancelText = getString(R.string.quicklogin_alert_smsvalidation_button_cancel);

        // Asks for an e-mail address and requests a password reset for it. Any error opens the
        // no-contact overlay; success shows a toast. The cancel listener is empty.
        final CustomInputDialog dialog = new CustomInputDialog(LoginActivity.this, title, message, hintText);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String enteredEmail = dialog.getInputValue();
                        LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(LoginActivity.this, baseUrl);
                        vfh.getPasswordReset(
                                enteredEmail,
                                new NetworkListener<String>() {
                                    @Override
                                    public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                                        buildNoContactOverlayMessage();
                                    }

                                    @Override
                                    public void acceptResponse(String passwordReset) {
                                        Toast.makeText(
                                                LoginActivity.this,
                                                getString(R.string.quicklogin_alert_forgot_password_success),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                        );
                    }
                }
        );

        dialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }

    private void handleChallengeCodeDialog(final String username, final String password, final ActivationType.TwoFactorType tfMethod) {
        String title = getString(R.string.quicklogin_alert_smsvalidation_title);
        String message = getString(R.string.quicklogin_alert_smsvalidation_message);
        // The SMS wording is replaced only when the challenge type is Email; the input accepts
        // numbers only.
        if (tfMethod == ActivationType.TwoFactorType.Email) {
            message = getString(R.string.quicklogin_alert_emailvalidation_message);
        }
        String hintText = getString(R.string.quicklogin_alert_smsvalidation_placeholder);
        String confirmText = getString(R.string.quicklogin_alert_smsvalidation_button_approve);
        String cancelText = getString(R.string.quicklogin_alert_smsvalidation_button_cancel);
        String neutralText = getString(R.string.quicklogin_alert_smsvalidation_button_resend_as_mail);

        final CustomInputDialog dialog = new CustomInputDialog(LoginActivity.this, title, message, hintText);
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The entered code is sent together with the original username and
                        // password; sendChallengeAnswer shows its own progress and handles the
                        // result.
                        reenableLoginSubmitButton();
                        String challengeCode = dialog.getInputValue();
                        sendChallengeAnswer(username, password, challengeCode);
                    }
                }
        );

        dialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                reenableLoginSubmitButton();
            }
        });

        dialog.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Buttons exist only once the dialog is shown. The neutral click handler is swapped after
        // show() so that requesting a resend keeps the dialog open while the request runs.
        Button neutralButton = dialog.show().getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getProgressBar().setVisibility(View.VISIBLE);
                reenableLoginSubmitButton();
                LoginVolleyFeedHandles feedHandles = new LoginVolleyFeedHandles(LoginActivity.this, baseUrl);
                // The challenge is requested again with useEmail true. The dialog's own progress
                // bar shows while the request runs and hides on both outcomes; an error also
                // resets the form with a toast.
                feedHandles.postChallenge(
                        username,
                        password,
                        true,
                        new NetworkListener<ActivationType>() {
                            @Override
                            public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                                if (statusCode == StatusCodeType.NotAcceptable.getStatusCode()) {
                                    String errorMsg = getString(R.string.quicklogin_alert_forgot_password_failed);
                                    resetFormWithError(errorMsg);
                                } else {
                                    String errorMsg = getString(R.string.quicklogin_alert_apierror_title_message);
                                    resetFormWithError(errorMsg);
                                }

                                dialog.getProgressBar().setVisibility(View.GONE);
                            }

                            @Override
                            public void acceptResponse(ActivationType activationType) {
                                Toast.makeText(
                                        LoginActivity.this,
                                        getString(R.string.quicklogin_alert_smsvalidation_email_sent),
                                        Toast.LENGTH_SHORT
                                ).show();

                                dialog.getProgressBar().setVisibility(View.GONE);
                            }
                        }
                );
            }
        });
    }


    private void handleClosedAccessMessageDialog() {
        // Shown after removeUserAfterLockout deletes a locked-out user; OK only dismisses it.
        String title = getString(R.string.quicklogin_alert_login_error_title);
        String message = getString(R.string.quicklogin_alert_too_many_login_attempts_message);
        String confirmText = getResources().getString(R.string.quicklogin_alert_login_error_ok);

        android.app.AlertDialog.Builder dialog = new CustomMessageDialog(LoginActivity.this, title, message);
        dialog.setPositiveButton(
                confirmText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        dialog.show();
    }

    private void showProgress(final boolean show) {
        // Fade the progress spinner in or out
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set right away and again when the fade ends. The fade length is the
        // system's short animation time.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void sendChallengeAnswer(final String username, final String password, String answer) {
        // Sends the typed code with the credentials. On success it goes the same way as
        // loginWithoutChallenge; in LOGIN mode handleInstanceGuid then finds no stored guid and
        // registers a new one.
        showProgress(true);
        LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(this, baseUrl);
        vfh.putChallenge(
                username,
                password,
                answer,
                new NetworkListener<String>() {
                    @Override
                    public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                        // Unauthorised means the credentials were wrong, Forbidden a wrong code
                        // and Expired an expired code; each gets its own toast, and any other
                        // status gets the generic message.
                        if (statusCode == StatusCodeType.Unauthorised.getStatusCode()) {
                            String errorMsg = getString(R.string.quicklogin_alert_wrong_userpass);
                            resetFormWithError(errorMsg);
                        } else if (statusCode == StatusCodeType.Forbidden.getStatusCode()) {
                            // Code is wrong, allow retry
                            String errorMsg = getString(R.string.quicklogin_alert_smsvalidation_wrong_code);
                            resetFormWithError(errorMsg);
                        } else if (statusCode == StatusCodeType.Expired.getStatusCode()) {
                            // Code has expired
                            String errorMsg = getString(R.string.quicklogin_alert_smsvalidation_expired_code);
                            resetFormWithError(errorMsg);
                        } else {
                            resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                        }
                    }

                    @Override
                    public void acceptResponse(String result) {
                        if (getLoginType(LoginActivity.this).equals(LoginType.LOGIN)) {
                            getEmployeeMe();
                        } else if (getLoginType(LoginActivity.this).equals(LoginType.VALIDATION)) {
                            validateUser();
                        }
                    }
                }
        );
    }

    private void finishLoginFlowAndPassBackToMainApp(int selectedInstitutionId, String selectedInstitutionName, String selectedInstitutionLandingPage, HashMap<String, String> configurations) {
        // The intent carries the token read back from the singleton, the institution id, name and
        // landing URL, the self profile's id and the institution's configuration map.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KeyVariables.LOGIN_TOKEN, LoginVolleySingleton.getInstance().getToken());
        returnIntent.putExtra(KeyVariables.INSTITUTION_ID, selectedInstitutionId);
        returnIntent.putExtra(KeyVariables.INSTITUTION_NAME, selectedInstitutionName);
        returnIntent.putExtra(KeyVariables.USER_ID, EmployeeLoginProfile.getInstance().getId());
        returnIntent.putExtra(KeyVariables.LANDING_PAGE_URL, selectedInstitutionLandingPage);
        // Pass along the institution configurations as well
        returnIntent.putExtra(KeyVariables.CONFIGURATION_KEY, configurations);
        // Callers must check for LOGIN_REQUEST_CODE (100); RESULT_OK is used only by validateUser.
        setResult(KeyVariables.LOGIN_REQUEST_CODE, returnIntent);

        finish();
    }

    public void postChallengeRequest(final String username, final String password, final boolean useEmail) {
        // Starts a two-factor challenge for the credentials. On success the returned activation
        // type decides the wording of the code dialog.
        LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(this, baseUrl);
        showProgress(true);
        vfh.postChallenge(
                username,
                password,
                useEmail,
                new NetworkListener<ActivationType>() {
                    @Override
                    public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                        if (statusCode == StatusCodeType.Unauthorised.getStatusCode()) {
                            resetFormWithError(getString(R.string.quicklogin_alert_wrong_userpass));
                        } else if (statusCode == StatusCodeType.SMSDisabled.getStatusCode()) {
                            // The customer name from the intent is inserted into the
                            // SMS-unavailable text through String.format; a null name is formatted
                            // as "null".
                            String customerNameString = getCustomerName(LoginActivity.this);
                            String errorMsg = String.format(
                                    getString(R.string.login_sms_not_available),
                                    customerNameString
                            );
                            resetFormWithError(errorMsg);
                        } else if (statusCode == StatusCodeType.NotAcceptable.getStatusCode()) {
                            String errorMsg = getString(R.string.quicklogin_alert_forgot_password_failed);
                            resetFormWithError(errorMsg);
                        } else {
                            resetFormWithError(getString(R.string.quicklogin_alert_login_error_message));
                        }
                    }

                    @Override
                    public void acceptResponse(ActivationType activationType) {
                        showProgress(false);
                        // Progress is hidden before the code dialog opens, because the dialog has
                        // its own progress bar for resend requests.
                        handleChallengeCodeDialog(username, password, activationType.ActivationType);
                    }
                }
        );
    }

    // Reads the values passed by the calling Intent on startup.
    private void handleBundleExtras() {
        // Without extras every field keeps its default: null strings and type, and false for
        // hasNemId.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            baseUrl = extras.getString(KeyVariables.BASE_API_URL_KEY);
            appMeta = extras.getString(KeyVariables.APP_META);
            loginType = (LoginType)extras.get(KeyVariables.LOGIN_TYPE_INTENT_KEY);

            // The app meta value is handed to the shared singleton before any request is built in
            // this activity.
            LoginVolleySingleton.getInstance().setAppMeta(appMeta);

            customerName = extras.getString(KeyVariables.CUSTOMER_NAME);
            hasNemId = extras.getBoolean(KeyVariables.HAS_NEM_ID);
        }
    }

    /**
     * This and the static helpers below read, write or call private members of the given instance
     * and add no logic of their own, so they behave exactly like the members they wrap.
     */
    public static String getBaseUrl(LoginActivity customActivity) {
        return customActivity.baseUrl;
    }

    public static void invokeShowProgress(LoginActivity customActivity, boolean showProgressIndicator) {
        customActivity.showProgress(showProgressIndicator);
    }

    /**
     * Feeds the same two-step pin creation state as the pin pad listener, including the -1
     * sentinels and the pending request.
     */
    public static void invokeHandlePincodeFirstTimeCreation(LoginActivity customActivity, String userInputPass) {
        customActivity.handlePincodeFirstTimeCreation(userInputPass);
    }

    /**
     * -1 in both fields means no attempt yet. The first entry is kept and a confirmation is
     * asked for; the second must match it. While the request is pending both fields are set,
     * so further entries hit neither branch and are ignored.
     */
    private void handlePincodeFirstTimeCreation(String userInputPass) {
        if (newPincodeFirstAttempt == -1 && newPincodeSecondAttempt == -1) {
            // first attempt
            newPincodeFirstAttempt = Integer.parseInt(userInputPass);
            pincodeSubHeader.setText(getResources().getString(R.string.quicklogin_pin_controller_create_pin_confirm));
            pinLockView.resetPinLockView();
        } else if (newPincodeFirstAttempt != -1 && newPincodeSecondAttempt == -1) {
            // second attempt
            newPincodeSecondAttempt = Integer.parseInt(userInputPass);
            // Example: 1234 then 1243 do not match, so the no-match text shows and both fields go
            // back to -1, making the next entry a new first attempt. 1234 twice sends "1234" to
            // the server.
            if (newPincodeFirstAttempt != newPincodeSecondAttempt) {
                // no match
                pincodeSubHeader.setText(getResources().getString(R.string.quicklogin_pin_controller_create_pin_no_match));
                completelyResetPincodeView();
                return;
            }

            LoginVolleyFeedHandles vfh = new LoginVolleyFeedHandles(this, baseUrl);
            vfh.putPincode(
                    userInputPass,
                    new NetworkListener<String>() {
                        @Override
                        public void onError(String errorMessage, int statusCode, byte[] errorObject) {
                            String errorMsg;
                            // Forbidden and any unlisted status both leave creation mode and
                            // return to the form. Forbidden also removes the stored profile of the
                            // current self user.
                            if (statusCode == StatusCodeType.Forbidden.getStatusCode()
                            ) {
                                // The pincode is already set for this user
                                errorMsg = getResources().getString(R.string.quicklogin_alert_apierror_putpincode_already_set_message);
                                resetFormWithError(errorMsg);
                                LoginPrefUtils.removeSingleStoredUser(EmployeeLoginProfile.getInstance().getId());
                                createNewPincodeMode = false;
                                completelyResetPincodeView();
                                useViewFlipperLogin();
                            } else if (statusCode == StatusCodeType.NotAcceptable.getStatusCode()) {
                                // NotAcceptable and LengthRequired keep creation mode on and reset
                                // both attempts, so the next entry on the pad starts a new first
                                // attempt.
                                errorMsg = getResources().getString(R.string.quicklogin_alert_apierror_putpincode_numeric_only_message);
                                resetFormWithError(errorMsg);
                                completelyResetPincodeView();
                                pincodeSubHeader.setText(getResources().getString(R.string.quicklogin_pin_controller_create_pin_confirm));
                            } else if (statusCode == StatusCodeType.LengthRequired.getStatusCode()) {
                                errorMsg = getResources().getString(R.string.quicklogin_alert_apierror_putpincode_incorrect_length_message);
                                resetFormWithError(errorMsg);
                                completelyResetPincodeView();
                                pincodeSubHeader.setText(getResources().getString(R.string.quicklogin_pin_controller_create_pin_confirm));
                            } else {
                                errorMsg = getResources().getString(R.string.quicklogin_alert_apierror_title_message);
                                resetFormWithError(errorMsg);
                                createNewPincodeMode = false;
                                completelyResetPincodeView();
                                useViewFlipperLogin();
                            }
                        }

                        @Override
                        public void acceptResponse(String result) {
                            // pincode has been stored
                            // add the current user and set in prefs as well
                            EmployeeLoginProfile currentSelectedUser = EmployeeLoginProfile.getInstance();
                            // Stores the self profile and puts it in the pager, then returns to
                            // the form before institution choice. With one institution
                            // buildInstitutionSelectDialog finishes the activity, and the resets
                            // below still run.
                            EmployeeLoginProfile.setSelf(LoginPrefUtils.updateSingleUser(currentSelectedUser));
                            int positionOfUsernamePager = employeePager.addUserToList(currentSelectedUser);
                            viewPager.setCurrentItem(positionOfUsernamePager);
                            useViewFlipperLogin();
                            // continue
                            buildInstitutionSelectDialog();

                            // Finished creating a pincode for the user
                            createNewPincodeMode = false;
                            // reset for potential next user creation in session
                            completelyResetPincodeView();
                        }
                    }
            );
        }
    }

    public static void invokeCompletelyResetPincodeView(LoginActivity customActivity) {
        customActivity.completelyResetPincodeView();
    }

    /**
     * -1 in both attempt fields is the "nothing entered yet" state that
     * handlePincodeFirstTimeCreation checks.
     */
    private void completelyResetPincodeView() {
        // Both fields are set back to -1 and the pad is cleared, so handlePincodeFirstTimeCreation
        // treats the next entry as a first attempt.
        newPincodeFirstAttempt = -1;
        newPincodeSecondAttempt = -1;
        pinLockView.resetPinLockView();
    }

    public static void invokeUseViewFlipperLogin(LoginActivity customActivity) {
        customActivity.useViewFlipperLogin();
    }

    public static void invokeReenableLoginSubmitButton(LoginActivity customActivity) {
        customActivity.reenableLoginSubmitButton();
    }

    public static EmployeePager getEmployeePager(LoginActivity customActivity) {
        return customActivity.employeePager;
    }

    public static ViewPager getViewPager(LoginActivity customActivity) {
        return customActivity.viewPager;
    }

    public static Boolean getCreateNewPincodeMode(LoginActivity customActivity) {
        return customActivity.createNewPincodeMode;
    }

    public static LoginType getLoginType(LoginActivity customActivity) {
        return customActivity.loginType;
    }

    /**
     * Changing this flag switches what the next completed pin on the pad does: creation when true,
     * a pincode login when false.
     */
    public static void setCreateNewPincodeMode(LoginActivity customActivity, Boolean createNewPincodeMode) {
        customActivity.createNewPincodeMode = createNewPincodeMode;
    }

    public static String getCustomerName(LoginActivity customActivity) {
        return customActivity.customerName;
    }

    public static void invokeRemoveUserAfterLockout(LoginActivity customActivity, String username) {
        customActivity.removeUserAfterLockout(username);
    }

    public static void invokeResetForm(LoginActivity customActivity) {
        customActivity.resetForm();
    }

    public static void invokeResetFormWithError(LoginActivity customActivity, String errorMessage) {
        customActivity.resetFormWithError(errorMessage);
    }

    public static boolean isNemidLogin(LoginActivity customActivity) {
        return customActivity.isNemidLogin;
    }

    public static void invokeHandleInstanceGuid(LoginActivity customActivity, EmployeeLoginProfile user) {
        customActivity.handleInstanceGuid(user);
    }

    public static void invokeBuildInstitutionSelectDialog(LoginActivity customActivity) {
        customActivity.buildInstitutionSelectDialog();
    }

    public static void invokeFinishLoginFlowAndPassBackToMainApp(LoginActivity customActivity, int selectedInstitutionId, String selectedInstitutionName, String selectedInstitutionLandingPage, HashMap selectedInstitutionConfigurations) {
        customActivity.finishLoginFlowAndPassBackToMainApp(selectedInstitutionId, selectedInstitutionName, selectedInstitutionLandingPage, selectedInstitutionConfigurations);
    }

    public static Boolean isSkipPincodeCreation(LoginActivity customActivity) {
        return customActivity.skipPincodeCreation;
    }

    public static void invokeSaveLastUserToLogin(LoginActivity customActivity, int selectedInstitutionId, EmployeeLoginProfile selectedUserToLogin) {
        customActivity.saveLastUserToLogin(selectedInstitutionId, selectedUserToLogin);
    }

    public static String getInstanceGuidField(LoginActivity customActivity) {
        return customActivity.instanceGuidKey;
    }


    /**
     * The key set here decides which stored guid loginWithoutChallenge sends and which one
     * handleInstanceGuid checks.
     */
    public static void setInstanceGuidKey(LoginActivity customActivity, String instanceGuidKey) {
        customActivity.instanceGuidKey = instanceGuidKey;
    }

    public static String invokeGetInstanceGuidKey(LoginActivity customActivity, String usernameKey) {
        return customActivity.getInstanceGuidKey(usernameKey);
    }

    public static void invokeBuildNoContactOverlayMessage(LoginActivity customActivity) {
        customActivity.buildNoContactOverlayMessage();
    }

    public static void invokeHandleForgotPasswordDialog(LoginActivity customActivity) {
        customActivity.handleForgotPasswordDialog();
    }

    public static TextView getPincodeSubHeader(LoginActivity customActivity) {
        return customActivity.pincodeSubHeader;
    }

    public static ProgressBar getProgressView(LoginActivity customActivity) {
        return customActivity.progressView;
    }

    public static void invokeValidateUser(LoginActivity customActivity) {
        customActivity.validateUser();
    }

    public static void invokeBuildWrongPasswordWarningOverlayMessage(LoginActivity customActivity) {
        customActivity.buildWrongPasswordWarningOverlayMessage();
    }

    public static void invokeHandleChallengeCodeDialog(LoginActivity customActivity, String username, String password, ActivationType.TwoFactorType tfMethod) {
        customActivity.handleChallengeCodeDialog(username, password, tfMethod);
    }

    /**
     * The arguments are passed on to sendInstanceGuid in the opposite order from this helper's
     * parameters.
     */
    public static void invokeSendInstanceGuid(LoginActivity customActivity, EmployeeLoginProfile selectedLoginProfile, String instanceId) {
        customActivity.sendInstanceGuid(instanceId, selectedLoginProfile);
    }
}
