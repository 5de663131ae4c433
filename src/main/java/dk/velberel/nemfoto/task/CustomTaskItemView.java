/*
 * A RelativeLayout that inflates the task item layout into itself from either constructor, so
 * instances created in code and instances declared in XML get the same child views.
 */
package dk.velberel.nemfoto.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import dk.velberel.nemfoto.R;

public class CustomTaskItemView extends RelativeLayout {

    public CustomTaskItemView(Context context) {
        super(context);

        // Passing this as the root attaches the inflated children directly to this view.
        inflate(context, R.layout.fragment_custom_task_item, this);

    }

    public CustomTaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.fragment_custom_task_item, this);

    }

    public void setIcon(){



    }

}
