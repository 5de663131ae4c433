/*
 * Gives activities that extend it a base context wrapped by the Lokalise SDK, so their resources
 * are read through that wrapper.
 */
package dk.velberel.nemfoto.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lokalise.sdk.LokaliseContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase));
    }

}
