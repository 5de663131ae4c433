/*
 * Forwards an item click from a multiple choice dialog to ThemeItemDetailsFragment. Along with the
 * click arguments, it passes the group layout, item view, item list, selected item and dialog
 * captured at construction. Action 0 treats them as receiver data: a FlexboxLayout, a
 * ThemeCustomReceiverView, a ReceiverItem list and a ReceiverItem. Any other action treats them as
 * album data: a LinearLayout, a ThemeCustomMediaItemView, an AlbumItem list and an AlbumItem.
 */
package dk.velberel.nemfoto.theme.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.android.flexbox.FlexboxLayout;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomMediaItemView;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomReceiverView;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;

import java.io.Serializable;
import java.util.List;

public final class ThemeItemDetailsItemClickListener
implements AdapterView.OnItemClickListener {
    public final int action;
    public final CustomMultipleChoiceDialog dialog;
    public final ThemeItemDetailsFragment fragment;
    public final ViewGroup groupLayout;
    public final ViewGroup itemView;
    /**
     * Held as a raw List and narrowed by an unchecked generic cast in onItemClick, so its element
     * type is never checked here.
     */
    public final List items;
    public final Serializable selectedItem;

    public ThemeItemDetailsItemClickListener(ThemeItemDetailsFragment fragment, ViewGroup groupLayout, ViewGroup itemView, List items, Serializable selectedItem, CustomMultipleChoiceDialog dialog, int action) {
        this.action = action;
        this.fragment = fragment;
        this.groupLayout = groupLayout;
        this.itemView = itemView;
        this.items = items;
        this.selectedItem = selectedItem;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The constructor does not check the arguments against the action code, so the layout,
        // view and item casts below throw ClassCastException only when a click arrives with
        // objects of the other kind.
        switch (action) {
            case 0:
                this.fragment.handleReceiverDialogItem((FlexboxLayout)groupLayout, (ThemeCustomReceiverView)itemView, (List<ReceiverItem>)this.items, (ReceiverItem)selectedItem, this.dialog, adapterView, view, position, id);
                return;
            default:
                this.fragment.handleAlbumDialogItem((LinearLayout)groupLayout, (ThemeCustomMediaItemView)itemView, (List<AlbumItem>)this.items, (AlbumItem)selectedItem, this.dialog, adapterView, view, position, id);
        }
    }
}
