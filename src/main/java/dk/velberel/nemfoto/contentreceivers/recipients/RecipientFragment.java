/*
 * Shows a tabbed, alphabetically indexed list of recipients (children, groups, rooms, employees or
 * others, depending on the receiver type) and passes the user's selection on through EventBus.
 * Data comes from the shared cache when it holds items, otherwise from a network request. Either
 * way the items are cut down to those with names and passed to prepareData, which writes them back
 * to the cache, works out the category tabs and builds the adapter for the first tab. Tab changes
 * and filter changes rebuild the list from rawDataList, so rawDataList and receiverType must be
 * set before those paths run. In portrait mode a tap on a recipient starts a pick, crop and
 * publish chain through PortraitController, and a finished publish reloads the list.
 */
package dk.velberel.nemfoto.contentreceivers.recipients;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemListEvent;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemRecycleAdapter;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.filter.ReceiverFilterFragment;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;
import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomMediaItemView;
import dk.velberel.nemfoto.utils.MediaManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Both SearchView callbacks return false, so typed text is left to the SearchView's own handling
 * and does not filter the list here.
 */
public class RecipientFragment extends ReceiverFragment implements SearchView.OnQueryTextListener {

    Toolbar toolbar;

    /**
     * Keys are relation ids that filterData checks against each recipient's relation links. Null
     * means no filter, and handleFilterAndSearch turns an empty map into null.
     */
    private HashMap<Integer, RecipientModel> recipientFilter;

    /**
     * Every named recipient of the latest load, before any tab or filter is applied. Tab switches,
     * filter changes and the filter screen all read from this list.
     */
    private List<RecipientModel> rawDataList;

    /**
     * Set only through newInstance; it picks the tab categories, toolbar icon, visible menu items
     * and whether the adapter is rebuilt on every load.
     */
    private ReceiverType receiverType;

    private LinearLayout albumContainerLayout;
    /**
     * Items shown in the preview strip. The slideshow gets an index into this list, so it must
     * match the strip. For Children, onResume replaces it with the current theme's album items.
     */
    private List<AlbumItem> albumItems;
    /**
     * Opened in initView and holds the previewVisible flag that setupPreview and
     * buttonActionPreviewClicked read and write.
     */
    private SharedPreferences pref;

