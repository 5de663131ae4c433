/*
 * Runs a Fotoapparat camera preview inside a fragment and captures each photo as a scaled bitmap
 * saved to internal storage. Each capture is shown as a checkable thumbnail, and the chosen ones
 * are handed on. Captures are kept in photoResultMap with their checked state, and
 * addPicturesToAlbumModel appends them to albumItemList, which is the list supplied at creation.
 * In Portrait only one capture is selected, and confirming sends it to cropping through
 * PortraitController; for other types, confirming posts the checked items as a sticky
 * AlbumItemEvent and closes the fragment. The camera is built in onCreateView, started in onStart
 * and stopped in onStop, and a child-lock flag in CameraStatusSingleton decides on each resume
 * whether confirm gets a listener.
 */
package dk.velberel.nemfoto.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FileMetaDtm;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.camera.CustomViews.CameraResultImageView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraCaptureView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraControlView;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.Keys.FileKeys;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import static io.fotoapparat.log.LoggersKt.fileLogger;
import static io.fotoapparat.log.LoggersKt.logcat;
import static io.fotoapparat.log.LoggersKt.loggers;
import static io.fotoapparat.result.transformer.ResolutionTransformersKt.scaled;
import static io.fotoapparat.selector.AspectRatioSelectorsKt.standardRatio;
import static io.fotoapparat.selector.FlashSelectorsKt.autoFlash;
import static io.fotoapparat.selector.FlashSelectorsKt.autoRedEye;
import static io.fotoapparat.selector.FlashSelectorsKt.off;
import static io.fotoapparat.selector.FlashSelectorsKt.torch;
import static io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.LensPositionSelectorsKt.back;
import static io.fotoapparat.selector.LensPositionSelectorsKt.front;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SelectorsKt.firstAvailable;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

/**
 * A camera-preview is streamed to the fragment and it is possible to take images with this.
 */
public class CameraPictureFragment extends BaseFragment {

  private static final String TAG = "photo_camera";

  private View mainView;
  private CameraView cameraView;
  private FocusView focusView;
  CustomCameraCaptureView captureView;
  private Fotoapparat fotoapparat;
  private ActionBar actionBar;
  /**
   * Pictures captured in this session, each mapped to whether it is selected. The LinkedHashMap
   * keeps capture order, so addPicturesToAlbumModel appends them in the order they were taken.
   */
  private LinkedHashMap<AlbumItem, Boolean> photoResultMap = new LinkedHashMap<>();
  /**
   * Starts false, and each torch click flips it. It picks both the icon and the flash mode, torch
   * or off.
   */
  private boolean isTorchOn;
  private CustomCameraControlView controlView;
  /**
   * hasCameraPermission is set to true in onCreateView and gates fotoapparat.start and stop.
   */
  private boolean hasCameraPermission, hasMicrophonePermission;
  /**
   * Thumbnails for pictures captured in this session only, in capture order. Thumbnails for items
   * passed in at creation are not added here. Portrait selection walks this list to uncheck all
   * but the clicked view.
   */
  private List<CameraResultImageView> cameraImageViews = new ArrayList<CameraResultImageView>();

  /**
   * Built once in the constructor and passed again on every lens switch.
   */
  private CameraConfiguration cameraConfiguration = null;
  /**
   * True while the back lens is active, which matches the back() lens the camera is built with;
   * each switch click flips it.
   */
  boolean activeCameraBack = true;

  private PicturePublishType publishType;
  /**
   * The same list instance given to init. Captures are appended to it in place, and its checked
   * items are what confirm hands on.
   */
  private List<AlbumItem> albumItemList;
  private AlbumItem currentPortraitItem;
  /**
   * Created only on a Portrait confirm, just before sendToCrop; onActivityResult uses it
   * afterwards.
   */
  private PortraitController portraitController;
  /**
   * Set from a sticky ReceiverItemEvent and passed to PortraitController on a Portrait confirm. It
   * stays null if no such event was posted.
   */
  private ReceiverItem currentPortraitRecipient;

