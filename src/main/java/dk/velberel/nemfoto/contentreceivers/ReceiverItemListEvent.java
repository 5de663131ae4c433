/*
 * Event object that carries a list of receiver items and, optionally, their ReceiverType. The list
 * is stored as passed, not copied.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;

import java.util.List;

public class ReceiverItemListEvent {

    private ReceiverType type;
    private List<ReceiverItem> receiverItems;

    public ReceiverItemListEvent(List<ReceiverItem> receiverItems, ReceiverType type) {
        this.receiverItems = receiverItems;
        this.type = type;

    }

    /**
     * With this constructor the type stays null, so getType returns null.
     */
    public ReceiverItemListEvent(List<ReceiverItem> receiverItems) {
        this.receiverItems = receiverItems;
    }

    public List<ReceiverItem> getReceiverItems() {
        return receiverItems;
    }

    public ReceiverType getType() {
        return type;
    }

}
