package dk.velberel.commonmodules.logincomponent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.lzyzsd.randomcolor.RandomColor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.api.LoginApplicationContext;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here uses the default shared preferences. All stored profiles live as one JSON
 * array under "saved_users".
 */
public class LoginPrefUtils {

    /**
     * Method being used to delete the string in the preferences that matches the passed key.
     *
     * @param context   Context from where the method was called.
     * @param key       Key in the preference to be deleted
     */
    public static void deleteFromPrefs(Context context, String key) {
        // Get the shared preferences and remove the data.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, unlike the apply used elsewhere, so the key is gone from
        // disk on return. Exceptions are swallowed.
        try {
            sharedPrefs.edit().remove(key).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Method being used to retrieve the string in the preferences that matches the passed key or return the passed defaultValue.
     *
     * @param context       Context from where the method was called.
     * @param key           Key in the preference that we want to retrieve
     * @param defaultValue  Value that we want to return if the key can't be located
     * @return              The string that is stored along with the key or defaultValue
     */
    public static String getFromPrefs(Context context, String key, String defaultValue) {
        // Get the shared preferences and read the data.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // getString throws ClassCastException when the key holds a non-string value. In that case
        // defaultValue is returned.
        try {
            return sharedPrefs.getString(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Method used find the stored user profiles from shared preferences.
     * @return  A list containing the stored user profiles.
     */
    public static ArrayList<EmployeeLoginProfile> getStoredUsers(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginApplicationContext.getAppContext());
        Gson gson = new Gson();
        // With no "saved_users" entry, Gson parses "" to null, so callers must handle a null
        // result. Otherwise Gson builds an ArrayList for the List type.
        return gson.fromJson(sharedPrefs.getString(KeyVariables.SAVED_USERS, ""), new TypeToken<List<EmployeeLoginProfile>>() {
        }.getType());
    }

    /**
     * Method to see if the passed in list contains the employee profile.
     *
     * @param temp  The ArrayList to look in
     * @param employeeLoginProfile   The EmployeeLoginProfile to look for
     * @return  True if found, false if not
     */
    private static boolean listContainsUser(ArrayList<EmployeeLoginProfile> temp, EmployeeLoginProfile employeeLoginProfile){
        boolean inList = false;
        for (EmployeeLoginProfile userProfile : temp) {
            // A match needs both username and name to be equal. Stored entries with a null
            // username or name throw here.
            if (userProfile.getUsername().equals(employeeLoginProfile.getUsername()) && userProfile.getName().equals(employeeLoginProfile.getName())) {
                inList = true;
                break;
            }
        }

        return inList;
    }

    /**
     * A method to remove the user with the specified id from the collection of stored users in shared preferences.
     *
     * @param employeeId The id of the employee we wish to remove.
     */
    public static void removeSingleStoredUser(int employeeId){
        ArrayList<EmployeeLoginProfile> temp = getStoredUsers();
        if (temp == null) {
            // No stored users, nothing to remove.
            return;
        }
        // Matches are collected first and removed afterwards. Removing inside the for-each would
        // throw ConcurrentModificationException.
        boolean wasAffected = false;
        ArrayList<EmployeeLoginProfile> removes = new ArrayList<EmployeeLoginProfile>();
        ArrayList<String> usernameRemoves = new ArrayList<String>();

        // Building an array of employee's that should be removed
        for (EmployeeLoginProfile userProfile : temp) {
            if (userProfile.getId() == employeeId) {
                wasAffected = true;
                usernameRemoves.add(userProfile.getUsername());
                removes.add(userProfile);
            }
        }

        if (wasAffected) {
            // Removing Employee's from the overall list
            for (EmployeeLoginProfile userProfile : removes) {
                // remove(Object) uses equals, which here is identity. It still finds the entries
                // because they were taken from temp itself.
                temp.remove(userProfile);
            }
            // Writing back the list of stored user profiles
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginApplicationContext.getAppContext());
            SharedPreferences.Editor edit = sharedPrefs.edit();
            Gson gson = new Gson();
            // apply writes asynchronously, but later reads in this process already see the new
            // list.
            edit.putString(KeyVariables.SAVED_USERS, gson.toJson(temp));
            edit.apply();

            // Remove the current session data for these users
            for (String username : usernameRemoves) {
                // The key is built from the lower-cased username, e.g. "User1" gives
                // "user1_instance_guid_post_pincode".
                String key = username.toLowerCase() + "_instance_guid_post_pincode";
                deleteFromPrefs(LoginApplicationContext.getAppContext(), key);
            }
        }
    }

    /**
     * Method being used to save a string value into the preferences using the key which has been passed.
     *
     * @param context   Context from where the method was called.
     * @param key       The key that should be used when storing the string
     * @param value     The value which is to be stored in the preferences
     */
    public static void saveToPrefs(Context context, String key, String value) {
        // Get the shared preferences and save the data.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString(key, value);
        // apply is asynchronous, so the value may not be on disk yet when this returns.
        edit.apply();
    }

    /**
     * Method being used to update an employee profile.
     *
     * @param employeeLoginProfile  Employee profile object that needs to be updated
     * @return  The updated employee profile
     */
    public static EmployeeLoginProfile updateSingleUser(EmployeeLoginProfile employeeLoginProfile) {

        ArrayList<EmployeeLoginProfile> temp = getStoredUsers();
        // A missing list (null) and an empty list both start a new list.
        if (temp == null || temp.size() == 0) {
            // No stored users. Create new empty list.
            temp = new ArrayList<>();
        }

        if (employeeLoginProfile.getProfileImageUrl() != null && !employeeLoginProfile.getProfileImageUrl().equals("")) {
            // Only starts a 420x420 centre-cropped image request. Both callbacks are empty, so
            // success and failure are ignored here.
            LoginVolleySingleton.getInstance().getImageLoader().get(employeeLoginProfile.getProfileImageUrl(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                        }
                    },
                    420,
                    420,
                    ImageView.ScaleType.CENTER_CROP);
        }

        // See if the employeeLoginProfile is already stored in the users collection
        int locationOfUser = UtilsHelper.indexOfUserProfileInUserProfileList(temp, employeeLoginProfile.getId());

        // The helper returns -1 when no stored profile has this id.
        if (locationOfUser != -1) {
            // Found the user. First load up the old employeeLoginProfile
            EmployeeLoginProfile oldProfile = temp.get(locationOfUser);
            // Keep the previously selected institution if the new profile has none
            if (oldProfile.getPreviouslySelectedInstitution() != null && employeeLoginProfile.getPreviouslySelectedInstitution() == null) {
                // The old selection is restored only if the new profile's institutions contain
                // that id. Otherwise it stays null.
                int previousUserSelectedInstitutionId = oldProfile.getPreviouslySelectedInstitution().getInstitutionId();
                employeeLoginProfile.setPreviouslySelectedInstitutionId(previousUserSelectedInstitutionId);
            }

            //Checking if the local oldProfile contains a defaultProfileColor
            if (oldProfile.getDefaultProfileImageColour() != 0) {
                // A stored non-zero colour overrides whatever colour the incoming profile carries,
                // so the placeholder colour stays stable across updates.
                employeeLoginProfile.setDefaultProfileImageColour(oldProfile.getDefaultProfileImageColour());
            }

            // Remove the old employeeLoginProfile and add it back in
            temp.remove(locationOfUser);
            // Removing and re-inserting at the same index keeps the stored order of profiles.
            temp.add(locationOfUser, employeeLoginProfile);
        } else {
            // New profiles get a random colour only when none is set (0).
            if (employeeLoginProfile.getDefaultProfileImageColour() == 0) {
                // This is a random color generator for the employeeLoginProfile picture
                RandomColor rand = new RandomColor();
                employeeLoginProfile.setDefaultProfileImageColour(rand.randomColor());
            }

            // Add the newly created object.
            temp.add(employeeLoginProfile);
        }

        // Writing back the updated list of stored user profiles
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginApplicationContext.getAppContext());
        SharedPreferences.Editor edit = sharedPrefs.edit();
        Gson gson = new Gson();
        // The whole list is rewritten, including the unannotated colour and institution fields.
        edit.putString(KeyVariables.SAVED_USERS, gson.toJson(temp));
        edit.apply();
        return employeeLoginProfile;
    }
}
