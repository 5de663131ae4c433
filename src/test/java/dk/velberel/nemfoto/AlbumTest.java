package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** A6's photo picker and A14's album: the device's pictures and videos into a theme. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends MainScreens {

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private static byte[] jpeg(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private int mediaCount() {
        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        return media == null ? -1 : media.getChildCount();
    }

    @Test
    public void photoPickerChoicesAreCopiedIntoTheTheme() {
        createTheme("Picked", null);
        main.findViewById(R.id.customadditemview_theme_images_and_videos).findViewById(R.id.imageview_item_add_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());

        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        Uri first = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1");
        Uri second = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/2");
        for (Uri uri : List.of(first, second)) {
            resolver.registerInputStream(uri, new ByteArrayInputStream(jpeg(0xFF3366CC)));
            RoboCursor row = new RoboCursor();
            row.setColumnNames(List.of(MediaStore.MediaColumns.MIME_TYPE));
            row.setResults(new Object[][]{{"image/jpeg"}});
            resolver.setCursor(uri, row);
        }
        Intent chosen = new Intent();
        ClipData clip = ClipData.newRawUri(null, first);
        clip.addItem(new ClipData.Item(second));
        chosen.setClipData(clip);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, chosen);

        waitFor(() -> mediaCount() == 2);
    }

    @Test
    public void albumPicturesAndVideosArePickedAndCopiedOnOlderDevices() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        File camera = new File(main.getExternalFilesDir(null), "DCIM");
        camera.mkdirs();
        File picture = new File(camera, "swing.jpg");
        File video = new File(camera, "slide.mp4");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg(0xFF33AA33));
        }
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The device's media store holds one picture and one video.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                if (!uri.equals(MediaStore.Files.getContentUri("external"))) return null;
                MatrixCursor rows = new MatrixCursor(projection);
                rows.addRow(new Object[]{11, picture.getAbsolutePath(), 2L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg"});
                rows.addRow(new Object[]{12, video.getAbsolutePath(), 1L, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4"});
                return rows;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });

        createTheme("Playground", null);
        main.findViewById(R.id.customadditemview_theme_images_and_videos).findViewById(R.id.imageview_item_add_album).performClick();
        waitFor(() -> screen() instanceof AlbumFragment);
        GridView grid = main.findViewById(R.id.gridview_album);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(cell, i, i);
        }
        shadowOf(main).clickMenuItem(R.id.action_add_images_to_documentation);
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && mediaCount() == 2);
        assertEquals(1, new File(main.getFilesDir(), "photos").listFiles().length);
        assertEquals(1, new File(main.getFilesDir(), "videos").listFiles().length);
    }
}
