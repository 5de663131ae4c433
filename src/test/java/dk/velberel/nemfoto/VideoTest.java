/*
 * Robolectric tests record videos with the camera's video mode and check that they join the theme
 * with their lengths. The @Before method registers one back camera with sensor orientation 90 and
 * two output sizes. openVideo opens the camera from a new theme, switches the picker to video, and
 * hands the preview a SurfaceTexture until a preview session exists. record starts recording with
 * the first tap and moves the main looper's clock to the wanted length. It then writes the
 * recorded file with its metadata and frame through ShadowMediaMetadataRetriever and stops with a
 * second tap. The second test pauses and resumes the activity during a recording, then checks that
 * a new recording still completes.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** A10: videos recorded with the camera's video mode join the theme. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSessionShadow.class)
public class VideoTest extends MainScreens {

    @Before
    public void addCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The singleton keeps its state between tests, so the unlocked status is set again before
        // each one.
        CameraStatusSingleton.getInstance().setChildStatusLocked(false);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // The camera offers two output sizes, 1280 by 720 and 640 by 480.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
        // The camera is added under id "0".
        shadowOf(main.getSystemService(CameraManager.class)).addCamera("0", back);
    }

    /** Records one video of the given length, the device writing its file. */
    private void record(int seconds) throws Exception {
        android.view.View camera = screen().getView();
        // The first tap on the capture view starts recording.
        camera.findViewById(R.id.camera_capture_view).performClick();
        // The device's recorder runs once the camera session is configured.
        MediaRecorder recorder = ReflectionHelpers.getField(screen(), "mMediaRecorder");
        waitFor(() -> shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RECORDING);
        Chronometer timer = camera.findViewById(R.id.camera_video_chronometer);
        // The looper idles until the timer's base plus the wanted length. For 65 seconds, it moves
        // to base plus 65000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timer.getBase() + seconds * 1000L - SystemClock.elapsedRealtime()));
        // The host's clock has moved on; a tick of the running timer shows the time recorded.
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        // For 65 seconds the text must read "00:01:05", and for 7 seconds it must read "00:00:07".
        assertEquals(String.format("00:%02d:%02d", seconds / 60, seconds % 60), timer.getText().toString());
        // The device writes the recorded file and can show its first frame.
        File video = new File(shadowOf(recorder).getOutputPath());
        // Eight bytes are written so that the recorder's output path exists with some content.
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        // The duration is stored in milliseconds, for example "65000" for a 65-second recording.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        // The frame is placed at half the length in microseconds: 65 seconds gives 32,500,000.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), seconds * 1000L * 1000L / 2, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // The second tap stops recording and hands the file to the strip.
        camera.findViewById(R.id.camera_capture_view).performClick();
    }

    /** Opens the camera's video mode for a new theme, with its preview running. */
    private void openVideo() {
        createTheme("Swing", null);
        ViewGroup media = main.findViewById(R.id.customadditemview_theme_images_and_videos);
        media.findViewById(R.id.imageview_item_add_camera).performClick();
        waitFor(() -> screen() instanceof CameraPictureFragment);
        NumberPicker type = main.findViewById(R.id.picker_camera_change_type);
        // A value change of the picker from 0 to 1 is what switches the camera screen to video
        // mode.
        shadowOf(type).getOnValueChangeListener().onValueChange(type, 0, 1);
        waitFor(() -> screen() instanceof CameraVideoFragment && main.findViewById(R.id.texture) != null);

        TextureView preview = screen().getView().findViewById(R.id.texture);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        // The listener is called by hand with a 1080 by 1920 surface, and the preview starts from
        // there.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
        // Recording can start only once the private preview session has been created.
        waitFor(() -> ReflectionHelpers.getField(screen(), "mPreviewSession") != null);
    }

    @Test
    public void recordedVideosJoinTheThemeWithTheirLength() throws Exception {
        openVideo();
        // Two recordings are made, and each must add exactly one strip item before the next
        // starts.
        record(65);
        ViewGroup strip = screen().getView().findViewById(R.id.linearlayout_camera_media_container);
        waitFor(() -> strip.getChildCount() == 1);
        record(7);
        waitFor(() -> strip.getChildCount() == 2);
        // Confirming returns to the theme's details screen with the recordings as media items.
        screen().getView().findViewById(R.id.imageview_camera_confirm).performClick();
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && main.findViewById(R.id.linearlayout_theme_media_container) != null);
        ViewGroup items = main.findViewById(R.id.linearlayout_theme_media_container);
        assertEquals(2, items.getChildCount());
        // 65 seconds are shown as "1:05" and 7 seconds as "0:07".
        assertEquals("1:05", ((TextView) items.getChildAt(0).findViewById(R.id.imageview_theme_media_timestamp)).getText().toString());
        assertEquals("0:07", ((TextView) items.getChildAt(1).findViewById(R.id.imageview_theme_media_timestamp)).getText().toString());
    }

    @Test
    public void aRecordingCutShortByLeavingTheAppLetsTheNextOneStart() throws Exception {
        openVideo();
        screen().getView().findViewById(R.id.camera_capture_view).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(screen(), "mMediaRecorder");
        waitFor(() -> shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RECORDING);
        // Pausing and resuming the last started activity cuts the running recording short.
        AppFlow.lastStarted.pause().resume();
        // Resuming has to build the preview session again before another recording can start.
        waitFor(() -> ReflectionHelpers.getField(screen(), "mPreviewSession") != null);
        record(7);
        ViewGroup strip = screen().getView().findViewById(R.id.linearlayout_camera_media_container);
        // One strip item means only the completed recording was added, not the one that was cut
        // short.
        waitFor(() -> strip.getChildCount() == 1);
    }
}
