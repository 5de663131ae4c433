/*
 * Builds an AlertDialog whose body is an inflated layout holding a message, a progress bar and a
 * text field. The four-argument constructor sets the title, fills in the message and hint, and
 * keeps references to the bar and field. Callers can then read, prefill or restrict the input and
 * show progress after building the dialog.
 */
package dk.velberel.commonmodules.logincomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomInputDialog extends AlertDialog.Builder {
    private ProgressBar progressBar;
    private EditText etInput;

    public CustomInputDialog(Context context, String title, String content, String hint) {
        super(context);
        initContent(title);
        initViews(hint, content);
    }

    private void initContent(String title) {
        setTitle(title);
    }

    private void initViews(String hint, String content) {
        // The layout is inflated with a null parent because setView attaches it to the dialog
        // later.
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.login_component_custom_input_dialog, null);
        TextView tvContent = dialogLayout.findViewById(R.id.input_dialog_content);
        progressBar = dialogLayout.findViewById(R.id.input_dialog_progressbar);
        etInput = dialogLayout.findViewById(R.id.input_dialog_edit_text);

        tvContent.setText(content);
        etInput.setHint(hint);

        setView(dialogLayout);
    }

    public EditText getEditText() {
        return etInput;
    }

    public String getInputValue() {
        return etInput.getText().toString();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setInputText(String text) {
        etInput.setText(text);
    }

    public void setInputType(int type) {
        etInput.setInputType(type);
    }

    /**
     * This constructor configures only the base builder, so etInput and progressBar stay null and
     * the input accessors need the other constructor.
     */
    public CustomInputDialog(Context context) {
        super(context);
    }

}
