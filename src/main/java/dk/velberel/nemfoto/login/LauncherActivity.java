package dk.velberel.nemfoto.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.Locale;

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
    private static final int LOGIN_REQUEST_CODE = 100;
    private static final int VALIDATION_REQUEST_CODE = 101;

    private LoginType loginType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = (LoginType) getIntent().getSerializableExtra("LOGIN_TYPE");
        if (loginType == null) {
            loginType = LoginType.LOGIN;
        }
        if (savedInstanceState == null) {
            AppMetaModel appMeta = new AppMetaModel(ConfigurationKeys.PLATFORM, ConfigurationKeys.APP_TYPE,
                    BuildConfig.VERSION_NAME, Locale.getDefault().getLanguage());
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("base_api_url", Config.baseUrl);
            intent.putExtra("app_meta", new Gson().toJson(appMeta));
            intent.putExtra("LOGIN_TYPE", loginType);
            intent.putExtra("customer_name", Config.customerName);
            intent.putExtra("has_nem_id", Config.hasNemId);
            startActivityForResult(intent, loginType == LoginType.VALIDATION ? VALIDATION_REQUEST_CODE : LOGIN_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VALIDATION_REQUEST_CODE) {
            setResult(resultCode == RESULT_OK ? VALIDATION_REQUEST_CODE : RESULT_CANCELED);
        } else if (resultCode == LOGIN_REQUEST_CODE && data != null) {
            Profile.getInstance().setInstitutionId(data.getIntExtra("institution_id", 0));
            Profile.getInstance().setUserId(data.getIntExtra("user_id", 0));
            // The app's requests carry the token in the login component's standard headers.
            LoginVolleySingleton.getInstance().setToken(data.getStringExtra("login_token"));
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
