// Stand-in for the Lokalise SDK's context wrapper (remote translation service, not on Maven
// Central): with no remote bundle the wrapped context serves the app's own resources.
package com.lokalise.sdk;

import android.content.Context;
import android.content.ContextWrapper;

public class LokaliseContextWrapper {
    public static ContextWrapper wrap(Context context) {
        return new ContextWrapper(context);
    }
}
