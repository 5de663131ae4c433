package dk.velberel.nemfoto;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import dk.velberel.nemfoto.activities.ActivityCallbackListener;

/**
 * Base of the app's screens: the hosting activity both as the context and as the callback that
 * switches screens, set before onCreate.
 */
public class BaseFragment extends Fragment {
    protected Activity context;
    protected ActivityCallbackListener activityCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
        this.activityCallback = (ActivityCallbackListener) context;
    }
}
