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
@Config(qualifiers = "w411dp-h1400dp")
public class ThemesTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = AppFlow.startServer();
        main = new AppFlow().openMain(server, "jane.doe", "sommer2026", "2468");
        waitFor(() -> rows().size() == 4);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recycleview_theme_item_list);
    }

    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textview_theme_header_title);
            if (title == null) title = list.getChildAt(i).findViewById(R.id.textview_theme_item_name);
            texts.add(title.getText().toString());
        }
        return texts;
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    private void openRow(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rows().get(i).equals(title)) list.getChildAt(i).performClick();
        }
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment);
    }

    private void createTheme(String name, Dialog previous) {
        list().getChildAt(0).findViewById(R.id.imgAddTheme).performClick();
        AlertDialog nameDialog = (AlertDialog) nextDialog(previous);
        ((EditText) nameDialog.findViewById(R.id.edittext_input_dialog_text)).setText(name);
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment);
    }

    private void back() {
        main.onBackPressed();
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() > 0);
    }

    @Test
    public void createdThemeIsSavedOnEveryChangeAndListed() {
        createTheme("Spring", null);
        ((EditText) main.findViewById(R.id.edittext_theme_description)).setText("Flowers in the park");
        back();
        assertEquals(List.of("My themes", "Spring", "Tag themes", "#Summer party", "#Sports day"), rows());

        openRow("Spring");
        assertEquals("Spring", ((EditText) main.findViewById(R.id.edittext_theme_name)).getText().toString());
        assertEquals("Flowers in the park", ((EditText) main.findViewById(R.id.edittext_theme_description)).getText().toString());
    }

    @Test
    public void nameDialogCancelAndEmptyTitleSaveNothing() {
        list().getChildAt(0).findViewById(R.id.imgAddTheme).performClick();
        AlertDialog nameDialog = (AlertDialog) nextDialog(null);
        nameDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !nameDialog.isShowing());
        assertTrue(screen() instanceof ThemesFragment);

        createTheme("", nameDialog);
        back();
        assertEquals(main.getString(R.string.eventcreator_forced_event_title_message), ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows().size());
    }

    @Test
    public void tagThemeOpensWithItsTitleLockedAndItsTag() {
        openRow("#Summer party");
        EditText title = main.findViewById(R.id.edittext_theme_name);
        assertFalse(title.isEnabled());
        assertEquals("#Summer party", title.getText().toString());
        TextView tags = main.findViewById(R.id.customadditemview_theme_tags).findViewById(R.id.textview_item_title);
        assertEquals(main.getString(R.string.eventCreator_tags_headline) + " 1", tags.getText().toString());

        // Saved on Back under the institution's id joined with the tag's.
        back();
        List<ThemeModel> saved = new SharedPreferenceManager(main.getSharedPreferences("THEME_COMMON_PREF", 0))
                .getListFromGson("7", new TypeToken<List<ThemeModel>>() {}.getType());
        assertEquals("7_14", saved.get(0).getThemeId());
    }

    @Test
    public void deletedThemeLeavesTheList() {
        createTheme("Winter", null);
        back();
        openRow("Winter");
        shadowOf(main).clickMenuItem(R.id.action_delete_theme);
        AlertDialog confirm = (AlertDialog) nextDialog(null);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() > 0);
        assertEquals(List.of("My themes", "Tag themes", "#Summer party", "#Sports day"), rows());
    }

    /** Taps the picker row of that name, looking through the picker's tabs. */
    private void pick(String name) {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tablayout_receiver_filter_list);
        for (int tab = -1; tab < tabs.getTabCount(); tab++) {
            if (tab >= 0) {
                tabs.getTabAt(tab).select();
                AppFlow.waitFor(() -> true);
            }
            for (View row : pickerRowViews()) {
                TextView text = row.findViewById(R.id.textview_receiver_item_name);
                if (text.getText().toString().equals(name)) {
                    row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The picker's receiver rows (not its letter headers), laid out on a tall screen. */
    private List<View> pickerRowViews() {
        RecyclerView list = main.findViewById(R.id.recycleview_receiver_item_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.textview_receiver_item_name) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> pickerRows() {
        List<String> names = new ArrayList<>();
        for (View row : pickerRowViews()) {
            names.add(((TextView) row.findViewById(R.id.textview_receiver_item_name)).getText().toString());
        }
        return names;
    }

    private List<String> chips(int container) {
        List<String> names = new ArrayList<>();
        android.view.ViewGroup group = main.findViewById(container);
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView chip = group.getChildAt(i).findViewById(R.id.textview_documentation_theme_receiver_item);
            if (chip != null) names.add(chip.getText().toString());
        }
        return names;
    }

    private void pickInto(int addView, String... names) {
        main.findViewById(addView).performClick();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycleview_receiver_item_list);
            return !(screen() instanceof ThemeItemDetailsFragment) && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        for (String name : names) pick(name);
        shadowOf(main).clickMenuItem(R.id.action_add_images_to_documentation);
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && main.findViewById(addView) != null);
    }

    @Test
    public void recipientsChildrenAndTagsArePickedIntoChipsAndDeleted() {
        createTheme("Trip", null);
        pickInto(R.id.customadditemview_theme_recipients, "Blue room", "Bears");
        pickInto(R.id.customadditemview_theme_children, "Anna Hansen", "Bo Jensen");
        pickInto(R.id.customadditemview_theme_tags, "Language", "Friendship");
        assertEquals(List.of("Blue room", "Bears"), chips(R.id.linearlayout_theme_recipient_container));
        assertEquals(List.of("Anna Hansen", "Bo Jensen"), chips(R.id.linearlayout_theme_children_container));
        assertEquals(2, chips(R.id.linearlayout_theme_tags_container).size());
        TextView recipients = main.findViewById(R.id.customadditemview_theme_recipients).findViewById(R.id.textview_item_title);
        assertEquals(main.getString(R.string.eventCreator_recipient_headline) + " 2", recipients.getText().toString());

        android.view.ViewGroup group = main.findViewById(R.id.linearlayout_theme_recipient_container);
        group.getChildAt(0).performClick();
        Dialog choices = nextDialog(null);
        android.widget.ListView actions = choices.findViewById(R.id.listview_select_dialog_item);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        waitFor(() -> chips(R.id.linearlayout_theme_recipient_container).size() == 1);
        assertEquals(main.getString(R.string.eventCreator_recipient_headline) + " 1", recipients.getText().toString());
    }

    /** Two pictures taken for the next theme opened, as the camera hands them on. */
    private List<File> postTwoPictures(boolean secondEmpty) throws Exception {
        List<File> files = new ArrayList<>();
        List<AlbumItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(main.getFilesDir(), "picture" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!(secondEmpty && i == 1)) bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file);
            items.add(new AlbumItem(file.getAbsolutePath(), MediaType.PICTURE, MediaCategoryType.Image));
        }
        EventBus.getDefault().postSticky(new AlbumItemEvent(items));
        return files;
    }

    private void publishToEveryone() {
        shadowOf(main).clickMenuItem(R.id.action_send_theme);
        Dialog choices = nextDialog(null);
        android.widget.ListView list = choices.findViewById(R.id.listview_select_dialog_item);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void publishMarksChildrenWithoutPermissionThenUploadsEachItem() throws Exception {
        List<File> files = postTwoPictures(false);
        createTheme("Summer", null);
        pickInto(R.id.customadditemview_theme_recipients, "Blue room");
        pickInto(R.id.customadditemview_theme_children, "Anna Hansen", "Bo Jensen");

        publishToEveryone();
        waitFor(() -> main.getString(R.string.themeCreator_upload_auth_failed).equals(ShadowToast.getTextOfLatestToast()));
        android.view.ViewGroup children = main.findViewById(R.id.linearlayout_theme_children_container);
        View bo = children.findViewWithTag(1002);
        TextView boText = bo.findViewById(R.id.textview_documentation_theme_receiver_item);
        assertEquals(main.getColor(R.color.real_red), ((GradientDrawable) boText.getBackground()).getColor().getDefaultColor());
        assertEquals(0, server.uploads().size());

        bo.performClick();
        Dialog choices = nextDialog(null);
        android.widget.ListView actions = choices.findViewById(R.id.listview_select_dialog_item);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        publishToEveryone();
        waitFor(() -> main.getString(R.string.eventCreator_event_upload_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.uploads().size());
        JsonObject fields = server.uploads().get(0);
        assertEquals("Summer", fields.get("SeriesName").getAsString());
        assertEquals("2001,1001", fields.get("recipientObjectIdList").getAsString());
        assertEquals("Image", fields.get("mediaType").getAsString());
        assertEquals("7", fields.get("institutionObjectId").getAsString());
        assertEquals("42", fields.get("userObjectId").getAsString());
        assertEquals("Published", fields.get("objectStatus").getAsString());
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() == 4);
        assertFalse(files.get(0).exists() || files.get(1).exists());
    }

    @Test
    public void itemsThatFailToUploadStayInTheTheme() throws Exception {
        postTwoPictures(true);
        createTheme("Rainy day", null);
        pickInto(R.id.customadditemview_theme_recipients, "Blue room");
        publishToEveryone();
        waitFor(() -> main.getString(R.string.eventCreator_error_event_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.uploads().size());
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() == 5);
        openRow("Rainy day");
        android.view.ViewGroup media = main.findViewById(R.id.linearlayout_theme_media_container);
        assertEquals(1, media.getChildCount());
    }

    @Test
    public void childrenPickerShowsTheMediaFiltersByRoomAndSearches() throws Exception {
        postTwoPictures(false);
        createTheme("Outing", null);
        main.findViewById(R.id.customadditemview_theme_children).performClick();
        waitFor(() -> !(screen() instanceof ThemeItemDetailsFragment) && pickerRows().size() > 0);
        assertEquals(List.of("Anna Hansen", "Bo Jensen", "Carl Madsen", "Dorthe Nielsen"), pickerRows());
        android.view.ViewGroup preview = main.findViewById(R.id.linearlayout_theme_media_container);
        assertEquals(2, preview.getChildCount());

        shadowOf(main).clickMenuItem(R.id.action_filter_receivers);
        waitFor(() -> pickerRows().contains("Blue room"));
        pick("Blue room");
        main.onBackPressed();
        waitFor(() -> pickerRows().equals(List.of("Anna Hansen", "Bo Jensen")));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.invalidateOptionsMenu();
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Bo", false);
        waitFor(() -> pickerRows().equals(List.of("Bo Jensen")));
    }
}
