package androidx.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

/**
 * The default CreationExtras of a fragment (its application, itself as the saved-state and
 * view-model store owner, and its arguments), for fragments that override
 * getDefaultViewModelCreationExtras with it.
 */
public abstract class b_2 {
    public static CreationExtras a(Fragment fragment) {
        MutableCreationExtras extras = new MutableCreationExtras();
        Context context = fragment.requireContext().getApplicationContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Application) {
                extras.set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, (Application) context);
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        extras.set(SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, fragment);
        extras.set(SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, fragment);
        if (fragment.getArguments() != null) {
            extras.set(SavedStateHandleSupport.DEFAULT_ARGS_KEY, fragment.getArguments());
        }
        return extras;
    }
}
