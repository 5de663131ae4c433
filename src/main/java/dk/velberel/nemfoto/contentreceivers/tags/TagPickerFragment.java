/*
 * Shows the institution's tags in a list split into category tabs, lets the user pick some, and
 * hands the picks on as a sticky EventBus event. onCreateView sets up the list and the toolbar.
 * Then getData takes tags from the AppCacheSingleton list container, or, when that holds none,
 * fetches them for the profile's institution and stores them there through prepareData.
 * prepareData collects the sorted category names, adds a tab per category when there is more than
 * one, and fills the adapter with the first category's tags. Selecting a tab later refilters
 * rawData the same way. Tags already chosen come from the selected-list container and go to the
 * adapter together with globalTagId.
 */
package dk.velberel.nemfoto.contentreceivers.tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemListEvent;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemRecycleAdapter;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagCategoryType;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.views.CustomTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

public class TagPickerFragment extends ReceiverFragment implements SearchView.OnQueryTextListener {



    /**
     * Every loaded tag, from the cache or from the network. Each tab change filters this list
     * afresh, so it must stay set once prepareData has run. From the network it is a fixed-size
     * Arrays.asList view.
     */
    private List<TagModel> rawData;

    private String globalTagId;
    public TagPickerFragment() {
    }




    /**
     * globalTagId is kept in the arguments Bundle too, so a picker the system recreates reads it
     * back in onCreate, and is passed on to the adapter.
     */
    public static TagPickerFragment newInstance(String globalTagId) {
        TagPickerFragment tagPickerFragment = new TagPickerFragment();
        tagPickerFragment.init(globalTagId);
        Bundle arguments = new Bundle();
        arguments.putString("globalTagId", globalTagId);
        tagPickerFragment.setArguments(arguments);
        return tagPickerFragment;
    }

