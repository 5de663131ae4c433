/*
 * Lets the user preview photo filters on one album item's image and save the chosen result back to
 * that item's file. onCreate resolves the item by index from the cached current theme.
 * onViewCreated decodes the full image and starts a worker thread that renders the filter
 * thumbnails, and each thumbnail tap renders the chosen filter on another thread. Results come
 * back to the main thread, where the shown bitmap becomes filteredImage and the save action
 * appears. Saving writes that bitmap to the item's path, drops Picasso's cached copy and removes
 * the fragment.
 */
package dk.velberel.nemfoto.imagefilters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.BitmapUtils;
import dk.velberel.nemfoto.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFilterFragment extends BaseFragment implements FilterThumbnailsAdapter.ThumbnailsAdapterListener {
    /**
     * Position in the current theme's associated album items; newInstance sets it before onCreate
     * reads it.
     */
    private int albumItemIndex;
    private Bitmap originalImage;
    private ImageView ivAlbumItem;
    /**
     * Read by onPrepareOptionsMenu to show or hide the save action; false until a filtered image
     * is shown, and set false again while saving.
     */
    private boolean nextVisible=false;
    /**
     * Written only on the main thread by showFilteredImage; saving writes whatever this holds.
     */
    private Bitmap filteredImage;
    private ThemeModel currentTheme;
    private AlbumItem associatedAlbumItem;
    private View mainView;
    private FilterThumbnailsAdapter recycleAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView thumbnailRecyclerView;
    private List<ThumbnailItem> thumbnailItemList;

    void showFilteredImage(Bitmap filteredBitmap){
        // Set here on the main thread, so the picture saved is the one last shown.
        filteredImage = filteredBitmap;
        ivAlbumItem.setImageBitmap(filteredBitmap);
        activityCallback.setProgressVisibility("", false, null);
        // Reveals the save action now that there is a filtered result to save.
        showNext(true);
    }

    void applyFilter(Filter filter){
        // The filter gets a mutable ARGB_8888 copy, so originalImage stays as decoded and each
        // filter starts from the unfiltered picture.
        Bitmap copy = originalImage.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap filteredBitmap = filter.processFilter(copy);
        // This runs on a worker thread, so mode 1 hands the result to showFilteredImage on the UI
        // thread.
        context.runOnUiThread(new FragmentRunnable(this, filteredBitmap, 1));
    }

    void refreshThumbnailList(){
        recycleAdapter.updateList(thumbnailItemList);
    }

    void buildThumbnails(Bitmap image){
        // A fresh list on each call; the adapter keeps its old list until refreshThumbnailList
        // passes this one.
        thumbnailItemList = new ArrayList<>();
        // ThumbnailsManager is used through static calls, so it is cleared first to keep thumbs
        // from an earlier run out of this list.
        ThumbnailsManager.clearThumbs();
        // The first entry sets no filter of its own and is named Normal.
        ThumbnailItem thumbnailItem = new ThumbnailItem();
        thumbnailItem.image = image;
        thumbnailItem.filterName = "Normal";
        ThumbnailsManager.addThumb(thumbnailItem);

        List<Filter> filters = FilterPack.getFilterPack(context);

        for (Filter filter : filters) {
            ThumbnailItem filterThumbnail = new ThumbnailItem();
            filterThumbnail.image = image;
            filterThumbnail.filter = filter;
            filterThumbnail.filterName = filter.getName();
            ThumbnailsManager.addThumb(filterThumbnail);
        }
        // processThumbs runs on the worker thread that called buildThumbnails; only the adapter
        // update is posted to the UI thread.
        thumbnailItemList.addAll(ThumbnailsManager.processThumbs(context));
        context.runOnUiThread(() -> refreshThumbnailList());
    }

    /**
     * @param albumItemIndex the index of the album item to filter.
     * @return the {@link ImageFilterFragment}
     */
    public static ImageFilterFragment newInstance(int albumItemIndex)
    {
        ImageFilterFragment fragment = new ImageFilterFragment();
        fragment.init(albumItemIndex);

        return fragment;
    }
    private void init(int albumItemIndex)
    {
        this.albumItemIndex = albumItemIndex;
    }

    private void initAdapter(){
        thumbnailItemList = new ArrayList<>();
        // The adapter starts with an empty list and has this fragment as its listener, so
        // thumbnail taps arrive at onFilterSelected.
        recycleAdapter = new FilterThumbnailsAdapter(context, thumbnailItemList, this);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // 8 dp converted to pixels for the screen density, e.g. 16 px at a density of 2.0, and
        // used as the spacing between thumbnails.
        int largePadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        thumbnailRecyclerView.setLayoutManager(layoutManager);
        thumbnailRecyclerView.setItemAnimator(new DefaultItemAnimator());
        thumbnailRecyclerView.addItemDecoration(new SpacesItemDecoration(largePadding));
        thumbnailRecyclerView.setAdapter(recycleAdapter);
    }
    private void initViews(View v)
    {
        ivAlbumItem =  v.findViewById(R.id.imageview_filter_album_item);
        thumbnailRecyclerView = v.findViewById(R.id.recycler_view_filter_thumbnails);
    }

    private void setImageAlbumItemBackground(){
        File imageFile = new File(associatedAlbumItem.getPathForMedia(context));
        // Picasso shows the full image while the thumbnails are still being built.
        Picasso.get().load(imageFile).into(ivAlbumItem);
    }
    private void showNext(boolean visible)
    {
        nextVisible = visible;
        // Makes the host call onPrepareOptionsMenu again, which reads nextVisible.
        context.invalidateOptionsMenu();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();
        // Needs albumItemIndex from newInstance; the item comes from the theme cached in
        // AppCacheSingleton at creation time.
        associatedAlbumItem = currentTheme.getAssociatedAlbumItems().get(albumItemIndex);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_image_filter, menu);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_image_filters, container, false);
        initViews(mainView);
        return mainView;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        activityCallback.setProgressVisibility("",true, null);
        // Filtering runs off the UI thread with a new thread per tap, and each result is shown in
        // the order the threads finish.
        Thread thread = new Thread(() -> applyFilter(filter));
        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem)
    {
        if(menuItem.getItemId() == R.id.action_add_image_filter) {
            // Hides the save action so it cannot be chosen again while the save runs.
            showNext(false);
            activityCallback.setProgressVisibility(context.getString(R.string.eventCreator_processing_media_and_adding), true, this.mainView);
            new AsyncTask<Void, String, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // Saves filteredImage to the same path the original was decoded from, passing
                    // 100, so the filtered picture takes its place.
                    FileUtils.saveBitmapToInternalStorage(associatedAlbumItem.getPathForMedia(context), 100, filteredImage);
                    Uri imageUri = Uri.fromFile(new File(associatedAlbumItem.getPathForMedia(context)));
                    // Drops Picasso's cached entry for this file URI so later loads of the path do
                    // not show the old image.
                    Picasso.get().invalidate(imageUri);

                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    activityCallback.setProgressVisibility("", false, null);
                    // Back on the main thread after the save, the progress display is hidden and
                    // this fragment is removed.
                    activityCallback.removeLastFragment();
                }
            }.execute();
        }
        // Returns true for every item, so any menu selection counts as handled here.
        return true;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Shows the navigation again, which onResume hides while this screen is in front.
        activityCallback.setNavigationVisibility(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        menu.findItem(R.id.action_add_image_filter).setVisible(nextVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityCallback.setNavigationVisibility(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
        setImageAlbumItemBackground();
        // The full-size decode is kept as originalImage, the source that every filter copies from.
        originalImage = BitmapFactory.decodeFile(associatedAlbumItem.getPathForMedia(context));
        // Thumbnails use a centre-cropped version of the image and are built on a separate thread.
        prepareThumbnail(BitmapUtils.centerCropBitmapEvenWidthHeight(originalImage));
    }

    public void prepareThumbnail(final Bitmap bitmap) {
        // Mode 0 makes the runnable call buildThumbnails on this new thread.
        Thread thread = new Thread(new FragmentRunnable(this, bitmap, 0));
        thread.start();
    }
}
