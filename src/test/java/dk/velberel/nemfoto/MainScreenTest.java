/*
 * These tests cover the main screen reached through `AppFlow.openMain`: the tasks badge, the
 * themes list (own themes of the signed-in institution and tag themes from the server), cleanup of
 * unreferenced photo files, logout from the toolbar, switching tabs while a server answer is still
 * pending, and a validation round trip. Themes and files are seeded before sign-in, so the screen
 * sees them when it starts.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.login.LauncherActivity;
import dk.velberel.nemfoto.task.TasksFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import standin.StandInServer;

/** A1 to A3: the main screen after login, logging out, and the themes list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithServer {

    /**
     * Reads the title of each laid-out row. Header rows have a header title view and item rows an
     * item name view, so one lookup falls back to the other. Only rows the `RecyclerView` has laid
     * out are read.
     */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.textview_theme_header_title);
            if (title == null) title = row.findViewById(R.id.textview_theme_item_name);
            texts.add(title.getText().toString());
        }
        return texts;
    }

    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void mainScreenShowsOwnAndTagThemesAndTheTasksBadge() throws Exception {
        File photos = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos");
        photos.mkdirs();
        File kept = new File(photos, "kept.jpg");
        File orphan = new File(photos, "orphan.jpg");
        kept.createNewFile();
        orphan.createNewFile();
        ThemeModel own = new ThemeModel("Autumn walk", "", "theme-1", "Leaves in the park");
        AlbumItem picture = new AlbumItem(kept.getAbsolutePath(), MediaType.PICTURE, MediaCategoryType.Image);
        own.setAssociatedAlbumItems(new ArrayList<>(List.of(picture)));
        // Themes are stored per institution key. The signed-in institution is 7, so the theme
        // saved under "8" must not appear in the list.
        new ThemeSharedPreferenceHandler(RuntimeEnvironment.getApplication(), "7").addOrUpdateThemeInPreferenceList(own);
        ThemeModel otherInstitution = new ThemeModel("Not here", "", "theme-2", "");
        new ThemeSharedPreferenceHandler(RuntimeEnvironment.getApplication(), "8").addOrUpdateThemeInPreferenceList(otherInstitution);

        MainActivity main = new AppFlow().openMain(server, "jane.doe", "sommer2026", "2468");

        View navigation = main.findViewById(R.id.bottom_navigation);
        waitFor(() -> navigation.getVisibility() == View.VISIBLE);
        // Recipients of institution 7 without a portrait, of the types the tasks list groups.
        TextView badge = main.findViewById(R.id.text_view_notification_badge);
        assertEquals("8", badge.getText().toString());
        assertEquals(main.getString(R.string.events_tabbar_item_title), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());

        RecyclerView themes = main.findViewById(R.id.recycleview_theme_item_list);
        // Five rows: the own-themes header, the one own theme, the tag-themes header and two tag
        // themes from the server.
        waitFor(() -> themes.getChildCount() == 5);
        assertEquals(List.of("My themes", "Autumn walk", "Tag themes", "#Summer party", "#Sports day"), rowTexts(themes));

        // Old files that no saved theme refers to are cleaned up at start.
        waitFor(() -> !orphan.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void logOutFromTheToolbarReturnsToTheLogin() {
        MainActivity main = new AppFlow().openMain(server, "jane.doe", "sommer2026", "2468");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getNavigationIcon() != null);

        // Back opens the logout confirmation. Its negative button keeps the main activity open.
        main.onBackPressed();
        AlertDialog cancelled = (AlertDialog) nextDialog(null);
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!main.isFinishing());

        // The toolbar's navigation icon is an `ImageButton` child with no id of its own, so every
        // `ImageButton` child is clicked to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        AlertDialog confirm = (AlertDialog) nextDialog(cancelled);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // Logout restarts the launcher with `FLAG_ACTIVITY_CLEAR_TASK`, so no main-screen activity
        // stays in the task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void eachTabOpensItsRootScreen() {
        // Delays the tag request by 500 ms, so the themes fragment is left before its answer comes
        // back.
        server.delay("/api/nemfoto/getTagModelsFromInstitutionId/7", 500);
        MainActivity main = new AppFlow().openMain(server, "jane.doe", "sommer2026", "2468");
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        // The themes list is left before its tags arrive; their late answer leaves it unregistered.
        Fragment themes = main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        navigation.setSelectedItemId(R.id.action_tasks);
        main.getSupportFragmentManager().executePendingTransactions();
        // Waits until the tag answer has reached the cache. Only then does checking that the old
        // fragment is off the `EventBus` show that the late answer found it unregistered.
        waitFor(() -> !AppCacheSingleton.getInstance().getListContainer().getRecieverItems(ReceiverType.Tag).isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(themes));
        waitFor(() -> navigation.getVisibility() == View.VISIBLE);
        int[] tabs = {R.id.action_tasks, R.id.action_profile_picture, R.id.action_theme};
        Class<?>[] screens = {TasksFragment.class, RecipientFragment.class, ThemesFragment.class};
        // Each tab id is paired by index with the fragment class it must show in the holder. The
        // tasks tab is selected again at the start of the loop.
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder)));
        }
    }

    @Test
    public void validationFromTheMainScreenComesBackToIt() {
        MainActivity main = new AppFlow().openMain(server, "jane.doe", "sommer2026", "2468");
        main.validateCredentials();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The validation request goes out with request code 101, and the launcher later finishes
        // with the same code.
        assertEquals(101, request.requestCode);

        AppFlow validation = new AppFlow(request.intent);
        validation.signIn("jane.doe", "sommer2026");
        waitFor(validation.login::isFinishing);
        validation.returnLoginResult();
        assertEquals(101, shadowOf(validation.launcher).getResultCode());
        // The launcher's result is handed back to the main activity by hand, since Robolectric
        // does not deliver it. The main activity then shows its toast.
        shadowOf(main).receiveResult(request.intent, shadowOf(validation.launcher).getResultCode(), null);
        assertEquals("VALIDATION RESUTL", ShadowToast.getTextOfLatestToast());
    }
}
