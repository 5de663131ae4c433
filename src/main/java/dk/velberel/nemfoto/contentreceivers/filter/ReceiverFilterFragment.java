/*
 * Shows recipient models as two headed sections, groups then rooms, each sorted by name, in an
 * index-bar recycler view, and forwards selection changes to an OnFilterChange callback.
 * newInstance passes the raw list, callback and preselected map to init; onCreateView then calls
 * initView, which sets up the recycler, shows progress, builds the sectioned list and hides
 * navigation. getDataList filters and sorts, and initAdapter creates or updates the adapter and
 * hides progress. The inherited context, mainView, recyclerView, recycleAdapter and
 * activityCallback carry state between these steps.
 */
package dk.velberel.nemfoto.contentreceivers.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.ReceiverFragment;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemRecycleAdapter;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ReceiverFilterFragment extends ReceiverFragment {
    /**
     * Replaced by init. A fragment the system recreates without init lists no groups or rooms.
     */
    private List<RecipientModel> rawDataList = new ArrayList<>();
    /**
     * Holds the caller's map itself after init and is handed to the adapter as its starting
     * selection.
     */
    private HashMap<Integer, ReceiverItem> preselected = new HashMap<>();


    /**
     * Stays null for a fragment made without init, which is why the selection callback checks it
     * first.
     */
    private OnFilterChange onFilterChange;


    /**
     * Builds a new list with only items of the given type, keeping their order, so the in-place
     * sort that follows never reorders rawDataList.
     */
    private List<RecipientModel> filterData(List<RecipientModel> list,
                                            RecipientType sortType
                                            ) {
        List<RecipientModel> tempData = new ArrayList<>();
        for (RecipientModel data : list) {
            if (data.recipientType == sortType) tempData.add(data);
        }
        return tempData;
    }

    /**
     * Both headers are always added, even over an empty section, and items of any other
     * RecipientType are left out. Example: Room B, Group Z, Room A become group header, Z, room
     * header, A, B.
     */
    private void getDataList() {
        List<ReceiverItem> filteredData = new ArrayList<>();
        RecipientModel sideHeadersModel = new RecipientModel();
        sideHeadersModel.setName(RecipientModel.getCategoryName(context, RecipientType.GroupItem));
        sideHeadersModel.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
        RecipientModel sideHeadersModel2 = new RecipientModel();
        sideHeadersModel2.setName(RecipientModel.getCategoryName(context, RecipientType.RoomItem));
        sideHeadersModel2.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
        filteredData.add(sideHeadersModel);
        filteredData.addAll(sortListAlphabetically(
                filterData(rawDataList, RecipientType.GroupItem)));
        filteredData.add(sideHeadersModel2);
        filteredData.addAll(sortListAlphabetically(
                filterData(rawDataList, RecipientType.RoomItem)));

        initAdapter(filteredData);
    }

    private void init(List<RecipientModel> rawdata, OnFilterChange onFilterChange, HashMap<Integer, ReceiverItem> preSelectedes){
        this.rawDataList = rawdata;
        this.onFilterChange = onFilterChange;
        preselected = preSelectedes;
    }


    /**
     * Copies the list, creates the adapter on first use and afterwards calls updateData; progress
     * is hidden even when list is null.
     */
    private void initAdapter(List<ReceiverItem> list) {

        if (list != null) {
            List<ReceiverItem> recipientModels = new ArrayList<>();
            recipientModels.addAll(list);

            if (recycleAdapter == null) {
                recycleAdapter = new ReceiverItemRecycleAdapter(recipientModels,
                        preselected, context, new ReceiverItemRecycleAdapter.OnReceiverItemClickListener() {
                    @Override
                    public void onSelection(HashMap<Integer, ReceiverItem> preselected) {
                        if(getOnFilterChange(ReceiverFilterFragment.this) != null){
                            getOnFilterChange(ReceiverFilterFragment.this).onFilterChange(preselected);
                        }


                    }
                    // Portrait clicks do nothing in this list.
                    @Override
                    public void onPortraitItemClick(ReceiverItem item) {

                    }
                }, ReceiverType.Recipient, "");
                recyclerView.setAdapter(recycleAdapter);

            } else {
                recycleAdapter.updateData(recipientModels);
            }
        }

        activityCallback.setProgressVisibility("", false, mainView);

    }

    public static OnFilterChange getOnFilterChange(ReceiverFilterFragment fragment){
        return fragment.onFilterChange;
    }


    public static ReceiverFilterFragment newInstance(List<RecipientModel> rawData, OnFilterChange onFilterChange, HashMap<Integer, ReceiverItem> preselected) {
        ReceiverFilterFragment fragment = new ReceiverFilterFragment();
        fragment.init(rawData, onFilterChange, preselected);

        return fragment;
    }

    /**
     * Sort an Array of {@link dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel} objects alphabetically
     *
     * @param filteredList
     */
    private List<RecipientModel> sortListAlphabetically(List<RecipientModel> filteredList) {

        // String.compareTo orders by UTF-16 code, so uppercase sorts before lowercase, e.g. Zed
        // before anna; a null name throws NullPointerException.
        Collections.sort(filteredList, new Comparator<RecipientModel>() {
            @Override
            public int compare(RecipientModel o1, RecipientModel o2) {
                return o1.getName().compareTo(o2.getName());

            }
        });
        return filteredList;
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    /**
     * setupRecyclerView must run before getDataList, since initAdapter calls setAdapter on
     * recyclerView; the progress shown here is hidden again at the end of initAdapter.
     */
    public void initView() {
        setupRecyclerView();
        activityCallback.setProgressVisibility("", true, mainView);
        getDataList();
        activityCallback.setNavigationVisibility(false);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before initView, whose setup reads mainView; the super return value is dropped and
        // mainView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        initView();

        return mainView;

    }

    /**
     * Styles the index bar with no transparency, square corners, width 80 and highlighted text
     * shown, then uses a LinearLayoutManager, which lays rows out vertically by default.
     */
    public void setupRecyclerView() {
        recyclerView = mainView.findViewById(R.id.recycleview_receiver_item_list);
        recyclerView.setIndexBarTransparentValue(0.0f);
        recyclerView.setIndexBarTextColor(R.color.azure_blue);
        recyclerView.setIndexbarHighLateTextColor(R.color.real_black);
        recyclerView.setIndexBarHighLateTextVisibility(true);
        recyclerView.setIndexBarCornerRadius(0);
        recyclerView.setIndexbarWidth(80f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Receives the adapter's selection map each time it reports a change.
     */
    public interface OnFilterChange{
        void onFilterChange(HashMap<Integer, ReceiverItem> preselected);
    }
}
