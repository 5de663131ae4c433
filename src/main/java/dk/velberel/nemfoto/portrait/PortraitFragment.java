/*
 * Shows a chosen portrait picture in a square frame where it can be panned and zoomed, lets the
 * user pick a new one from the camera or album, and turns what is visible in the frame into PNG
 * bytes to send on. A sticky AlbumItemEvent stores the new item in AppCacheSingleton, deletes the
 * old file and calls loadPicture. loadPicture decodes and rotates the image into the shared bitmap
 * field off the main thread, then setupImageMatrix fits it to the view. onPause saves the view
 * matrix to a private file that setupImageMatrix reads back, and onDestroy deletes that file. The
 * send menu item posts the cropped bytes as a sticky PortraitItemEvent and opens the recipient
 * screen.
 */
package dk.velberel.nemfoto.portrait;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.lokalise.sdk.LokaliseResources;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.utils.BitmapUtils;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.utils.ViewUtils;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.DialogItemModel;
import dk.velberel.nemfoto.views.SquareLinearLayout;
import dk.velberel.nemfoto.views.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PortraitFragment extends BaseFragment {

    public final static String FILENAME = "preview.jpg";
    public final static String TEMPFILENAME = "tmp.jpg";

    private View mainView;
    private Toolbar toolbar;
    private Resources resources;

    private MenuItem next;
    private ImageView ivPreviewTemp;
    private ImageView ivCroppedPreview;
    private ProgressBar pbProgress;
    private TextView tvChooseImage;
    private SquareLinearLayout imageFrame;
    private TouchImageView touchImagePreview;
    /**
     * Written by the background task in loadPicture and by rotateImage, then read on the main
     * thread for the preview, the first fit and the crop; it stays null until a picture has been
     * decoded.
     */
    private Bitmap bitmap;
    private boolean hasCropped;

    private void onToolbarBackClick(View v) {
        context.onBackPressed();
    }

    /**
     * Decodes the item's file off the main thread, then on the main thread shows it, reveals the
     * frame, hides the spinner and fits the image; view must be the inflated fragment layout,
     * since the touch view is looked up in it here.
     */
    private void loadPicture(final AlbumItem albumItem, final View view) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {


                try {
                    // Load the bitmap
                    String url = albumItem.getPathForMedia(context);
                    FileInputStream inputStream;
                    ExifInterface ei;
                    // Load the image from a full path or from the app's private files
                    if (url.contains(File.separator)) {
                        inputStream = new FileInputStream(url);
                        ei = new ExifInterface(url);
                    } else {
                        inputStream = context.openFileInput(url);
                        ei = new ExifInterface(context.getFilesDir() + File.separator + url);
                    }

                    // When the tag is absent the value is undefined, which matches no case below,
                    // so the pixels stay as decoded.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    // Only the three pure rotation tags are handled; mirrored and normal
                    // orientations fall through with no rotation. Example: a 4000x3000 photo
                    // tagged ROTATE_90 ends up 3000x4000.
                    switch(orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateImage(bitmap, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateImage(bitmap, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateImage(bitmap, 270);
                            break;

                    }

                } catch (IOException e) {
                    // An IOException while opening or reading leaves bitmap as it was before this
                    // load, so the previous picture can be shown again.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {

                // The touch view is found only here, so touchImagePreview stays null until the
                // first load finishes; onPause and the send action check for that.
                touchImagePreview = view.findViewById(R.id.touchimageview_portrait);
                touchImagePreview.setImageBitmap(bitmap);
                imageFrame.setVisibility(View.VISIBLE);
                pbProgress.setVisibility(View.GONE);

                // A missing or unreadable file leaves bitmap null, and then the frame stays empty.
                if (bitmap != null) setupImageMatrix();
            }
        }.execute();

    }

    /**
     * Replaces the bitmap field with a rotated copy instead of returning it; createBitmap sizes
     * the result to the rotated bounds, so rotating about the origin needs no extra translation,
     * and true turns on filtering.
     */
    private void rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Redraws the bitmap with the touch view's current display matrix onto a canvas the size of
     * the square frame, so only what shows inside the frame is captured. The result is then scaled
     * through BitmapUtils with a 640 by 640 target and encoded as PNG. It needs laid-out views and
     * a loaded bitmap.
     */
    private byte[] getPictureData() {

        //Create a new Bitmap to make the crop from
        Bitmap croppedBitmap = Bitmap.createBitmap(imageFrame.getWidth(), imageFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        Paint paint = new Paint();

        //Translate the current drawing matrix, so it matches the location of the image frame
        Matrix matrix = new Matrix();
        matrix.set(touchImagePreview.getDisplayMatrix());

        // The display matrix is in touch-view coordinates, but the canvas origin is the frame's
        // top-left corner, so the frame's offset is subtracted. Vertically that offset is half of
        // the main view's height minus half the frame's height, less half the toolbar's height and
        // 30 dp; horizontally it is a fixed 30 dp. Example: view 1600 px, frame 1000, toolbar 160,
        // 30 dp = 90 px gives 800 - 500 - 80 - 90 = 130 px.
        float imageVerticalMargin = (mainView.getHeight() / 2) - (imageFrame.getHeight() / 2) - (toolbar.getHeight() / 2) - ViewUtils.dpToPx(30, context);
        float imageHorizontalMargin = ViewUtils.dpToPx(30, context);

        matrix.postTranslate(-imageHorizontalMargin, -imageVerticalMargin);

        canvas.drawBitmap(bitmap, matrix, paint);

        Bitmap scaledCroppedBitmap = BitmapUtils.getScaledAndCroppedBitmap(croppedBitmap, 640, 640);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        scaledCroppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /*
     * HELPER METHODS
     */

    private void setupImageMatrix() {

        // Restores the matrix saved by onPause when there is one, so pan and zoom survive leaving
        // and coming back; otherwise it computes a centre-crop fit.
        Matrix originalMatrix = null;

        // Any failure, such as the file being missing on first use, is caught and leaves
        // originalMatrix null, which selects the computed fit.
        try (FileInputStream fis = context.openFileInput("tempMatrix.oo");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            float[] values = (float[]) ois.readObject();
            originalMatrix = new Matrix();
            originalMatrix.setValues(values);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (originalMatrix == null) {

            originalMatrix = new Matrix();

            float targetWidth = (float) touchImagePreview.getWidth();
            float targetHeight = (float) touchImagePreview.getHeight();

            float croppedWidth = (float) bitmap.getWidth();
            float croppedHeight = (float) bitmap.getHeight();


            // Set start scale
            float widthScale = targetWidth / croppedWidth;
            float heightScale = targetHeight / croppedHeight;
            // Taking the larger ratio makes the image cover the view on both axes and crops the
            // overflow. Example: a 3000x4000 bitmap in a 1000x1000 view gives 0.333 against 0.25,
            // so 0.333 is used and the image is drawn 1000x1333.
            float startScale = (heightScale > widthScale) ? heightScale : widthScale;

            originalMatrix.postScale(startScale, startScale);

            // Negative offsets centre the overflow; in the example above x is 0 and y is -(1333 -
            // 1000) / 2, about -167.
            float startOffsetX = (-(croppedWidth * startScale - targetWidth) / 2);
            float endOffsetY = (-(croppedHeight * startScale - targetHeight) / 2);

            originalMatrix.postTranslate(startOffsetX, endOffsetY);
        }

        // The same matrix is used to draw now and is passed to the view's initMatrix.
        touchImagePreview.setImageMatrix(originalMatrix);
        touchImagePreview.initMatrix(originalMatrix);
    }

    private void setupViewStates() {
        // Runs on every resume, so coming back to this screen decodes the file again; if no item
        // has been chosen, nothing loads.
        AlbumItem portraitAlbumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
        if(portraitAlbumItem != null){
            loadPicture(portraitAlbumItem, mainView);
        }
    }


    /**
     * Offers camera or album as the picture source. Both branches check WRITE_EXTERNAL_STORAGE; if
     * it is missing, the permission is requested and the dialog closes without navigating, so the
     * user has to choose again.
     */
    private void buildChooseImageSourceDialog(){

        LokaliseResources translationResourecs = new LokaliseResources(context);

        ArrayList<String> imageSources = new ArrayList<>(Arrays.asList(
                translationResourecs.getString(R.string.portrait_actionsheet_selectimage_camera),
                translationResourecs.getString(R.string.portrait_actionsheet_selectimage_album)
        ));

        ArrayList<DialogItemModel> dialogSource = DialogUtils.getDialogItemList(context, imageSources.toArray(new String[0]));

        final CustomMultipleChoiceDialog customDialog = new CustomMultipleChoiceDialog(context);
        customDialog.init(dialogSource, resources.getString(R.string.portrait_actionsheet_selectimage_title));

        customDialog.setListViewListener((parent, view, position, id) -> {
            DialogItemModel selectedOption = (DialogItemModel) parent.getItemAtPosition(position);

            if (selectedOption != null) {

                // The chosen label is compared with text from the fragment's Resources, while the
                // labels were built with LokaliseResources; a branch runs only when both give the
                // same text.
                if(selectedOption.getName().equals(resources.getString(R.string.portrait_actionsheet_selectimage_camera)))
                {
                    PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Camera);
                    boolean hasWriteExternalStorage = permissionsManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if(hasWriteExternalStorage){
                        CameraPictureFragment cameraFragment = CameraPictureFragment.newInstance(PicturePublishType.Portrait);
                        if(context != null) {
                            activityCallback.switchFragment(cameraFragment, false);
                        }
                    }else {
                        permissionsManager.requestPermissions();
                    }
                }

                else if(selectedOption.getName().equals(resources.getString(R.string.portrait_actionsheet_selectimage_album)))
                {
                    PermissionsManager permissionsManager = new PermissionsManager(context, PermissionsManager.RequestType.Gallery);
                    boolean hasWriteExternalStorage = permissionsManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if(hasWriteExternalStorage){
                        AlbumFragment albumFragment = AlbumFragment.newInstance(true, PicturePublishType.Portrait);
                        if(context != null) {
                            activityCallback.switchFragment(albumFragment, false);
                        }
                    }else {
                        permissionsManager.requestPermissions();
                    }
                }
            }
            // Dismissed after every tap, including when no item is found at that position.
            customDialog.dismiss();
        });

        customDialog.show();
    }








    /*
     * REQUIRED METHODS
     */

    public static PortraitFragment newInstance() {

        // Takes no arguments; the picture comes from AppCacheSingleton, not from a Bundle.
        PortraitFragment fragment = new PortraitFragment();

        return fragment;
    }







    /*
     * OVERRIDTEN METHODS
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the send item never appears.
        setHasOptionsMenu(true);
        resources = this.context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_portrait, container, false);

        // initViews must find the views before setupEventHandlers attaches the click listener to
        // tvChooseImage.
        this.initToolbar();
        this.initViews();
        this.setupEventHandlers();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViewStates();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Before any picture has loaded there is no matrix to save.
        if (touchImagePreview == null) return;
        // Save the current view matrix using serialization
        try {
            // Values are saved as the raw 9-element float array that setupImageMatrix expects.
            FileOutputStream fos = context.openFileOutput("tempMatrix.oo", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            float[] values = new float[9];

            touchImagePreview.getDisplayMatrix().getValues(values);

            oos.writeObject(values);
            oos.flush();
            oos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deleting the saved matrix ties its life to this fragment, so a new fragment starts with
        // a fresh fit.
        context.deleteFile("tempMatrix.oo");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_portrait, menu);

        MenuItem send = menu.findItem(R.id.action_send_profile_image_to_users);

        // The send item shows only once a portrait item is cached; onCameraAlbumItemEvent rebuilds
        // the menu after a pick so this check runs again.
        if(AppCacheSingleton.getInstance().getPortraitAlbumItem() != null){
            send.setVisible(true);
        }else{
            send.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so the item is consumed even when nothing matched.
        switch(item.getItemId()) {
            case R.id.action_send_profile_image_to_users:
                // Nothing is sent while the picture is still loading.
                if (touchImagePreview == null || bitmap == null) break;
                byte[] pictureData = getPictureData();
                PortraitItemEvent portraitItemEvent = new PortraitItemEvent(pictureData);
                // Posted sticky so a subscriber that registers after the switch below still
                // receives the bytes.
                EventBus.getDefault().postSticky(portraitItemEvent);
                RecipientFragment recipientFragment = RecipientFragment.newInstance(ReceiverType.PortraitReceivers, null);
                if(context != null) {
                    activityCallback.switchFragment(recipientFragment, false);
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between start and stop; a sticky album event posted while this fragment
        // is stopped is delivered at the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @NonNull
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    /*
     * HELPER METHODS
     */

    public void initToolbar() {
        // The toolbar belongs to the activity, not to this layout, so it is looked up through
        // context; getPictureData also uses its height.
        this.toolbar = context.findViewById(R.id.toolbar);
        this.toolbar.setTitle(context.getResources().getString(R.string.portrait_tabbar_item_title));

        ((AppCompatActivity) this.context).setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_action_back);
        this.toolbar.setNavigationOnClickListener(this::onToolbarBackClick);
    }

    public void initViews() {
        tvChooseImage = mainView.findViewById(R.id.textview_portrait_choose_image);
        imageFrame = mainView.findViewById(R.id.preview_frame);
        pbProgress = mainView.findViewById(R.id.preview_progress);
        ivCroppedPreview = mainView.findViewById(R.id.preview_temp);
        ivCroppedPreview.setVisibility(View.GONE);
    }

    public void setupEventHandlers() {
       tvChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildChooseImageSourceDialog();
            }
        });
    }

    /*
     * CALLBACKS
     */

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraAlbumItemEvent(AlbumItemEvent event) {

        pbProgress.setVisibility(View.VISIBLE);

        AlbumItem oldAlbumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
        if(oldAlbumItem != null){
            FileUtils.deleteFileByUrl(oldAlbumItem.getPathForMedia(context));
        }

        if(event.getAlbumItems().size() != 0) {
            AppCacheSingleton.getInstance().setPortraitAlbumItem(event.getAlbumItems().get(0));
            AlbumItem portraitAlbumItem = AppCacheSingleton.getInstance().getPortraitAlbumItem();
            // Rebuilds the menu so the send item becomes visible.
            this.context.invalidateOptionsMenu();
            loadPicture(portraitAlbumItem, mainView);
        }


        // Removing the sticky event stops it from being delivered again at the next start, which
        // would treat the new item as old and delete its file.
        EventBus.getDefault().removeStickyEvent(event);

    }
}
