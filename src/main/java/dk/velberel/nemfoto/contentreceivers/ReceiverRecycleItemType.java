/*
 * Marks a receiver list row as either a section header or a member entry.
 */
package dk.velberel.nemfoto.contentreceivers;

public enum ReceiverRecycleItemType {
    TYPE_SUBCATEGORY, TYPE_MEMBER;
}
