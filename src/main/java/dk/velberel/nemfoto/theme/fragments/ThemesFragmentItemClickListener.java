/*
 * Adapts ThemeRecycleAdapter row clicks to ThemesFragment's static entry points, choosing by the
 * code fixed at construction: 0 opens the clicked theme's details, and any other value opens the
 * name dialog for a new theme.
 */
package dk.velberel.nemfoto.theme.fragments;

import dk.velberel.nemfoto.theme.ThemeRecycleAdapter;
import dk.velberel.nemfoto.theme.models.ThemeModel;

public final class ThemesFragmentItemClickListener
implements ThemeRecycleAdapter.OnItemClickListener {
    public final int action;
    public final ThemesFragment fragment;

    public ThemesFragmentItemClickListener(ThemesFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(ThemeModel themeModel) {
        switch (action) {
            case 0:
                ThemesFragment.openThemeDetails(fragment, themeModel);
                return;
            default:
                ThemesFragment.showNameDialogFromAdapter(fragment, themeModel);
        }
    }
}
