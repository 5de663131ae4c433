package dk.velberel.commonmodules.logincomponent.api;

import android.app.Application;
import android.content.Context;

/**
 * The application class: keeps the application context for the login component's singletons.
 */
public class LoginApplicationContext extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
