/*
 * Alert dialog builder that shows a title, a content text and a single text field with a hint. It
 * exposes the field's typed text and lets callers set its input type.
 */
package dk.velberel.nemfoto.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dk.velberel.nemfoto.R;

public class CustomInputDialog extends AlertDialog.Builder{

    public CustomInputDialog(Context context) {
        super(context);
    }

    /**
     * Set only by the four-argument constructor; after the one-argument constructor, getInputValue
     * and setInputType have no field to work on.
     */
    private EditText etInput;
    private TextView tvContent;

    public CustomInputDialog(Context context, String title, String content, String hint){
        super(context);
        initContent(title);
        initViews(hint, content);
    }

    private void initContent(String title){
        this.setTitle(title);
    }

    private void initViews(String hint, String content){
        View inputDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_input, null);
        etInput = inputDialogView.findViewById(R.id.edittext_input_dialog_text);
        tvContent = inputDialogView.findViewById(R.id.textview_input_dialog_content);
        tvContent.setText(content);
        etInput.setHint(hint);
        this.setView(inputDialogView);
    }

    /**
     * Reads the text at the moment of the call, for example inside a button listener once the user
     * has typed.
     */
    public String getInputValue(){
        return etInput.getText().toString();
    }

    public void setInputType(int inputType){
        etInput.setInputType(inputType);
    }
}
