/*
 * Event object carrying a list of recipient models, exposed through getRecipientItems.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;

import java.util.List;

public class RecipientItemListEvent {

    private List<RecipientModel> receiverItems;

    public List<RecipientModel> getRecipientItems() {
        return receiverItems;
    }

    /**
     * The receiverType argument is accepted but not stored, so this behaves like the one-argument
     * constructor.
     */
    public RecipientItemListEvent(List<RecipientModel> receiverItem, ReceiverType receiverType){
        this.receiverItems = receiverItem;
    }

    public RecipientItemListEvent(List<RecipientModel> receiverItems) {
        this.receiverItems = receiverItems;
    }
}
