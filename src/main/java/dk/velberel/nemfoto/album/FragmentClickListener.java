/*
 * Holds a fragment and a selector number, and on a click hands the clicked view to that fragment's
 * static handler for the selector.
 */
package dk.velberel.nemfoto.album;

import android.view.View;

import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;

/**
 * Click listener that routes by selector. Selector 4 is the themes screen's toolbar navigation.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final BaseFragment fragment;
    public final int selector;

    public FragmentClickListener(BaseFragment fragment, int selector) {
        this.fragment = fragment;
        this.selector = selector;
    }

    @Override
    public void onClick(View view) {
        // Other selectors do nothing. For selector 4 the fragment must be a ThemesFragment, or the
        // cast throws ClassCastException.
        if (selector == 4) {
            ThemesFragment.navigateBack((ThemesFragment) fragment, view);
        }
    }
}
