/*
 * Binds a list of ThumbnailItem previews to RecyclerView rows, one centre-cropped ImageView per
 * item. A tap on a row passes that item's Filter to the ThumbnailsAdapterListener given at
 * construction, stores the tapped position and rebinds every row. updateList swaps the whole
 * backing list and rebinds the same way.
 */
package dk.velberel.nemfoto.imagefilters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import dk.velberel.nemfoto.R;

import java.util.List;

public class FilterThumbnailsAdapter extends RecyclerView.Adapter<FilterThumbnailsAdapter.MyViewHolder> {

    private Context context;
    private List<ThumbnailItem> thumbnailItemList;
    private ThumbnailsAdapterListener listener;
    private int selectedIndex = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;

        public MyViewHolder(View view) {
            super(view);
            ivThumbnail = view.findViewById(R.id.imageview_filter_thumbnail_list_item);
        }
    }

    public FilterThumbnailsAdapter(Context context, List<ThumbnailItem> thumbnailItemList, ThumbnailsAdapterListener listener) {
        this.context = context;
        this.thumbnailItemList = thumbnailItemList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the current list on each call, so the count follows whatever updateList last
        // installed.
        return thumbnailItemList.size();
    }

    public void updateList(List<ThumbnailItem> listItems) {
        // The list reference is replaced, not copied; notifyDataSetChanged makes the RecyclerView
        // rebind all rows against it.
        this.thumbnailItemList = listItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ThumbnailItem thumbnailItem = thumbnailItemList.get(position);

        holder.ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.ivThumbnail.setImageBitmap(thumbnailItem.image);

        // The click listener is set again on every bind, so a recycled row reports the filter of
        // the item it now shows, held in the captured thumbnailItem.
        holder.ivThumbnail.setOnClickListener(v -> {
            listener.onFilterSelected(thumbnailItem.filter);
            selectedIndex = position;
            notifyDataSetChanged();
        });

    }

    @Override
    public FilterThumbnailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_image_filters_thumbnail_item, parent, false);

        return new FilterThumbnailsAdapter.MyViewHolder(itemView);
    }

    public interface ThumbnailsAdapterListener {
        void onFilterSelected(Filter filter);
    }
}
