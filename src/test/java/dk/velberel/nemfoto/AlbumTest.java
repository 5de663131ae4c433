/*
 * Tests for getting the device's pictures and videos into a theme, by two routes. At the default
 * SDK level the add-album button sends a system photo-picker intent, and the test returns a result
 * for it by hand. With SDK_INT forced to 32 and write-storage permission granted, the app opens
 * its own AlbumFragment grid instead. HostMedia, registered under the "media" authority, supplies
 * the rows and file contents for both routes. Each test drives the main looper through waitFor
 * until the asynchronous copy shows up in the theme's media container or in the app's files.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** A6's photo picker and A14's album: the device's pictures and videos into a theme. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends MainScreens {

    @After
    public void restoreSdk() {
        // The SDK_INT change made by the level-32 tests is a reflective write to a static field,
        // so it is put back here. The photo-picker test sets no level of its own and runs with
        // whatever value is left.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * Writes a 30×20 bitmap filled with one colour as a quality-90 JPEG under the external files
     * directory's DCIM folder. Different colours give different bytes, so a copy can be matched to
     * its source.
     */
    private File jpeg(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(main.getExternalFilesDir(null), "DCIM/" + name);
        // FileOutputStream cannot create missing folders, so DCIM is made first; the return value
        // is ignored because on later calls the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Gives -1 when the theme's media container is not in the current view tree. A waitFor
     * condition such as "== 2" then stays false instead of throwing.
     */
    private int mediaCount() {
        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        return media == null ? -1 : media.getChildCount();
    }

    @Test
    public void photoPickerChoicesAreCopiedIntoTheTheme() throws Exception {
        HostMedia media = HostMedia.register();
        List<File> picked = List.of(jpeg("swing.jpg", 0xFF3366CC), jpeg("slide.jpg", 0xFF33AA33));
        createTheme("Picked", null);
        main.findViewById(R.id.customadditemview_theme_images_and_videos).findViewById(R.id.imageview_item_add_album).performClick();
        // This call takes the request off the shadow's queue; pick.intent is reused below so that
        // receiveResult matches the result to this request.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());

        Intent chosen = new Intent();
        // HostMedia numbers its rows in insertion order (ids 1 and 2), so the clip's order matches
        // picked and lets the loop below compare item i with file i.
        ClipData clip = ClipData.newRawUri(null, media.add(picked.get(0), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg"));
        clip.addItem(new ClipData.Item(media.add(picked.get(1), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg")));
        chosen.setClipData(clip);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, chosen);

        // The copy finishes on the main looper after the result arrives, so the test idles it
        // until both views exist.
        waitFor(() -> mediaCount() == 2);
        List<AlbumItem> items = AppCacheSingleton.getInstance().getSelectedListcontainer().getAlbumItems();
        for (int i = 0; i < 2; i++) {
            assertEquals(MediaType.PICTURE, items.get(i).getMediaType());
            // The bytes are compared with the file at the path the app stored, which proves a full
            // copy and not merely a reference to the source.
            assertArrayEquals(Files.readAllBytes(picked.get(i).toPath()), Files.readAllBytes(Path.of(items.get(i).getPathForMedia(main))));
        }
        // What the app opened of the picked pictures it has closed again.
        assertEquals(2, media.opened.size());
        // Together with the count of 2, this shows one openFile call per picture, each followed by
        // a close.
        for (ParcelFileDescriptor descriptor : media.opened) assertFalse(descriptor.getFileDescriptor().valid());
    }

    @Test
    public void portraitAlbumConfirmedWithNothingChosenStaysOpen() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered with no rows, so the album has nothing to list or choose.
        HostMedia.register();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile_picture);
        waitFor(() -> screen() instanceof RecipientFragment && main.findViewById(R.id.recycleview_receiver_item_list) != null
                && !pickerRows().isEmpty());
        pick("Anna Hansen");
        ListView choices = nextDialog(null).findViewById(R.id.listview_select_dialog_item);
        // The entry at position 1 of the choices dialog is the one that leads to the album.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        waitFor(() -> screen() instanceof AlbumFragment);
        shadowOf(main).clickMenuItem(R.id.action_add_images_to_documentation);
        // The cast to AlbumFragment throws if confirming had left the album. Passing therefore
        // means the screen stayed open and its confirm item is enabled again.
        waitFor(() -> AlbumFragment.getConfirmMenuItem((AlbumFragment) screen()).isEnabled());
    }

    @Test
    public void albumPicturesAndVideosArePickedAndCopiedOnOlderDevices() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives the data directory 1000 total, free and available blocks, so StatFs queries on it
        // during the copy report room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // The device's media store holds one picture and one video.
        HostMedia media = HostMedia.register();
        media.add(jpeg("swing.jpg", 0xFF33AA33), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg");
        // No mkdirs is needed here, because the jpeg call above has already created DCIM.
        File video = new File(main.getExternalFilesDir(null), "DCIM/slide.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // These bytes are the start of an MP4 "ftyp" box header (size 24, then the type). That
            // is enough for a file tagged video/mp4.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        media.add(video, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4");

        createTheme("Playground", null);
        main.findViewById(R.id.customadditemview_theme_images_and_videos).findViewById(R.id.imageview_item_add_album).performClick();
        waitFor(() -> screen() instanceof AlbumFragment);
        GridView grid = main.findViewById(R.id.gridview_album);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Each cell is built with a null convertView, and clicking it selects positions 0 and
            // 1, the picture and the video.
            View cell = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(cell, i, i);
        }
        shadowOf(main).clickMenuItem(R.id.action_add_images_to_documentation);
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && mediaCount() == 2);
        // Pictures and videos are copied into separate "photos" and "videos" folders, so each
        // holds exactly one file.
        assertEquals(1, new File(main.getFilesDir(), "photos").listFiles().length);
        assertEquals(1, new File(main.getFilesDir(), "videos").listFiles().length);
    }
}
