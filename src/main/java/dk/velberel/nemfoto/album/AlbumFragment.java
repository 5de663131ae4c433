/*
 * Shows the device's images and videos in a grid and lets the user pick one (singlePick) or
 * several, then hands the picks on. A background task queries the external and internal MediaStore
 * file tables and feeds each row to the adapter through progress updates; in multi-pick it then
 * restores a selection saved in a private file. The confirm menu action starts a second background
 * task. Single pick copies the selection and sends the first copy to cropping through
 * PortraitController, with the result returning in onActivityResult. Multi pick stores copies in
 * getProcessedSelectedItems and fills inOutConvertMap, and for non-portrait types
 * VideoCompressorTask later calls taskCompleteDone, which posts a sticky AlbumItemEvent and
 * removes the fragment.
 */
package dk.velberel.nemfoto.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FileMetaDtm;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.compressor.video.TaskCompleteCallback;
import dk.velberel.nemfoto.compressor.video.VideoCompressorTask;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.utils.AlertHelper;
import dk.velberel.nemfoto.utils.ExifUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.Keys.FileKeys;
import dk.velberel.nemfoto.utils.MediaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends BaseFragment implements TaskCompleteCallback {


    private static final String TAG = "album_fragment";
    /**
     * Set only through newInstance; controls both tap behaviour and what confirming does.
     */
    private boolean singlePick;

    private AlbumAdapter albumAdapter;

    private GridView gridView;
    private PicturePublishType publishType;
    private View mainView;
    private MenuItem confirmMenuItem;
    private PortraitController portraitController;
    private VideoCompressorTask compressorTask;
    private AsyncTask<Void, String, Void> galleryTask;
    private AsyncTask<Void, String, Void> sendToThemeTask;
    private AlbumItem currentPortraitItem;
    private ReceiverItem currentPortraitRecipient;

    /**
     * Filled on the send task's background thread and read later in taskCompleteDone to build the
     * result event.
     */
    private List<AlbumItem> getProcessedSelectedItems = new ArrayList<>();
    /**
     * Maps each bundled video's source path to the destination path made for it;
     * VideoCompressorTask receives this map.
     */
    private Map<String, String> inOutConvertMap = new HashMap<>();

    public static AlbumAdapter getAlbumAdapter(AlbumFragment fragment) {
        return fragment.albumAdapter;
    }

    private AlbumItem copyAlbumItem(AlbumItem albumItem){

        // Decodes the file, rotates it by its EXIF data, then re-encodes it into the photo
        // directory. The returned item points at the saved file, keeps the media and category
        // types and takes the saved file's size.
        Bitmap originalImage = BitmapFactory.decodeFile(new File(albumItem.getPathForMedia(context)).getAbsolutePath());
        Bitmap rotatedImage = ExifUtils.rotateBitmap(albumItem.getPathForMedia(context), originalImage);

        FileMetaDtm savedImage = FileUtils.saveBitmapToInternalStorage(rotatedImage, context, FileKeys.PHOTO_DIRECTORY, 70, 0);

        AlbumItem copiedAlbumItem = new AlbumItem(savedImage.getPath());
        copiedAlbumItem.setMediaType(albumItem.getMediaType());
        copiedAlbumItem.setMediaCategoryType(albumItem.getMediaCategoryType());
        copiedAlbumItem.setSize(savedImage.getSize());

        return copiedAlbumItem;
    }

    public static VideoCompressorTask getCompressorTask(AlbumFragment fragment) {
        return fragment.compressorTask;
    }

    public static MenuItem getConfirmMenuItem(AlbumFragment fragment) {
        return fragment.confirmMenuItem;
    }

    public static Map getInOutConvertMap(AlbumFragment fragment) {
        return fragment.inOutConvertMap;
    }

    public static PicturePublishType getPublishType(AlbumFragment fragment) {
        return fragment.publishType;
    }

    /**
     * Returns -1 when the uri is null, no cursor is returned, the _ID column is missing or the uri
     * has no row. The finally block closes the cursor on every path.
     */
    public static int getImageId(Context context, Uri imageUri) {

        if (imageUri == null) return -1;
        Cursor cursor = null;

        try {
            String[] projection = {MediaStore.Images.Media._ID};
            cursor = MediaStore.Images.Media.query(context.getContentResolver(), imageUri,
                    projection, null, null, null);
            if (cursor == null) {
                return -1;
            }

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            if (columnIndex == -1) {
                cursor.close();
                return -1;
            }
            if (cursor.moveToFirst()) {
                return cursor.getInt(columnIndex);
            } else {
                cursor.close();
                return -1;
            }
        } catch (NullPointerException e) {
            return -1;
        }

        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like getImageId but reads MEDIA_TYPE as a string. Every failure path returns null
     * instead of -1, and the finally block closes the cursor.
     */
    public static String getMediaType(Context context, Uri imageUri) {

        if (imageUri == null) return null;
        Cursor cursor = null;

        try {
            String[] projection = {MediaStore.Files.FileColumns.MEDIA_TYPE};
            cursor = MediaStore.Images.Media.query(context.getContentResolver(), imageUri,
                    projection, null, null, null);
            if (cursor == null) {
                return null;
            }

            int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            if (columnIndex == -1) {
                cursor.close();
                return null;
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(columnIndex);
            } else {
                cursor.close();
                return null;
            }
        } catch (NullPointerException e) {
            return null;
        }

        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isSinglePick(AlbumFragment fragment) {
        return fragment.singlePick;
    }

    public static void setCompressorTask(AlbumFragment fragment, VideoCompressorTask compressorTask) {
        fragment.compressorTask = compressorTask;
    }

    private void init(boolean singlePick, PicturePublishType publishType){
        this.singlePick = singlePick;
        // Runs from newInstance, before the fragment is attached.
        this.publishType = publishType;
    }

    private void initGridView(){

        gridView = mainView.findViewById(R.id.gridview_album);
        albumAdapter = new AlbumAdapter(getActivity());
        // The cast to AlbumItemView holds because the adapter's getView only returns that type.
        gridView.setOnItemClickListener((parent, view, position, id) -> itemSelected(position ,view));
        gridView.setAdapter(albumAdapter);
    }

    private void initToolbar(){
        // The context field is used as the hosting activity here. The cast below needs it to be an
        // AppCompatActivity.
        Toolbar myToolbar = context.findViewById(R.id.toolbar);
        myToolbar.setTitle(context.getString(R.string.portrait_actionsheet_selectimage_album));
        ((AppCompatActivity) context).setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_action_back);
        myToolbar.setNavigationOnClickListener(view -> context.onBackPressed());
    }

    private void itemSelected(int position, View view){

        if (singlePick){

            //If single pick is chosen, unselect all items before selecting the new item
            albumAdapter.clearAllSelected();
            // The map is cleared first, so addSelection finds no key and sets true. Tapping the
            // already-selected item keeps it selected instead of toggling it off.
            albumAdapter.addSelection(position, (AlbumItemView) view);
        } else {

            //If multiple selection, add item to list
            albumAdapter.addSelection(position, (AlbumItemView) view);
        }
    }

    private void loadPreviousSelected(){

        // Reads a serialized List of AlbumItem from the private file. Any failure, such as a
        // missing file, is only printed, and the current selection stays unchanged.
        try (FileInputStream fin = getActivity().openFileInput("albumSelection.oo");
             ObjectInputStream ois = new ObjectInputStream(fin)) {
            List<AlbumItem> previousSelection = (List<AlbumItem>) ois.readObject();
            albumAdapter.setMultipleSelection(previousSelection, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AlbumFragment newInstance(boolean singlePick, PicturePublishType publishType) {

        AlbumFragment fragment = new AlbumFragment();
        fragment.init(singlePick, publishType);
        return fragment;
    }

    private void prepareSendImagesToTheme() {
        // Runs on the send task's background thread. The copies are kept for taskCompleteDone
        // instead of being returned.
        getProcessedSelectedItems = getProcessedMediaCopies(albumAdapter.getSelectedItems());
    }

    /**
     * Does nothing unless at least one selected item survives copying.
     */
    private void sendImageToCrop(){

        List<AlbumItem> processedSelectedItems = getProcessedMediaCopies(albumAdapter.getSelectedItems());
        if (processedSelectedItems.isEmpty()) return;

        // Only the first surviving copy goes to cropping. The recipient may still be null if no
        // ReceiverItemEvent has arrived.
        currentPortraitItem = processedSelectedItems.get(0);
        portraitController = new PortraitController(activityCallback, context, currentPortraitItem, this, currentPortraitRecipient);
        portraitController.sendToCrop();
    }

    private void updateGridView() {

        galleryTask = new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Both volumes are queried with the same projection, filter and order.
                Uri externalUri = MediaStore.Files.getContentUri("external");
                Uri internalUri = MediaStore.Files.getContentUri("internal");

                try {
                    Context activity = getActivity();
                    String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE};
                    final String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

                    // Keeps only rows whose media type is image or video.
                    String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

                    Cursor externalCursor = activity.getContentResolver().query(externalUri, projection, selection, null,
                            sortOrder);

                    Cursor internalStorageCursor = activity.getContentResolver().query(internalUri, projection, selection, null,
                            sortOrder);

                    // MergeCursor returns all external rows and then all internal rows. Rows are
                    // newest first within each volume, not across the two.
                    Cursor cursor = new MergeCursor(new Cursor[]{externalCursor, internalStorageCursor});

                    // A missing column throws here; the catch below only prints it, so the grid
                    // stays empty.
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    int mimetypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);

                    while (cursor.moveToNext()) {

                        String data = cursor.getString(dataColumn);
                        String mimetype = cursor.getString(mimetypeColumn);
                        String id = cursor.getString(idColumn);

                        // Portrait only accepts rows whose mime type contains "image", ignoring
                        // case; rows without a mime type are left out.
                        if (publishType == PicturePublishType.Portrait) {

                            if (mimetype != null && mimetype.toLowerCase().contains("image")) {
                                // Sends the row to onProgressUpdate on the UI thread. The id
                                // travels as a string and is parsed back to a long there.
                                publishProgress(data, mimetype, id);
                            }
                        } else {
                            publishProgress(data, mimetype, id);
                        }
                    }
                    // Closing the merge cursor closes both queried cursors.
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Runs after the loading pass, so the adapter already holds the rows that the
                // saved selection is matched against by path.
                if (!singlePick){
                    loadPreviousSelected();
                }
            }

            protected void onProgressUpdate(String... values) {

                String data = values[0];
                String mimetype = values[1];
                Long id = Long.parseLong(values[2]);
                albumAdapter.add(new AlbumItem(data, mimetype, id), false);
                albumAdapter.notifyDataSetChanged();
            }
        };

         galleryTask.execute();
    }

    public void cancelTasks(){

        // Each task is cancelled with interruption allowed; onDestroy calls this.
        if (compressorTask != null && !compressorTask.isCancelled()) {
            compressorTask.cancel(true);
        }

        if (sendToThemeTask != null && !sendToThemeTask.isCancelled()) {
            sendToThemeTask.cancel(true);
        }

        if (galleryTask != null && !galleryTask.isCancelled()) {
            galleryTask.cancel(true);
        }

    }

    @Override
    @NonNull
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    public void doingInBackground() {
        //to not implement
    }

    /**
     * For each item, the available internal memory must exceed the item's size. Videos are
     * bundled, and the passed item is changed in place to point at a new destination path.
     * Pictures are replaced by a fresh copy, and other media types are dropped. With three items
     * where the second is too large, two items come back and one alert is shown.
     */
    public List<AlbumItem> getProcessedMediaCopies(List<AlbumItem> selectedAlbumItems){

        List<AlbumItem> processedItems = new ArrayList<>();

        // Limits the storage alert to one per call, however many items do not fit.
        Boolean hasShowedAlert = false;

        for(AlbumItem item : selectedAlbumItems){

            MediaUtil mediaUtil = new MediaUtil();

            //Ensure there is sufficient storage
            if (FileUtils.getAvailableInternalMemorySize() > item.getSize(context)){

                //Add video
                if (item.getMediaType() == MediaType.VIDEO){

                    //Create copy of video
                    String videoPath = mediaUtil.saveVideoToBundle(item.getPathForMedia(context), context);

                    String copyPath = mediaUtil.createVideoDir(context);

                    // The item is repointed to copyPath next. This is what lets taskCompleteDone
                    // match it against the compressor's output paths.
                    inOutConvertMap.put(videoPath, copyPath);

                    //Update URL and get thumbnail
                    item.setUrl(copyPath);
                    item.setThumbnailUrl(mediaUtil.getThumbFromVideo(videoPath, context));
                    item.setSize(mediaUtil.getFileSize(item.getPathForMedia(context)));

                } else if (item.getMediaType() == MediaType.PICTURE){

                    //Create copy of image
                    item = copyAlbumItem(item);
                } else {
                    item = null;
                }
            } else {

                //Show not enough storage to save photo/video
                if (!hasShowedAlert){
                    // This method runs on a background task, so the alert is posted to the UI
                    // thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertHelper.showNotEnoughStorageToSaveFileAlert(context);
                        }
                    });

                    hasShowedAlert = true;
                }
                item = null;
            }

            //Add processed item
            if (item != null){
                processedItems.add(item);
            }
        }

        return processedItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful UCrop result continues. portraitController was set earlier by
        // sendImageToCrop.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            portraitController.handlePortraitPublish(mainView, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_subject, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_album, container, false);
        initGridView();
        initToolbar();
        updateGridView();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTasks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_add_images_to_documentation) {

            confirmMenuItem = item;

            // Portrait skips the progress overlay because it goes to cropping rather than video
            // processing.
            if (!publishType.equals(PicturePublishType.Portrait)) {

                activityCallback.setProgressVisibility(
                        context.getString(R.string.eventCreator_processing_media_and_adding),
                        true, mainView);
            }

            // Disabled to block repeated confirms while copying runs. For portrait it is
            // re-enabled once copying finishes.
            confirmMenuItem.setEnabled(false);

            sendToThemeTask = new AsyncTask<Void, String, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    // Skips all work if the task was cancelled before it started.
                    if (!isCancelled()){

                        if (singlePick) {

                            sendImageToCrop();
                        } else {

                            prepareSendImagesToTheme();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // Non-portrait types pass the filled convert map to the compressor, which
                    // reports back through taskCompleteDone on this fragment.
                    if (!publishType.equals(PicturePublishType.Portrait)) {

                        compressorTask = new VideoCompressorTask(AlbumFragment.this, inOutConvertMap);
                        compressorTask.execute();
                    } else {

                        confirmMenuItem.setEnabled(true);
                    }
                }
            };

            sendToThemeTask.execute();
        }

        // Reports every menu item as handled.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Because the subscription is sticky, an event posted before registration is still delivered
     * when onResume registers. Removing it afterwards stops it from being delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiverItemEvent(ReceiverItemEvent event) {
        currentPortraitRecipient = event.getReceiverItem();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run several times, so registration is guarded; onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        activityCallback.setNavigationVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        activityCallback.setNavigationVisibility(true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void taskCompleteDone(List<String> compressionPaths) {

        confirmMenuItem.setVisible(true);

        List<AlbumItem> resultItems = new ArrayList<>();

        // Pictures always pass through. A video passes only if its path equals one of the returned
        // compression paths. With two pictures and one video that got no output path, the event
        // holds just the two pictures.
        for(AlbumItem processesItem : getProcessedSelectedItems){
            if (processesItem.getMediaType().equals(MediaType.PICTURE)){
                resultItems.add(processesItem);
            } else if (processesItem.getMediaType().equals(MediaType.VIDEO)){

                for(String compressionPath : compressionPaths){
                    if (processesItem.getPathForMedia(context).equals(compressionPath)){
                        resultItems.add(processesItem);
                    }
                }
            }
        }

        AlbumItemEvent event = new AlbumItemEvent(resultItems);
        EventBus.getDefault().postSticky(event);

        // No redraw is needed, since the fragment is removed next.
        albumAdapter.clearCheck();
        activityCallback.removeLastFragment();
        activityCallback.setProgressVisibility("", false, mainView);
    }
}
