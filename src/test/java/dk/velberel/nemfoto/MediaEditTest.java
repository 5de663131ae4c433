/*
 * Robolectric tests drive a theme's media items through the action dialog that opens when an item
 * is tapped. itemAction taps a named action in that dialog and actionsOf reads every action's
 * name, so a test can act on an item and then check what it has become. Each test first has
 * postTwoPictures hand over two pictures and then calls createTheme, so the new theme holds those
 * two files as media items 0 and 1. Checks are made on the files written to disc, on activities
 * started for a result and on rows the theme rebuilds. Native graphics mode makes the decoded
 * bitmaps hold real pixels for the colour checks.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import dk.velberel.nemfoto.imagefilters.ImageFilterFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** A11, A12 and A6's crop and sound: editing a theme's pictures and adding sounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditTest extends MainScreens {

    /** Taps the theme's media item and the action of that name in its dialog. */
    private void itemAction(int index, int action) {
        // The container holds one child view per media item of the open theme, in the order the
        // items were added.
        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        media.getChildAt(index).findViewById(R.id.imageview_theme_media_item).performClick();
        Dialog dialog = nextDialog(null);
        ListView actions = dialog.findViewById(R.id.listview_select_dialog_item);
        for (int i = 0; i < actions.getCount(); i++) {
            // Rows whose text is empty are skipped before the cast and are never compared with the
            // wanted name.
            if (actions.getAdapter().getItem(i).toString().isEmpty()) continue;
            // The name is compared with the resource string as resolved by main, so the match
            // follows the same strings the app shows.
            if (((dk.velberel.nemfoto.views.DialogItemModel) actions.getAdapter().getItem(i)).getName().equals(main.getString(action))) {
                // getChildAt(i) works as the row at position i only while the list is unscrolled
                // and starts at position 0.
                actions.performItemClick(actions.getChildAt(i), i, i);
                return;
            }
        }
        // This is reached only when no row carries the name, and it fails the test with the text
        // that was looked for.
        throw new AssertionError("no action " + main.getString(action));
    }

    private static int[] rgb(File file) {
        // The pixel at (10, 10) needs a picture of at least 11 by 11 pixels. decodeFile returns
        // null for a file it cannot decode, and the call would then throw.
        int pixel = BitmapFactory.decodeFile(file.getPath()).getPixel(10, 10);
        return new int[]{Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
    }

    @Test
    public void filtersAreTriedOnThumbnailsAndTheChosenOneIsSavedOverThePicture() throws Exception {
        // The returned files are the ones behind media items 0 and 1, which the crop test confirms
        // through its output URI.
        List<File> pictures = postTwoPictures(false);
        createTheme("Colours", null);
        itemAction(0, R.string.eventCreator_actionsheet_edit_image_filter);
        waitFor(() -> screen() instanceof ImageFilterFragment);
        RecyclerView thumbnails = main.findViewById(R.id.recycler_view_filter_thumbnails);
        // The six thumbnails arrive asynchronously, so the test waits for the adapter's count
        // rather than reading it once.
        waitFor(() -> thumbnails.getAdapter().getItemCount() == 6);
        // The RecyclerView is measured and laid out by hand at 2000 by 300 pixels. This creates
        // the child views for the positions tapped below, because getChildAt returns null for rows
        // that are never laid out.
        thumbnails.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        thumbnails.layout(0, 0, 2000, 300);

        thumbnails.getChildAt(1).performClick();
        // Waiting for the progress bar to hide before the next tap means the second filter runs
        // after the first has finished. That makes it the filter in effect when the menu item
        // saves.
        waitFor(() -> main.findViewById(R.id.progressbar_main).getVisibility() != View.VISIBLE);
        thumbnails.getChildAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.progressbar_main).getVisibility() != View.VISIBLE);
        // The menu item saves the chosen filter over the picture and returns to the theme's
        // details screen.
        shadowOf(main).clickMenuItem(R.id.action_add_image_filter);
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment);

        // The second filter tried (sepia) is kept: red 200,50,50 turns brownish.
        int[] filtered = rgb(pictures.get(0));
        // Each channel may differ from the expected colour by at most 7. For example, a red of 134
        // passes and a red of 135 fails.
        assertTrue(Math.abs(filtered[0] - 127) < 8 && Math.abs(filtered[1] - 113) < 8 && Math.abs(filtered[2] - 88) < 8);
        int[] untouched = rgb(pictures.get(1));
        // The second picture keeps a red above 180 and a green below 70, which shows the filter
        // was written only to the item it was chosen for.
        assertTrue(untouched[0] > 180 && untouched[1] < 70);
    }

    @Test
    public void cropRunsUCropOnThePictureAndReloadsTheTheme() throws Exception {
        List<File> pictures = postTwoPictures(false);
        createTheme("Crop", null);
        itemAction(1, R.string.eventCreator_actionsheet_image_touched_edit_crop);
        // The crop action starts its activity for a result, and the shadow hands back that started
        // intent for checking and replay.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The output URI is the picture's own file, so the crop is written over the theme's item
        // in place.
        assertEquals(Uri.fromFile(pictures.get(1)), crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));

        UCropActivity cropper = runCrop(crop.intent);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        // A reference to the old row view is kept so the wait below can tell a rebuilt row from
        // the same one.
        View before = media.getChildAt(1);
        // The cropper's result code and intent are delivered back to main as the result of the
        // request it started.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The count stays at 2 and only the second row's view changes, which shows the theme was
        // reloaded rather than extended.
        waitFor(() -> media.getChildCount() == 2 && media.getChildAt(1) != before);
    }

    private static android.widget.Button button(View root, String text) {
        // findViewsWithText fills the list with every matching view under root. found.get(0)
        // throws when none matches, and the cast throws when the first match is not a Button.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (android.widget.Button) found.get(0);
    }

    /**
     * The item is opened the same way as in itemAction, but every row's name is returned in dialog
     * order.
     */
    private List<String> actionsOf(int index) {
        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        media.getChildAt(index).findViewById(R.id.imageview_theme_media_item).performClick();
        Dialog dialog = nextDialog(null);
        ListView actions = dialog.findViewById(R.id.listview_select_dialog_item);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < actions.getCount(); i++) {
            names.add(((dk.velberel.nemfoto.views.DialogItemModel) actions.getAdapter().getItem(i)).getName());
        }
        // The dialog is dismissed so that the next tap on an item opens a fresh one.
        dialog.dismiss();
        return names;
    }

    @Test
    public void soundsAreRecordedIntoTheThemeAndOntoAPicture() throws Exception {
        // The audio permission is granted before either recorder screen is opened.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        postTwoPictures(false);
        createTheme("Sounds", null);

        // A sound of its own: the recorder screen writes the file where the theme asks.
        ViewGroup mediaView = main.findViewById(R.id.customadditemview_theme_images_and_videos);
        mediaView.findViewById(R.id.imageview_item_add_audio).performClick();
        // The add-audio icon starts the recorder activity for a result, and that intent is taken
        // here.
        ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        // The recorder is built from the very intent main started, so it gets the filePath extra
        // the theme chose.
        android.app.Activity recorder = Robolectric.buildActivity(
                cafe.adriel.androidaudiorecorder.AudioRecorderActivity.class, record.intent).setup().get();
        View screen = recorder.getWindow().getDecorView();
        button(screen, "Record").performClick();
        // The main looper is advanced by two seconds so that the recorder has time to capture
        // before Done is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        button(screen, "Done").performClick();
        File wav = new File(record.intent.getStringExtra("filePath"));
        // A canonical WAV header takes 44 bytes, so a longer file holds at least some sample data.
        assertTrue(wav.length() > 44);
        // The result goes back with null data, and the theme is expected to find the sound at the
        // path it passed in the intent.
        shadowOf(main).receiveResult(record.intent, shadowOf(recorder).getResultCode(), null);
        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        // Three items means the two pictures plus the new sound.
        waitFor(() -> media.getChildCount() == 3);
        assertEquals(main.getString(R.string.themeCreator_actionsheet_image_touched_play_audio), actionsOf(2).get(0));

        // A sound on a picture makes it a photo with sound.
        itemAction(0, R.string.eventCreator_actionsheet_image_touched_edit_image_photosound);
        // Choosing the photo-sound action replaces the details screen with the photo-sound screen.
        waitFor(() -> screen() instanceof dk.velberel.nemfoto.photosound.PhotoSoundFragment);
        View soundScreen = screen().getView();
        button(soundScreen, main.getString(R.string.photosound_record)).performClick();
        button(soundScreen, main.getString(R.string.photosound_stop)).performClick();
        button(soundScreen, main.getString(R.string.photosound_save)).performClick();
        // The container is checked for as well, because the details screen is shown again before
        // its media views exist.
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && main.findViewById(R.id.linearlayout_theme_media_container) != null);
        // Item 0 now offers playing its sound first, while item 1 still opens as a plain picture.
        assertEquals(main.getString(R.string.eventCreator_actionsheet_image_touched_play_photosound), actionsOf(0).get(0));
        assertEquals(main.getString(R.string.eventCreator_actionsheet_image_touched_edit_image_show), actionsOf(1).get(0));
    }
}
