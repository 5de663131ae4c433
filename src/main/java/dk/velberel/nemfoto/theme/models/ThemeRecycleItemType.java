/*
 * Tells list rows apart: regular theme items versus section headers.
 */
package dk.velberel.nemfoto.theme.models;

public enum ThemeRecycleItemType {
    TYPE_ITEM,
    TYPE_HEADDER
}
