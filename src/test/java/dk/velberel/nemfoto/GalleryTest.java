/*
 * Tests for the slideshow that opens from a theme's media strip. Its toolbar title shows the page
 * as "position/count", so each step is checked by waiting for the expected title. One test pages
 * through the items, deletes one, moves the last to another theme, and checks both themes
 * afterwards. The other puts a sound file in a theme and checks that its page starts VideoActivity
 * with that file's path.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.gallery.VideoActivity;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.views.DialogItemModel;

/** A13: the gallery slideshow of a theme's items, deleting and moving them, playing sounds. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends MainScreens {

    private String title() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Tapping an item opens an action dialog; its first entry opens the slideshow at that item.
     */
    private void showItem(int index) {
        ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        media.getChildAt(index).findViewById(R.id.imageview_theme_media_item).performClick();
        Dialog dialog = nextDialog(null);
        ListView actions = dialog.findViewById(R.id.listview_select_dialog_item);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        waitFor(() -> screen() instanceof GallerySlideshowFragment);
    }

    @Test
    public void slideshowPagesDeletesAndMovesItemsToAnotherTheme() throws Exception {
        createTheme("Forest", null);
        back();
        // The pictures posted here appear in the next theme created, Beach, which the "1/2" title
        // confirms, and not in Forest.
        postTwoPictures(false);
        createTheme("Beach", null);
        showItem(0);
        // The position is 1-based: page index 1 shows as "2/2".
        assertEquals("1/2", title());
        ((ViewPager) main.findViewById(R.id.view_pager_media)).setCurrentItem(1);
        assertEquals("2/2", title());

        shadowOf(main).clickMenuItem(R.id.action_delete_album_item);
        AlertDialog confirm = (AlertDialog) nextDialog(null);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1/1".equals(title()));

        shadowOf(main).clickMenuItem(R.id.action_move_albumg_item_to_other_theme);
        Dialog move = nextDialog(confirm);
        ListView themes = move.findViewById(R.id.listview_select_dialog_item);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < themes.getCount(); i++) names.add(((DialogItemModel) themes.getAdapter().getItem(i)).getName());
        // The move list starts with the create-new entry, and the open theme, Beach, is absent.
        assertEquals(List.of("+ " + main.getString(R.string.events_btn_create_new_album_title), "Forest", "#Summer party", "#Sports day"), names);
        // Position 1 is "Forest" in the list just checked.
        themes.performItemClick(themes.getChildAt(1), 1, 1);
        // Moving the only remaining item leaves an empty slideshow, shown as "0/0".
        waitFor(() -> "0/0".equals(title()));

        main.onBackPressed();
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && main.findViewById(R.id.linearlayout_theme_media_container) != null);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.linearlayout_theme_media_container)).getChildCount());
        back();
        openRow("Forest");
        // The moved picture now lives in Forest: Beach shows none and Forest shows one.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.linearlayout_theme_media_container)).getChildCount());
    }

    @Test
    public void soundPageOpensTheSystemPlayer() throws Exception {
        File sound = new File(main.getFilesDir(), "sound.wav");
        // Only the four bytes "RIFF" are written, because the test checks the path handed to the
        // player and the file is never decoded.
        java.nio.file.Files.write(sound.toPath(), new byte[]{'R', 'I', 'F', 'F'});
        File picture = postTwoPictures(false).get(0);
        // Clears any sticky event left over, so that the theme created next receives only this
        // picture-and-sound list.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().postSticky(new AlbumItemEvent(new ArrayList<>(List.of(
                new AlbumItem(picture.getAbsolutePath(), MediaType.PICTURE, MediaCategoryType.Image),
                new AlbumItem(sound.getAbsolutePath(), MediaType.AUDIO, MediaCategoryType.Audio)))));
        createTheme("Songs", null);
        showItem(0);
        ViewPager pager = main.findViewById(R.id.view_pager_media);
        pager.setCurrentItem(1);
        // The pager holds the neighbouring pages as children in no fixed order, so every child is
        // clicked to be sure the sound page is.
        for (int i = 0; i < pager.getChildCount(); i++) pager.getChildAt(i).performClick();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        // The player's VideoView is the first child of the content view, and its path must be the
        // sound file.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(sound.getAbsolutePath(), shadowOf(video).getVideoPath());
    }
}
