/*
 * A blur-clipped container that inflates the login form layout and attaches it to itself, doing
 * the same from either constructor.
 */
package dk.velberel.commonmodules.logincomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomLoginFormView extends ClippedBlurView {

    public CustomLoginFormView(Context context) {
        super(context);
        View.inflate(context, R.layout.login_component_form, this);
    }

    public CustomLoginFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.login_component_form, this);
    }

}
