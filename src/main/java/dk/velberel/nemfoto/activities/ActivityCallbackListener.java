/*
 * Declares the callbacks through which fragments ask their host activity to change the shown
 * fragment, toggle navigation, progress and status bar, open the camera, set a badge, reload task
 * data or validate credentials; MainActivity implements them.
 */
package dk.velberel.nemfoto.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import dk.velberel.nemfoto.FragmentTransitionType;

public interface ActivityCallbackListener {

    public void removeLastFragment();
    public void switchFragment(Fragment fragment, boolean removeLastFragment);
    public void switchFragment(Fragment fragment, FragmentTransitionType fragmentTransitionType, boolean removeLast);
    /**
     * The four animation arguments are animation resource ids; in MainActivity, passing -1 for any
     * of them means no custom animation is applied.
     */
    public void switchFragment(Fragment fragment, int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation, boolean removeLastFragment);
    public void setNavigationVisibility(boolean visible);
    public void setProgressVisibility(String progressText, boolean visible, View listToHide);
    public void setStatusBarVisibility(boolean visible);
    public void startCameraFragment();
    public void setBadge(int number, int index);
    public void getTaskData();
    public void validateCredentials();
}
