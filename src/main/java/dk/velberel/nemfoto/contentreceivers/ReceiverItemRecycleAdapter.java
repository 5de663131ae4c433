/*
 * RecyclerView adapter for the receiver picker, which shows entry rows and letter header rows.
 * searchFilteredItems is the displayed list that all positions refer to. items is the full list
 * that getFilter searches, rebuilding the displayed list on every query. Each row click toggles
 * the item in selectedData, a map keyed by object id that is shared with the caller, and then
 * reports the whole map through onSelection. getSections and getPositionForSection give the fast
 * scroller one section per first letter. One permanently selected id is always shown ticked and
 * cannot be toggled.
 */
package dk.velberel.nemfoto.contentreceivers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.image.RoundedNetworkImageView;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;
import dk.velberel.nemfoto.utils.GeneralUtils;
import dk.velberel.nemfoto.views.CustomMessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverItemRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer{

    /**
     * Full, unfiltered list; the source for every filter run.
     */
    private List<ReceiverItem> items;
    /**
     * The list currently shown. It starts as the same object as items and is replaced by filter
     * results or updateData.
     */
    private List<ReceiverItem> searchFilteredItems;
    /**
     * The constructor replaces this empty map with the caller's map, so selections made here are
     * visible to the caller.
     */
    private HashMap<Integer, ReceiverItem> selectedData = new HashMap<>();
    private Context context;
    private OnReceiverItemClickListener itemClickListener;
    private ReceiverType receiverType;
    /**
     * Compared with String.valueOf(objectId); for example, object id 42 matches "42".
     */
    private String permanentSelectedObjectId;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LETTER = 1;
    /**
     * Filled by getSections and read by getPositionForSection, so getSections must run before any
     * position lookup.
     */
    private ArrayList<Integer> sectionPositions;

    public ReceiverItemRecycleAdapter(List<ReceiverItem> list, HashMap<Integer, ReceiverItem> selectedList, Context context, OnReceiverItemClickListener listener, ReceiverType receiverType, String permanentSelectedObjectId) {
        this.items = list;
        this.searchFilteredItems = list;
        this.context = context;
        this.selectedData = selectedList;
        this.receiverType = receiverType;
        this.permanentSelectedObjectId = permanentSelectedObjectId;

        itemClickListener = listener;

    }

    public interface OnReceiverItemClickListener {

        void onPortraitItemClick(ReceiverItem receiverItem);

        void onSelection(HashMap<Integer, ReceiverItem> selectedData);
    }

    /**
     * getItemViewType only returns VIEW_TYPE_LETTER or VIEW_TYPE_ITEM, so only those two cases
     * carry a layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_LETTER:
                View headerLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_receiver_picker_alphabet_header_item, parent, false);
                return new ReceiverLetterItemHolder(headerLayoutView);
            case VIEW_TYPE_ITEM:
                View elementLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_receiver_picker_item, parent, false);
                return new ReceiverItemHolder(elementLayoutView);
            default:
                return null;
        }
    }

    /**
     * Holder for an entry row. description keeps the Tag text shown by the info dialog.
     */
    public class ReceiverItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvReceiverName;
        private ImageView ivSelected;
        private ImageView ivInfo;
        private RoundedNetworkImageView ivProfilePicture;
        private String description;

        private ReceiverItemHolder(View view) {
            super(view);
            tvReceiverName = view.findViewById(R.id.textview_receiver_item_name);
            ivSelected = view.findViewById(R.id.imageview_receiver_selected);
            ivInfo = view.findViewById(R.id.imageview_receiver_info);
            ivProfilePicture = view.findViewById(R.id.imageview_rounded_profile_picture);


            // For portrait receivers, a row click goes to onPortraitItemClick instead of toggling
            // selection. The info icon still goes to onClick in every case.
            if (receiverType.equals(ReceiverType.PortraitReceivers)) {
                view.setOnClickListener(v -> {
                    handlePortraitClick(v);
                });
            } else {
                view.setOnClickListener(this);
            }
            ivInfo.setOnClickListener(this);
        }

        /**
         * Tag items show the info icon only when they have a non-empty description and never show
         * a picture. Every other item is treated as a RecipientModel and gets a picture, initials
         * and a name placed to the right of the picture.
         */
        private void bind(ReceiverItem item) {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


            if (item.getReceiverType().equals(ReceiverType.Tag)) {
                boolean hasDescription = item.getDescription() != null && !item.getDescription().isEmpty();
                ivInfo.setVisibility(hasDescription ? View.VISIBLE : View.GONE);

                if (hasDescription) {
                    description = item.getDescription();
                }

                ivProfilePicture.setVisibility(View.GONE);
            } else {
                ivInfo.setVisibility(View.GONE);
                // Non-Tag items must be RecipientModel instances, otherwise this cast throws
                // ClassCastException.
                RecipientModel recipientModel = (RecipientModel) item;
                // setMargins takes raw pixels, so this is an 8px left gap whatever the screen
                // density.
                layoutParams.setMargins(8, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, ivProfilePicture.getId());
                tvReceiverName.setLayoutParams(layoutParams);
                ivProfilePicture.setVisibility(View.VISIBLE);
                ivProfilePicture.setInitials(GeneralUtils.Initials(item.getName()));

                // An image id of 0 means no portrait, so a built-in icon chosen by recipient type
                // is used instead.
                if (recipientModel.getRecipientPortraitImageId() != 0) {
                    String profilePictureUrl = volleyFeedHandles.getFullProfilePictureUrl(recipientModel.getRecipientPortraitImageId());
                    ivProfilePicture.setImageUrl(profilePictureUrl, VolleySingleton.getInstance().getImageLoader());
                }else{
                    setDefaultReceiverImage(recipientModel, ivProfilePicture);
                }
            }

            // The permanent item always shows "# " plus its name, gray text and the tick, and its
            // selected flag is left unchanged.
            if (String.valueOf(item.getObjectId()).equals(permanentSelectedObjectId)) {
                tvReceiverName.setText("# " + item.getName());
                tvReceiverName.setTextColor(context.getResources().getColor(R.color.light_gray));
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                tvReceiverName.setText(item.getName());
                boolean isVisible = false;

                // The tick shows when the object id is a key in selectedData. For example, with
                // keys {3, 7}, an item with id 7 is ticked and marked selected. Writing that state
                // back into the item means onClick toggles from what the map holds.
                if(selectedData == null || selectedData.size() == 0){
                    ivSelected.setVisibility(View.GONE);
                }else{
                    for(Map.Entry<Integer, ReceiverItem> entry : selectedData.entrySet()){
                        if(item.getObjectId() == entry.getKey()){
                            isVisible = true;
                        }
                    }

                    ivSelected.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }

                item.setSelected(isVisible);
            }
        }

        /**
         * Picks a bundled drawable for each of five recipient types. Any other type leaves bitmap
         * null, and that null is passed on.
         */
        private void setDefaultReceiverImage(RecipientModel recipientModel, RoundedNetworkImageView ivProfilePicture) {
            Bitmap bitmap= null;

            if(recipientModel.getRecipientType().equals(RecipientType.BusItem)){
               bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_bus)).getBitmap();
            }else if(recipientModel.getRecipientType().equals(RecipientType.GroupItem)){
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_group)).getBitmap();
            }else if(recipientModel.getRecipientType().equals(RecipientType.LocationItem)){
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_location)).getBitmap();
            }
            else if(recipientModel.getRecipientType().equals(RecipientType.ResourceItem)){
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.reciever_resource)).getBitmap();
            }else if(recipientModel.getRecipientType().equals(RecipientType.RoomItem)){
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.receiver_room)).getBitmap();
            }
            ivProfilePicture.setLocalImageBitmap(bitmap);
        }

        /**
         * getAdapterPosition indexes the displayed, filtered list, so the listener gets the row as
         * it appears on screen.
         */
        private void handlePortraitClick(View v) {
            ReceiverItem receiverItem = searchFilteredItems.get(getAdapterPosition());
            itemClickListener.onPortraitItemClick(receiverItem);
        }


        /**
         * The info icon opens the description dialog. Any other click toggles the row's selection.
         * After either kind of click the listener receives the whole selection map.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imageview_receiver_info)  {
                buildInfoDialog();
            } else {
                ReceiverItem receiverItem = searchFilteredItems.get(getAdapterPosition());
                // The permanent item is skipped, so it can never be added to or removed from
                // selectedData.
                if (!String.valueOf(receiverItem.getObjectId()).equals(permanentSelectedObjectId)) {
                    receiverItem.setSelected(!receiverItem.isSelected());
                    ivSelected.setVisibility(receiverItem.isSelected() ? View.VISIBLE : View.GONE);

                    if (receiverItem.isSelected()) {
                        selectedData.put(receiverItem.getObjectId(), receiverItem);
                    } else {
                        selectedData.remove(receiverItem.getObjectId());
                    }
                }
            }

            if(itemClickListener != null){
                itemClickListener.onSelection(selectedData);
            }
        }

        /**
         * Shows the cached description under the tag-description title; the single button only
         * dismisses the dialog.
         */
        private void buildInfoDialog() {
            String tag = context.getString(R.string.subject_selector_tag_description_alert_title);
            String message = description;
            String positiveButton = context.getString(R.string.generic_error_ok_with_error_code);
            AlertDialog.Builder alertDialog = new CustomMessageDialog(context, tag, message);
            alertDialog.setPositiveButton(positiveButton, (dialog, which) -> {
                onInfoDialogClick(dialog, which);
            });
            alertDialog.show();
        }

        private void buildTestDialog() {
            String tag = context.getString(R.string.subject_selector_tag_description_alert_title);
            String positiveButton = context.getString(R.string.generic_error_ok_with_error_code);
            AlertDialog.Builder alertDialog = new CustomMessageDialog(context, tag, "TESTTESTEST");
            alertDialog.setPositiveButton(positiveButton, (dialog, which) -> {
                onTestDialogClick(dialog, which);
            });
            alertDialog.show();
        }

        private void onTestDialogClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void onInfoDialogClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Header row that shows the header item's name as its letter text.
     */
    public class ReceiverLetterItemHolder extends RecyclerView.ViewHolder {

        private TextView tvLetter;

        private ReceiverLetterItemHolder(View view) {
            super(view);
            tvLetter = view.findViewById(R.id.textview_receiver_picker_header_letter);

        }

        private void bind(ReceiverItem receiverItem) {
            tvLetter.setText(receiverItem.getName());
        }
    }


    /**
     * setIsRecyclable(false) keeps holders out of the recycled pool. Each row is bound by the
     * holder type that getItemViewType gave for its position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReceiverItem receiverItem = searchFilteredItems.get(position);
        holder.setIsRecyclable(false);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_LETTER:
                ReceiverLetterItemHolder headerHolder = (ReceiverLetterItemHolder) holder;
                headerHolder.bind(receiverItem);
                break;
            case VIEW_TYPE_ITEM:
                ReceiverItemHolder itemHolder = (ReceiverItemHolder) holder;
                itemHolder.bind(receiverItem);
                break;
        }
    }

    /**
     * TYPE_SUBCATEGORY rows map to the letter header view; every other list type maps to the entry
     * view.
     */
    @Override
    public int getItemViewType(int position) {
        ReceiverRecycleItemType itemType = searchFilteredItems.get(position).getListType();
        return searchFilteredItems.get(position).getListType() == ReceiverRecycleItemType.TYPE_SUBCATEGORY ? VIEW_TYPE_LETTER : itemType== ReceiverRecycleItemType.TYPE_SUBCATEGORY ? VIEW_TYPE_LETTER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return searchFilteredItems.size();
    }

    /**
     * Both lists point to the new list, so an active search filter is dropped. selectedData is
     * kept.
     */
    public void updateData(List<ReceiverItem> list) {
        items = list;
        searchFilteredItems = list;
        notifyDataSetChanged();
    }

    /**
     * Clears the shared map. The rebind that follows sets every non-permanent item's selected flag
     * back to false in bind.
     */
    public void clearAllSelected() {
        selectedData.clear();
        notifyDataSetChanged();
    }

    /**
     * A new list of the selected items, in HashMap order, which is not defined.
     */
    public List<ReceiverItem> getLocalSelectedList() {
        return new ArrayList<>(selectedData.values());
    }

    /**
     * Returns a new Filter on each call. Filter runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String search = charSequence.toString();
                List<ReceiverItem> filteredList = new ArrayList<>();
                // An empty query restores the full list as it is, headers included.
                if (search.isEmpty()) {
                    filteredList = items;
                } else {
                    // Keeps only TYPE_MEMBER rows whose name contains the query, ignoring case.
                    // For example, "an" matches both "Anna" and "Hans".
                    for (ReceiverItem receiverItem : items) {
                        if (receiverItem.getName().toLowerCase().contains(search.toLowerCase()) || receiverItem.getName().contains(charSequence)) {
                            if (receiverItem.getListType() == ReceiverRecycleItemType.TYPE_MEMBER) {
                                filteredList.add(receiverItem);
                            }
                        }
                    }
                }
                // Only the search results go through ReceiverUtils.addAlphabets; the full list is
                // used as it stands.
                if (!search.isEmpty()){
                    filteredList = ReceiverUtils.addAlphabets(filteredList);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result list and redraws, so positions from now on refer to it.
                searchFilteredItems = (List<ReceiverItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getSectionForPosition(int sectionIndex) {
        return 0;
    }

    /**
     * Makes one section per distinct uppercased first character, in display order, and records the
     * position where each first appears. For example, names "anna", "Bo" and "alf" give sections
     * [A, B] at positions [0, 1]. Header rows count as names too. The 26 is only an initial
     * capacity.
     */
    @Override
    public Object[] getSections() {
        ArrayList<String> sections = new ArrayList<>(26);
        sectionPositions = new ArrayList<>(26);
        for (int i = 0, size = searchFilteredItems.size(); i < size; i++) {
            String section = String.valueOf(searchFilteredItems.get(i).getName().charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                sectionPositions.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    /**
     * Reads the positions recorded by the most recent getSections call.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionIndex);
    }
}
