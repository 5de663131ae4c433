/*
 * These tests drive the login screen through the `AppFlow` helpers against the server from
 * `WithServer`. They cover first activation, choosing an institution, error toasts, PIN creation,
 * resending the code by email, stored-user PIN login and lockout, removing a user, forgotten
 * passwords, NemID, validation, a server modal and the screen language. Most tests follow the same
 * steps: sign in, read the newest one-time code from the server with `lastCode`, and type it into
 * the dialog that `nextDialog` finds. Every asynchronous outcome is then polled with `waitFor`.
 * Some tests change the server's behaviour first (code lifetime, a failing path), or act as a
 * second client over plain `HttpURLConnection`.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.enterCode;
import static dk.velberel.nemfoto.AppFlow.lastCode;
import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.commonmodules.logincomponent.activities.NemIdActivity;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import standin.StandInServer;

/** L2 to L10: the login jobs from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends WithServer {

    /**
     * Resolves a string resource through the test application, so assertions compare against the
     * same text the screen shows in the current locale.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Polls until the latest toast equals the expected text, so a toast from an earlier step only
     * passes if its text happens to match.
     */
    private static void waitForToast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstLoginOnADeviceEndsInTheLauncherWithTheInstitution() {
        // The launcher and the login activity are reached through the same `AppFlow`: `activate`
        // runs sign-in, code and PIN, and leaves `login` finished with its result.
        AppFlow flow = new AppFlow();
        flow.activate(server, "jane.doe", "sommer2026", "2468");

        // The login activity finishes with result code 100. Its result intent carries the
        // institution, user, landing page, configuration map and token that are checked below.
        assertEquals(100, shadowOf(flow.login).getResultCode());
        Intent result = shadowOf(flow.login).getResultIntent();
        assertEquals(7, result.getIntExtra("institution_id", 0));
        assertEquals("Solsikken", result.getStringExtra("institution_name"));
        assertEquals(42, result.getIntExtra("user_id", 0));
        assertEquals(server.baseUrl() + "/landing/7", result.getStringExtra("landing_page_url"));
        // The configuration map is serialised as a `HashMap` whose values are strings, so the flag
        // is compared with "true" and not with a boolean.
        assertEquals("true", ((HashMap<?, ?>) result.getSerializableExtra("institution_configurations")).get("PublishToInfoScreen"));
        // Only after the launcher receives the login result are `Profile` and the Volley token
        // filled. Reading them before this call would see the earlier state.
        flow.returnLoginResult();
        assertEquals(7, Profile.getInstance().getInstitutionId());
        assertEquals(42, Profile.getInstance().getUserId());
        assertEquals(result.getStringExtra("login_token"), LoginVolleySingleton.getInstance().getToken());
        assertTrue(flow.launcher.isFinishing());
    }

    @Test
    public void severalInstitutionsAreChosenInADialog() {
        AppFlow flow = new AppFlow();
        flow.signIn("ole.berg", "vinter2026");
        // This user belongs to more than one institution, so after the code a PIN is still created
        // before any institution is picked.
        enterCode(nextDialog(null), lastCode(server));
        waitFor(flow::pinPanelShown);
        flow.typePin("1357");
        // The dialog is captured between the two PIN entries, so `nextDialog(codeDialog)` below
        // waits for a dialog newer than it: the institution picker opened by the confirming entry.
        Dialog codeDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        flow.typePin("1357");
        AlertDialog picker = (AlertDialog) nextDialog(codeDialog);
        ListView list = picker.getListView();
        assertEquals(2, list.getCount());
        // Finds the list index of the named institution whatever order the adapter returns. With
        // two entries, the index is 0 if the first entry matches and 1 otherwise.
        int second = list.getAdapter().getItem(0).equals("Mælkebøtten") ? 0 : 1;
        list.performItemClick(list.getChildAt(second), second, second);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picked entry and the positive button end the login. Institution id 8 confirms the
        // click reached the chosen row and not the default one.
        waitFor(flow.login::isFinishing);
        assertEquals(8, shadowOf(flow.login).getResultIntent().getIntExtra("institution_id", 0));
    }

    @Test
    public void eachLoginErrorShowsItsMessage() {
        AppFlow flow = new AppFlow();
        // All five failures reuse one login screen. Each step waits for its own toast text before
        // the next sign-in starts.
        flow.signIn("jane.doe", "wrong");
        waitForToast(text(R.string.quicklogin_alert_wrong_userpass));

        flow.signIn("mette.lund", "foraar2026");
        waitForToast(String.format(text(R.string.login_sms_not_available), "Velberel"));

        flow.signIn("jane.doe", "sommer2026");
        Dialog codeDialog = nextDialog(null);
        // Enters a code that is sure to differ from the one just issued: "111111" if the server
        // sent "000000", and "000000" otherwise.
        enterCode(codeDialog, "000000".equals(lastCode(server)) ? "111111" : "000000");
        waitForToast(text(R.string.quicklogin_alert_smsvalidation_wrong_code));

        // With a lifetime of -1 ms, the next issued code is expected to count as expired, which is
        // what the toast below checks. The lifetime is set back to 60000 before the next step.
        server.setCodeLifetimeMillis(-1);
        flow.signIn("jane.doe", "sommer2026");
        // Passing the previous code dialog makes `nextDialog` return only the dialog opened by
        // this new sign-in.
        Dialog second = nextDialog(codeDialog);
        enterCode(second, lastCode(server));
        waitForToast(text(R.string.quicklogin_alert_smsvalidation_expired_code));

        server.setCodeLifetimeMillis(60000);
        // Makes that server path fail with 503. The sign-in and code then succeed, and the failure
        // is expected to show as the general login error toast.
        server.fail("/apps/instances", 503);
        flow.signIn("jane.doe", "sommer2026");
        enterCode(nextDialog(second), lastCode(server));
        waitForToast(text(R.string.quicklogin_alert_login_error_message));
    }

    @Test
    public void aStaffMemberOfNoInstitutionIsToldSo() {
        AppFlow flow = new AppFlow();
        // This user passes code and PIN but belongs to no institution. The toast appears and the
        // login activity stays open.
        flow.signIn("per.vik", "vikar2026");
        enterCode(nextDialog(null), lastCode(server));
        waitFor(flow::pinPanelShown);
        flow.typePin("2580");
        flow.typePin("2580");
        waitForToast(text(R.string.quicklogin_alert_no_institutions));
        assertFalse(flow.login.isFinishing());
    }

    @Test
    public void pinMismatchAndPinAlreadySetAreShown() throws Exception {
        AppFlow flow = new AppFlow();
        flow.signIn("jane.doe", "sommer2026");
        enterCode(nextDialog(null), lastCode(server));
        waitFor(flow::pinPanelShown);
        // Two different PINs are typed, so the confirmation fails and the sub-header shows the
        // mismatch text instead of finishing.
        flow.typePin("1111");
        flow.typePin("2222");
        TextView subHeader = flow.login.findViewById(R.id.pincode_subHeader);
        assertEquals(text(R.string.quicklogin_pin_controller_create_pin_no_match), subHeader.getText().toString());

        // Sets this user's PIN from outside the app before the app sends its own. The app's PIN
        // request is then refused as already set, and the PIN panel closes.
        otherDeviceSetsPin("jane.doe", "sommer2026", "9999");
        flow.typePin("1111");
        flow.typePin("1111");
        waitForToast(text(R.string.quicklogin_alert_apierror_putpincode_already_set_message));
        assertFalse(flow.pinPanelShown());

        // Another staff member activates on the same screen: the refused PIN left nothing behind.
        flow.signIn("lea.holm", "jul2026");
        // The latest dialog is handed to `nextDialog`, so the code is typed into the new code
        // dialog for this second user and not into an old one. User id 46 then shows this second
        // activation went through.
        enterCode(nextDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog()), lastCode(server));
        waitFor(flow::pinPanelShown);
        flow.typePin("1234");
        flow.typePin("1234");
        waitFor(flow.login::isFinishing);
        assertEquals(46, shadowOf(flow.login).getResultIntent().getIntExtra("user_id", 0));
    }

    /** Another device of the same user activates itself and sets a PIN through the server. */
    private void otherDeviceSetsPin(String username, String password, String pin) throws Exception {
        // Repeats the app's two-step challenge as raw HTTP: a POST starts it and sends a code, and
        // a PUT with the newest code answers with the session token.
        call("POST", "/auth/challengev2", null, "{\"Username\":\"" + username + "\",\"Password\":\"" + password + "\"}");
        String answer = call("PUT", "/auth/challenge", null, "{\"Username\":\"" + username + "\",\"Password\":\"" + password
                + "\",\"OneTimeCode\":\"" + lastCode(server) + "\"}");
        // Pulls the `SessionToken` value out of the JSON answer with a regex. If the pattern does
        // not match, `replaceAll` returns the whole answer unchanged and the PIN call would carry
        // it as the token.
        String token = answer.replaceAll(".*\"SessionToken\":\"([^\"]+)\".*", "$1");
        call("PUT", "/auth/setpincode/" + pin, token, null);
    }

    private String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The session token travels as a small JSON object in the `Assemble-Metadata` header, the
        // same shape for every authenticated call here.
        if (token != null) c.setRequestProperty("Assemble-Metadata", "{\"token\":\"" + token + "\"}");
        if (body != null) {
            // `setDoOutput` must come before `getOutputStream`; otherwise `HttpURLConnection`
            // throws a `ProtocolException` instead of sending the body.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Any status of 300 or more fails the test here, before `getInputStream` would throw for
        // an error status.
        assertTrue(c.getResponseCode() < 300);
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void theCodeCanBeResentByEmail() {
        AppFlow flow = new AppFlow();
        flow.signIn("jane.doe", "sommer2026");
        android.app.AlertDialog codeDialog = (android.app.AlertDialog) nextDialog(null);
        // The neutral button of the code dialog asks for the code by email. The dialog stays open,
        // and the code then typed into it is still accepted.
        codeDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForToast(text(R.string.quicklogin_alert_smsvalidation_email_sent));
        // Reads the newest mail in the server's outbox. Each entry starts with the recipient
        // address and a colon.
        String mail = server.outbox().get(server.outbox().size() - 1);
        assertTrue(mail, mail.startsWith("jane@solsikken.test: "));
        assertTrue(codeDialog.isShowing());
        enterCode(codeDialog, lastCode(server));
        waitFor(flow::pinPanelShown);
    }

    @Test
    public void storedUserLogsInWithPinAndIsWarnedThenLockedOut() {
        // A first activation stores the user. Each later `AppFlow` opens a fresh login screen
        // whose pager shows that user's page.
        new AppFlow().activate(server, "jane.doe", "sommer2026", "2468");

        AppFlow pinLogin = new AppFlow();
        pinLogin.page("Jane Doe").performClick();
        assertTrue(pinLogin.pinPanelShown());
        pinLogin.typePin("2468");
        waitFor(pinLogin.login::isFinishing);
        assertEquals(100, shadowOf(pinLogin.login).getResultCode());

        AppFlow wrongPins = new AppFlow();
        wrongPins.page("Jane Doe").performClick();
        // The first wrong PIN gives only the wrong-credentials toast. The second one shows the
        // warning overlay, checked below.
        wrongPins.typePin("0000");
        waitForToast(text(R.string.quicklogin_alert_wrong_userpass));
        wrongPins.page("Jane Doe").performClick();
        wrongPins.typePin("0000");
        waitFor(() -> wrongPins.login.findViewById(R.id.overlay_messsage_title) != null);
        TextView title = wrongPins.login.findViewById(R.id.overlay_messsage_title);
        assertEquals(text(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_header), title.getText().toString());
        // Three more wrong PINs make five in all. Each attempt waits for the progress bar to hide,
        // so requests do not overlap.
        for (int attempt = 0; attempt < 3; attempt++) {
            wrongPins.page("Jane Doe").performClick();
            wrongPins.typePin("0000");
            waitFor(() -> !wrongPins.login.findViewById(R.id.progressbar_login_component).isShown());
        }
        // After the lockout the stored user list is emptied. `getStoredUsers` may return null or
        // an empty list, so both count.
        waitFor(() -> LoginPrefUtils.getStoredUsers() == null || LoginPrefUtils.getStoredUsers().isEmpty());
        Dialog closed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.quicklogin_alert_too_many_login_attempts_message),
                ((TextView) closed.findViewById(R.id.input_dialog_content)).getText().toString());
        // Only one page remains in the pager: the new-user page, since the locked-out user was
        // removed.
        assertEquals(1, ((ViewPager) wrongPins.login.findViewById(R.id.employee_pager)).getAdapter().getCount());
    }

    @Test
    public void storedUserCanBeRemoved() {
        new AppFlow().activate(server, "jane.doe", "sommer2026", "2468");
        AppFlow flow = new AppFlow();
        ViewPager pager = flow.login.findViewById(R.id.employee_pager);
        // Two pages: the stored user plus the "+" page for a new user.
        assertEquals(2, pager.getAdapter().getCount());
        // The remove icon on the stored user's page drops it from both the pager and the stored
        // users at once, with no confirmation step in between.
        flow.page("Jane Doe").findViewById(R.id.imageview_employee_pager_container_remove_user).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(LoginPrefUtils.getStoredUsers() == null || LoginPrefUtils.getStoredUsers().isEmpty());
    }

    @Test
    public void forgotPasswordSendsAMailOrShowsTheNoContactPages() {
        AppFlow flow = new AppFlow();
        flow.login.findViewById(R.id.login_component_forgot_password).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) nextDialog(null);
        ((TextView) dialog.findViewById(R.id.input_dialog_edit_text)).setText("jane.doe");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(text(R.string.quicklogin_alert_forgot_password_success));
        // The first outbox entry is the mail for this request. It tells the user's address that a
        // new password was made.
        assertTrue(server.outbox().get(0).startsWith("jane@solsikken.test: Your new password is "));

        flow.login.findViewById(R.id.login_component_forgot_password).performClick();
        android.app.AlertDialog second = (android.app.AlertDialog) nextDialog(dialog);
        ((TextView) second.findViewById(R.id.input_dialog_edit_text)).setText("kim.nohr");
        second.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> flow.login.findViewById(R.id.overlay_messsage_title) != null);
        TextView title = flow.login.findViewById(R.id.overlay_messsage_title);
        assertEquals(text(R.string.quicklogin_alert_highlight_overlay_no_contact_info_header), title.getText().toString());
        flow.login.findViewById(R.id.overlay_button_next).performClick();
        assertEquals(text(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step2_message),
                ((TextView) flow.login.findViewById(R.id.overlay_messsage_text)).getText().toString());
        flow.login.findViewById(R.id.overlay_button_next).performClick();
        // The last step is polled rather than asserted at once, since its text is checked only
        // after the second next press.
        waitFor(() -> text(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_message)
                .equals(((TextView) flow.login.findViewById(R.id.overlay_messsage_text)).getText().toString()));
    }

    @Test
    public void nemIdLoginGivesTheTokenAndEndsTheLogin() throws Exception {
        AppFlow flow = new AppFlow();
        flow.login.findViewById(R.id.login_component_nemid).performClick();
        // `AppFlow.start` takes the activity that the login screen started and builds it, since
        // Robolectric does not launch started activities by itself.
        NemIdActivity nemId = AppFlow.start(flow.login, NemIdActivity.class);
        WebView webView = nemId.findViewById(R.id.activity_nem_id_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String start = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/auth/nemlogon", start);
        // The page-finished callback is called by hand, as a real web view would call it after
        // loading the start URL.
        client.onPageFinished(webView, start);

        // The web page's form, submitted as the web view would.
        HttpURLConnection sign = (HttpURLConnection) new URL(server.baseUrl() + "/auth/nemlogon/sign?nemid=0101901234").openConnection();
        // Redirects are not followed, so the `Location` header holds the URL the server sends the
        // web view to after signing. That URL is fed to the client, which must claim it.
        sign.setInstanceFollowRedirects(false);
        String done = sign.getHeaderField("Location");
        assertTrue(client.shouldOverrideUrlLoading(webView, done));
        waitFor(nemId::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nemId).getResultCode());

        // Robolectric does not pass results between activities, so NemID's result intent is handed
        // to the login activity. Login then finishes with code 100 for user 42.
        shadowOf(flow.login).receiveResult(new Intent(flow.login, NemIdActivity.class),
                Activity.RESULT_OK, shadowOf(nemId).getResultIntent());
        waitFor(flow.login::isFinishing);
        assertEquals(100, shadowOf(flow.login).getResultCode());
        assertEquals(42, shadowOf(flow.login).getResultIntent().getIntExtra("user_id", 0));
    }

    @Test
    public void validationReturnsToTheCallerWithTheValidationCode() {
        // `LoginType.VALIDATION` in the start intent turns on the close button and changes how the
        // login ends.
        Intent validate = new Intent().putExtra("LOGIN_TYPE", LoginType.VALIDATION);
        AppFlow flow = new AppFlow(validate);
        assertEquals(View.VISIBLE, flow.login.findViewById(R.id.login_component_validation_close).getVisibility());
        flow.signIn("jane.doe", "sommer2026");
        enterCode(nextDialog(null), lastCode(server));
        // In validation the login finishes right after the code, with no PIN panel, returning
        // `RESULT_OK`. The launcher then finishes with 101.
        waitFor(flow.login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow.login).getResultCode());
        flow.returnLoginResult();
        assertEquals(101, shadowOf(flow.launcher).getResultCode());
        assertTrue(flow.launcher.isFinishing());
    }

    @Test
    public void serverModalAfterLogonIsShownAndAnswered() {
        new AppFlow().activate(server, "lea.holm", "jul2026", "1234");

        AppFlow flow = new AppFlow();
        flow.page("Lea Holm").performClick();
        flow.typePin("1234");
        android.app.AlertDialog modal = (android.app.AlertDialog) nextDialog(null);
        ListView answers = modal.getListView();
        assertEquals("Accept", answers.getAdapter().getItem(0));
        assertEquals("Later", answers.getAdapter().getItem(1));
        // Choosing the second answer ("Later") sends the app to the home screen. The loop drains
        // every started intent until one has the home category.
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        waitFor(() -> {
            for (Intent i; (i = shadowOf(flow.login).getNextStartedActivity()) != null; ) {
                if (i.hasCategory(Intent.CATEGORY_HOME)) return true;
            }
            return false;
        });

        flow.page("Lea Holm").performClick();
        flow.typePin("1234");
        android.app.AlertDialog again = (android.app.AlertDialog) nextDialog(modal);
        again.getListView().performItemClick(again.getListView().getChildAt(0), 0, 0);
        // Accepting the first answer clears the server's pending notice for this user. The next
        // PIN login then meets no modal and finishes with 100.
        waitFor(() -> !server.hasPendingNotice("lea.holm"));
        flow.page("Lea Holm").performClick();
        flow.typePin("1234");
        waitFor(flow.login::isFinishing);
        assertEquals(100, shadowOf(flow.login).getResultCode());
    }

    @Test
    public void screenLanguageFollowsTheStoredLocale() {
        // `commit` writes the locale before the screen is built, so the new `AppFlow` reads "da"
        // at start. The labels below are in Danish.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_locale", "da").commit();
        AppFlow flow = new AppFlow();
        assertEquals("Glemt adgangskode?",
                ((TextView) flow.login.findViewById(R.id.login_component_forgot_password)).getText().toString());
        assertEquals("Brugernavn", ((TextView) flow.page("+").findViewById(R.id.edittext_login_component_username)).getHint().toString());
    }
}
