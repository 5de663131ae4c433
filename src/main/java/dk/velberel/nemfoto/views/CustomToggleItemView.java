/*
 * List row with a title and a Switch, inflated from its own layout. The checked state and its
 * listener are read and set by delegating to the Switch found in onFinishInflate.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import dk.velberel.nemfoto.R;

public class CustomToggleItemView extends RelativeLayout {

    public CustomToggleItemView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_custom_item_toggle, this);
    }

    public CustomToggleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_custom_item_toggle, this);
    }

    /**
     * Both stay null until onFinishInflate runs, and the methods below use them.
     */
    private TextView tvItemTitle;
    private Switch switchItemToggle;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        tvItemTitle = this.findViewById(R.id.textview_item_title);
        switchItemToggle = this.findViewById(R.id.radiobutton_item_toggle);
    }

    public void init(String title){
        tvItemTitle.setText(title);
    }

    public Switch getSwitchItemToggle() {
        return switchItemToggle;
    }

    public void setOnSwitchListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
        switchItemToggle.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * The Switch calls its checked-change listener only when the state actually changes, so
     * setting the current value again does not fire it.
     */
    public void setSwitchChecked(boolean check){
        switchItemToggle.setChecked(check);
    }

    public boolean isSwitchChecked(){
        return switchItemToggle.isChecked();
    }
}
