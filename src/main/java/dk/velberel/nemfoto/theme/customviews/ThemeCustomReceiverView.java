package dk.velberel.nemfoto.theme.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dk.velberel.nemfoto.R;

/**
 * View for displaying the reciever
 */

public class ThemeCustomReceiverView extends LinearLayout {
    private TextView tvText;
    private GradientDrawable gdBackground;

    public ThemeCustomReceiverView(Context context) {
        super(context);
        View.inflate(context, R.layout.fragment_documentation_theme_receiver_item, this);
        initViews();
    }

    public ThemeCustomReceiverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.fragment_documentation_theme_receiver_item, this);
        initViews();
    }

    private void initViews() {
        tvText = findViewById(R.id.textview_documentation_theme_receiver_item);
        // The cast requires the text view's background in the layout to be a GradientDrawable.
        // mutate gives this view its own state, so recolouring it leaves the other views as they are.
        gdBackground = (GradientDrawable) tvText.getBackground().mutate();
        setDefaultBackgroundColor();
    }

    private void setDefaultBackgroundColor() {
        gdBackground.setColor(ContextCompat.getColor(getContext(),R.color.receiver_blue));
    }


    public void init(String receiver) {
        tvText.setText(receiver);

    }


    /**
     * Recolors only the text's shaped background; the layout's own background is left untouched.
     */
    @Override
    public void setBackgroundColor(int color){
        gdBackground.setColor(color);
    }
}
