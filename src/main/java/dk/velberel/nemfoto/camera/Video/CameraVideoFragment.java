/*
 * Records video with camera2 and MediaRecorder inside a fragment, keeps each finished clip as a
 * checked album item with a thumbnail, and hands the checked items on through a sticky EventBus
 * event. onResume starts a background thread and opens the camera once the TextureView surface
 * exists. openCamera picks the sizes, creates the recorder and opens the device, and the device
 * callback then starts a preview-only capture session. A capture tap switches between
 * startRecordingVideo, which builds a session with both the preview and recorder surfaces, and a
 * delayed stop that saves the clip and restarts the preview. A one-permit semaphore orders camera
 * open against close, and onPause closes the camera before it stops the background thread.
 */
package dk.velberel.nemfoto.camera.Video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FileMetaDtm;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;
import dk.velberel.nemfoto.camera.CustomViews.CameraResultImageView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraControlView;
import dk.velberel.nemfoto.camera.AlbumItemClickListener;
import dk.velberel.nemfoto.camera.ResultImageClickListener;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.Keys.FileKeys;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class CameraVideoFragment extends BaseFragment implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    /**
     * Maps display rotation to the MediaRecorder orientation hint for a sensor mounted at 90
     * degrees, for example ROTATION_0 gives a hint of 90.
     */
    private static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();
    private static final String       FRAGMENT_DIALOG              = "dialog";
    /**
     * Same mapping for a sensor mounted at 270 degrees, for example ROTATION_0 gives a hint of
     * 270.
     */
    private static final SparseIntArray INVERSE_ORIENTATIONS       = new SparseIntArray();
    private static final int            REQUEST_VIDEO_PERMISSIONS    = 1;
    private static final int            SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;
    private static final int            SENSOR_ORIENTATION_INVERSE_DEGREES = 270;
    private static final String         TAG                          = "video_fragment";
    /**
     * Delay in milliseconds, used before the recorder is stopped after a stop tap and before the
     * capture view is enabled again.
     */
    private static final int            timerDelay                   = 1000;

    static {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0);
    }

    /**
     * openCamera does nothing unless both of these are already granted.
     */
    private static final String[] VIDEO_PERMISSIONS = {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
    };

    private ActionBar actionBar;

    private Handler            mBackgroundHandler;
    private HandlerThread      mBackgroundThread;
    private CameraDevice       mCameraDevice;
    /**
     * Set true only on the UI thread after MediaRecorder.start has run. It is cleared by
     * stopRecordingVideo and closeCamera. The capture tap, the confirm tap and the picker all
     * branch on it.
     */
    private boolean            mIsRecordingVideo;
    private MediaRecorder      mMediaRecorder;
    /**
     * Output path of the clip being recorded. setUpMediaRecorder creates it when it is empty, and
     * saveAlbumItem clears it so the next recording gets a new timestamped file.
     */
    private String             mNextVideoAbsolutePath;
    /**
     * Replaced by each startPreview and startRecordingVideo call. updatePreview builds its
     * repeating request from whichever builder is current.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    private CameraCaptureSession   mPreviewSession;
    private Size                   mPreviewSize;
    /**
     * Filled from the camera characteristics in openCamera. setUpMediaRecorder unboxes it, so
     * openCamera must have run first.
     */
    private Integer                mSensorOrientation;
    private AutoFitTextureView   mTextureView;
    private Size                 mVideoSize;
    private CustomCameraControlView                   controlView;
    /**
     * Items passed in through newInstance/init. Recorded clips are appended to it only on confirm
     * or on a switch to picture mode.
     */
    private List<AlbumItem> albumItemList = new ArrayList<>();
    private List<VideoResult> videoResults = new ArrayList<>();
    /**
     * Clips recorded on this screen, in recording order, each mapped to its checked state.
     * addAllVideosToAlbumModel copies the keys into albumItemList.
     */
    private LinkedHashMap<AlbumItem, Boolean> albumItemMap = new LinkedHashMap<>();

    /**
     * The camera is opened only once the texture surface exists. onResume installs this listener
     * when the surface is not yet available.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera(width, height);
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            configureTransform(width, height);
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    /**
     * One permit. openCamera takes it and the device state callback gives it back, and closeCamera
     * holds it while it tears down. A close therefore waits for a pending open to report back.
     */
    private Semaphore                       mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Each branch releases the permit that openCamera took.
     */
    private CameraDevice.StateCallback      mStateCallback       = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
            // The hosting activity is finished after a device error, but only when it is still
            // known.
            if (context != null) {
                context.finish();
            }
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            mCameraDevice = camera;
            // The preview session is requested before the permit is released, so closeCamera
            // cannot close the device in the middle of this setup.
            startPreview();
            mCameraOpenCloseLock.release();
            if (null != mTextureView) {
                configureTransform(mTextureView.getWidth(), mTextureView.getHeight());
            }
        }
    };

    /**
     * The areas are multiplied as longs so large sizes cannot overflow int. For example, 1920x1080
     * against 1280x720 gives 2073600 - 921600, a positive value, so the result is 1.
     */
    public static class CompareSizesByArea implements Comparator<Size> {
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Shows a message and finishes the activity when OK is pressed. The message travels in the
     * arguments Bundle, so it is still there after the framework recreates the dialog.
     */
    public static class ErrorDialog extends DialogFragment {
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity).setMessage(getArguments().getString(ARG_MESSAGE)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    activity.finish();
                }
            }).create();
        }
    }

    /**
     * The list is handed to init, which keeps the reference.
     */
    public static CameraVideoFragment newInstance(ArrayList<AlbumItem> albumItemList) {
        CameraVideoFragment fragment = new CameraVideoFragment();
        fragment.init(albumItemList);
        return fragment;
    }

    /**
     * Appends every recorded clip whether it is checked or not. Each call appends all keys again,
     * so a second call adds them twice.
     */
    private void addAllVideosToAlbumModel() {
        for (Map.Entry<AlbumItem, Boolean> entry : albumItemMap.entrySet()) {
            albumItemList.add(entry.getKey());
        }
    }

    /**
     * setFillAfter keeps the spinner at its last animated frame once the rotation ends.
     */
    private void animateFilmingIcon() {
        Animation animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        animRotate.setFillAfter(true);
        controlView.getCaptureView().getIvVideoFilmSpinner().startAnimation(animRotate);
    }

    /**
     * Flips only the item's flag and its view. Unlike toggleAndRecordAlbumItem, it leaves
     * albumItemMap untouched.
     */
    public static void toggleAlbumItemChecked(AlbumItem albumItem, CameraResultImageView cameraResultImageView, View v) {
        albumItem.setChecked(!albumItem.isChecked());
        cameraResultImageView.setImageChecked(albumItem.isChecked());
    }

    /**
     * Flips the item and its view, and also writes the new state into the fragment's albumItemMap
     * so the map value follows the item's flag.
     */
    public static void toggleAndRecordAlbumItem(CameraVideoFragment cameraVideoFragment, AlbumItem albumItem, CameraResultImageView cameraResultImageView, View v) {
        albumItem.setChecked(!albumItem.isChecked());
        cameraResultImageView.setImageChecked(albumItem.isChecked());
        cameraVideoFragment.albumItemMap.put(albumItem, albumItem.isChecked());
    }

    //User chose different type of filming so need to present another fragment
    private void changeToPicture() {
        // Recorded clips are added first so the picture fragment receives them along with the
        // items passed in.
        addAllVideosToAlbumModel();
        CameraPictureFragment cameraPictureFragment = CameraPictureFragment.newInstance((ArrayList<AlbumItem>) albumItemList);
        activityCallback.switchFragment(cameraPictureFragment, true);
    }

    /**
     * Keeps only sizes with the same aspect ratio as aspectRatio that are at least minWidth by
     * minHeight, and returns the smallest by area. If none qualify, it falls back to choices[0].
     * For example, with a 640x480 video size, 1280x960 passes the check because
     * 1280*480/640 = 960. The integer division truncates, so near matches can pass.
     */
    private static Size chooseOptimalSize(Size[] choices, int minWidth, int minHeight, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        int width = aspectRatio.getWidth();
        int height = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getHeight() == (option.getWidth() * height) / width && option.getWidth() >= minWidth && option.getHeight() >= minHeight) {
                bigEnough.add(option);
            }
        }
        // If choices is empty, choices[0] throws.
        return bigEnough.size() > 0 ? Collections.min(bigEnough, new CompareSizesByArea()) : choices[0];
    }

    /**
     * Returns the first size, in array order, that is 4:3 and at most 1080 wide. For example,
     * 1440x1080 fails because 1440 > 1080, while 960x720 passes because 720*4/3 = 960. If no size
     * passes, the last entry is returned, and an empty array throws.
     */
    private static Size chooseVideoSize(Size[] choices) {
        for (Size size : choices) {
            if (size.getWidth() == (size.getHeight() * 4) / 3 && size.getWidth() <= 1080) {
                return size;
            }
        }
        return choices[choices.length - 1];
    }

    /**
     * Deletes both the media file and the thumbnail file of the item.
     */
    private void cleanAlbumItem(AlbumItem albumItem) {
        FileUtils.deleteFileByUrl(albumItem.getPathForMedia(context));
        FileUtils.deleteFileByUrl(albumItem.getThumbnailUrl(context));
    }

    /**
     * Waits for the permit, so it blocks until any pending open has reported back. The recorder is
     * released here, so openCamera creates a new one on the next resume.
     */
    private void closeCamera() {
        try {
            this.mCameraOpenCloseLock.acquire();
            // The session is closed before the device it belongs to.
            closePreviewSession();
            if (null != this.mCameraDevice) {
                this.mCameraDevice.close();
                this.mCameraDevice = null;
            }
            if (null != this.mMediaRecorder) {
                this.mMediaRecorder.release();
                this.mMediaRecorder = null;
            }
            // A recording running here ends with the released recorder.
            this.mIsRecordingVideo = false;
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            this.mCameraOpenCloseLock.release();
        }
    }

    private void closePreviewSession() {
        if (this.mPreviewSession != null) {
            this.mPreviewSession.close();
            this.mPreviewSession = null;
        }
    }

    /**
     * Fits the preview buffer to the view. Only ROTATION_90 and ROTATION_270 get a scale and
     * rotation. For example, a 1920x1080 view with a 1280x960 preview gives scale = max(1080/960,
     * 1920/1280) = max(1.125, 1.5) = 1.5.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = this.context;
        if (null != this.mTextureView && null != this.mPreviewSize && null != activity) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0.0f, 0.0f, viewWidth, viewHeight);
            // The buffer rectangle takes the preview height as its width and the preview width as
            // its height.
            RectF bufferRect = new RectF(0.0f, 0.0f, this.mPreviewSize.getHeight(), this.mPreviewSize.getWidth());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                // Centres the buffer rectangle on the view before the view is mapped onto it.
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max((float) viewHeight / this.mPreviewSize.getHeight(), (float) viewWidth / this.mPreviewSize.getWidth());
                matrix.postScale(scale, scale, centerX, centerY);
                // For ROTATION_90 this gives -90, and for ROTATION_270 it gives 90. Other rotations
                // reach setTransform with an identity matrix.
                matrix.postRotate((float) (((rotation - 2) * 90) % 360), centerX, centerY);
            }
            this.mTextureView.setTransform(matrix);
        }
    }

    private String getVideoFilePath(Context context) {
        // getDir creates the private directory if it does not exist. The file is named after the
        // current time in milliseconds, so two recordings started in the same millisecond would
        // get the same path.
        File externalFilesDir = new ContextWrapper(context).getDir(FileKeys.VIDEO_DIRECTORY, Context.MODE_PRIVATE);
        return (externalFilesDir == null ? "" : externalFilesDir.getAbsolutePath() + "/") + System.currentTimeMillis() + ".mp4";
    }

    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            // Any result other than PERMISSION_GRANTED counts as not granted. An empty array
            // returns true.
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void initViewControls() {
        // The control view is set up with the child-lock state. The confirm button gets this
        // fragment as its listener only when the lock is off.
        controlView.init(MediaType.VIDEO, CameraStatusSingleton.getInstance().isChildStatusLocked(), activityCallback);

        if(!CameraStatusSingleton.getInstance().isChildStatusLocked()){
            controlView.getIvCameraConfirm().setOnClickListener(this);
        }
    }

    //Open device camera for recording video
    private void openCamera(int width, int height) {
        // If a permission is missing, the method returns without opening the camera and without
        // asking for the permission.
        if (hasPermissionsGranted(VIDEO_PERMISSIONS)) {
            Activity activity = this.context;
            if (activity != null && !activity.isFinishing()) {
                CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // Waits up to 2.5 seconds. The permit stays held until the device state
                    // callback or one of the catch blocks releases it.
                    if (!this.mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                        throw new RuntimeException("Time out waiting to lock camera opening.");
                    }
                    // Uses the first camera id in the list, with no check of which way it faces.
                    String cameraId = cameraManager.getCameraIdList()[0];
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    this.mSensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    if (streamConfigurationMap == null) {
                        throw new RuntimeException("Cannot get available preview/video sizes");
                    }
                    // The video size is chosen first because the preview size must match its
                    // aspect ratio.
                    this.mVideoSize = chooseVideoSize(streamConfigurationMap.getOutputSizes(MediaRecorder.class));
                    this.mPreviewSize = chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), width, height, this.mVideoSize);
                    // The view's aspect ratio follows the preview size, with width and height
                    // swapped when the configuration orientation is not landscape.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.mTextureView.setAspectRatio(this.mPreviewSize.getWidth(), this.mPreviewSize.getHeight());
                    } else {
                        this.mTextureView.setAspectRatio(this.mPreviewSize.getHeight(), this.mPreviewSize.getWidth());
                    }
                    configureTransform(width, height);
                    // The recorder is created before the device opens so that startRecordingVideo
                    // can configure it later. closeCamera releases it.
                    this.mMediaRecorder = new MediaRecorder();
                    // A null handler delivers the state callbacks on the looper of the calling
                    // thread.
                    cameraManager.openCamera(cameraId, this.mStateCallback, null);
                } catch (CameraAccessException e) {
                    // The permit is given back, or closeCamera would wait for it forever.
                    this.mCameraOpenCloseLock.release();
                    Toast.makeText(activity, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } catch (NullPointerException e) {
                    this.mCameraOpenCloseLock.release();
                } catch (InterruptedException e) {
                    throw new RuntimeException("Interrupted while trying to lock camera opening.");
                }
            }
        }
    }

    /**
     * Adds a result view for each item passed in, and gives each view an AlbumItemClickListener
     * built with the item and the view.
     */
    private void populateAlbumItemsView() {
        for (AlbumItem item : this.albumItemList) {
            CameraResultImageView cameraResultImageView = new CameraResultImageView(this.context);
            cameraResultImageView.init(item);
            cameraResultImageView.tickImage(new AlbumItemClickListener(item, cameraResultImageView, 1));
            controlView.getLayoutCameraMediaContainer().addView(cameraResultImageView);
        }
    }

    /**
     * Disables the capture view for timerDelay. The timer runs on its own thread, so the re-enable
     * is posted back to the UI thread.
     */
    private void preventRecordingQuickTap() {
        controlView.getCaptureView().setEnabled(false);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                context.runOnUiThread(() ->
                        controlView.getCaptureView().setEnabled(true));

            }
        }, timerDelay);

    }

    /*Save current recorded time to save video length*/
    private int resetChronometer() {
        // Milliseconds since the chronometer base. For example, a base of 10000 and a current time
        // of 25500 give 15500.
        int elapsedMillis = (int) (SystemClock.elapsedRealtime() - this.controlView.getChronometer().getBase());
        this.controlView.getChronometer().setBase(SystemClock.elapsedRealtime());
        this.controlView.getChronometer().setText("00:00:00");
        this.controlView.getChronometer().stop();
        return elapsedMillis;
    }

    //Save Video to list
    private void saveAlbumItem(int recordedTime) {
        // The thumbnail is made from the file that was just recorded, so this must run after the
        // recorder has stopped.
        FileMetaDtm thumbnail = FileUtils.saveBitmapToInternalStorage(ThumbnailUtils.createVideoThumbnail(this.mNextVideoAbsolutePath, MediaStore.Images.Thumbnails.MINI_KIND), this.context, FileKeys.THUMBNAIL_DIRECTORY, 70, 0);
        AlbumItem albumItem = new AlbumItem(this.mNextVideoAbsolutePath);
        albumItem.setMediaType(MediaType.VIDEO);
        albumItem.setMediaCategoryType(MediaCategoryType.Video);
        // New clips start checked and are stored that way in albumItemMap.
        albumItem.setChecked(true);
        albumItem.setThumbnailUrl(thumbnail.getPath());
        // The timestamp field holds the recorded length in milliseconds, as returned by
        // resetChronometer.
        albumItem.setTimestamp(recordedTime);
        albumItem.setSize(new File(this.mNextVideoAbsolutePath).length());
        CameraResultImageView cameraResultImageView = new CameraResultImageView(this.context);
        cameraResultImageView.init(albumItem);
        cameraResultImageView.tickImage(new ResultImageClickListener(this, albumItem, cameraResultImageView));
        this.albumItemMap.put(albumItem, albumItem.isChecked());
        controlView.getLayoutCameraMediaContainer().addView(cameraResultImageView);
        // Clearing the path makes the next setUpMediaRecorder create a new file.
        this.mNextVideoAbsolutePath = null;
    }

    private void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }

    /*Internal setting of media recorder*/
    private void setUpMediaRecorder() throws IOException {
        Activity activity = this.context;
        if (activity != null) {
            // MediaRecorder needs this order: sources before the output format, the format before
            // the output file, encoders and size, and prepare last.
            this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (this.mNextVideoAbsolutePath == null || this.mNextVideoAbsolutePath.isEmpty()) {
                this.mNextVideoAbsolutePath = getVideoFilePath(this.context);
            }
            this.mMediaRecorder.setOutputFile(this.mNextVideoAbsolutePath);
            this.mMediaRecorder.setVideoEncodingBitRate(2500000);
            this.mMediaRecorder.setAudioEncodingBitRate(128000);
            this.mMediaRecorder.setAudioSamplingRate(44100);
            this.mMediaRecorder.setVideoFrameRate(30);
            this.mMediaRecorder.setVideoSize(this.mVideoSize.getWidth(), this.mVideoSize.getHeight());
            this.mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Unboxing throws if openCamera never set the sensor orientation.
            int sensorOrientation = this.mSensorOrientation;
            // Any sensor orientation other than 90 or 270 leaves the orientation hint unset.
            if (sensorOrientation == SENSOR_ORIENTATION_DEFAULT_DEGREES) {
                // For example, a sensor at 90 with ROTATION_90 gives a hint of 0.
                this.mMediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
            } else if (sensorOrientation == SENSOR_ORIENTATION_INVERSE_DEGREES) {
                this.mMediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
            }
            // prepare must run before getSurface can provide the recorder's input surface.
            this.mMediaRecorder.prepare();
        }
    }

    private void setupEventBus() {
        // Only the items from albumItemList whose checked flag is set are collected.
        ArrayList checkedMedias = new ArrayList();

        for(AlbumItem checked: this.albumItemList)
        {
            if(checked.isChecked() == true) {
                checkedMedias.add(checked);
            }
        }

        AlbumItemEvent event = new AlbumItemEvent(checkedMedias);
        // The event is posted sticky, so a subscriber that registers later still receives the
        // latest one.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Session callbacks and the repeating requests run on this thread. onResume starts it before
     * opening the camera, so startPreview has a handler to pass.
     */
    private void startBackgroundThread() {
        this.mBackgroundThread = new HandlerThread("CameraBackground");
        this.mBackgroundThread.start();
        this.mBackgroundHandler = new Handler(this.mBackgroundThread.getLooper());
    }

    private void startPreview() {
        // Returns quietly until the device, the surface and the preview size all exist.
        if (null != this.mCameraDevice && this.mTextureView.isAvailable() && null != this.mPreviewSize) {
            try {
                // Any earlier session, preview or recording, is closed before the new one is
                // built.
                closePreviewSession();
                SurfaceTexture surfaceTexture = this.mTextureView.getSurfaceTexture();
                // Sets the buffer to the preview size chosen in openCamera.
                surfaceTexture.setDefaultBufferSize(this.mPreviewSize.getWidth(), this.mPreviewSize.getHeight());
                this.mPreviewBuilder = this.mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                Surface surface = new Surface(surfaceTexture);
                this.mPreviewBuilder.addTarget(surface);
                this.mCameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                    public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                        Activity activity = context;
                        if (activity != null) {
                            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                        // Runs on the background thread. The session must be stored before
                        // updatePreview uses it.
                        mPreviewSession = cameraCaptureSession;
                        updatePreview();
                    }
                }, this.mBackgroundHandler);
            } catch (CameraAccessException e) {
                Toast.makeText(this.context, "Camera Access Exception", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    //Start recording video into a new capture session
    private void startRecordingVideo() {
        if (null != this.mCameraDevice && this.mTextureView.isAvailable() && null != this.mPreviewSize) {
            try {
                // The chronometer starts before the session is configured, so the saved length
                // includes the setup time.
                controlView.getChronometer().setBase(SystemClock.elapsedRealtime());
                controlView.getChronometer().start();
                closePreviewSession();
                // Configures and prepares the recorder, creating the output path if needed.
                setUpMediaRecorder();
                SurfaceTexture surfaceTexture = this.mTextureView.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(this.mPreviewSize.getWidth(), this.mPreviewSize.getHeight());
                this.mPreviewBuilder = this.mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                List<Surface> surfaces = new ArrayList<>();
                Surface surface = new Surface(surfaceTexture);
                surfaces.add(surface);
                this.mPreviewBuilder.addTarget(surface);
                // The session is built from both surfaces so each frame reaches the preview and
                // the recorder.
                Surface recorderSurface = this.mMediaRecorder.getSurface();
                surfaces.add(recorderSurface);
                this.mPreviewBuilder.addTarget(recorderSurface);
                this.mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                    public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                        Activity activity = context;
                        if (activity != null) {
                            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                        mPreviewSession = cameraCaptureSession;
                        updatePreview();
                        // Recording starts only after the session is configured, and
                        // mIsRecordingVideo becomes true at the same moment.
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                mMediaRecorder.start();
                                mIsRecordingVideo = true;
                            }
                        });
                    }
                }, this.mBackgroundHandler);
            } catch (CameraAccessException | IOException e) {
                // On failure the spinner stops, the clock resets and a plain preview session is
                // rebuilt.
                e.printStackTrace();
                controlView.getCaptureView().getIvVideoFilmSpinner().clearAnimation();
                resetChronometer();
                startPreview();
            }
        }
    }

    private void stopBackgroundThread() {
        // quitSafely lets messages already queued finish, and join waits for the thread to end. If
        // the wait is interrupted, both fields keep their old values.
        this.mBackgroundThread.quitSafely();
        try {
            this.mBackgroundThread.join();
            this.mBackgroundThread = null;
            this.mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void stopCamera() {
        // Leaves the camera screen through the activity callback.
        activityCallback.removeLastFragment();
    }

    @SuppressLint("SetTextI18n")
    private void stopRecordingVideo() {
        // The flag is cleared before stop, so a tap during the stop takes the start branch.
        this.mIsRecordingVideo = false;
        this.mMediaRecorder.stop();
        // reset returns the recorder to its initial state so setUpMediaRecorder can configure it
        // again.
        this.mMediaRecorder.reset();
    }

    /**
     * Applies auto control mode and repeats the current builder's request on the current session.
     * Both must come from the same start call.
     */
    private void updatePreview() {
        if (null != this.mCameraDevice) {
            try {
                setUpCaptureRequestBuilder(this.mPreviewBuilder);
                new HandlerThread("CameraPreview").start();
                this.mPreviewSession.setRepeatingRequest(this.mPreviewBuilder.build(), null, this.mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    /**
     * Keeps the caller's list itself, not a copy, so appended clips show up in it.
     */
    public void init(ArrayList<AlbumItem> albumItems){
        this.albumItemList = albumItems;
    }

    /**
     * While recording, a capture tap stops the repeating request and waits timerDelay on a timer
     * thread. It then stops the recorder and, on the UI thread, saves the clip and restarts the
     * preview. Otherwise the tap starts a recording.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_capture_view: {
                if (this.mIsRecordingVideo) {
                    controlView.getCaptureView().getIvVideoFilmSpinner().clearAnimation();
                    // The length is taken at the tap, so the one-second delay before stop is not
                    // counted.
                    final int chronoMills = resetChronometer();
                    try {
                        mPreviewSession.stopRepeating();
                        mPreviewSession.abortCaptures();
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            timer.cancel();
                            // closeCamera released the recorder if the screen was left meanwhile.
                            if (mMediaRecorder == null) return;
                            // Runs on the timer thread, not the UI thread.
                            stopRecordingVideo();
                            context.runOnUiThread(() -> {
                                saveAlbumItem(chronoMills);
                                startPreview();
                            });

                        }
                    }, timerDelay);
                    controlView.preventRecordingQuickTap();
                } else {
                    animateFilmingIcon();
                    startRecordingVideo();
                    controlView.preventRecordingQuickTap();
                }
                break;
            }
            case R.id.imageview_camera_confirm: {
                // Confirm is ignored while recording. After it, the event is posted and the
                // fragment removed only when at least one item exists.
                if (!this.mIsRecordingVideo) {
                    addAllVideosToAlbumModel();
                    if(albumItemList.size() != 0){
                        setupEventBus();
                        activityCallback.removeLastFragment();
                    }
                }
                break;
            }
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden as soon as the fragment is created, before its view exists.
        activityCallback.setStatusBarVisibility(false);
        setHasOptionsMenu(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_video, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        // The camera is closed before the background thread stops, so nothing is left running on
        // it.
        this.context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        initViewControls();
        this.context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.activityCallback.setNavigationVisibility(false);
        this.activityCallback.setStatusBarVisibility(false);
        // The thread must exist before openCamera, because the preview session callbacks use its
        // handler.
        startBackgroundThread();
        // The cast throws if the host is not an AppCompatActivity.
        actionBar = ((AppCompatActivity)context).getSupportActionBar();

        if(actionBar != null)
            actionBar.hide();

        // The camera opens now if the surface already exists, for example when resuming. Otherwise
        // it opens from the listener.
        if (this.mTextureView.isAvailable()) {
            openCamera(this.mTextureView.getWidth(), this.mTextureView.getHeight());
        } else {
            this.mTextureView.setSurfaceTextureListener(this.mSurfaceTextureListener);
        }
    }

    @Override
    public void onStop()
    {
        // Restores the action bar, navigation and status bar that onResume hid.
        super.onStop();
        if (actionBar != null)
            actionBar.show();
        this.activityCallback.setNavigationVisibility(true);
        this.activityCallback.setStatusBarVisibility(true);
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Any change of the picker switches to picture mode, unless a recording is running.
        if (!mIsRecordingVideo) {
            changeToPicture();
        }
    }

    @SuppressLint({"SetTextI18n"})
    public void onViewCreated(View view, Bundle savedInstanceState) {

        this.mTextureView = view.findViewById(R.id.texture);
        controlView   = view.findViewById(R.id.camera_control_view_container);
        controlView.getChildLockSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked){
                // The lock state goes into the shared singleton. initViewControls reads it on the
                // next resume.
                CameraStatusSingleton.getInstance().setChildStatusLocked(isChecked);
            }
        });
        this.controlView.getCaptureView().setOnClickListener(this);
        this.controlView.getIvChangeCameraType().setOnClickListener(this);
        this.controlView.getIvChangeCameraType().setOnValueChangedListener(this);
        this.controlView.getChronometer().setText("00:00:00");
        this.controlView.getChronometer().setOnChronometerTickListener(chronometer -> {
            // Formats elapsed time as HH:MM:SS. For example, 3725000 ms gives 1 hour, then 125000
            // ms left gives 2 minutes, then 5000 ms left gives 5 seconds, shown as "01:02:05".
            long elapsedRealtime = SystemClock.elapsedRealtime() - chronometer.getBase();
            int hours = (int) Math.floor(elapsedRealtime / DateUtils.HOUR_IN_MILLIS);
            int minutes = (int) Math.floor((elapsedRealtime - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
            int seconds = (int) Math.floor((elapsedRealtime - hours * DateUtils.HOUR_IN_MILLIS - minutes * DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
            // Values below 10 get a leading zero, and 100 or more hours print with three digits.
            chronometer.setText(new StringBuilder()
                    .append(hours < 10 ? "0" + hours : Integer.valueOf(hours))
                    .append(":")
                    .append(minutes < 10 ? "0" + minutes : Integer.valueOf(minutes))
                    .append(":")
                    .append(seconds < 10 ? "0" + seconds : Integer.valueOf(seconds)).toString());
        });
        populateAlbumItemsView();
    }
}
