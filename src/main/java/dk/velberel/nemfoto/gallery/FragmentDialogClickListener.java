/*
 * Routes a dialog button press to one of two fragment actions, chosen by the kind fixed at
 * construction. Kind 0 removes the current image from the slideshow's theme, and any other kind
 * confirms a theme deletion. The fragment must be the type that kind expects, or the cast throws
 * ClassCastException.
 */
package dk.velberel.nemfoto.gallery;

import android.content.DialogInterface;

import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseFragment fragment;
    public final int kind;


    public FragmentDialogClickListener(BaseFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ((GallerySlideshowFragment) this.fragment).removeImageFromCurrentTheme();
                return;
            default:
                ((ThemeItemDetailsFragment) this.fragment).deleteThemeConfirmed(dialogInterface, which);
                return;
        }
    }
}
