/*
 * Alert dialog builder that shows a title and a content text from a custom layout, with no input
 * field.
 */
package dk.velberel.nemfoto.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dk.velberel.nemfoto.R;

public class CustomMessageDialog extends AlertDialog.Builder{
    public CustomMessageDialog(Context context) {
        super(context);
    }

    private TextView tvContent;

    /**
     * The one-argument constructor skips this setup and gives a plain builder with neither title
     * nor custom view.
     */
    public CustomMessageDialog(Context context, String title, String content){
        super(context);
        initContent(title);
        initViews(content);
    }

    private void initContent(String title){
        this.setTitle(title);
    }

    private void initViews(String content){
        // Inflated with no parent and handed to setView, which places it in the dialog when the
        // builder creates it.
        View inputDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_message, null);
        tvContent = inputDialogView.findViewById(R.id.input_dialog_content);
        tvContent.setText(content);
        this.setView(inputDialogView);
    }

}
