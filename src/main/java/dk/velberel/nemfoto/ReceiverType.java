package dk.velberel.nemfoto;

/**
 * Keys for the receiver lists in ReceiverListContainer. Clearing portrait caching resets the
 * PortraitReceivers list.
 */
public enum ReceiverType {
    Tag,
    Recipient,
    Children,
    // Key under which the portrait receiver list is stored
    PortraitReceivers
}
