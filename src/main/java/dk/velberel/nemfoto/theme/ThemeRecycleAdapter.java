/*
 * Shows a list of ThemeModel records in a RecyclerView as two kinds of row, headers and theme
 * items. getItemViewType maps each record's item type to a view type, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder casts the holder back and fills it. Item
 * rows report taps through the first listener, while the add icon on header rows uses the second.
 * updateAdapter swaps in a new list, after stamping every model with the add-picture flag that
 * item rows read when bound.
 */
package dk.velberel.nemfoto.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomItemPreviewView;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.theme.models.ThemeRecycleItemType;

import java.util.List;

/**
 * Adapter for list of themes
 */

public class ThemeRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    /**
     * Holds the caller's list itself, so changes the caller makes to it show up here after the
     * next notify.
     */
    private List<ThemeModel> items;
    private Context context;
    private final OnItemClickListener listener;
    /**
     * Receives taps on the add icon in header rows; the other listener handles taps on whole item
     * rows.
     */
    private OnItemClickListener listenerAddThemeClickListener;

    public ThemeRecycleAdapter(List<ThemeModel> _items, Context c, OnItemClickListener listener,
                               OnItemClickListener _listenerAddThemeClickListener) {
        this.items = _items;
        this.context = c;
        this.listener = listener;
        this.listenerAddThemeClickListener = _listenerAddThemeClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only TYPE_HEADDER gives a header row; TYPE_ITEM and any other type both fall through to
        // the item layout.
        if (items.get(position).getRecycleItemType() == ThemeRecycleItemType.TYPE_HEADDER) {
            return VIEW_TYPE_HEADER;
        } else if (items.get(position).getRecycleItemType() == ThemeRecycleItemType.TYPE_ITEM) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Not recycling matters because previewView.init adds image views to what is already
        // there, and header binding only ever hides the add icon, so a reused holder would keep
        // what an earlier row left behind.
        holder.setIsRecyclable(false);
        ThemeModel model = items.get(position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER:
                ((ThemeHeaderHolder) holder).bindHeader((ThemeHeaderHolder) holder, model);
                break;
            case VIEW_TYPE_ITEM:
                ((ThemeItemHolder) holder).bind(items.get(position), listener);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.fragment_theme_header,
                        parent, false);
                holder = new ThemeHeaderHolder(view);
                break;
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.fragment_theme_theme_item,
                        parent, false);
                holder = new ThemeItemHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }


    /**
     * An inner, non-static class, so bind can read the adapter's context for string resources.
     */
    public class ThemeItemHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvSize;
        private ThemeCustomItemPreviewView previewView;

        public ThemeItemHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.textview_theme_item_name);
            tvSize = itemView.findViewById(R.id.textview_theme_item_size);
            previewView = itemView.findViewById(R.id.previewview_theme_album_items);
        }

        /**
         * A null or empty album list hides the preview strip; otherwise the strip is shown and
         * filled from the list.
         */
        public void bind(final ThemeModel item, final OnItemClickListener listener) {
            List<AlbumItem> items = item.getAssociatedAlbumItems();
            if (items == null || items.size() == 0) {
                previewView.setVisibility(View.GONE);
            } else {
                previewView.setVisibility(View.VISIBLE);
                previewView.init(items);
            }
            // In add-picture state the name shows the prefix string from resources, a space, then
            // the title; for a title "Garden" it shows the prefix followed by " Garden".
            if (item.isInAddPictureState()) {
                String text = context.getResources().getString(R.string.events_cell_prefix_append_image);
                text += " " + item.title;
                tvName.setText(text);
            } else {
                this.tvName.setText(item.title);
            }

            this.tvSize.setText(item.size);
            // Each bind sets a new listener that captures this row's model, replacing the one from
            // any earlier bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * The flag is set on each model before the list is swapped in, so every row redrawn by
     * notifyDataSetChanged shows the new state.
     */
    public void updateAdapter(List<ThemeModel> newTheemItems, boolean isInAddPictureState) {
        for (ThemeModel model : newTheemItems) {
            model.setInAddPictureState(isInAddPictureState);
        }
        this.items = newTheemItems;
        notifyDataSetChanged();
    }

    public class ThemeHeaderHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView imgAddTheme;

        public ThemeHeaderHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.textview_theme_header_title);
            imgAddTheme = itemView.findViewById(R.id.imgAddTheme);
        }

        /**
         * Delegates to the bind of the holder passed in, which onBindViewHolder passes as the same
         * object.
         */
        public void bindHeader(ThemeHeaderHolder holder, ThemeModel headerItem) {
            holder.bind(headerItem);
        }

        private void bind(final ThemeModel item) {
            tvTitle.setText(item.getTitle());
            // The add icon stays visible only when the title equals the defaults header title from
            // resources; any other header hides it.
            if (!item.title.equals(context.getResources().getString(R.string.themes_defaults_header_cell_title))) {
                imgAddTheme.setVisibility(View.GONE);
            }

            imgAddTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the header's own model, so the listener can tell which header's icon
                    // was tapped.
                    listenerAddThemeClickListener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Used both for taps on theme rows and for taps on the header add icon.
     */
    public interface OnItemClickListener {
        void onItemClick(ThemeModel item);
    }
}
