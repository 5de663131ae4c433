package dk.velberel.nemfoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.api.Config;
import dk.velberel.nemfoto.login.LauncherActivity;
import standin.StandInServer;

/** Test helper: starts the app as the host does and hands each started activity on. */
public class AppFlow {
    public final LauncherActivity launcher;
    public final LoginActivity login;
    private final Intent loginIntent;

    public AppFlow(Intent launchIntent) {
        // The host creates the manifest's content providers when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class, "dk.velberel.nemfoto.com.squareup.picasso");
        launcher = Robolectric.buildActivity(LauncherActivity.class, launchIntent).setup().get();
        loginIntent = shadowOf(launcher).peekNextStartedActivityForResult().intent;
        login = start(launcher, LoginActivity.class);
    }

    public AppFlow() {
        this(new Intent());
    }

    /** Builds the activity that {@code from} last started for a result. */
    public static <T extends Activity> T start(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent);
        return controller.setup().get();
    }

    /** Hands the login's result back to the launcher, as the host does when the login finishes. */
    public void returnLoginResult() {
        ShadowActivity login = shadowOf(this.login);
        shadowOf(launcher).receiveResult(loginIntent, login.getResultCode(), login.getResultIntent());
    }

    /** Starts the stand-in server on a free port and points the app's setting at it. */
    public static StandInServer startServer() throws Exception {
        // Screens of an earlier test stay registered on the process-wide EventBus: start a new one.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        StandInServer server = new StandInServer(Path.of("stubs/server/seed.json"), 0);
        Config.baseUrl = server.baseUrl();
        return server;
    }

    /** The pager page of the given name ("+" is the new-user page). */
    public View page(String name) {
        ViewPager pager = login.findViewById(R.id.employee_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.pagerNameView)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + name);
    }

    public void signIn(String username, String password) {
        View page = page("+");
        ((EditText) page.findViewById(R.id.edittext_login_component_username)).setText(username);
        ((EditText) page.findViewById(R.id.edittext_login_component_password)).setText(password);
        page.findViewById(R.id.imageview_login_component_arrow_signin).performClick();
    }

    /** Waits for a new dialog (not the one given) and returns it. */
    public static Dialog nextDialog(Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The one-time code of the latest message the server sent. */
    public static String lastCode(StandInServer server) {
        List<String> outbox = server.outbox();
        Matcher m = Pattern.compile("(\\d{6})$").matcher(outbox.get(outbox.size() - 1));
        if (!m.find()) throw new AssertionError("no code in " + outbox);
        return m.group(1);
    }

    /** Types into the code dialog and presses its approve button. */
    public static void enterCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.input_dialog_edit_text)).setText(code);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public boolean pinPanelShown() {
        ViewFlipper flipper = login.findViewById(R.id.view_flipper);
        return flipper.getCurrentView().getId() == R.id.pincode_wrapper;
    }

    public void typePin(String pin) {
        ViewGroup keypad = login.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                Button key = (Button) keypad.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(digit))) key.performClick();
            }
        }
    }

    /** Job L2 for a user with one institution: code, device approval and PIN; the login then ends. */
    public void activate(StandInServer server, String username, String password, String pin) {
        signIn(username, password);
        Dialog codeDialog = nextDialog(null);
        enterCode(codeDialog, lastCode(server));
        waitFor(this::pinPanelShown);
        typePin(pin);
        typePin(pin);
        waitFor(login::isFinishing);
    }

    /** Jobs L2 and A1: the user signs in on a new device and the launcher opens the main screen. */
    public MainActivity openMain(StandInServer server, String username, String password, String pin) {
        activate(server, username, password, pin);
        returnLoginResult();
        return startedActivity(launcher, MainActivity.class);
    }

    /** The controller of the activity startedActivity built last, for tests that pause or recreate it. */
    public static ActivityController<? extends Activity> lastStarted;

    /** Builds the activity of the given type that {@code from} started. */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, i).setup();
                lastStarted = controller;
                return controller.get();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " was started");
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
