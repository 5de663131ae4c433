/*
 * Backs a grid of album items, keeping the items in a list and each item's selected flag in a map
 * keyed by its list position. add appends an item and records its flag at the new last index.
 * addSelection flips a flag and shows it on the tapped view. getView, getSelectedItems and
 * setMultipleSelection read or write that same map, and a missing key counts as not selected.
 * clear empties only the item list, so flags stay until clearAllSelected or clearCheck runs.
 */
package dk.velberel.nemfoto.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<AlbumItem> itemList = new ArrayList<>();
    /**
     * Keys are indexes into itemList, so a flag only stays meaningful while the list keeps its
     * order.
     */
    private HashMap<Integer,Boolean> selectionMap = new HashMap<>();
    private final int padding = 8;

    public AlbumAdapter(Context c) {mContext = c;}

    public void add(AlbumItem item, boolean isSelected) {
        itemList.add(item);
        // The new item's index is size minus one; after a third item is added its flag sits under
        // key 2.
        selectionMap.put((itemList.size()-1), isSelected);
        notifyDataSetChanged();
    }

    public void addSelection(int position, AlbumItemView view){

        // Toggles an existing flag. An absent key counts as unselected, so the first tap on a
        // position selects it.
        if (selectionMap.containsKey(position)){

            boolean isSelected = selectionMap.get(position);

            selectionMap.remove(position);
            selectionMap.put(position, !isSelected);
        } else  {
            selectionMap.put(position, true);
        }

        // The overlay is updated directly on the tapped view, without a data-set change
        // notification.
        view.setOverlayVisible(selectionMap.get(position));
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public void clearAllSelected() {
        selectionMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike clearAllSelected, this sends no notification, so views already on screen keep their
     * overlays until they are rebound.
     */
    public void clearCheck() {
        selectionMap.clear();
    }

    public int getCount() {
        return itemList.size();
    }

    public AlbumItem getItem(int position) {
        return itemList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public List<AlbumItem> getSelectedItems(){

        ArrayList<AlbumItem> processedItems = new ArrayList<>();

        for(int i=0; i<itemList.size(); i++){
            AlbumItem item = itemList.get(i);

            boolean selected = false;

            if (selectionMap.containsKey(i)){
                selected = selectionMap.get(i);
            }

            if (selected){
                processedItems.add(item);
            }
        }

        return processedItems;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        AlbumItemView view;

        if (convertView == null) {

            view = new AlbumItemView(mContext);
            view.setPadding(padding, padding, padding, padding);

            // A missing key becomes false here, so no null Boolean is unboxed.
            view.setData(getItem(position), selectionMap.get(position) == null ? false : selectionMap.get(position));
        } else {
            view = (AlbumItemView) convertView;
            view.setData(getItem(position), selectionMap.get(position) == null ? false : selectionMap.get(position));
        }
        return view;
    }

    public void setMultipleSelection(List<AlbumItem> previousSelection, Context context){

        for (AlbumItem item : previousSelection){

            for (int i=0; i<itemList.size(); i++){

                // Items are matched by media path string, so every list entry sharing a path with
                // a saved item is marked selected.
                if (item.getPathForMedia(context).equals(itemList.get(i).getPathForMedia(context))){

                    selectionMap.remove(i);
                    selectionMap.put(i, true);
                }
            }

        }

        notifyDataSetChanged();
    }
}
