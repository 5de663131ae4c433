package dk.velberel.nemfoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.nemfoto.login.LauncherActivity;

/** Test helper: starts the app as the host does and hands each started activity on. */
public class AppFlow {
    public final LauncherActivity launcher;
    public final LoginActivity login;

    public AppFlow(Intent launchIntent) {
        launcher = Robolectric.buildActivity(LauncherActivity.class, launchIntent).setup().get();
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
        Intent sent = shadowOf(launcher).peekNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(sent, login.getResultCode(), login.getResultIntent());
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
