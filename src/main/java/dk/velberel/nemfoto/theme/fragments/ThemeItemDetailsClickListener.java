/*
 * Routes a view click to one of four ThemeItemDetailsFragment actions, chosen by the integer code
 * fixed at construction: 0 navigates back, 1 opens the recipient picker, 2 opens the tag picker,
 * and any other value opens the children picker.
 */
package dk.velberel.nemfoto.theme.fragments;

import android.view.View;

public final class ThemeItemDetailsClickListener implements View.OnClickListener {
    public final int action;
    public final ThemeItemDetailsFragment fragment;

    public ThemeItemDetailsClickListener(ThemeItemDetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                fragment.navigateBack(view);
                return;
            case 1:
                fragment.showRecipientPicker(view);
                return;
            case 2:
                fragment.showTagPicker(view);
                return;
            // Every code outside 0 to 2 lands here, so a wrong code silently opens the children
            // picker.
            default:
                fragment.showChildrenPicker(view);
        }
    }
}
