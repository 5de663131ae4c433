/*
 * Builds the intent for the login component's LoginActivity from the app's configuration, starts
 * it for a result, and acts on what comes back. A validation answer is handed on to this
 * activity's own caller. A login stores the user's institution, user id and token, then opens
 * MainActivity. The login type comes from the starting intent and falls back to LOGIN; it also
 * decides which request code the result arrives under. The activity finishes after any result, so
 * it closes once the login component returns.
 */
package dk.velberel.nemfoto.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.Locale;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.models.login.AppMetaModel;
import dk.velberel.nemfoto.BuildConfig;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.activities.BaseActivity;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.api.Config;
import dk.velberel.nemfoto.utils.Keys.ConfigurationKeys;

/**
 * The app's start: opens the login component and, once a user is signed in, the main screen.
 * Started with LOGIN_TYPE VALIDATION (by MainActivity, request 101) it only checks the
 * credentials and answers 101.
 */
public class LauncherActivity extends BaseActivity {
    private LoginType loginType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = (LoginType) getIntent().getSerializableExtra(KeyVariables.LOGIN_TYPE_INTENT_KEY);
        if (loginType == null) {
            loginType = LoginType.LOGIN;
        }
        // Only on a fresh start: after recreation, the login activity started earlier still
        // delivers its result here, and starting it again would open a second one.
        if (savedInstanceState == null) {
            AppMetaModel appMeta = new AppMetaModel(ConfigurationKeys.PLATFORM, ConfigurationKeys.APP_TYPE,
                    BuildConfig.VERSION_NAME, Locale.getDefault().getLanguage());
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(KeyVariables.BASE_API_URL_KEY, Config.baseUrl);
            intent.putExtra(KeyVariables.APP_META, new Gson().toJson(appMeta));
            intent.putExtra(KeyVariables.LOGIN_TYPE_INTENT_KEY, loginType);
            intent.putExtra(KeyVariables.CUSTOMER_NAME, Config.customerName);
            intent.putExtra(KeyVariables.HAS_NEM_ID, Config.hasNemId);
            // VALIDATION uses VALIDATION_REQUEST_CODE; every other type, including the LOGIN
            // default, uses LOGIN_REQUEST_CODE.
            startActivityForResult(intent, loginType == LoginType.VALIDATION ? KeyVariables.VALIDATION_REQUEST_CODE : KeyVariables.LOGIN_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KeyVariables.VALIDATION_REQUEST_CODE) {
            // The caller sees VALIDATION_REQUEST_CODE as the result code on success and
            // RESULT_CANCELED otherwise; a validation stores nothing and opens no screen.
            setResult(resultCode == RESULT_OK ? KeyVariables.VALIDATION_REQUEST_CODE : RESULT_CANCELED);
        } else if (resultCode == KeyVariables.LOGIN_REQUEST_CODE && data != null) {
            // Reached when the result code, not the request code, equals LOGIN_REQUEST_CODE and
            // data is present; ids missing from data become 0.
            Profile.getInstance().setInstitutionId(data.getIntExtra(KeyVariables.INSTITUTION_ID, 0));
            Profile.getInstance().setUserId(data.getIntExtra(KeyVariables.USER_ID, 0));
            // The app's requests carry the token in the login component's standard headers.
            LoginVolleySingleton.getInstance().setToken(data.getStringExtra(KeyVariables.LOGIN_TOKEN));
            startActivity(new Intent(this, MainActivity.class));
        }
        // Runs for every result, including a cancelled login, which leaves this screen without
        // opening MainActivity.
        finish();
    }
}
