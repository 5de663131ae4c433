/*
 * Builds an AlertDialog with a title and an inflated layout that shows one message text, set once
 * in the three-argument constructor.
 */
package dk.velberel.commonmodules.logincomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CustomMessageDialog extends AlertDialog.Builder {
    private TextView tvContent;

    public CustomMessageDialog(Context context, String title, String content) {
        super(context);
        initContent(title);
        initViews(content);
    }

    private void initContent(String title) {
        setTitle(title);
    }

    private void initViews(String content) {
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.login_component_custom_message_dialog, null);
        // Looks up the same view id that the input dialog uses for its content, but within this
        // dialog's own layout.
        tvContent = dialogLayout.findViewById(R.id.input_dialog_content);
        tvContent.setText(content);
        setView(dialogLayout);
    }

    /**
     * Configures only the base builder; no view is set and tvContent stays null.
     */
    public CustomMessageDialog(Context context) {
        super(context);
    }

}