    private void init(String globalTagId){
        this.globalTagId = globalTagId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) globalTagId = getArguments().getString("globalTagId");
        // Without this, onCreateOptionsMenu is not called and the add-images action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView must run before getData: on the cache path getData reaches initAdapter at once,
        // and initAdapter sets the adapter on recyclerView.
        initView();
        initToolbar();
        getData();
        return mainView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_subject, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add_images_to_documentation) {
            // An empty selection posts no event, but the picker still closes either way.
            if (recycleAdapter != null && !recycleAdapter.getLocalSelectedList().isEmpty())
                sendRecipientsToTheme();
            activityCallback.removeLastFragment();
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }


    private void getData() {
        List<ReceiverItem> allTags =  AppCacheSingleton.getInstance().getListContainer().getRecieverItems(ReceiverType.Tag);
        // An empty cached list counts as missing and triggers a fresh fetch.
        if (allTags != null && allTags.size() != 0) {
            rawData = new ArrayList<>();
            for (ReceiverItem tagModel : allTags) {
                // Only entries whose receiver type is Tag are cast to TagModel; other kinds in the
                // container are dropped rather than failing the cast.
                if (tagModel.getReceiverType().equals(ReceiverType.Tag)) {
                    rawData.add((TagModel) tagModel);
                }
            }
            prepareData(rawData);
        } else {
            setProgressVisibility(context.getString(R.string.subjectselector_waitscreen_getting_tags),true);
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(context);
            volleyFeedHandles.getTagsFromInstitutionId(Profile.getInstance().getInstitutionId(),new NetworkListener<TagModel[]>() {
                @Override
                public void acceptResponse(TagModel[] tags) {
                    setProgressVisibility("", false);
                    // A null response hides the progress but creates no adapter.
                    if (tags != null) {
                        rawData = Arrays.asList(tags);
                        prepareData(rawData);
                    }
                }

                @Override
                public void onError(String errormessage, int errorcode) {
                    setProgressVisibility("", false);
                    Toast.makeText(context,context.getString(R.string.generic_error_title_with_error_code),Toast.LENGTH_SHORT).show();
                    initAdapter(new ArrayList<ReceiverItem>());
                }
            });
        }
    }

    private HashMap<Integer, ReceiverItem> getSelectedItems() {
        HashMap<Integer, ReceiverItem> selectedItems = new HashMap<>();
        List<ReceiverItem> selectedSubjects = AppCacheSingleton.getInstance().getSelectedListcontainer().getRecieverItems(ReceiverType.Tag);
        for (ReceiverItem subject : selectedSubjects) {
            // Keyed by object id, so two selected tags with the same id keep only the later one.
            selectedItems.put(subject.getObjectId(), subject);
        }
        return selectedItems;
    }




    private String getTagCategoryName(String tagCategoryName){
        String enumTagCategoryName;
        // Tab labels are localized strings, so the three known ones are turned back into
        // TagCategoryType strings for filterDataByCategory to compare. For example, the label from
        // R.string.enum_tag_category_other becomes TagCategoryType.Other's string, which selects
        // tags with no category.
        if (tagCategoryName.equals(getActivity().getString(R.string.enum_tag_category_other))){
            enumTagCategoryName = TagCategoryType.Other.toString();
        } else if (tagCategoryName.equals(getActivity().getString(R.string.enum_tag_category_syllabus_themes))) {
            enumTagCategoryName = TagCategoryType.Læreplanstemaer.toString();
        } else if (tagCategoryName.equals(getActivity().getString(R.string.enum_tag_category_pointers))){
            enumTagCategoryName = TagCategoryType.Pejlemærker.toString();
        } else {
            // any other category is matched by its own name
            enumTagCategoryName = tagCategoryName;
        }
        return enumTagCategoryName;
    }

    private void initAdapter(List<ReceiverItem> receiverItems) {
        ArrayList<ReceiverItem> adapterItems = new ArrayList<>();
        HashMap<Integer, ReceiverItem> selectedItems = getSelectedItems();
        // A null or empty list changes nothing: no adapter is created, and an existing one keeps
        // its items.
        if (receiverItems != null && !receiverItems.isEmpty()) {
            adapterItems.addAll(receiverItems);
            // The adapter is built once, with the selected tags and globalTagId. Later calls only
            // swap its data, so the selected map read above is not passed again.
            if (recycleAdapter == null) {
                recycleAdapter = new ReceiverItemRecycleAdapter(adapterItems, selectedItems, context, null, ReceiverType.Tag, globalTagId);
                recyclerView.setAdapter(recycleAdapter);
            } else {
                recycleAdapter.updateData(adapterItems);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = context.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getString(R.string.toolbar_title_tags));
        ((AppCompatActivity) context).setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        context.onBackPressed();
    }

    public void initView() {
        setupRecyclerView();
    }




    public void setupRecyclerView() {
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

    public void setupTabLayout(TreeSet<String> categoryNames) {
        tlListFilterLayout = mainView.findViewById(R.id.tablayout_receiver_filter_list);
        tlListFilterLayout.setVisibility(View.VISIBLE);
        for (String categoryName : categoryNames) {
            tlListFilterLayout.addTab(tlListFilterLayout.newTab().setText(categoryName));
        }
        // With exactly two categories the tabs share the width, and with more they scroll.
        // prepareData calls this only for more than one category, so a single tab never shows.
        if (tlListFilterLayout.getTabCount() == 2) {
            tlListFilterLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tlListFilterLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private void sendRecipientsToTheme() {
        ReceiverItemListEvent selectedTagImages = new ReceiverItemListEvent(recycleAdapter.getLocalSelectedList(),ReceiverType.Tag);
        // Posted sticky, so a subscriber that registers after this picker is removed still
        // receives the latest list.
        EventBus.getDefault().postSticky(selectedTagImages);
    }



    private void prepareData(List<TagModel> tags) {
        List<ReceiverItem> receiverItemList = new ArrayList<>(tags);
        // Storing the list in the cache container means the next getData takes the cache path
        // instead of fetching again.
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.Tag, receiverItemList);

        // A TreeSet keeps the names unique and in natural String order, so the tabs appear in that
        // order and first() matches the first tab.
        categoryNameSet = new TreeSet<>();
        for (TagModel tag: tags) {
            categoryNameSet.add(tag.getCategoryName(context));
        }

        if (categoryNameSet.size() > 1) //if there are more than one tag category we show the tabs
            handleTabSelection();

        // The guard keeps first() from throwing NoSuchElementException on an empty set. TabLayout
        // selects the first tab as it is added, but the listener is attached afterwards and is not
        // told, so this call fills that first category directly.
        if (tags.size() != 0) {
            String category = categoryNameSet.first();
            String tagCategoryName = getTagCategoryName(category);
            List<TagModel> tagModelListFilteredByCategory = sortListAlphabetically(filterDataByCategory(tags, tagCategoryName));
            initAdapter(ReceiverUtils.addAlphabets(tagModelListFilteredByCategory));
        }
    }

    private List<TagModel> filterDataByCategory(List<TagModel> rawData, String tabCategoryName) {
        List<TagModel> list = new ArrayList<>();
        for (TagModel tag: rawData) {
            // The Other category takes only tags with a null category. For example, a tag with no
            // category goes to Other, while a tag whose category name is "Math" shows only under a
            // category name "Math".
            if (tabCategoryName.equals(TagCategoryType.Other.toString())) { //handling "Other" category selection
                if (tag.getCategory() == null && !tag.getName().isEmpty())
                    list.add(tag);
                continue;
            }
            // Tags with an empty name are skipped in every category.
            if ((tag.getCategory() != null && tabCategoryName.equals(tag.getCategory().getName()) && !tag.getName().isEmpty()))
                list.add(tag);
        }
        return list;
    }

    private List<TagModel> sortListAlphabetically(List<TagModel> rawList){
        Collections.sort(rawList, new Comparator<TagModel>() {
            @Override
            public int compare(final TagModel object1, final TagModel object2) {
                // Plain String.compareTo, so the order is case-sensitive: "Zoo" sorts before
                // "apple".
                return object1.getName().compareTo(object2.getName());
            }
        });
        // Sorts the given list in place and returns that same list.
        return rawList;
    }

    private void handleTabSelection() {
        setupTabLayout(categoryNameSet);
        tlListFilterLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection reruns the whole chain on rawData: label to category name,
                // filter, sort, ReceiverUtils.addAlphabets, then the adapter refresh.
                String categoryName = getTagCategoryName(tab.getText().toString());
                List<TagModel> filteredList = filterDataByCategory(rawData, categoryName);
                List<TagModel> sortedList = sortListAlphabetically(filteredList);
                List<ReceiverItem> receiverItemList = ReceiverUtils.addAlphabets(sortedList);
                initAdapter(receiverItemList);
                // Clears the search box without submitting, so it starts empty on the new tab.
                searchView.setQuery("", false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling; nothing is filtered
        // here.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text changes do not filter the list; false lets SearchView act by default.
        return false;
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Only delegates to the superclass.
        return super.getDefaultViewModelCreationExtras();
    }

}
