/*
 * Hosts the app's screens as fragments in one container and mirrors every pushed fragment in
 * fragmentList, so back handling and the current fragment stay in step with the FragmentManager
 * back stack. Fragment commits are gated by isTransactionSafe, which is true from onPostResume
 * until onPause; a pop asked for while unsafe is remembered and replayed on the next onPostResume.
 * The bottom navigation replaces the whole stack with a new root fragment, and the task-data
 * request fills the badge and posts a sticky event listing recipients without a portrait.
 * Permission and logout dialogs route clicks through the listener classes back into the static
 * handle methods here, and leaving the activity sends the app back to LauncherActivity.
 */
package dk.velberel.nemfoto.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.FragmentTransitionType;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;
import dk.velberel.nemfoto.contentreceivers.RecipientItemListEvent;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.login.LauncherActivity;
import dk.velberel.nemfoto.portrait.PortraitFragment;
import dk.velberel.nemfoto.task.TasksFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileCleanupTask;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.OutOfMemoryMediaHelper;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.views.CustomBottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements ActivityCallbackListener {

    private static final String TAG = "main_activity";
    /**
     * Back-stack name given to the root fragment by switchParentFragment; popping inclusively to
     * it removes the root and everything pushed above it.
     */
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";

    /**
     * Ordered list of the pushed fragments, whose last element is the current one; onBackPressed
     * treats a size of 1 as being at the root and offers logout instead of popping.
     */
    private List<Fragment> fragmentList;
    private Fragment currentFragment;
    /**
     * Guards sendAppBackToLoginScreen so that a logout followed by onDestroy starts
     * LauncherActivity only once.
     */
    private boolean launcherIntentAlreadyExecuted = false;
    /**
     * True only while fragment transactions may be committed; a commit after the state is saved
     * would make the FragmentManager throw an IllegalStateException.
     */
    private boolean isTransactionSafe = false;
    /**
     * Set when removeLastFragment is called while unsafe, so onPostResume can perform the pop
     * later.
     */
    private boolean isPopTransactionPending = false;

    private CustomBottomNavigationView bottomNavigationView;

    /**
     * Load indicator promise {@link ProgressBar}.
     */
    protected ProgressBar loadingProgressBar;

    /**
     * {@link TextView} to show text describing the load status of the current promise.
     * if a promise has been set to load.
     */
    protected TextView loadingProgressText;

    /**
     * Order in which recipient groups appear in the task list: rooms first, then groups, buses and
     * so on down to board members; a recipient whose type is not listed here is left out.
     */
    private final RecipientType[] orderRecipientTypeArray = {
            RecipientType.RoomItem,
            RecipientType.GroupItem,
            RecipientType.BusItem,
            RecipientType.LocationItem,
            RecipientType.ResourceItem,
            RecipientType.child,
            RecipientType.employee,
            RecipientType.boardmember
    };

    // LIFECYCLE
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // From Android 13 (TIRAMISU) on, storage write access is not requested; in both branches
        // request code 1 is used and the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, }, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        
        // initViews must come first because setupNavigation and getTaskData use
        // bottomNavigationView, and initFragment marks transactions safe before onPostResume has
        // run so the first fragment is committed.
        initViews();
        setupNavigation();
        initFragment();
        getTaskData();

        // Start deleting old files
        new FileCleanupTask(this).execute(new String[0]);
    }

    public void onResume() {
        super.onResume();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ensures that a single settings dialog is shown even when several permissions are denied
        // in the same result.
        boolean deniedDialogOpen = false;

        for(int i = 0; i < permissions.length; i++) {
            String permissionName = "";
            switch (permissions[i]) {
                case Manifest.permission.CAMERA:
                    permissionName = Manifest.permission.CAMERA;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionName = Manifest.permission.RECORD_AUDIO;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
            }

            // IF PERMISSION IS DENIED OPEN A DIALOG
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                if (!deniedDialogOpen) {
                    buildPermissionDeniedDialog();
                    deniedDialogOpen = true;
                }
            }
        }
    }

    private void buildPermissionDeniedDialog() {
        String dialogTitle = getString(R.string.permission_disabled_alert_title);
        String dialogBody = getString(R.string.permission_disabled_alert_content);
        String confirmMessage = getString(R.string.permission_disabled_alert_confirm);
        String denyMessage = getString(R.string.permission_disabled_alert_cancel);

        // The positive button goes through MainActivityDialogListener action 1 to openAppSettings;
        // the negative button goes through MultiDialogClickListener action 0, which only dismisses
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setMessage(dialogBody)
                .setPositiveButton(confirmMessage, new MainActivityDialogListener(this, 1))
                .setNegativeButton(denyMessage, new MultiDialogClickListener(0))
                .show();
    }

    /**
     * Opens the system details screen for this package, identified by a package: URI, where the
     * user can grant the permissions by hand.
     */
    private void openAppSettings(DialogInterface dialog, int which){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    private static void dismissPermissionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Entry points for the dialog click listener classes
    public static void handleCloseDialogClick(MainActivity activity, DialogInterface dialog, int which) {
        activity.confirmLogout(dialog, which);
    }

    /**
     * Static entry points let the listener classes reach the private openAppSettings and
     * confirmLogout methods through an activity reference.
     */
    public static void handleSettingsDialogClick(MainActivity activity, DialogInterface dialog, int which) {
        activity.openAppSettings(dialog, which);
    }

    public static void handlePermissionCancelClick(DialogInterface dialog, int which) {
        dismissPermissionDialog(dialog, which);
    }

    public void onDestroy() {
        super.onDestroy();

        // The cached portrait media file is deleted before the caches are cleared, because
        // clearCaches drops the reference to its album item.
        AlbumItem portraitAlbumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
        if (portraitAlbumItem != null) {
            FileUtils.deleteFileByUrl(portraitAlbumItem.getPathForMedia(this));
        }
        clearCaches();
        // Starts LauncherActivity unless a logout already did so, so closing this activity returns
        // the user to login.
        sendAppBackToLoginScreen();
    }

    public void onPause() {
        super.onPause();
        // From here until onPostResume, switchFragment skips commits and removeLastFragment is
        // deferred.
        this.isTransactionSafe = false;
    }

    public void onPostResume() {
        super.onPostResume();
        this.isTransactionSafe = true;
        // Replays a pop that was requested while the activity was paused.
        if (this.isPopTransactionPending) {
            this.removeLastFragment();
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
        if (this.currentFragment instanceof ThemeItemDetailsFragment) {

        }
    }

    public void onBackPressed() {
        // Only the root fragment is left, so back asks whether to log out instead of popping the
        // last screen.
        if (fragmentList.size() == 1) {
            checkForClose();
        } else if (this.currentFragment instanceof ThemeItemDetailsFragment) {
            ThemeItemDetailsFragment themeItemDetailsFragment = (ThemeItemDetailsFragment) this.currentFragment;
            //When pressing back button override the oom status to false.
            //This will make it able to save the theme, even if there was previously been set an oom exception in the session.
            OutOfMemoryMediaHelper.wasOutOfMemoryException = false;
            // The save handler takes care of closing the details screen itself, so fragmentList is
            // not popped here.
            themeItemDetailsFragment.handleSaveThemeWithCloseAndCleanup();
        } else if ((this.currentFragment instanceof CameraVideoFragment || this.currentFragment instanceof CameraPictureFragment) && CameraStatusSingleton.getInstance().isChildStatusLocked()){
            //If you try and back out of the camera in locked mode give a dialog warning the user.
            String titleString = getString(R.string.custom_camera_trying_to_accept_in_child_mode_alert_message);
            // In locked child mode, leaving the camera is refused and only a warning dialog is
            // shown.
            String messageString = getString(R.string.custom_camera_lock_child_mode_alert_title);
            String cancelString = getString(R.string.generic_error_ok_with_error_code);
            DialogUtils.buildPositiveButtonDialog(this, titleString, messageString, cancelString);
        }
        else {
            // Pending album tasks are cancelled before the album screen is popped.
            if (this.currentFragment instanceof AlbumFragment) {
                AlbumFragment albumFragment = (AlbumFragment) this.currentFragment;
                albumFragment.cancelTasks();
            }
            super.onBackPressed();
            // super.onBackPressed pops one back-stack entry, so one list element is removed to
            // keep the list's last element equal to the new top fragment.
            fragmentList.remove(fragmentList.size() - 1);
            this.currentFragment = fragmentList.get(fragmentList.size() - 1);
        }
        // Any progress overlay is hidden after each kind of back press.
        setProgressVisibility("", false, null);
    }


    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == KeyVariables.VALIDATION_REQUEST_CODE){
            Toast.makeText(this, "VALIDATION RESUTL", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void removeLastFragment() {
        // Requests still running for the screen being left are cancelled, so their responses are
        // not delivered after it is gone.
        VolleySingleton.getInstance().cancelPendingRequests();
        if (this.isTransactionSafe) {
            FragmentManager fm = getSupportFragmentManager();
            // The root fragment is never removed this way, and the list is only popped when the
            // back stack has an entry to pop alongside it.
            if (fm.getBackStackEntryCount() > 0 && fragmentList.size() > 1) {
                fragmentList.remove(fragmentList.size() - 1);
                this.currentFragment = fragmentList.get(fragmentList.size() - 1);
                fm.popBackStack();


            }
            this.isPopTransactionPending = false;
        } else {
            // The pop is deferred rather than dropped; onPostResume calls this method again.
            this.isPopTransactionPending = true;
        }
    }

    @Override
    public void switchFragment(@NonNull Fragment fragment, int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation, boolean removeLastFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Rebuilds the list from the fragments the FragmentManager already holds if it was never
        // set.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            List<Fragment> fragments = fm.getFragments();
            fragmentList.addAll(fragments);
        }

        VolleySingleton.getInstance().cancelPendingRequests();
        // Removing first makes the new fragment replace the previous screen instead of stacking on
        // it; for example, with the list [Themes, Detail] and removeLastFragment true, the list
        // becomes [Themes, New].
        if (removeLastFragment) {
            this.removeLastFragment();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // All four ids must be given; the -1 value from the two-argument overload skips custom
        // animations.
        if (enterAnimation != -1 && exitAnimation != -1 && popEnterAnimation != -1 && popExitAnimation != -1) {
            ft.setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation);
        }

        // Unlike a pop, a switch asked for while unsafe is not queued, so the fragment is neither
        // shown nor added to the list.
        if (this.isTransactionSafe) {
            this.currentFragment = fragment;
            fragmentList.add(fragment);
            ft.replace(R.id.fragmentHolder, fragment);
            // Each push is one back-stack entry, so one popBackStack or back press undoes exactly
            // one switchFragment.
            ft.addToBackStack(fragment.toString());
            ft.commit();
        }

    }

    @Override
    public void switchFragment(@NonNull Fragment fragment, boolean removeLastFragment) {
        // Passing -1 for all four animations means no custom transition is set.
        this.switchFragment(fragment, -1, -1, -1 , -1, removeLastFragment);
    }

    @Override
    public void switchFragment(@NonNull Fragment fragment, FragmentTransitionType fragmentTransitionType, boolean removeLast) {
        // Maps a transition type to a set of slide animation resources; a type not handled here
        // performs no switch.
        switch (fragmentTransitionType) {
            case RIGHT_TO_LEFT:
                this.switchFragment(fragment, R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right, removeLast);
                break;
            case DOWN_TO_UP:
                this.switchFragment(fragment, R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right, removeLast);
                break;
        }
    }

    @Override
    public void setNavigationVisibility(boolean visible) {
        this.bottomNavigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgressVisibility(String progressText, boolean visible, View listToHide) {
        this.loadingProgressText.bringToFront();
        this.loadingProgressBar.bringToFront();

        this.loadingProgressText.setText(progressText);
        this.loadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.loadingProgressText.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (listToHide != null){
            // INVISIBLE rather than GONE keeps the hidden list's space in the layout, so the
            // screen does not jump when the list reappears.
            listToHide.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

    }

    @Override
    public void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN hides the status bar; clearing it shows the bar again.
        if (visible) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public  void startCameraFragment(){
        PermissionsManager permissionsManager = new PermissionsManager(this, PermissionsManager.RequestType.Camera);
        // Both camera and microphone access are required; otherwise permission is requested and
        // the camera opens only on a later call.
        if (permissionsManager.hasPermission(Manifest.permission.CAMERA) && permissionsManager.hasPermission(Manifest.permission.RECORD_AUDIO)){
            // The publish type follows the screen the camera was opened from: Portrait from
            // PortraitFragment, Theme from any other fragment.
            Fragment cameraFragment = currentFragment instanceof PortraitFragment ? CameraPictureFragment.newInstance(PicturePublishType.Portrait) : CameraPictureFragment.newInstance(PicturePublishType.Theme);
            this.switchFragment(cameraFragment, false);
        } else {
            permissionsManager.requestPermissions();
        }
    }

    private void confirmLogout(DialogInterface dialog, int which) {
        // Only the confirm button logs out; the cancel button does nothing here, and AlertDialog
        // closes the dialog on any button click.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            sendAppBackToLoginScreen();
        }
    }

    private boolean navigationItemSelected(MenuItem item) {
        // Every item returns true, so the tapped item stays selected; tapping the tab already
        // shown does not rebuild it.
        switch (item.getItemId())
        {
            case R.id.action_tasks:
                if (!(currentFragment instanceof TasksFragment)){
                    this.switchParentFragment(TasksFragment.newInstance());
                }
                return true;
            case R.id.action_profile_picture:
                 if (!(currentFragment instanceof RecipientFragment)){
                     this.switchParentFragment(RecipientFragment.newInstance(ReceiverType.PortraitReceivers, null));
                 }
                return true;
            case R.id.action_theme:
                if (!(currentFragment instanceof ThemesFragment)) {
                    // Leaving theme details through the tab runs the save-and-close flow instead
                    // of replacing the stack.
                    if (currentFragment instanceof ThemeItemDetailsFragment) {
                        ((ThemeItemDetailsFragment) currentFragment).handleSaveThemeWithCloseAndCleanup();
                    } else {
                        this.switchParentFragment(ThemesFragment.newInstance());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Resets fragmentList to just the new fragment, pops the back stack back to and including the
     * root entry, and pushes the new fragment as the root under BACK_STACK_ROOT_TAG.
     */
    public void switchParentFragment(Fragment fragment){
        this.currentFragment = fragment;
        this.fragmentList = new ArrayList<>();
        this.fragmentList.add(fragment);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.fragmentHolder, fragment).addToBackStack(BACK_STACK_ROOT_TAG).commit();
    }

    private static int compareRecipientsByName(RecipientModel lhs, RecipientModel rhs) {
        // Compares lower-cased names, so "anna" and "Anna" sort as equal and "bo" sorts after
        // "Anna".
        return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
    }

    private void clearCaches() {
        //reset recievers and portraitmoder and caches.
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.PortraitReceivers, null);
        // Clears the cached portrait receivers, the portrait album item and the recipients missing
        // a profile picture, so a new session starts empty.
        AppCacheSingleton.getInstance().setPortraitAlbumItem(null);
        AppCacheSingleton.getInstance().setMissingProfilePictureRecipients(null);
    }

    private void sendAppBackToLoginScreen() {
        // The flag is set before finish so that the call from onDestroy does nothing after a
        // logout.
        if (!this.launcherIntentAlreadyExecuted) {
            clearCaches();
            // Removes sticky events, such as the recipient list posted by prepareTaskData, so the
            // next session does not receive stale data.
            EventBus.getDefault().removeAllStickyEvents();
            Intent intent = new Intent(this, LauncherActivity.class);
            // NEW_TASK with CLEAR_TASK drops this activity's task, so back from the launcher
            // cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.launcherIntentAlreadyExecuted = true;
            finish();
        }
    }

    @Override
    public void setBadge(int number, int index) {
        bottomNavigationView.setBadge(number, 0);
    }

    @Override
    public void getTaskData() {
        Profile profile = Profile.getInstance();
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
        // The navigation bar is shown on success and on error alike; only a successful response
        // goes on to prepareTaskData.
        volleyFeedHandles.getEmployeeAndChildrenAndGroupAndRoomAndEntreNetListFromInstitutionId(profile.getInstitutionId(), new NetworkListener<RecipientModel[]>() {
            @Override
            public void onError(String message, int errorCode) {
                bottomNavigationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void acceptResponse(RecipientModel[] recipientModels) {
                bottomNavigationView.setVisibility(View.VISIBLE);
                prepareTaskData(recipientModels);
            }
        });
    }

    /**
     * Filters the recipients without a portrait, sorts them by name, groups them by type and sets
     * the badge to their count; for example, A (child, image 0), b (RoomItem, image 0) and C
     * (child, image 5) give [b, A] and a badge of 2.
     */
    private void prepareTaskData(RecipientModel[] models) {
        List<RecipientModel> recipientsWithoutPortrait = new ArrayList<>();
        for (RecipientModel recipientModel : models) {
            // An image id of 0 is treated as having no portrait.
            if (recipientModel.getRecipientPortraitImageId() == 0) {
                recipientsWithoutPortrait.add(recipientModel);
            }
        }

        // Sorting happens before grouping, and grouping walks the sorted list in order, so names
        // stay alphabetical within each type.
        recipientsWithoutPortrait = getOrderedTaskRecipientList(sortRecipientsAlphabetically(recipientsWithoutPortrait));

        setBadge(recipientsWithoutPortrait.size(), 0);

        // A sticky event is posted only when at least one recipient lacks a portrait; subscribers
        // registered later still receive it.
        if (recipientsWithoutPortrait.size() > 0) {
            RecipientItemListEvent event = new RecipientItemListEvent(recipientsWithoutPortrait);
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * For each type in orderRecipientTypeArray, takes the matching recipients in list order; a
     * recipient with a null or unlisted type is dropped, so the result can be shorter than the
     * input.
     */
    private List<RecipientModel> getOrderedTaskRecipientList(List<RecipientModel> recipientList){
        List<RecipientModel> tempList = new ArrayList<>();
        for (RecipientType currentType: orderRecipientTypeArray) {
            for (RecipientModel currentRecipient: recipientList) {
                if (currentRecipient.getRecipientType() != null){
                    if (currentRecipient.getRecipientType().equals(currentType)){
                        tempList.add(currentRecipient);
                    }
                }
            }
        }

        return tempList;
    }

    private List<RecipientModel> sortRecipientsAlphabetically(List<RecipientModel> recipientList){
        // Sorts the given list in place and returns that same list.
        Collections.sort(recipientList, (lhs, rhs) -> compareRecipientsByName(lhs, rhs));
        return recipientList;
    }

    private void setupNavigation() {
        this.bottomNavigationView.setOnClickListener(null);
        // The theme item is selected before the listener is attached, so this first selection does
        // not call navigationItemSelected and matches the ThemesFragment added by initFragment.
        this.bottomNavigationView.setSelectedItemId(R.id.action_theme);
        this.bottomNavigationView.setOnNavigationItemSelectedListener(item -> navigationItemSelected(item));
    }

    public void validateCredentials() {
        Intent intent = new Intent(this, LauncherActivity.class);
        // LauncherActivity is opened in validation mode, and its result comes back to
        // onActivityResult.
        intent.putExtra(KeyVariables.LOGIN_TYPE_INTENT_KEY, LoginType.VALIDATION);
        startActivityForResult(intent, KeyVariables.VALIDATION_REQUEST_CODE);
    }

    private void initViews() {
        this.loadingProgressBar = findViewById(R.id.progressbar_main);
        this.loadingProgressText = findViewById(R.id.textview_progressbar_message);
        this.bottomNavigationView = findViewById(R.id.bottom_navigation);
    }

    private void initFragment() {
        // onPostResume has not run yet during onCreate, so without this the first switchFragment
        // would skip its commit.
        this.isTransactionSafe = true;

        fragmentList = new ArrayList<>();
        // The first screen is pushed as an ordinary back-stack entry, not under
        // BACK_STACK_ROOT_TAG.
        this.switchFragment(ThemesFragment.newInstance(), false);
    }

    private void checkForClose() {
        String confirmMessage = this.getString(R.string.logout_alert_content);
        String confirm = this.getString(R.string.logout_alert_confirm);
        String cancel = this.getString(R.string.logout_alert_deny);

        // Action 0 sends both buttons to confirmLogout, which logs out only on the positive
        // button.
        MainActivityDialogListener dialogListener = new MainActivityDialogListener(this, 0);

        new AlertDialog.Builder(this)
                .setMessage(confirmMessage)
                .setPositiveButton(confirm, dialogListener)
                .setNegativeButton(cancel, dialogListener)
                .show();
    }
}
