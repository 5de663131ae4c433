/*
 * A camera control overlay holding the capture button, camera-type picker, torch and camera-switch
 * icons, video chronometer and child-lock switch. After inflation, init sets the lock state and
 * the photo or video layout, and stores the ActivityCallbackListener used by close and unlock.
 * Switching the lock on opens a confirmation dialog; accepting greys out close and confirm and
 * points their clicks at this view's onClick, which only shows an alert. Switching it off asks the
 * listener to validate credentials. The listener classes reach the private handlers through the
 * static dispatch methods, chosen by an integer mode.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.widget.FitWindowsFrameLayout;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.activities.ActivityCallbackListener;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.views.CustomMessageDialog;

import java.util.Timer;
import java.util.TimerTask;

public class CustomCameraControlView extends FitWindowsFrameLayout implements View.OnClickListener {
    /**
     * These are indexes into the picker's values, matching the order pictureText, videoText given
     * in setupViews.
     */
    private static final int PICTURE_PICK = 0, VIDEO_PICK = 1;
    private LinearLayout layoutCameraMediaContainer;
    private ImageView ivCameraClose, ivCameraConfirm;
    private ImageView ivChildLockStatus, ivChildLockInfo;
    private CustomCameraCaptureView captureView;
    private Switch childLockSwitch;
    private ActivityCallbackListener activityCallbackListener;
    private ImageView ivSwitchCameraPosition, ivSwitchTorch;
    private CustomStringPickerView ivChangeCameraType;
    private Chronometer chronometer;

    public CustomCameraControlView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_camera_controls, this);
        initViews();
    }

    /**
     * Only this constructor calls setupViews, which fills the picker strings and attaches the
     * switch's click and touch listeners.
     */
    public CustomCameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_camera_controls, this);
        initViews();
        setupViews();
    }

    /**
     * These static entry points let the listener classes reach private handlers.
     */
    public static void dispatchChildLockViewsClick(CustomCameraControlView view, View clickedView) {
        view.handleChildLockSwitchClick(clickedView);
    }

    public static void dispatchRemoveLastFragmentClick(CustomCameraControlView view, View clickedView) {
        view.removeLastFragmentOnClick(clickedView);
    }

    public static void dispatchOnChildLockDeclined(CustomCameraControlView view, DialogInterface dialog, int which) {
        view.onChildLockDeclined(dialog, which);
    }

    public static void dispatchOnChildLockAccepted(CustomCameraControlView view, DialogInterface dialog, int which) {
        view.onChildLockAccepted(dialog, which);
    }

    /**
     * Runs only when the switch is already checked. The positive button (mode 0) reaches
     * onChildLockAccepted, and the negative button (mode 1) reaches onChildLockDeclined.
     */
    private void buildConfirmChildLockDialog(Context context) {
        String title = context.getString(R.string.custom_camera_lock_child_mode_alert_title);
        String message = context.getString(R.string.custom_camera_lock_child_mode_alert_message);
        String acceptText = context.getString(R.string.custom_camera_lock_child_mode_alert_accept);
        String declineText = context.getString(R.string.custom_camera_lock_child_mode_alert_decline);
        AlertDialog.Builder builder = new CustomMessageDialog(context, title, message);

        builder.setPositiveButton(acceptText, new CameraControlDialogClickListener(this, 0));
        builder.setNegativeButton(declineText, new CameraControlDialogClickListener(this, 1));
        builder.show();
    }

    private void onChildLockAccepted(DialogInterface dialog, int which) {
        ivChildLockStatus.setImageDrawable(getContext().getDrawable(R.drawable.child_lock_on));
        //Removing and disabling the elements, allowing young hand to not mess with things
        setChildLockViewsEnableStatus(false);
        dialog.dismiss();

    }

    private void onChildLockDeclined(DialogInterface dialog, int which) {
        //Reverting to unchecked state
        childLockSwitch.setChecked(false);

        //Enabling the elements to the parent can engage with the elements
        setChildLockViewsEnableStatus(true);
        dialog.dismiss();
    }

    /**
     * Ignores the clicked view and relies on the listener stored by init, so init must have run
     * first.
     */
    private void removeLastFragmentOnClick(View view) {
        activityCallbackListener.removeLastFragment();
    }

    /**
     * A Switch toggles before its click listener fires, so isChecked is the new position: checked
     * means the user is locking, unchecked means unlocking.
     */
    private void handleChildLockSwitchClick(View view) {
        if (childLockSwitch.isChecked()) {
            buildConfirmChildLockDialog(getContext());
        } else {
            //Handle closing lock
            handleCloseChildLock();
        }
    }

    /**
     * Unlocking does not change the switch, icon or buttons here; it only asks the activity
     * listener to validate credentials.
     */
    private void handleCloseChildLock() {
        //Handle validation before continuing
        activityCallbackListener.validateCredentials();
    }

    private void setupViews() {
        String pictureText = getContext().getString(R.string.image_picker_custom_overlay_photo);
        String videoText = getContext().getString(R.string.image_picker_custom_overlay_video);
        // The picker values run 0 to 1 over these two strings, which handleCameraTypeSettings
        // selects with PICTURE_PICK and VIDEO_PICK.
        ivChangeCameraType.init(new String[]{pictureText, videoText});
        ivChildLockInfo.setOnClickListener(this);
        // Mode 1 sends switch taps to handleChildLockSwitchClick.
        childLockSwitch.setOnClickListener(new CameraControlClickListener(this, 1));
        // Returning true only for ACTION_MOVE swallows drags so the thumb can't be slid. Down and
        // up still pass through, so a tap toggles the switch and fires the click listener.
        childLockSwitch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                //Consume move events so dragging does not toggle the switch
                return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    private void initViews() {
        layoutCameraMediaContainer = findViewById(R.id.linearlayout_camera_media_container);
        ivCameraClose = findViewById(R.id.imageview_camera_close);
        ivCameraConfirm = findViewById(R.id.imageview_camera_confirm);
        ivChildLockStatus = findViewById(R.id.imageview_camera_childlock_status);
        childLockSwitch = findViewById(R.id.switch_camera_childlock);
        ivChildLockInfo = findViewById(R.id.imageview_camera_childlock_info);
        captureView = findViewById(R.id.camera_capture_view);
        ivSwitchCameraPosition = findViewById(R.id.imageview_switch_camera);
        ivSwitchTorch = findViewById(R.id.imageview_torch_switch);
        ivChangeCameraType = findViewById(R.id.picker_camera_change_type);
        chronometer = findViewById(R.id.camera_video_chronometer);
    }

    /**
     * VIDEO shows the chronometer, hides the torch and camera-switch icons and selects index 1;
     * every other type gets the photo layout and index 0.
     */
    private void handleCameraTypeSettings(MediaType mediaType) {
        if (mediaType.equals(MediaType.VIDEO)) {
            chronometer.setVisibility(VISIBLE);
            ivSwitchTorch.setVisibility(GONE);
            ivSwitchCameraPosition.setVisibility(GONE);
            ivChangeCameraType.setSelectedItem(VIDEO_PICK);
        } else {
            //Photo selected
            chronometer.setVisibility(GONE);
            ivSwitchTorch.setVisibility(VISIBLE);
            ivSwitchCameraPosition.setVisibility(VISIBLE);
            ivChangeCameraType.setSelectedItem(PICTURE_PICK);
        }
    }

    /**
     * Button enabling is the inverse of the lock. For example, true checks the switch, greys close
     * and confirm, and shows the lock-on icon.
     */
    private void setupChildLockViewStates(boolean isInitialChildLockStatus) {
        //Setup states when view open and controls have to align
        childLockSwitch.setChecked(isInitialChildLockStatus);
        setChildLockViewsEnableStatus(!isInitialChildLockStatus);
        ivChildLockStatus.setImageDrawable(isInitialChildLockStatus
                ? getContext().getDrawable(R.drawable.child_lock_on)
                : getContext().getDrawable(R.drawable.child_lock_off));
    }

    /**
     * When disabled, the buttons stay clickable but go to onClick, which only shows the child-mode
     * alert; the SRC_IN gray tint replaces their icon colours. When enabled, the tint is cleared
     * and close gets the mode 0 listener that removes the last fragment; confirm's click listener
     * is not set here.
     */
    private void setChildLockViewsEnableStatus(boolean isEnabled) {
        if (!isEnabled) {
            ivCameraClose.setOnClickListener(this);
            ivCameraConfirm.setOnClickListener(this);
            ivCameraClose.setColorFilter(getContext().getResources().getColor(R.color.disabled_gray),
                    PorterDuff.Mode.SRC_IN);

            ivCameraConfirm.setColorFilter(getContext().getResources().getColor(R.color.disabled_gray),
                    PorterDuff.Mode.SRC_IN);
        } else {
            ivCameraClose.clearColorFilter();
            ivCameraConfirm.clearColorFilter();
            ivCameraClose.setOnClickListener(new CameraControlClickListener(this, 0));
        }
    }

    /**
     * Sets the switch, lock icon, button tints and listeners, the photo or video controls and the
     * capture button. It then stores the listener that close and unlock depend on.
     */
    public void init(MediaType mediaType, boolean isInitialChildLockStatus,
                     ActivityCallbackListener listener) {
        setupChildLockViewStates(isInitialChildLockStatus);
        handleCameraTypeSettings(mediaType);
        captureView.init(mediaType);
        activityCallbackListener = listener;
    }

    public LinearLayout getLayoutCameraMediaContainer() {
        return layoutCameraMediaContainer;
    }

    public CustomCameraCaptureView getCaptureView() {
        return captureView;
    }

    public Switch getChildLockSwitch() {
        return childLockSwitch;
    }

    public ImageView getIvSwitchTorch() {
        return ivSwitchTorch;
    }

    public ImageView getIvSwitchCameraPosition() {
        return ivSwitchCameraPosition;
    }

    public ImageView getIvCameraConfirm() {
        return ivCameraConfirm;
    }

    public CustomStringPickerView getIvChangeCameraType() {
        return ivChangeCameraType;
    }

    public Chronometer getChronometer() {
        return chronometer;
    }

    @Override
    public void onClick(View v) {
        // Close and confirm reach here only while locked, and get the trying-to-accept message.
        // The info icon gets the child-mode explanation, and any other id gets no message text.
        String title = getContext().getString(R.string.custom_camera_lock_child_mode_alert_title);
        String acceptText = getContext().getString(R.string.generic_error_ok_with_error_code);
        String displayMessage;

        if (v.getId() == R.id.imageview_camera_confirm || v.getId() == R.id.imageview_camera_close) {
            displayMessage = getContext()
                    .getString(R.string.custom_camera_trying_to_accept_in_child_mode_alert_message);
        } else if (v.getId() == R.id.imageview_camera_childlock_info) {
            displayMessage = getContext().getString(R.string.custom_camera_child_mode_explanation);
        } else {
            displayMessage = "";
        }
        DialogUtils.buildPositiveButtonDialog(getContext(), displayMessage, title, acceptText);
    }

    /**
     * Disables the capture view for 1000 ms so a quick second tap is ignored. The task cancels its
     * own Timer, which ends the timer thread after this single run. Re-enabling is posted to the
     * UI thread because views must be changed there, and the cast requires the context to be an
     * Activity.
     */
    public void preventRecordingQuickTap() {
        //Disable rapid-tap on alternate video button
        getCaptureView().setEnabled(false);
        //Disable capture button for 1s
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                //Re-enable capture view on UI thread
                ((Activity) getContext()).runOnUiThread(
                        () -> getCaptureView().setEnabled(true));
            }
        }, 1000);
    }
}
