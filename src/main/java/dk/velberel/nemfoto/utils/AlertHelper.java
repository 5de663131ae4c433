/*
 * Shows an alert that there is not enough room to save a file, styled with the platform Material
 * alert theme and a warning icon.
 */
package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.nemfoto.R;

public class AlertHelper {
    public static void showNotEnoughStorageToSaveFileAlert(Context context) {
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(R.string.alert_not_enough_room_title)
                .setMessage(R.string.alert_not_enough_room_message)
                .setPositiveButton(R.string.permission_alert_no_access_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button just closes the dialog; no other action follows.
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
