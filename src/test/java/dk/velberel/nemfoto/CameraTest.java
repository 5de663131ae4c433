/*
 * Tests for the camera screen of a theme, run with native graphics so that saved photos decode to
 * real pixels and sizes. Before each test, camera and audio permissions are granted and the child
 * lock held by CameraStatusSingleton is cleared. One test takes a photo with each lens, with the
 * torch switched on before the second, and checks the theme and the saved files. The other locks
 * the screen and checks that leaving is blocked until a validation login is requested.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** A9: camera photos into a theme, the lens and flash switches, and the child lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends MainScreens {

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The singleton's lock state outlives a test, and the child-lock test leaves it locked, so
        // each test starts unlocked.
        CameraStatusSingleton.getInstance().setChildStatusLocked(false);
    }

    private void openCamera() {
        ViewGroup media = main.findViewById(R.id.customadditemview_theme_images_and_videos);
        media.findViewById(R.id.imageview_item_add_camera).performClick();
        waitFor(() -> screen() instanceof CameraPictureFragment);
    }

    private ViewGroup strip() {
        return main.findViewById(R.id.linearlayout_camera_media_container);
    }

    private void takePicture() {
        // The count before the tap is kept so the wait can end on exactly one new thumbnail.
        // Without it, the next step could run before the capture has been saved.
        int before = strip().getChildCount();
        main.findViewById(R.id.camera_capture_view).performClick();
        waitFor(() -> strip().getChildCount() == before + 1);
    }

    /** Taps the control where it lies on the screen, as a finger does. */
    private void tap(View control) {
        // The tap goes through the decor view's touch dispatch at the control's centre. This
        // differs from performClick, which calls the listener even when the view is off-screen or
        // covered.
        int[] at = new int[2];
        control.getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        // Fails when the control has no width or reaches past the window's left or right edge,
        // where a real finger could not hit its centre.
        assertTrue(control.getWidth() > 0 && at[0] >= 0 && at[0] + control.getWidth() <= window.getWidth());
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP go to the same point 50 ms apart, a short press that the view treats as a
        // click.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void picturesTakenWithBothLensesJoinTheTheme() {
        createTheme("Zoo", null);
        openCamera();
        takePicture();
        main.findViewById(R.id.imageview_switch_camera).performClick();
        main.findViewById(R.id.imageview_torch_switch).performClick();
        takePicture();
        // The confirm control is tapped by position, so the test fails if the layout pushes it out
        // of reach.
        tap(main.findViewById(R.id.imageview_camera_confirm));
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && main.findViewById(R.id.linearlayout_theme_media_container) != null);

        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        assertEquals(2, media.getChildCount());
        TextView title = main.findViewById(R.id.customadditemview_theme_images_and_videos).findViewById(R.id.textview_item_title);
        // The section title is the headline string plus the item count, here " 2".
        assertEquals(main.getString(R.string.themeCreator_media_cell_headline) + " 2", title.getText().toString());
        File[] photos = new File(main.getFilesDir(), "photos").listFiles();
        assertEquals(2, photos.length);
        Bitmap first = BitmapFactory.decodeFile(photos[0].getPath());
        Bitmap second = BitmapFactory.decodeFile(photos[1].getPath());
        // The back and the front lens see different frames, scaled to 70 % as the app asks.
        assertNotEquals(first.getPixel(5, 5), second.getPixel(5, 5));
        // 1120 is 70 % of 1600. Only the first file's longest side is checked, because listFiles
        // gives no fixed order.
        assertEquals(1120, Math.max(first.getWidth(), first.getHeight()));
    }

    @Test
    public void childLockBlocksLeavingUntilAStaffMemberSignsIn() {
        createTheme("Zoo", null);
        openCamera();
        Switch lock = main.findViewById(R.id.switch_camera_childlock);
        lock.performClick();
        // Turning the switch on asks for confirmation first; the lock is only set after the
        // positive button.
        AlertDialog confirm = (AlertDialog) nextDialog(null);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(CameraStatusSingleton.getInstance().isChildStatusLocked());

        main.onBackPressed();
        // Passing the confirmation dialog makes the wait end on the new dialog that back raises,
        // not on the old one.
        AlertDialog blocked = (AlertDialog) nextDialog(confirm);
        assertTrue(blocked.isShowing());
        assertTrue(screen() instanceof CameraPictureFragment);

        // Touching the switch while locked starts a login for result with request code 101 in
        // VALIDATION mode. The test stops there without returning a result.
        lock.performClick();
        ShadowActivity.IntentForResult validation = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, validation.requestCode);
        assertEquals(LoginType.VALIDATION, validation.intent.getSerializableExtra("LOGIN_TYPE"));
    }
}
