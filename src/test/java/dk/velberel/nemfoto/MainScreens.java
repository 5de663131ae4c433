/*
 * This abstract base signs in to the main screen before each test and waits until the themes list
 * shows four rows. It gives subclasses helpers for: the themes list, the current fragment, opening
 * and creating themes, going back, and using the receiver picker across its tabs. Other helpers
 * render a picker avatar to a bitmap, read chips, post two pictures through the `EventBus` and run
 * uCrop's screen. The `main` field is shared by all helpers and is set only by `signIn`, so every
 * helper assumes that step ran.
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
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.yalantis.ucrop.UCropActivity;

import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;
import standin.StandInServer;

/** Test helper: signs in to the main screen against the stand-in server and works its screens. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public abstract class MainScreens extends WithServer {
    /**
     * Set in `signIn` before each test. Every helper reads views and fragments from it.
     */
    protected MainActivity main;

    @Before
    public void signIn() throws Exception {
        main = new AppFlow().openMain(server, "jane.doe", "sommer2026", "2468");
        // Tests start only once the themes list has laid out four rows, so they never read a
        // half-filled list.
        waitFor(() -> rows().size() == 4);
    }


    protected RecyclerView list() {
        return main.findViewById(R.id.recycleview_theme_item_list);
    }

    /**
     * The list may be absent while another fragment is shown; then the result is empty instead of
     * an error. Header and item rows are read through their different title views.
     */
    protected List<String> rows() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textview_theme_header_title);
            if (title == null) title = list.getChildAt(i).findViewById(R.id.textview_theme_item_name);
            texts.add(title.getText().toString());
        }
        return texts;
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /**
     * Clicks every laid-out row whose title matches, then waits for the details screen. If no row
     * matches, the wait is what fails.
     */
    protected void openRow(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rows().get(i).equals(title)) list.getChildAt(i).performClick();
        }
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment);
    }

    /**
     * The add button sits in the first row, the own-themes header. Passing `previous` makes
     * `nextDialog` return the name dialog opened by this click, not an older one.
     */
    protected void createTheme(String name, Dialog previous) {
        list().getChildAt(0).findViewById(R.id.imgAddTheme).performClick();
        AlertDialog nameDialog = (AlertDialog) nextDialog(previous);
        ((EditText) nameDialog.findViewById(R.id.edittext_input_dialog_text)).setText(name);
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment);
    }

    protected void back() {
        main.onBackPressed();
        // Waits for both the themes fragment and laid-out rows, since the fragment can be in place
        // before its list has children.
        waitFor(() -> screen() instanceof ThemesFragment && list() != null && list().getChildCount() > 0);
    }


    /** Taps the picker row of that name, looking through the picker's tabs. */
    protected void pick(String name) {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tablayout_receiver_filter_list);
        // Tab -1 searches the rows already shown before any tab is selected. After that, each tab
        // is selected in turn and searched.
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
        // Reached only when no tab has a row with that exact name.
        throw new AssertionError("no row " + name);
    }
    /** The picker's receiver rows (not its letter headers), laid out on a tall screen. */
    protected List<View> pickerRowViews() {
        RecyclerView list = main.findViewById(R.id.recycleview_receiver_item_list);
        // A `RecyclerView` only creates children for the space it has, so it is measured and laid
        // out 1080 by 4000 pixels to bind as many rows as possible. Letter headers lack the name
        // view and are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.textview_receiver_item_name) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }
    protected List<String> pickerRows() {
        List<String> names = new ArrayList<>();
        for (View row : pickerRowViews()) {
            names.add(((TextView) row.findViewById(R.id.textview_receiver_item_name)).getText().toString());
        }
        return names;
    }
    /** The avatar of the picker row of that name, as the screen draws it. */
    protected Bitmap avatar(String name) {
        for (View row : pickerRowViews()) {
            if (((TextView) row.findViewById(R.id.textview_receiver_item_name)).getText().toString().equals(name)) {
                View avatar = row.findViewById(R.id.imageview_rounded_profile_picture);
                // The bitmap takes the avatar view's laid-out size. A view never laid out has
                // width 0, and `createBitmap` throws for that.
                Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
                avatar.draw(new Canvas(drawn));
                return drawn;
            }
        }
        throw new AssertionError("no row " + name);
    }
    /** The colour at the top of the avatar's circle, where a wide picture that only fits leaves none. */
    protected static int topOfCircle(Bitmap avatar) {
        // Samples the middle column one eighth down. For a 96-pixel avatar that is pixel (48, 12):
        // inside the circle, above a picture that only fills its middle band.
        return avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 8);
    }
    /** A disc of the default colour with white initials across its middle. */
    protected static void assertInitialsOnDisc(Bitmap avatar) {
        assertEquals(Color.GRAY, topOfCircle(avatar));
        boolean initials = false;
        // Scans the middle row across the whole width; one white pixel is enough to count as
        // initials.
        for (int x = 0; x < avatar.getWidth(); x++) initials |= avatar.getPixel(x, avatar.getHeight() / 2) == Color.WHITE;
        assertTrue(initials);
    }
    /**
     * Collects chip labels from the container's children. Children without the chip text view are
     * skipped.
     */
    protected List<String> chips(int container) {
        List<String> names = new ArrayList<>();
        android.view.ViewGroup group = main.findViewById(container);
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView chip = group.getChildAt(i).findViewById(R.id.textview_documentation_theme_receiver_item);
            if (chip != null) names.add(chip.getText().toString());
        }
        return names;
    }
    /**
     * The wait requires the details screen to be gone and the picker list to have items before
     * picking. Confirming through the menu item returns to the details screen, which must show the
     * add view again.
     */
    protected void pickInto(int addView, String... names) {
        main.findViewById(addView).performClick();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycleview_receiver_item_list);
            return !(screen() instanceof ThemeItemDetailsFragment) && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        for (String name : names) pick(name);
        shadowOf(main).clickMenuItem(R.id.action_add_images_to_documentation);
        waitFor(() -> screen() instanceof ThemeItemDetailsFragment && main.findViewById(addView) != null);
    }
    /** Two pictures taken for the next theme opened, as the camera hands them on. */
    protected List<File> postTwoPictures(boolean secondEmpty) throws Exception {
        List<File> files = new ArrayList<>();
        List<AlbumItem> items = new ArrayList<>();
        // Each picture is a 40 by 30 red JPEG in the app's files folder. With `secondEmpty`, the
        // second file is created but left with zero bytes.
        for (int i = 0; i < 2; i++) {
            File file = new File(main.getFilesDir(), "picture" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.rgb(200, 50, 50));
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!(secondEmpty && i == 1)) bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file);
            items.add(new AlbumItem(file.getAbsolutePath(), MediaType.PICTURE, MediaCategoryType.Image));
        }
        // Posted sticky, so a theme screen that registers later still receives both items.
        EventBus.getDefault().postSticky(new AlbumItemEvent(items));
        return files;
    }
    protected void publishToEveryone() {
        shadowOf(main).clickMenuItem(R.id.action_send_theme);
        Dialog choices = nextDialog(null);
        android.widget.ListView list = choices.findViewById(R.id.listview_select_dialog_item);
        // Picks the first entry of the send dialog's list, the one these tests treat as publishing
        // to everyone.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /** Runs uCrop's screen on its intent and taps its tick once the picture is shown. */
    protected UCropActivity runCrop(android.content.Intent intent) throws Exception {
        UCropActivity cropper = org.robolectric.Robolectric.buildActivity(UCropActivity.class, intent).setup().get();
        View root = cropper.getWindow().getDecorView();
        // Up to 20 passes of layout, a wait and 100 ms of sleep let the cropper load its picture.
        // The tick is pressed on pass 10, and the loop stops early once the activity finishes.
        for (int pass = 0; pass < 20 && !cropper.isFinishing(); pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            waitFor(() -> true);
            Thread.sleep(100);
            if (pass == 10) shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        }
        waitFor(cropper::isFinishing);
        return cropper;
    }
}
