/*
 * Small dialog helpers: one shows a message dialog whose single button closes it, and one turns an
 * array of option labels into colored item models for a list dialog.
 */
package dk.velberel.nemfoto.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.views.CustomMessageDialog;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.util.ArrayList;

public class DialogUtils {

    public static void buildPositiveButtonDialog(Context context, String title,
                                                 String message, String buttonText) {
        AlertDialog.Builder dialog = new CustomMessageDialog(context, message, title);
        // dismissDialog has the click-listener signature, so it can be passed as a method
        // reference.
        dialog.setPositiveButton(buttonText, DialogUtils::dismissDialog);
        dialog.show();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static ArrayList<DialogItemModel> getDialogItemList(Context context, String[] itemString) {
        ArrayList<DialogItemModel> out = new ArrayList<>();

        for (String item :
                itemString) {
            DialogItemModel itemModel = new DialogItemModel();
            itemModel.setName(item);
            // Only a label exactly equal to the localized delete text is red; every other label,
            // including near matches, is blue.
            if (item.equals(context.getString(R.string.eventCreator_action_button_cell_delete))) {
                itemModel.setColorResource(context.getResources().getColor(R.color.real_red));
            }else {
                itemModel.setColorResource(context.getResources().getColor(R.color.azure_blue));
            }
            out.add(itemModel);
        }
        return out;
    }
}