  /**
   * Builds the configuration used on lens switches: the highest resolution among standard aspect
   * ratios, the first supported focus mode and flash mode from each list in order, the highest
   * preview fps and the highest sensor sensitivity. publishType is not set here; newInstance or
   * the arguments provide it.
   */
  public CameraPictureFragment() {
    this.cameraConfiguration = CameraConfiguration.builder()
            .photoResolution(standardRatio(
                    highestResolution()
            ))
            .focusMode(firstAvailable(
                    continuousFocusPicture(),
                    autoFocus(),
                    fixed()
            ))
            .flash(firstAvailable(
                    autoRedEye(),
                    autoFlash(),
                    torch(),
                    off()
            ))
            .previewFpsRange(highestFps())
            .sensorSensitivity(highestSensorSensitivity())
            .frameProcessor(new SampleFrameProcessor())
            .build();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful uCrop result publishes the portrait; any other request or result is
    // ignored.
    if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
      portraitController.handlePortraitPublish(mainView, null);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A camera the system recreates through the empty constructor reads them from its arguments.
    if (publishType == null) {
      // getArguments() must be non-null here, so the fragment has to be created through
      // newInstance, whose init sets the arguments.
      publishType = (PicturePublishType) getArguments().getSerializable("publishType");
      albumItemList = (List<AlbumItem>) getArguments().getSerializable("albumItems");
    }
    // The status bar is hidden from creation on, and onResume hides it again after each stop
    // restored it.
    activityCallback.setStatusBarVisibility(false);
    setHasOptionsMenu(false);
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_camera, container, false);

    // The capture button belongs to the control view, so the control view has to be found first.
    controlView = mainView.findViewById(R.id.camera_control_view_container);
    captureView = controlView.getCaptureView();
    cameraView = mainView.findViewById(R.id.cameraview_main);
    focusView = mainView.findViewById(R.id.focusView);

    // Permission is taken as granted here; the flag gates starting and stopping the camera in
    // onStart and onStop.
    hasCameraPermission = true;

    // publishType is set by newInstance through init, or read back from the arguments in
    // onCreate. Portrait hides the switch to video.
    if (publishType.equals(PicturePublishType.Portrait)) {
      controlView.getIvChangeCameraType().setVisibility(View.GONE);
    } else {
      controlView.getIvChangeCameraType().setVisibility(View.VISIBLE);
    }

