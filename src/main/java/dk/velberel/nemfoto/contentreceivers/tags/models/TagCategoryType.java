package dk.velberel.nemfoto.contentreceivers.tags.models;

/**
 * Constant names are matched against category names case-insensitively, in getCategoryType and
 * in TagModel.getCategoryName.
 */
public enum TagCategoryType {
    Other,
    Læreplanstemaer,
    Pejlemærker,
    Custom
}
