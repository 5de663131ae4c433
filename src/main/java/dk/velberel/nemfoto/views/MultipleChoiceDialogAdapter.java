/*
 * Shows DialogItemModel rows using the platform's one-line list item, whose view is a TextView.
 * getView lets ArrayAdapter inflate or reuse the row, then sets its text and colour.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of CustomMultipleChoiceDialog, each in its own text colour.
 */
public class MultipleChoiceDialogAdapter extends ArrayAdapter<DialogItemModel> {

    public MultipleChoiceDialogAdapter(Context context, ArrayList<DialogItemModel> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView fills the text from the item's toString, which the next line overwrites
        // with the name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        DialogItemModel item = getItem(position);
        row.setText(item.getName());
        // 0 leaves the row's current text colour; any other value is passed on as a colour value,
        // not a resource id.
        if (item.getColorResource() != 0) {
            row.setTextColor(item.getColorResource());
        }
        return row;
    }
}
