/*
 * A NumberPicker that shows a fixed list of strings: init sets the range 0 to length minus 1 and
 * the labels, and setSelectedItem selects by index. Blocking descendant focus keeps its inner text
 * field from taking focus for editing.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class CustomStringPickerView extends NumberPicker {
    public CustomStringPickerView(Context context) {
        super(context);
    }

    public CustomStringPickerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void init(String[] displayedValues){
        setMinValue(0);
        setMaxValue(displayedValues.length - 1);
        setDisplayedValues(displayedValues);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setSelectedItem(int selectedItem){
        setValue(selectedItem);
    }
}
