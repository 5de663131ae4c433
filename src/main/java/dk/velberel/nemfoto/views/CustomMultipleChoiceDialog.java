/*
 * Cancelable dialog that shows a title above a list of DialogItemModel rows backed by
 * MultipleChoiceDialogAdapter. Both constructors inflate the layout and find the list and title.
 * init fills them and sets the content view, and click handling is attached separately through
 * setListViewListener.
 */
package dk.velberel.nemfoto.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.velberel.nemfoto.R;

import java.util.ArrayList;

public class CustomMultipleChoiceDialog extends Dialog {

    public CustomMultipleChoiceDialog(Context context) {
        super(context);
        setCancelable(true);
        initViews();
    }

    public CustomMultipleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(true);
        initViews();
    }

    /**
     * These views are created in the constructor, so setListViewListener works before or after
     * init.
     */
    private View mainView;
    private ListView listView;
    private TextView tvTitle;

    private void initViews(){
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_multiple_choice, null);
        listView = mainView.findViewById(R.id.listview_select_dialog_item);
        tvTitle = mainView.findViewById(R.id.textview_dialog_title_text);
    }

    public void init(ArrayList<DialogItemModel> models, String title){
        tvTitle.setText(title);
        initAdapter(listView, models);
        // The window feature request has to come before setContentView, because Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mainView);
    }

    private void initAdapter(ListView listView, ArrayList<DialogItemModel> models){
        MultipleChoiceDialogAdapter adapter = new MultipleChoiceDialogAdapter(getContext(), models);
        listView.setAdapter(adapter);
    }

    public void setListViewListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }

}
