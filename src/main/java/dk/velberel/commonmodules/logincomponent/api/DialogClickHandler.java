/*
 * A single dialog click listener that routes by selector: 0 sends the click to AlertManager's item
 * handler, and any other value sends it to ThemesFragment's name confirmation.
 */
package dk.velberel.commonmodules.logincomponent.api;

import android.content.DialogInterface;

import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.views.CustomInputDialog;

import java.util.ArrayList;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
public final int selector;
public final Object first;
public final Object second;

public DialogClickHandler(int selector, Object first, Object second){
this.selector = selector;
this.first = first;
this.second = second;
}

@Override
public final void onClick(DialogInterface dialog, int which){
        // first and second are cast per branch, so they must hold the types that branch expects.
        switch(this.selector){case 0: AlertManager.handleItemClick((ArrayList)this.first, (AlertManager.OnAlertSelectedChoice)this.second, dialog, which);break;
default: ThemesFragment.confirmThemeName((ThemesFragment)this.first, (CustomInputDialog)this.second, dialog, which);break;
        }
        }
        }
