/*
 * Robolectric tests set a child's portrait in two ways: from the profile-picture tab and from a
 * row of the tasks tab. openTab selects a bottom-navigation item and waits for that tab's screen.
 * choosePictureAndCrop then walks the same chain each time: the source dialog, the photo picker's
 * result, and the crop activity's result sent back to main. The first test checks the upload's
 * fields and the repainted avatar. The second checks that the task list and its badge each drop by
 * one once a child has a portrait.
 */
package dk.velberel.nemfoto;

import static dk.velberel.nemfoto.AppFlow.nextDialog;
import static dk.velberel.nemfoto.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.task.TasksFragment;
import dk.velberel.nemfoto.views.DialogItemModel;

/** A15 and A16: portraits from the profile-picture tab and from the tasks tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitTest extends MainScreens {

    private void openTab(int tab, Class<?> screen) {
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        // Selection happens only once the navigation bar is visible. The test then waits until the
        // current screen is an instance of the requested fragment class.
        waitFor(() -> navigation.getVisibility() == View.VISIBLE);
        navigation.setSelectedItemId(tab);
        waitFor(() -> screen.isInstance(screen()));
    }

    /** Chooses "Album" in the source dialog, a picture in the photo picker, and crops it. */
    private void choosePictureAndCrop(Dialog previous) throws Exception {
        Dialog source = nextDialog(previous);
        ListView choices = source.findViewById(R.id.listview_select_dialog_item);
        // Row 1 is confirmed to be the album choice before it is tapped, so a reordered dialog
        // fails here instead of opening another source.
        assertEquals(main.getString(R.string.portrait_actionsheet_selectimage_album), ((DialogItemModel) choices.getAdapter().getItem(1)).getName());
        choices.performItemClick(choices.getChildAt(1), 1, 1);

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picture is 60 by 40 pixels, wider than high. Its colour 0xFF884422 gives red 0x88,
        // green 0x44 and blue 0x22, which the avatar check matches later.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF884422);
        File file = new File(main.getExternalFilesDir(null), "hat.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file is registered as a JPEG image, and the Uri that comes back is handed to main as
        // the picker's result data.
        Uri photo = HostMedia.register().add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // Once the picked picture is received, main starts the crop for a result.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        UCropActivity cropper = runCrop(crop.intent);
        // Sending back the cropper's result completes the chain, and each test then waits for what
        // follows the upload.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Selects the children's tab of the recipient list; false while the tabs are not there. */
    private boolean showChildren() {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tablayout_receiver_filter_list);
        // A null tab layout ends the loop at once, so false is returned while the recipient screen
        // is not yet inflated.
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null", which never equals the child
            // label.
            if (main.getString(R.string.enum_recipient_type_child).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                return true;
            }
        }
        return false;
    }

    private List<String> taskRows() {
        RecyclerView list = main.findViewById(R.id.recycleview_task_item_list);
        // The list is laid out at 1080 by 4000 pixels so that every row becomes a child view and
        // is counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_receiver_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void portraitTabPublishesAPortraitAndShowsIt() throws Exception {
        openTab(R.id.action_profile_picture, RecipientFragment.class);
        // showChildren runs on every poll, so the children's tab is selected again until Anna
        // Hansen's row appears.
        waitFor(() -> showChildren() && pickerRows().contains("Anna Hansen"));
        assertEquals(List.of("Anna Hansen", "Bo Jensen", "Carl Madsen", "Dorthe Nielsen"), pickerRows());
        assertInitialsOnDisc(avatar("Anna Hansen"));
        pick("Anna Hansen");
        choosePictureAndCrop(null);

        waitFor(() -> main.getString(R.string.portrait_upload_finished_message).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The first recorded upload is the portrait just sent.
        JsonObject upload = server.uploads().get(0);
        assertEquals("true", upload.get("publishPortraitFoto").getAsString());
        // 1001 is Anna Hansen's id, the same tag her chip carries in the themes tests.
        assertEquals("1001", upload.get("portraitTargetId").getAsString());
        assertEquals("child", upload.get("portraitTargetType").getAsString());
        // The new portrait, wider than high, fills the avatar's circle.
        waitFor(() -> {
            // If the tabs are not yet present, the pixel is 0, whose red of 0 fails the check, so
            // the wait keeps polling.
            int top = showChildren() ? topOfCircle(avatar("Anna Hansen")) : 0;
            return Math.abs(android.graphics.Color.red(top) - 0x88) < 16 && Math.abs(android.graphics.Color.green(top) - 0x44) < 16;
        });
    }

    @Test
    public void tasksListRecipientsWithoutPortraitAndLosesOneWhenItGetsOne() throws Exception {
        openTab(R.id.action_tasks, TasksFragment.class);
        // Eight rows are expected: four groups and rooms followed by four people.
        waitFor(() -> taskRows().size() == 8);
        List<String> expected = new ArrayList<>(List.of("Blue room", "Owls", "Little bus", "Cargo bike",
                "Anna Hansen", "Dorthe Nielsen", "Jane Doe", "Erik Skov"));
        List<String> names = new ArrayList<>();
        // The " has no portrait" suffix is removed so that the rows compare as plain names.
        for (String row : taskRows()) names.add(row.replace(" has no portrait", ""));
        assertEquals(expected, names);

        RecyclerView list = main.findViewById(R.id.recycleview_task_item_list);
        // Child 4 is the fifth row, Anna Hansen, the first person in the list.
        list.getChildAt(4).performClick();
        choosePictureAndCrop(null);
        TextView badge = main.findViewById(R.id.text_view_notification_badge);
        // The badge is looked up again on each poll, and both the row count and the badge must
        // reach 7.
        waitFor(() -> taskRows().size() == 7 && "7".equals(((TextView) main.findViewById(R.id.text_view_notification_badge)).getText().toString()));
        expected.remove("Anna Hansen");
        names.clear();
        for (String row : taskRows()) names.add(row.replace(" has no portrait", ""));
        assertEquals(expected, names);
    }
}
