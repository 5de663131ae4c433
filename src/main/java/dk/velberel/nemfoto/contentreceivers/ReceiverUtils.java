/*
 * Helpers for receiver lists: one inserts single-letter header rows into a name-ordered list, one
 * picks the Gson list type for parsing a receiver kind, and one joins a container's receiver ids
 * with commas.
 */
package dk.velberel.nemfoto.contentreceivers;

import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReceiverUtils {

    /**
     * Expects items already ordered by first letter; a header is added at each change of first
     * character, compared case-sensitively. Example: names Anna, Ali, Bo give header A, Anna, Ali,
     * header B, Bo. Input items are marked TYPE_MEMBER in place, and an empty name throws
     * StringIndexOutOfBoundsException.
     */
    public static List<ReceiverItem> addAlphabets(List<? extends ReceiverItem> list) {

        List<ReceiverItem> recipientModels = new ArrayList<>();
        if (!list.isEmpty()) {
            RecipientModel sideHeadersModel = new RecipientModel();
            sideHeadersModel.setName(String.valueOf(list.get(0).getName().charAt(0)));
            sideHeadersModel.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);
            recipientModels.add(sideHeadersModel);

            int i = 0;
            for (i = 0; i < list.size() - 1; i++) {
                sideHeadersModel = new RecipientModel();
                char currentItem = list.get(i).getName().charAt(0);
                char nextItem = list.get(i + 1).getName().charAt(0);

                if (currentItem == nextItem) {
                    list.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);

                    recipientModels.add(list.get(i));
                } else {
                    list.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);

                    recipientModels.add(list.get(i));

                    sideHeadersModel.setName(String.valueOf(nextItem));
                    sideHeadersModel.setListType(ReceiverRecycleItemType.TYPE_SUBCATEGORY);

                    recipientModels.add(sideHeadersModel);
                }

            }
            // After the loop i is list.size() - 1, so the last item, never added inside the loop,
            // is added here.
            list.get(i).setListType(ReceiverRecycleItemType.TYPE_MEMBER);

            recipientModels.add(list.get(i));


        }

        return recipientModels;

    }

    public static Type getReceiverTokenType(ReceiverType receiverType) {

        // Children and Recipient both parse to RecipientModel lists; PortraitReceivers and any
        // other type get null.
        switch (receiverType) {
            case Tag:
                return new TypeToken<List<TagModel>>() {
                }.getType();

            case Children:
                return new TypeToken<List<RecipientModel>>() {
                }.getType();
            case Recipient:
                return new TypeToken<List<RecipientModel>>() {
                }.getType();

            default:
                return null;
        }
    }

    /**
     * Example: object ids 5, 9 and 12 give "5,9,12", and an empty list gives an empty string. A
     * ReceiverType outside the container's four cases gives a null list and a
     * NullPointerException.
     */
    public static String getReceiversAsString(ReceiverType receiverType, ReceiverListContainer container) {
        StringBuilder builder = new StringBuilder();

        List<ReceiverItem> list = container.getRecieverItems(receiverType);
        for (ReceiverItem item : list) {
            if (!builder.toString().equals("")) builder.append(",");
            builder.append(item.getObjectId());
        }
        return builder.toString();
    }

}