    /**
     * Replaced on each portrait tap and again after media is picked; onActivityResult uses
     * whichever instance is current when the crop screen returns.
     */
    protected PortraitController portraitController;
    /**
     * Registered only on TIRAMISU and later; on older versions it stays null and
     * PortraitController is built without it.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia = null;

    /**
     * Adds one view per item, in list order. Each click listener reads the item back from the
     * clicked view, so a view with no item does nothing.
     */
    private void appendMediaItemsToContainerView(List<AlbumItem> albumItems) {
        for (AlbumItem item : albumItems) {
            ThemeCustomMediaItemView itemView = new ThemeCustomMediaItemView(context);
            itemView.init(item);
            albumContainerLayout.addView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (view instanceof ThemeCustomMediaItemView) {

                        ThemeCustomMediaItemView imageHolder = (ThemeCustomMediaItemView) view;
                        AlbumItem imageItem = imageHolder.item;

                        if (imageItem != null) {
                            previewImageClicked(imageItem);
                        }

                    }

                }
            });
        }
    }

    /**
     * Toggles the preview container between 15dp (collapsed) and 80dp (15 + 65, expanded). For
     * example, at a density of 2.0, min is 30px and max is 160px: a height of exactly 30 expands
     * to 160, and any other height collapses to 30. The new state is stored for setupPreview.
     */
    private void buttonActionPreviewClicked() {
        int tmpSize = 15;
        int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tmpSize, getResources().getDisplayMetrics());
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tmpSize + 65, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = previevMediaContainer.getLayoutParams();

        if (layoutParams.height == minHeight) {
            layoutParams.height = maxHeight;
            previevMediaContainer.setLayoutParams(layoutParams);
            pref.edit().putBoolean("previewVisible", true).apply();

            // Expanding rebuilds the strip. Clearing first keeps setupPreview's append from
            // duplicating items, and because the flag was just set to true, setupPreview leaves
            // the strip open.
            albumContainerLayout.removeAllViews();
            setupPreview();
        } else {
            layoutParams.height = minHeight;
            previevMediaContainer.setLayoutParams(layoutParams);
            pref.edit().putBoolean("previewVisible", false).apply();
        }
    }

    /**
     * Works in two passes. The first keeps items whose category name equals categoryName. The
     * second, when a filter is set, keeps items linked to at least one filter key. For example,
     * with keys {3, 7}, an item whose links hold both is still added only once because of the
     * break.
     */
    private List<RecipientModel> filterData(List<RecipientModel> result, String categoryName) {
        List<RecipientModel> unfilteredWithProcessedCategoryNames = new ArrayList<>();
        List<RecipientModel> copy = new ArrayList<>();
        for (RecipientModel item : result) {
            if (categoryName.equals(item.getCategoryName(context))) {
                unfilteredWithProcessedCategoryNames.add(item);
            }
        }

        if (recipientFilter != null) {
            for (RecipientModel item : unfilteredWithProcessedCategoryNames) {
                for (Integer integer : recipientFilter.keySet()) {
                    if (item.getRecipientRelationLinks().contains(integer)) {
                        copy.add(item);
                        break;
                    }
                }
            }
        } else {
            copy.addAll(unfilteredWithProcessedCategoryNames);
        }
        return copy;
    }

    /**
     * A null or empty cached list makes getVolleyData fetch from the network instead.
     */
    private void getData() {
        getVolleyData(AppCacheSingleton.getInstance().getListContainer().getRecieverItems(receiverType));
    }

    /**
     * The "Other" category gets miscellaneous items grouped under subcategory headers, without the
     * recipient filter or name sorting. Every other category gets matching items, filtered, sorted
     * by name and given alphabet entries.
     */
    private List<ReceiverItem> getFinishedProcessedData(String categoryName, TreeSet<String> list, List<RecipientModel> result) {
        List<ReceiverItem> data;

        if (categoryName.equals(RecipientModel.getCategoryName(context, RecipientType.Other))) {
            data = addSubcategory(getMiscellaneousData(list, result));
        } else {
            data = ReceiverUtils.addAlphabets(sortListAlphabetically(filterData(result, categoryName)));
        }
        return data;
    }

    /**
     * Keeps recipients whose category name matches none of the tab names, leaving out EntreNet
     * recipients. For example, with tabs {A, B}, a model in category C is added and a model in
     * category A is skipped because the match resets the flag and breaks.
     */
    private List<RecipientModel> getMiscellaneousData(TreeSet<String> tabList, List<RecipientModel> result) {
        boolean hasRecipientGotListTab = false;
        List<RecipientModel> miscellaneousList = new ArrayList<>();

        for (RecipientModel model : result) {
            for (String tabName : tabList) {
                if (tabName.equals(model.getCategoryName(context))) {
                    hasRecipientGotListTab = false;
                    break;
                } else {
                    hasRecipientGotListTab = true;
                }
            }
            if (hasRecipientGotListTab) {
                if (!model.getRecipientType().equals(RecipientType.EntreNet)) {
                    miscellaneousList.add(model);
                }
            }
        }
        return miscellaneousList;
    }

    /**
     * TreeSet orders tab names alphabetically, so the first tab that prepareData shows is the
     * alphabetically first category, not the first one added. Receiver types other than the three
     * handled here give an empty set, and prepareData then builds no list.
     */
    private TreeSet<String> getProcessedCategories() {
        TreeSet<String> categoryList = new TreeSet<>();
        TreeSet<String> copy = new TreeSet<>();
        if (receiverType.equals(ReceiverType.Recipient)) {
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.child));
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.GroupItem));
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.RoomItem));
        } else if (receiverType.equals(ReceiverType.PortraitReceivers)) {
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.child));
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.employee));
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.boardmember));
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.Other));
        } else if (receiverType.equals(ReceiverType.Children)) {
            categoryList.add(RecipientModel.getCategoryName(context, RecipientType.child));
        }

        // Reads rawDataList, so it must be assigned before this runs; prepareData is only called
        // after it is.
        for (String tabName : categoryList) {
            // if there are no children, groups or rooms then don't show them
            if (hasTabAnyItems(tabName, rawDataList) || tabName.equals(getString(R.string.enum_recipient_resources_combined))) {
                copy.add(tabName);
            }
        }
        return copy;
    }

    /**
     * Maps object id to each item already selected in the cache, and the adapter uses this map to
     * mark those rows. When two items share an id, the later one wins.
     */
    private HashMap<Integer, ReceiverItem> getSelectedItemsAdapterMap() {
        HashMap<Integer, ReceiverItem> selectedRecipientWithType = new HashMap<>();
        List<ReceiverItem> receiverItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getRecieverItems(receiverType);
        if (receiverItems != null) {
            for (ReceiverItem model : receiverItems) {
                selectedRecipientWithType.put(model.getObjectId(), model);
            }
        }
        return selectedRecipientWithType;
    }

    /**
     * A missing or empty cache triggers an asynchronous network load. Otherwise the cached items
     * are used at once, so prepareData runs before this method returns.
     */
    private void getVolleyData(List<ReceiverItem> cachedList) {
        if (cachedList == null || cachedList.size() == 0) {
            String s = context.getString(R.string.subjectselector_waitscreen_getting_recipients);
            // The progress overlay stays up until either callback hides it.
            activityCallback.setProgressVisibility(s, true, mainView);
            new VolleyFeedHandles(context).getEmployeeAndChildrenAndGroupAndRoomAndEntreNetListFromInstitutionId(Profile.getInstance().getInstitutionId(), new NetworkListener<RecipientModel[]>() {
                @Override
                public void onError(String errorMsg, int errorCode) {
                    // On error the list is set to empty, so the recycler still gets an adapter,
                    // and the user sees a toast.
                    activityCallback.setProgressVisibility("", false, mainView);
                    Toast.makeText(context, context.getString(R.string.generic_error_title_with_error_code), Toast.LENGTH_SHORT).show();
                    initAdapter(new ArrayList<>());
                }

                @Override
                public void acceptResponse(RecipientModel[] response) {
                    activityCallback.setProgressVisibility("", false, mainView);
                    // A null response leaves rawDataList and the shown list as they were.
                    if (response != null) {
                        rawDataList = new ArrayList<>();
                        for (RecipientModel item : response) {
                            // Drops items with null or empty names; sortListAlphabetically calls
                            // getName().compareTo and needs non-null names.
                            if (item.getName() != null && item.getName().length() > 0) {
                                rawDataList.add(item);
                            }
                        }
                        prepareData(rawDataList);
                    }
                }
            });
        } else {
            rawDataList = new ArrayList<>();
            for (ReceiverItem item : cachedList) {
                // The cache can hold other receiver types, so only Recipient items are kept before
                // the cast to RecipientModel.
                if (item.getReceiverType().equals(ReceiverType.Recipient)) {
                    if (item.getName() != null && item.getName().length() > 0) {
                        rawDataList.add((RecipientModel) item);
                    }
                }
            }
            prepareData(rawDataList);
        }
    }

    /**
     * Reapplies the filter and sets the toolbar title to the filtered names joined by ", ". For
     * example, names A and B give "A, B". The query argument is not read. list must be non-null
     * because its values are iterated. invalidateOptionsMenu makes onCreateOptionsMenu redraw the
     * filter icon.
     */
    private void handleFilterAndSearch(HashMap<Integer, RecipientModel> list, String query) {
        if (list != null && list.values() != null &&  list.values().size() == 0) {
            recipientFilter = null;
        } else {
            recipientFilter = list;
        }
        String title = "";
        for (ReceiverItem item : list.values()) {
            if (title == "") {
                title = item.getName();
            } else {
                title = title + ", " + item.getName();
            }
        }
        toolbar.setTitle(title);
        prepareData(rawDataList);
        recycleAdapter.notifyDataSetChanged();
        context.invalidateOptionsMenu();
    }

    /**
     * Builds a new controller on each tap. On TIRAMISU it gets the pickMedia launcher, so the
     * chosen photo comes back to the callback registered in onCreate.
     */
    private void handlePortraitItemClick(ReceiverItem receiverItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            portraitController = new PortraitController(activityCallback, context, pickMedia);
            portraitController.buildChooseImageSourceDialog(receiverItem);
        } else {
            portraitController = new PortraitController(activityCallback, context);
            portraitController.buildChooseImageSourceDialog(receiverItem);
        }

    }

    /**
     * The listener reads rawDataList when a tab is selected, so it always uses the latest load.
     * Clearing the query with submit=false resets the search box without firing a submit.
     */
    private void handleTabSelection(TreeSet<String> list) {
        setupTabLayout(list);
        tlListFilterLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                List<ReceiverItem> processedData = getFinishedProcessedData(tab.getText().toString(), list, rawDataList);
                initAdapter(processedData);
                if (searchView != null) {
                    searchView.setQuery("", false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns true at the first item whose category name equals tabName; an empty list gives
     * false.
     */
    private boolean hasTabAnyItems(String tabName, List<RecipientModel> list) {
        for (RecipientModel model : list) {
            if (model.getCategoryName(context).equals(tabName)) {
                return true;
            }
        }
        return false;
    }

    private void init(ReceiverType receiverType, List<AlbumItem> list) {
        this.receiverType = receiverType;
        this.albumItems = list;
    }

    /**
     * A null result leaves the current adapter untouched. A new adapter is created the first time,
     * and on every call for PortraitReceivers; otherwise the existing one gets the new data.
     */
    private void initAdapter(List<ReceiverItem> result) {
        List<ReceiverItem> data = new ArrayList<>();
        HashMap<Integer, ReceiverItem> selectedMap = getSelectedItemsAdapterMap();
        if (result != null) {
            data.addAll(result);
            if (recycleAdapter == null || receiverType.equals(ReceiverType.PortraitReceivers)) {
                recycleAdapter = new ReceiverItemRecycleAdapter(data, selectedMap, context, new ReceiverItemRecycleAdapter.OnReceiverItemClickListener() {
                    @Override
                    public void onSelection(HashMap<Integer, ReceiverItem> selectedMap) {
                    }

                    @Override
                    public void onPortraitItemClick(ReceiverItem receiverItem) {
                        handlePortraitItemClick(receiverItem);
                    }
                }, receiverType, "");
                recyclerView.setAdapter(recycleAdapter);
            } else {
                recycleAdapter.updateData(data);
            }
        }
    }

    /**
     * Both icons lead to onBackPressed. The context must be an AppCompatActivity for the toolbar
     * to become the action bar.
     */
    private void initToolbar() {
        toolbar = context.findViewById(R.id.toolbar);
        // Initialize the ActionBar with Toolbar
        String title = "";
        if (receiverType.equals(ReceiverType.PortraitReceivers)) {
            toolbar.setNavigationIcon(R.drawable.ic_action_logout);
            title = getString(R.string.portrait_tabbar_item_title);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            title = getString(R.string.toolbar_title_recipients);
        }
        toolbar.setTitle(title);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            context.onBackPressed();
        });
    }

    /**
     * Use this instead of the constructor: receiverType is set only here, and most methods
     * dereference it.
     */
    public static RecipientFragment newInstance(ReceiverType type, List<AlbumItem> list) {
        RecipientFragment fragment = new RecipientFragment();
        fragment.init(type, list);
        return fragment;
    }

    /**
     * Writes every item to the cache first, so the next getData reads from the cache instead of
     * the network. Empty data or no categories leaves the adapter as it is. Tabs are only shown
     * when there is more than one category.
     */
    private void prepareData(List<RecipientModel> result) {
        List<ReceiverItem> casted = new ArrayList<>();
        casted.addAll(result);
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(receiverType, casted);
        categoryNameSet = getProcessedCategories();
        if ((result.size() != 0) && (categoryNameSet.size() != 0)) {
            List<ReceiverItem> processedData = getFinishedProcessedData(categoryNameSet.first(), categoryNameSet, result);
            if (categoryNameSet.size() > 1) {
                handleTabSelection(categoryNameSet);
            }
            initAdapter(processedData);
        }
    }

    private void previewImageClicked(AlbumItem item) {
        // The slideshow position comes from indexOf in albumItems, so the clicked item must be in
        // that list.
        GallerySlideshowFragment fragment = GallerySlideshowFragment.newInstance(albumItems.indexOf(item), false);
        activityCallback.switchFragment(fragment, false);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves the text change to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle the submit itself.
        return false;
    }

    private void setPortraitForRecipient() {
        // Receives posted events until onStop unregisters this fragment. EventBus throws when a
        // registered subscriber registers again, as a second tap on add would.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Expands the container to 80dp, shows the toggle button and fills the strip. If the stored
     * flag is false (default true), the toggle then collapses it, because the height is now 80dp
     * and not the 15dp minimum.
     */
    private void setupPreview() {
        previevMediaContainer = mainView.findViewById(R.id.linearlayout_theme_media_container);
        int tmpSize = 80;
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tmpSize, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = previevMediaContainer.getLayoutParams();
        layoutParams.height = maxHeight;
        previevMediaContainer.setLayoutParams(layoutParams);
        ImageView buttonActionPreview = mainView.findViewById(R.id.open_close_preview_container);
        buttonActionPreview.setVisibility(View.VISIBLE);

        buttonActionPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonActionPreviewClicked();
            }
        });

        if (albumItems != null) {
            appendMediaItemsToContainerView(albumItems);
        }
        if (!pref.getBoolean("previewVisible", true)) {
            buttonActionPreviewClicked();
        }
    }

    // sets the list type of the given items and returns them with subcategory headers in between
    public List<ReceiverItem> addSubcategory(List<RecipientModel> result) {
        List<RecipientModel> subArrayList;
        // Assumes result is grouped by category, since a header is added whenever two neighbours
        // differ. Unordered input repeats headers. The items passed in have their list type
        // changed in place.
        if (!result.isEmpty()) {
            subArrayList = new ArrayList<>();
            RecipientModel categoryModel = new RecipientModel();
            categoryModel.setName(String.valueOf(result.get(0).getCategoryName(context)));
            categoryModel.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
            subArrayList.add(categoryModel);
            int i = 0;
            // Walks neighbouring pairs. For categories [X, X, Y] the output is [header X, X, X,
            // header Y, Y].
            while (i < result.size() - 1) {
                RecipientModel subcategoryModel = new RecipientModel();

                String category = result.get(i).getCategoryName(context);
                String nextCategory = result.get(i + 1).getCategoryName(context);
                if (category.equals(nextCategory)) {
                    result.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
                    subArrayList.add(result.get(i));
                } else {
                    result.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
                    subArrayList.add(result.get(i));
                    subcategoryModel.setName(String.valueOf(result.get(i + 1).getCategoryName(context)));
                    subcategoryModel.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
                    subArrayList.add(subcategoryModel);
                }
                i++;
            }
            // After the loop i equals size - 1, so the last item is added here. With one item the
            // loop does not run and i stays 0.
            result.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);
            subArrayList.add(result.get(i));
        } else {
            subArrayList = new ArrayList<>();
        }

        List<ReceiverItem> downcasted = new ArrayList<>();
        downcasted.addAll(subArrayList);
        return downcasted;
    }

    public void initView() {
        setupRecyclerView();

        // pref must be opened before setupPreview reads previewVisible.
        pref = context.getSharedPreferences("nbPhoto", Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled crop leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // request code of the crop screen
            if (requestCode == 69) {

                // Publishing runs only on TIRAMISU and later. When it finishes, getData reloads
                // the list, from the cache if it holds items.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    portraitController.handlePortraitPublish(mainView, new PortraitController.OnFinished() {
                        @Override
                        public void onFinished() {
                            getData();
                        }
                    });
                }
            }

        }

    }

    /**
     * Called when the fragment is created. Sets up the portrait controller and the media picker.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // setHasOptionsMenu makes the fragment's onCreateOptionsMenu run. The controller built
        // here gets pickMedia while it is still null, because registration happens below.
        if (mainView == null) {
            portraitController = new PortraitController(activityCallback, context, pickMedia);

            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        // registerForActivityResult has to be called before the fragment starts, which is why it
        // sits in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                    uri -> {
                        // PickVisualMedia returns a null uri when nothing was chosen.
                        if (uri != null) {
                            ArrayList<Uri> selectedUris = new ArrayList<>();
                            selectedUris.add(uri);

                            List<AlbumItem> albumItems = MediaManager.Companion.convertSelectedMediaToAlbumItem(selectedUris, context);

                            if (albumItems != null) {
                                // Posts the current portrait receiver as a sticky event, then
                                // builds a new controller for the first picked item and sends it
                                // to cropping. The result returns through onActivityResult.
                                ReceiverItemEvent event = new ReceiverItemEvent(portraitController.currentPortraitReceiver, ReceiverType.Recipient);
                                EventBus.getDefault().postSticky(event);
                                ReceiverItem receiverItem = event.getReceiverItem();

                                if (albumItems.size() > 0) {
                                    portraitController = new PortraitController(activityCallback, context, albumItems.get(0), this, receiverItem);
                                    portraitController.sendToCrop();

                                }
                            }
                        }
                    });
        }
    }

    /**
     * Inflates the menu and adds menu options.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter item is shown only for Children. Its icon shows whether the filter map has
        // entries, and no icon is set while there is no filter.
        inflater.inflate(R.menu.menu_subject, menu);
        MenuItem filterItem = menu.findItem(R.id.action_filter_receivers);

        MenuItem item = menu.findItem(R.id.action_add_images_to_documentation);
        if (receiverType.equals(ReceiverType.Children)) {
            filterItem.setVisible(true);
            if (recipientFilter != null) {
                if (recipientFilter.values().size() > 0) {
                    filterItem.setIcon(R.drawable.ic_action_filter_in_use);
                } else {
                    filterItem.setIcon(R.drawable.ic_action_filter_not_in_use);
                }
            }
        }

        // In portrait mode the add button is hidden.
        if (receiverType.equals(ReceiverType.PortraitReceivers)) {
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called when the fragment is created. Inflates the fragment layout.
     *
     * @return Inflated layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused when the fragment's view is created again, so loading
        // and setup are not repeated. initView must come before getData because a cached load
        // fills the recycler at once.
        if (mainView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            initView();
            initToolbar();
            getData();
            albumContainerLayout = mainView.findViewById(R.id.linearlayout_theme_media_container);
        }
        return mainView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add_images_to_documentation) {

            // With no adapter there is nothing to send, so the fragment just closes.
            if (recycleAdapter != null) {
                if (receiverType.equals(ReceiverType.PortraitReceivers)) {

                    // With no portrait selected the screen closes. Otherwise it registers for
                    // events and stays open.
                    if (recycleAdapter.getLocalSelectedList().isEmpty()) {
                        activityCallback.removeLastFragment();
                    } else {
                        setPortraitForRecipient();
                    }

                } else {
                    // Posts the selection before closing, so the receiving screen finds the sticky
                    // event.
                    sendRecipientsToTheme();
                    activityCallback.removeLastFragment();
                }
            } else {
                activityCallback.removeLastFragment();
            }

        } else if (item.getItemId() == R.id.action_filter_receivers) {

            // The filter screen gets a copy of the current filter. Its callback only stores the
            // new map, and onResume applies it when this fragment comes back.
            HashMap<Integer, ReceiverItem> previousFilter = recipientFilter != null ? new HashMap<>(recipientFilter) : new HashMap<>();
            ReceiverFilterFragment fragment = ReceiverFilterFragment.newInstance(rawDataList, new ReceiverFilterFragment.OnFilterChange() {
                @Override
                public void onFilterChange(HashMap<Integer, ReceiverItem> filterList) {
                    HashMap copy = new HashMap<>(filterList);
                    recipientFilter = copy;
                }
            }, previousFilter);
            activityCallback.switchFragment(fragment, false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies a stored filter, including one just returned from the filter screen.
        if (recipientFilter != null) {
            handleFilterAndSearch(recipientFilter, "");
        }

        if (receiverType.equals(ReceiverType.Children)) {
            if (albumContainerLayout != null) {
                // Clears the strip before reloading the theme's album items, so setupPreview's
                // append does not duplicate views.
                albumContainerLayout.removeAllViews();
                albumItems = AppCacheSingleton.getInstance().getCurrentTheme().getAssociatedAlbumItems();
                albumContainerLayout.removeAllViews();
                setNavigationVisibility(false);
                setupPreview();

            }
        } else if (receiverType == ReceiverType.PortraitReceivers) {
            // Portrait mode reloads the list on each resume to pick up newly published portraits.
            getData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with setPortraitForRecipient; it runs on every stop, whether or not the fragment
        // registered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The sticky post means a subscriber that registers later still receives the selection. Any
     * type other than Recipient is tagged Children.
     */
    public void sendRecipientsToTheme() {
        ReceiverItemListEvent event = receiverType.equals(ReceiverType.Recipient)
                ? new ReceiverItemListEvent(recycleAdapter.getLocalSelectedList(), ReceiverType.Recipient)
                : new ReceiverItemListEvent(recycleAdapter.getLocalSelectedList(), ReceiverType.Children);

        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void setNavigationVisibility(boolean visible) {
        // Portrait mode always shows navigation, whatever is passed in.
        if (receiverType.equals(ReceiverType.PortraitReceivers)) {
            activityCallback.setNavigationVisibility(true);
        } else {
            super.setNavigationVisibility(visible);
        }
    }

    /**
     * Sets up the recyclerview.
     */
    public void setupRecyclerView() {
        // Runs only once, so a reused view keeps its recycler and layout manager.
        if (recyclerView == null) {
            recyclerView = mainView.findViewById(R.id.recycleview_receiver_item_list);
            recyclerView.setIndexBarTransparentValue(0);
            recyclerView.setIndexBarTextColor(R.color.azure_blue);
            recyclerView.setIndexbarHighLateTextColor(R.color.real_black);
            recyclerView.setIndexBarHighLateTextVisibility(true);
            recyclerView.setIndexBarCornerRadius(0);
            recyclerView.setIndexbarWidth(80);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * @param list Creates and initializes the tab layout.
     */
    public void setupTabLayout(TreeSet<String> list) {
        // Clearing tabs first keeps repeated loads from duplicating them. Tabs follow TreeSet
        // order. The first added tab becomes selected, which happens before handleTabSelection
        // adds its listener, so prepareData builds the first tab itself.
        tlListFilterLayout = mainView.findViewById(R.id.tablayout_receiver_filter_list);
        tlListFilterLayout.removeAllTabs();
        tlListFilterLayout.setVisibility(View.VISIBLE);
        for (String string : list) {
            tlListFilterLayout.addTab(tlListFilterLayout.newTab().setText(string));
        }
        tlListFilterLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tlListFilterLayout.setTabGravity(Gravity.FILL);
    }

    /**
     * Sorts a list of recipients by alphabet.
     *
     * @param list List to be sorted.
     * @return Sorted list.
     */
    public List<RecipientModel> sortListAlphabetically(List<RecipientModel> list) {
        // Sorts the given list in place with String.compareTo, which is case-sensitive, so "b"
        // sorts after "Z". Names must be non-null, which both loading paths ensure.
        Collections.sort(list, new Comparator<RecipientModel>() {
            @Override
            public int compare(RecipientModel a, RecipientModel b) {
                return (a.getName().compareTo(b.getName()));
            }
        });
        return list;
    }
}