    // The camera must exist before switchCameraOnClick, which asks it whether a front lens is
    // available, and before any listener that uses it.
    fotoapparat = createFotoapparat();
    // Shows thumbnails for the items passed in before any picture is taken.
    populateAlbumItemsView();
    takePictureOnClick();
    switchCameraOnClick();
    toggleTorchOnSwitch();
    changeToVideo();
    setupChildLock();
    return mainView;
  }

  /**
   * Writes the switch state into the shared singleton. initViewControls reads it on each resume,
   * so a change affects confirm wiring from the next resume on.
   */
  private void setupChildLock() {
    controlView.getChildLockSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CameraStatusSingleton.getInstance().setChildStatusLocked(isChecked);
      }
    });
  }

  private void changeToVideo() {
    // On any value change of the photo/video picker, this session's captures are appended to
    // albumItemList with their checked flags. The video camera is then opened with that same list,
    // so captures carry over to it.
    controlView.getIvChangeCameraType().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        addPicturesToAlbumModel();

        CameraVideoFragment cameraVideoFragment = CameraVideoFragment.newInstance((ArrayList<AlbumItem>) albumItemList);
        activityCallback.switchFragment(cameraVideoFragment, true);
      }
    });
  }

  private void toggleTorchOnSwitch() {
    controlView.getIvSwitchTorch().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The icon is updated first, and then only the flash setting of the running camera
        // changes; the other settings stay as they are.
        isTorchOn = !isTorchOn;
        if(isTorchOn){
          controlView.getIvSwitchTorch().setImageDrawable(context.getDrawable(R.drawable.ic_flash_on_white_48dp));
        } else {
          controlView.getIvSwitchTorch().setImageDrawable(context.getDrawable(R.drawable.ic_flash_off_white_48dp));
        }
        fotoapparat.updateConfiguration(
                UpdateConfiguration.builder()
                        .flash(
                                isTorchOn ?

                                        torch() :
                                        off()
                        )
                        .build()
        );
      }
    });
  }

  private void switchCameraOnClick() {
    // With no front lens, the switch button is hidden and left without a listener.
    boolean frontCameraAvailable = fotoapparat.isAvailable(front());
    controlView.getIvSwitchCameraPosition().setVisibility(frontCameraAvailable ? View.VISIBLE : View.GONE);
    if (frontCameraAvailable)
      switchCameraOnClick(controlView.getIvSwitchCameraPosition());
  }

  private void switchCameraOnClick(View switchView) {
    switchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // XOR with true flips the flag: true becomes false and false becomes true.
        activeCameraBack ^= true;
        // The full constructor configuration is reapplied to the newly chosen lens.
        fotoapparat.switchTo(activeCameraBack ? back() : front(), cameraConfiguration);
      }
    });
  }

  private void takePictureOnClick() {

    // Mode 1 routes clicks to takePictureOnButtonClick.
    captureView.setOnClickListener(new CameraButtonClickListener(this, 1));
  }

  /**
   * Binds the camera to the preview and focus views and crops the preview to fill the view. It
   * starts on the back lens, logs to logcat and to a file, and shows each camera error as a long
   * toast. The camera is built here but not started; onStart starts it.
   */
  private Fotoapparat createFotoapparat() {
    return Fotoapparat
            .with(context)
            .into(cameraView)
            .focusView(focusView)
            .previewScaleType(ScaleType.CenterCrop)
            .lensPosition(back())
            .frameProcessor(new SampleFrameProcessor())
            .logger(loggers(
                    logcat(),
                    fileLogger(context)
            ))
            .cameraErrorCallback(new CameraErrorListener() {
              @Override
              public void onError(@NotNull CameraException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
              }
            })
            .build();
  }


  private void takePicture() {
    // Confirm and the photo/video switch stay disabled until the bitmap arrives, or until a
    // capture that failed returns null.
    controlView.getIvCameraConfirm().setClickable(false);
    controlView.getIvChangeCameraType().setClickable(false);

    PhotoResult photoResult = fotoapparat.takePicture();
    // The bitmap is scaled to 0.7 of the photo resolution, so 4000x3000 becomes 2800x2100.
    // whenDone receives the result later, after takePicture has returned.
    photoResult
            .toBitmap(scaled(0.7f))
            .whenDone(new WhenDoneListener<BitmapPhoto>() {
              @Override
              public void whenDone(@Nullable BitmapPhoto bitmapPhoto) {

                if (bitmapPhoto == null) {
                  controlView.getIvChangeCameraType().setClickable(true);
                  controlView.getIvCameraConfirm().setClickable(true);
                  return;
                }

                // The bitmap is saved to disk before any map or view update, and the resulting
                // item starts with its checked flag set.
                AlbumItem albumItem = getAlbumItemFromBitmap(bitmapPhoto);

                // Portrait puts only the first capture of the session into the map; later captures
                // enter it only when selected. Theme adds every capture as selected, and other
                // publish types add none here.
                if (publishType.equals(PicturePublishType.Portrait)) {
                  if (photoResultMap.size() == 0) {
                    photoResultMap.put(albumItem, true);
                  }
                } else {
                  if (publishType.equals(PicturePublishType.Theme)) {
                    photoResultMap.put(albumItem, true);
                  }
                }

                CameraResultImageView cameraImageView = new CameraResultImageView(context);
                cameraImageViews.add(cameraImageView);

                cameraImageView.init(albumItem);

                // In Portrait only the first capture shows as checked, which matches its map
                // entry. For example, on the third capture cameraImageViews holds 3 views, so the
                // new thumbnail shows unchecked.
                if (publishType.equals(PicturePublishType.Portrait)) {
                  if (cameraImageViews.size() == 1) {
                    cameraImageView.setImageChecked(true);
                  } else {
                    cameraImageView.setImageChecked(false);
                  }
                }

                // Mode 0 routes thumbnail clicks to selectTakenPicture for this fragment.
                cameraImageView.tickImage(new ResultImageClickListener(CameraPictureFragment.this, cameraImageView, albumItem, 0));
                controlView.getLayoutCameraMediaContainer().addView(cameraImageView);

                controlView.getIvChangeCameraType().setClickable(true);
                controlView.getIvCameraConfirm().setClickable(true);
              }
            });
  }

  /**
   * Keeps list order and filters on each item's own checked flag; an empty albumItemList gives an
   * empty result.
   */
  private List<AlbumItem> getCheckedAlbumItems() {
    List<AlbumItem> checkedAlbumItems = new ArrayList<>();
    for (AlbumItem albumItem : albumItemList) {
      if (albumItem.isChecked())
        checkedAlbumItems.add(albumItem);
    }
    return checkedAlbumItems;
  }

  /**
   * Saves the bitmap and its rotation to the photo directory through FileUtils. It then wraps the
   * saved path and size in an album item marked as a checked picture that carries the same
   * rotation.
   */
  private AlbumItem getAlbumItemFromBitmap(BitmapPhoto bitmapPhoto) {

    FileMetaDtm fileMetaDtm = FileUtils.saveBitmapToInternalStorage(
            bitmapPhoto.bitmap,
            context,
            FileKeys.PHOTO_DIRECTORY,
            70,
            bitmapPhoto.rotationDegrees);

    AlbumItem albumItem = new AlbumItem(fileMetaDtm.getPath());
    albumItem.setMediaCategoryType(MediaCategoryType.Image);
    albumItem.setMediaType(MediaType.PICTURE);
    albumItem.setSize(fileMetaDtm.getSize());
    albumItem.setChecked(true);
    albumItem.setRotationDegrees(bitmapPhoto.rotationDegrees);

    return albumItem;
  }

  /**
   * Posted as sticky, so a subscriber that registers after this fragment is gone still receives
   * the checked items.
   */
  private void setupEvent() {
    List<AlbumItem> albumItems = getCheckedAlbumItems();
    AlbumItemEvent albumItemEvent = new AlbumItemEvent(albumItems);
    EventBus.getDefault().postSticky(albumItemEvent);
  }

  /**
   * Copies each entry's checked flag onto its item and appends the item. The map is neither
   * cleared nor compared with the list, so each call appends every entry again.
   */
  private void addPicturesToAlbumModel() {
    for (Map.Entry<AlbumItem, Boolean> entry : photoResultMap.entrySet()) {
      AlbumItem albumItem = entry.getKey();
      albumItem.setChecked(entry.getValue());
      albumItemList.add(albumItem);
    }
  }

  /**
   * Mode 0 routes confirm clicks to confirmTakenPicturesOnClick; this is only called when the
   * child lock is off.
   */
  private void confirmTakenPictures() {

    controlView.getIvCameraConfirm().setOnClickListener(new CameraButtonClickListener(this, 0));
  }

  /**
   * Stores the type and list in fields for immediate use, and in the arguments, which onCreate
   * reads back when the fields are null.
   */
  private void init(PicturePublishType type, ArrayList<AlbumItem> albumItems) {
    this.publishType = type;
    this.albumItemList = albumItems;
    Bundle arguments = new Bundle();
    arguments.putSerializable("publishType", type);
    arguments.putSerializable("albumItems", albumItems);
    setArguments(arguments);
  }

  /**
   * Starts with an empty list, so only pictures taken here can be confirmed.
   */
  public static CameraPictureFragment newInstance(PicturePublishType type) {
    CameraPictureFragment cameraFragment = new CameraPictureFragment();
    cameraFragment.init(type, new ArrayList<AlbumItem>());

    return cameraFragment;
  }

  /**
   * Thumbnails for items passed in toggle the item's own flag directly through
   * AlbumItemClickListener mode 0. Unlike captures, they never enter photoResultMap or
   * cameraImageViews.
   */
  private void populateAlbumItemsView() {
    for (AlbumItem albumItem : albumItemList) {

      CameraResultImageView cameraResultImageView = new CameraResultImageView(context);
      cameraResultImageView.init(albumItem);
      cameraResultImageView.tickImage(new AlbumItemClickListener(albumItem, cameraResultImageView, 0));
      controlView.getLayoutCameraMediaContainer().addView(cameraResultImageView);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Hides the action bar, the status bar and the navigation while the camera is shown.
   */
  @Override
  public void onResume() {
    // Registered here and unregistered in onStop. The check avoids the exception EventBus throws
    // when the same subscriber registers twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // Runs on every resume, so a child-lock change made while the fragment was stopped is applied.
    initViewControls();

    super.onResume();

    // The cast requires the host context to be an AppCompatActivity.
    actionBar = ((AppCompatActivity) context).getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    activityCallback.setStatusBarVisibility(false);
    activityCallback.setNavigationVisibility(false);
  }

  /**
   * Because the subscription is sticky, a recipient posted before registration is delivered as
   * soon as onResume registers. Removing the event afterwards stops it from being delivered again.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onReceiverItemEvent(ReceiverItemEvent receiverItemEvent) {
    currentPortraitRecipient = receiverItemEvent.getReceiverItem();
    EventBus.getDefault().removeStickyEvent(receiverItemEvent);
  }

  private void initViewControls() {
    controlView.init(
            MediaType.PICTURE,
            CameraStatusSingleton.getInstance().isChildStatusLocked(),
            activityCallback);
    // When the child lock is on, confirm gets no listener from here.
    if (!CameraStatusSingleton.getInstance().isChildStatusLocked()) {
      confirmTakenPictures();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (hasCameraPermission) {
      // The preview starts only after the camera was built in onCreateView.
      fotoapparat.start();
    }
  }

  @Override
  public void onStop() {
    // Undoes what onResume hid, and unregisters to match the registration in onResume.
    super.onStop();
    if (hasCameraPermission) {
      fotoapparat.stop();
    }
    if (actionBar != null) {
      actionBar.show();
    }
    activityCallback.setNavigationVisibility(true);
    activityCallback.setStatusBarVisibility(true);
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Uses the Theme type with the caller's list, and captures are appended to that same list
   * instance.
   */
  public static CameraPictureFragment newInstance(ArrayList<AlbumItem> albumItems) {
    CameraPictureFragment cameraFragment = new CameraPictureFragment();
    cameraFragment.init(PicturePublishType.Theme, albumItems);
    return cameraFragment;
  }

  /**
   * Flips the flag first and then shows the new value on the thumbnail; v is not read.
   */
  public static final void toggleAlbumItemChecked(AlbumItem item, CameraResultImageView view, View v) {
    item.setChecked(!item.isChecked());
    view.setImageChecked(item.isChecked());
  }

  /**
   * Static entry points let the click listener classes reach the private instance handlers.
   */
  public static void selectTakenPicture(CameraPictureFragment fragment, CameraResultImageView view, AlbumItem item, View v) {
    fragment.onTakenPictureSelected(view, item, v);
  }

  public static void confirmTakenPicturesOnClick(CameraPictureFragment fragment, View v) {
    fragment.onConfirmTakenPicturesClick(v);
  }

  public static void takePictureOnButtonClick(CameraPictureFragment fragment, View v) {
    fragment.onTakePictureButtonClick(v);
  }

  /**
   * Receives each preview frame and does nothing with it. It is set both on the camera builder and
   * on the configuration used for lens switches.
   */
  public class SampleFrameProcessor implements FrameProcessor {
    @Override
    public void process(@NotNull Frame frame) {
      // Perform frame processing, if needed
    }
  }

  private void onTakePictureButtonClick(View v) {
    takePicture();
  }

  /**
   * In Portrait the list is cleared first, so it holds only this session's map entries. There is
   * at most one entry and its value is true, so get(0) finds it; nothing happens if no picture was
   * taken. For other types the checked items are posted and the fragment is removed.
   */
  private void onConfirmTakenPicturesClick(View v) {
    if (publishType.equals(PicturePublishType.Portrait)) {
      albumItemList.clear();
      addPicturesToAlbumModel();
      if(!albumItemList.isEmpty()){
        currentPortraitItem = getCheckedAlbumItems().get(0);
        portraitController = new PortraitController(activityCallback, context, currentPortraitItem, this, currentPortraitRecipient);
        portraitController.sendToCrop();
      }
    } else {
      addPicturesToAlbumModel();
      setupEvent();
      activityCallback.removeLastFragment();
    }
  }

  /**
   * In Portrait the clicked thumbnail becomes the only checked one, and the map is reduced to that
   * item. In Theme the view's toggle sets the map value, so a deselected capture stays in the map
   * as false rather than being removed. Other types ignore the click.
   */
  private void onTakenPictureSelected(CameraResultImageView aView, AlbumItem item, View v) {
    if (publishType.equals(PicturePublishType.Portrait)) {
      for (CameraResultImageView cameraViewImage : cameraImageViews) {
        if (!cameraViewImage.equals(aView)) {
          cameraViewImage.setImageChecked(false);
        } else {
          cameraViewImage.setImageChecked(true);
        }
      }
      photoResultMap.clear();
      photoResultMap.put(item, true);
    } else {
      if (publishType.equals(PicturePublishType.Theme)) {
        boolean isChecked = aView.toggleImageChecked();

        if (isChecked) {
          photoResultMap.put(item, true);
        } else {
          photoResultMap.put(item, false);
        }
      }
    }
  }

}
