/*
 * Event object that pairs one receiver item with its ReceiverType. Both values are set in the
 * constructor and only read afterwards.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;

public class ReceiverItemEvent {

    private ReceiverType type;
    private ReceiverItem receiverItem;

    public ReceiverItemEvent(ReceiverItem receiverItem, ReceiverType type) {
        this.receiverItem = receiverItem;
        this.type = type;

    }

    public ReceiverItem getReceiverItem() {
        return receiverItem;
    }

    public ReceiverType getType() {
        return type;
    }

}
