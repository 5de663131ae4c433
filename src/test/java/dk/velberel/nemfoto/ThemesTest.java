/*
 * Robolectric tests cover the themes list and the theme editor. They create a theme, cancel or
 * leave empty the name dialog, open a tag theme, delete a theme, and pick recipients, children and
 * tags into chips. They also publish with and without permission, keep items whose upload fails,
 * and filter and search the children picker. rows() gives the list as shown, with the headers "My
 * themes" and "Tag themes" placed before their entries. The publish tests check the fields of each
 * upload the server received, and they check whether the theme stays in the list afterwards.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;
import standin.StandInServer;

/** A4 and A8: creating, editing and deleting themes from the themes list. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest extends MainScreens {
    @Test
    public void createdThemeIsSavedOnEveryChangeAndListed() throws Exception {
        createTheme("Spring", null);
        ((EditText) main.findViewById(R.id.edittext_theme_description)).setText("Flowers in the park");
        // Going back from the editor saves the theme, so it then appears under "My themes".
        back();
        assertEquals(List.of("My themes", "Spring", "Tag themes", "#Summer party", "#Sports day"), rows());

        // Pictures the camera hands on from the themes list join the theme opened next, which
        // keeps its description.
        postTwoPictures(false);
        // Reopening "Spring" after the pictures are posted is the step that makes them join this
        // theme.
        openRow("Spring");
        assertEquals("Spring", ((EditText) main.findViewById(R.id.edittext_theme_name)).getText().toString());
        assertEquals("Flowers in the park", ((EditText) main.findViewById(R.id.edittext_theme_description)).getText().toString());
        // Both posted pictures are now items of the reopened theme.
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.linearlayout_theme_media_container)).getChildCount());
    }

    @Test
    public void nameDialogCancelAndEmptyTitleSaveNothing() {
        // Row 0 is the "My themes" header, which holds the add button.
        list().getChildAt(0).findViewById(R.id.imgAddTheme).performClick();
        AlertDialog nameDialog = (AlertDialog) nextDialog(null);
        // Cancelling closes the name dialog and leaves the themes list showing, with no editor
        // opened.
        nameDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !nameDialog.isShowing());
        assertTrue(screen() instanceof ThemesFragment);

        // An empty title is given here, so going back cannot save a theme.
        createTheme("", nameDialog);
        back();
        assertEquals(main.getString(R.string.eventcreator_forced_event_title_message), ShadowToast.getTextOfLatestToast());
        // Four rows are the two headers and the two tag themes, so no theme was added.
        assertEquals(4, rows().size());
    }

    @Test
    public void tagThemeOpensWithItsTitleLockedAndItsTag() {
        openRow("#Summer party");
        EditText title = main.findViewById(R.id.edittext_theme_name);
        // The title field of a tag theme is disabled, so its name cannot be changed.
        assertFalse(title.isEnabled());
        assertEquals("#Summer party", title.getText().toString());
        TextView tags = main.findViewById(R.id.customadditemview_theme_tags).findViewById(R.id.textview_item_title);
        // The tags headline ends with the count of attached tags, here 1.
        assertEquals(main.getString(R.string.eventCreator_tags_headline) + " 1", tags.getText().toString());

        // Saved on Back under the institution's id joined with the tag's.
        back();
        // The saved themes are read back from the same preferences file, under the key "7".
        List<ThemeModel> saved = new SharedPreferenceManager(main.getSharedPreferences("THEME_COMMON_PREF", 0))
                .getListFromGson("7", new TypeToken<List<ThemeModel>>() {}.getType());
        assertEquals("7_14", saved.get(0).getThemeId());
    }

    @Test
    public void deletedThemeLeavesTheList() {
        createTheme("Winter", null);
        back();
        openRow("Winter");
        // The delete menu item asks for confirmation in a dialog before anything is removed.
        shadowOf(main).clickMenuItem(R.id.action_delete_theme);
        AlertDialog confirm = (AlertDialog) nextDialog(null);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends only when the themes screen is back and its list has rows again.
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() > 0);
        assertEquals(List.of("My themes", "Tag themes", "#Summer party", "#Sports day"), rows());
    }

    @Test
    public void recipientsChildrenAndTagsArePickedIntoChipsAndDeleted() {
        createTheme("Trip", null);
        pickInto(R.id.customadditemview_theme_recipients, "Blue room", "Bears");
        pickInto(R.id.customadditemview_theme_children, "Anna Hansen", "Bo Jensen");
        pickInto(R.id.customadditemview_theme_tags, "Language", "Friendship");
        // Chips keep the order in which they were picked.
        assertEquals(List.of("Blue room", "Bears"), chips(R.id.linearlayout_theme_recipient_container));
        assertEquals(List.of("Anna Hansen", "Bo Jensen"), chips(R.id.linearlayout_theme_children_container));
        // Only the number of tag chips is checked, not their text.
        assertEquals(2, chips(R.id.linearlayout_theme_tags_container).size());
        TextView recipients = main.findViewById(R.id.customadditemview_theme_recipients).findViewById(R.id.textview_item_title);
        // The recipients headline ends with the number of chips, here 2.
        assertEquals(main.getString(R.string.eventCreator_recipient_headline) + " 2", recipients.getText().toString());

        android.view.ViewGroup group = main.findViewById(R.id.linearlayout_theme_recipient_container);
        group.getChildAt(0).performClick();
        Dialog choices = nextDialog(null);
        android.widget.ListView actions = choices.findViewById(R.id.listview_select_dialog_item);
        // Row 0 of a chip's action dialog removes the chip, and the headline count drops with it.
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        waitFor(() -> chips(R.id.linearlayout_theme_recipient_container).size() == 1);
        assertEquals(main.getString(R.string.eventCreator_recipient_headline) + " 1", recipients.getText().toString());
    }

    @Test
    public void publishMarksChildrenWithoutPermissionThenUploadsEachItem() throws Exception {
        List<File> files = postTwoPictures(false);
        createTheme("Summer", null);
        pickInto(R.id.customadditemview_theme_recipients, "Blue room");
        pickInto(R.id.customadditemview_theme_children, "Anna Hansen", "Bo Jensen");

        publishToEveryone();
        // The first publish is refused: Bo Jensen, tag 1002, lacks permission, so his chip turns
        // red while Anna Hansen's stays blue.
        waitFor(() -> main.getString(R.string.themeCreator_upload_auth_failed).equals(ShadowToast.getTextOfLatestToast()));
        android.view.ViewGroup children = main.findViewById(R.id.linearlayout_theme_children_container);
        View bo = children.findViewWithTag(1002);
        TextView boText = bo.findViewById(R.id.textview_documentation_theme_receiver_item);
        assertEquals(main.getColor(R.color.real_red), ((GradientDrawable) boText.getBackground()).getColor().getDefaultColor());
        TextView annaText = children.findViewWithTag(1001).findViewById(R.id.textview_documentation_theme_receiver_item);
        assertEquals(main.getColor(R.color.receiver_blue), ((GradientDrawable) annaText.getBackground()).getColor().getDefaultColor());
        // No upload is sent while any chosen child lacks permission.
        assertEquals(0, server.uploads().size());

        bo.performClick();
        Dialog choices = nextDialog(null);
        android.widget.ListView actions = choices.findViewById(R.id.listview_select_dialog_item);
        // Row 0 removes Bo Jensen's chip, so the next publish goes only to Blue room and Anna
        // Hansen.
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        publishToEveryone();
        waitFor(() -> main.getString(R.string.eventCreator_event_upload_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        // Two uploads means one upload per picture.
        assertEquals(2, server.uploads().size());
        JsonObject fields = server.uploads().get(0);
        assertEquals("Summer", fields.get("SeriesName").getAsString());
        // 2001 is Blue room and 1001 is Anna Hansen, and Bo Jensen's 1002 is no longer among the
        // recipients.
        assertEquals("2001,1001", fields.get("recipientObjectIdList").getAsString());
        assertEquals("Image", fields.get("mediaType").getAsString());
        assertEquals("7", fields.get("institutionObjectId").getAsString());
        assertEquals("42", fields.get("userObjectId").getAsString());
        assertEquals("Published", fields.get("objectStatus").getAsString());
        // Back at the list, four rows are two headers and two tag themes, which shows the
        // published theme was removed.
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() == 4);
        // After a full publish, the theme's picture files are deleted from disc.
        assertFalse(files.get(0).exists() || files.get(1).exists());
    }

    @Test
    public void itemsThatFailToUploadStayInTheTheme() throws Exception {
        // With the argument true, this run records one upload and ends with an upload-failed
        // message.
        postTwoPictures(true);
        createTheme("Rainy day", null);
        pickInto(R.id.customadditemview_theme_recipients, "Blue room");
        publishToEveryone();
        waitFor(() -> main.getString(R.string.eventCreator_error_event_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.uploads().size());
        // Five rows means the theme is still in the list because an item was left behind.
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() == 5);
        openRow("Rainy day");
        android.view.ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        // Only the item that failed to upload remains in the theme.
        assertEquals(1, media.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void childrenPickerShowsTheMediaFiltersByRoomAndSearches() throws Exception {
        postTwoPictures(false);
        createTheme("Outing", null);
        main.findViewById(R.id.customadditemview_theme_children).performClick();
        // The children picker replaces the details screen, and its rows load before they are read.
        waitFor(() -> !(screen() instanceof ThemeItemDetailsFragment) && pickerRows().size() > 0);
        assertEquals(List.of("Anna Hansen", "Bo Jensen", "Carl Madsen", "Dorthe Nielsen"), pickerRows());
        assertInitialsOnDisc(avatar("Dorthe Nielsen"));
        android.view.ViewGroup preview = main.findViewById(R.id.linearlayout_theme_media_container);
        // The theme's two media items stay on view in the picker as a preview.
        assertEquals(2, preview.getChildCount());

        // The filter menu lists rooms and groups as rows of the same picker.
        shadowOf(main).clickMenuItem(R.id.action_filter_receivers);
        waitFor(() -> pickerRows().contains("Blue room"));
        pick("Blue room");
        main.onBackPressed();
        // After Blue room is picked and Back is pressed, only that room's children, Anna Hansen
        // and Bo Jensen, remain.
        waitFor(() -> pickerRows().equals(List.of("Anna Hansen", "Bo Jensen")));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The options menu is rebuilt so the toolbar gets its search item.
        main.invalidateOptionsMenu();
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Setting the query without submitting it is enough to narrow the rows.
        search.setQuery("Bo", false);
        waitFor(() -> pickerRows().equals(List.of("Bo Jensen")));
    }
}
