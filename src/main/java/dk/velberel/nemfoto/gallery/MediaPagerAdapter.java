/*
 * Pages over a list of album items, building one slideshow view per page. Tapping a video or audio
 * page opens VideoActivity. The list is held by reference and changed in place by
 * removeCurrentItem, so the caller that passed it in and getRemainingAlbumItems see the same list.
 */
package dk.velberel.nemfoto.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.gallery.adapteritems.CustomGallerySlideshowAlbumItem;

import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private Context context;
    private List<AlbumItem> albumItemList;
    private int index;

    public MediaPagerAdapter(Context context, List<AlbumItem> albumItemList) {
        this.context = context;
        this.albumItemList = albumItemList;
    }

    @Override
    public int getCount() {
        return albumItemList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so after a removal
        // the pager shows the shifted list instead of stale views.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        this.index = position;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            AlbumItem item = albumItemList.get(position);
            CustomGallerySlideshowAlbumItem albumItemView = new CustomGallerySlideshowAlbumItem(context);
            albumItemView.setupGalleryItem(item);

            // Only video and audio pages get a click handler; other media types show without one.
            if (item.getMediaType() == MediaType.VIDEO || item.getMediaType() == MediaType.AUDIO) {
                albumItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        // The tapped item is passed to VideoActivity under the extra key
                        // albumitem.
                        intent.putExtra("albumitem", item);
                        context.startActivity(intent);
                    }
                });
            }

            container.addView(albumItemView);
            return albumItemView;
        }

        // Reached only when no LayoutInflater service is available; no view is added in that case.
        return super.instantiateItem(container, position);
    }

    public AlbumItem getCurrentItem(int position) {
        return albumItemList.get(position);
    }

    public void removeCurrentItem(int position) {
        // Removes by index, so later items shift down. For example, removing position 1 of [A, B,
        // C] leaves [A, C], and page 1 then shows C.
        albumItemList.remove(position);
        notifyDataSetChanged();
    }

    public List<AlbumItem> getRemainingAlbumItems() {
        return albumItemList;
    }
}
