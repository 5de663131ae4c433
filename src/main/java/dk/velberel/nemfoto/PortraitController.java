/*
 * Drives setting a recipient's portrait picture. A dialog offers camera or album; each choice
 * leads either to the system photo picker or to a sticky ReceiverItemEvent followed by a fragment
 * switch. The chosen image can then be cropped with UCrop and uploaded as multipart data. The
 * activity callback shows progress, swaps fragments and reloads task data, while AppCacheSingleton
 * holds the portrait album item and receiver lists, which are cleared after a successful upload.
 * The constructor used decides which fields are set: upload and crop need the album item, crop
 * also needs the fragment, and the picker paths need the launcher.
 */
package dk.velberel.nemfoto;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.lokalise.sdk.LokaliseResources;
import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.activities.ActivityCallbackListener;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.api.NemPhotoUploadManager;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class PortraitController {

    private ActivityCallbackListener activityCallback;
    private Activity context;
    private AlbumItem currentPortraitAlbumItem;
    /**
     * Set by buildChooseImageSourceDialog or by the five-argument constructor;
     * handlePortraitPublish casts it to RecipientModel, so at that point it must hold one.
     */
    public ReceiverItem currentPortraitReceiver;
    private Fragment currentFragment;
    /**
     * Only the first constructor sets this launcher, so the picker branches need an instance built
     * with it.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    public PortraitController(ActivityCallbackListener activityCallback, Activity context, ActivityResultLauncher<PickVisualMediaRequest> pickMedia) {
        this.activityCallback = activityCallback;
        this.context = context;
        this.pickMedia = pickMedia;
    }


    public PortraitController(ActivityCallbackListener activityCallback, Activity context) {
        this.activityCallback = activityCallback;
        this.context = context;
    }

    public PortraitController(ActivityCallbackListener activityCallback, Activity context,
                              AlbumItem currentPortraitAlbumItem, Fragment currentFragment, ReceiverItem currentPortraitReceiver) {
        this.activityCallback = activityCallback;
        this.context = context;
        this.currentPortraitAlbumItem = currentPortraitAlbumItem;
        this.currentFragment = currentFragment;
        this.currentPortraitReceiver = currentPortraitReceiver;

    }

    /**
     * Resets the cached portrait state so that the next portrait flow starts empty: the album
     * item, the PortraitReceivers entry of the receiver container, and the missing-picture
     * recipients.
     */
    private void refreshPortraitControllerCaching() {
        AppCacheSingleton.getInstance().setPortraitAlbumItem(null);
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.PortraitReceivers, null);
        AppCacheSingleton.getInstance().setMissingProfilePictureRecipients(null);
    }

    /**
     * On SDK 33 and above, the system picker opens for images and videos with no permission check
     * and no event. Below that, it needs storage-write permission; without it, the method only
     * requests permission, and the user must choose again once it is granted.
     */
    private void sendToAlbum(ReceiverItem item) {
        PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Gallery);

        /*
            Android 13 and above: use the photo picker
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                    .build());

        } else if (permissionsManager.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            ReceiverItemEvent event = new ReceiverItemEvent(item, ReceiverType.Recipient);
            // A sticky post stays stored in EventBus, so a subscriber that registers after the
            // fragment switch still receives the receiver.
            EventBus.getDefault().postSticky(event);

            AlbumFragment frag = AlbumFragment.newInstance(true, PicturePublishType.Portrait);

            // When no activity was passed in, the fragment switch is skipped, but the sticky event
            // has already been posted.
            if (context != null) {
                activityCallback.switchFragment(frag, false);
            }
        } else {
            permissionsManager.requestPermissions();
        }


    }

    /**
     * Both allowed branches do the same thing: post the receiver as a sticky Recipient event, then
     * switch to a portrait-mode camera fragment. The manager is built for the Camera request type,
     * yet below SDK 33 it checks storage-write permission and, if that is missing, only requests
     * permissions.
     */
    private void sendToCamera(ReceiverItem item) {
        PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Camera);

        /*
            Android 13 and above: no storage permission check
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverItemEvent event = new ReceiverItemEvent(item, ReceiverType.Recipient);
            EventBus.getDefault().postSticky(event);
            CameraPictureFragment frag = CameraPictureFragment.newInstance(PicturePublishType.Portrait);
            if (context != null) {
                activityCallback.switchFragment(frag, false);
            }
        } else if (permissionsManager.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            ReceiverItemEvent event = new ReceiverItemEvent(item, ReceiverType.Recipient);
            EventBus.getDefault().postSticky(event);
            CameraPictureFragment frag = CameraPictureFragment.newInstance(PicturePublishType.Portrait);
            if (context != null) {
                activityCallback.switchFragment(frag, false);
            }
        } else {
            permissionsManager.requestPermissions();
        }


    }

    /**
     * Stores the receiver first, so that a later publish targets it. It then shows a two-entry
     * dialog, camera first and album second, whose entry texts come from Lokalise translations.
     */
    public void buildChooseImageSourceDialog(ReceiverItem receiver) {

        this.currentPortraitReceiver = receiver;

        Resources resources = context.getResources();
        LokaliseResources localize = new LokaliseResources(context);

        List<String> ressourceStrings = new ArrayList<>();
        String btnCameraString = localize.getString(R.string.portrait_actionsheet_selectimage_camera);
        String btnAlbumString = localize.getString(R.string.portrait_actionsheet_selectimage_album);
        ressourceStrings.add(btnCameraString);
        ressourceStrings.add(btnAlbumString);

        String[] stringArray = ressourceStrings.toArray(new String[0]);

        ArrayList<DialogItemModel> listItems = DialogUtils.getDialogItemList(context, stringArray);

        final CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);
        // The title comes from the plain Resources, not from the Lokalise wrapper used for the
        // entries.
        String dialogTitle = resources.getString(R.string.portrait_actionsheet_selectimage_title);

        dialog.init(listItems, dialogTitle);

        dialog.setListViewListener((parent, view, position, id) -> {

            // The tapped entry is read from the adapter; a null entry falls through to the
            // dismiss.
            DialogItemModel item = (DialogItemModel) parent.getItemAtPosition(position);

            if (item != null) {

                String name = item.getName();

                String btnCameraText = localize.getString(R.string.portrait_actionsheet_selectimage_camera);
                String btnAlbumText = localize.getString(R.string.portrait_actionsheet_selectimage_album);


                // A tap is matched by the item's text, not its position, against the same
                // translated texts the dialog shows.
                if (name.equals(btnCameraText)) {
                    sendToCamera(receiver);

                } else if (name.equals(btnAlbumText)) {

                    /*
                        Android 13 and above
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        // On SDK 33 and above, the album choice opens the picker here with the
                        // same request as sendToAlbum, so no sticky event is posted on this path.
                        pickMedia.launch(new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                                .build());

                    } else {

                        /*
                            Below Android 13
                         */
                        sendToAlbum(receiver);
                    }
                }

            }

            // The dialog closes after every tap, including a null entry or text that matches
            // neither option.
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * Shows the wait message, reads the whole album-item file into a byte array, builds a portrait
     * multipart holder for the recipient and posts it. currentPortraitAlbumItem and
     * currentPortraitReceiver must both be set, otherwise this throws before any request is sent.
     */
    public void handlePortraitPublish(View mainView, OnFinished onFinished) {

        String msg = context.getString(R.string.portrait_upload_image_wait_message);

        activityCallback.setProgressVisibility(msg, true, mainView);

        RecipientModel recipient = (RecipientModel) currentPortraitReceiver;

        // The path comes from the album item and is resolved against the activity.
        File selectedPhoto = new File(currentPortraitAlbumItem.getPathForMedia(context));
        byte[] multipartDTm = FileUtils.ConvertFileToByteArray(selectedPhoto);

        NemPhotoUploadManager nemPhotoUploadManager = new NemPhotoUploadManager();
        NemPhotoUploadHolder nph = nemPhotoUploadManager.preparePortraitMultipartDtm(multipartDTm, recipient);

        new VolleyFeedHandles(context).postMultipartMedia(nph, new NetworkListener<NetworkResponse>() {

            // On failure, the progress indicator is hidden, a toast is shown and the last fragment
            // is removed; the cache is not cleared and onFinished is not called.
            @Override
            public void onError(String app_err, int code) {

                String failed_msg = context.getString(R.string.portrait_upload_failed_message);
                activityCallback.setProgressVisibility("", false, mainView);
                Toast.makeText(context, failed_msg, Toast.LENGTH_SHORT).show();
                activityCallback.removeLastFragment();

            }

            // On success the steps run in this order: toast, hide progress, delete the cached
            // file, clear the cache, remove the last fragment, reload task data, and finally the
            // optional callback.
            @Override
            public void acceptResponse(NetworkResponse body) {

                String msg = context.getString(R.string.portrait_upload_finished_message);

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                activityCallback.setProgressVisibility("", false, mainView);

                // The file deleted belongs to the item cached in AppCacheSingleton, not to
                // currentPortraitAlbumItem; when nothing is cached, nothing is deleted.
                AlbumItem item = AppCacheSingleton.getInstance().getPortraitAlbumItem();

                if (item != null) {
                    FileUtils.deleteFileByUrl(item.getPathForMedia(context));
                }

                // This must run after the deletion above, because it sets the cached album item to
                // null.
                refreshPortraitControllerCaching();

                activityCallback.removeLastFragment();
                activityCallback.getTaskData();

                if (onFinished != null) {
                    onFinished.onFinished();
                }
            }
        });
    }

    /**
     * Source and destination are the same file path, so the cropped image is written over the
     * picked one. Free-style cropping starts from the source image's aspect ratio, and the result
     * is delivered to currentFragment under request code 69.
     */
    public void sendToCrop() {

        Uri sourceUri = Uri.fromFile(new File(currentPortraitAlbumItem.getPathForMedia(context)));
        Uri destinationUri = Uri.fromFile(new File(currentPortraitAlbumItem.getPathForMedia(context)));

        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(context.getResources().getColor(R.color.primary_blue)); //Toolbar Color
        options.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));

        UCrop.of(sourceUri, destinationUri)
                .useSourceImageAspectRatio()
                .withOptions(options)
                .start(context, currentFragment, 69);
    }

    /**
     * Invoked only after a successful upload; handlePortraitPublish accepts null and then skips
     * it.
     */
    public interface OnFinished {
        void onFinished();
    }

}
