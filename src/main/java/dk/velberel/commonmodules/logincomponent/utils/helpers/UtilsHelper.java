package dk.velberel.commonmodules.logincomponent.utils.helpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dk.velberel.commonmodules.logincomponent.api.LoginApplicationContext;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;

import java.util.List;

/**
 * Static helpers for pixel conversion, soft keyboard hiding and profile lookup; they keep no
 * state.
 */
public class UtilsHelper
{
	/**
	 * Scales by the screen's xdpi over the 160 baseline, so at an xdpi of 320, 8 dp gives
	 * Math.round(8 * 2.0) = 16 px.
	 */
	public static int dpToPx(final int dp)
	{
		DisplayMetrics displayMetrics = LoginApplicationContext.getAppContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	public static void hideKeyboard(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null)
		{
			view = new View(activity);
		}
		// Flags of 0 hide the keyboard however it was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Scans the whole list, so a later matching ID overwrites an earlier one. Returns -1 for an
	 * empty list or no match.
	 */
	public static int indexOfUserProfileInUserProfileList(List<EmployeeLoginProfile> list, int ID) {
		int index = -1;
    	for (EmployeeLoginProfile userProfile : list) {
    		if (userProfile.getId() == ID) index = list.indexOf(userProfile);
    	}
    	return index;
	}
}
