package dk.velberel.nemfoto.contentreceivers.tags.models;

/**
 * Constant names are matched against category names, exactly in getCategoryType and
 * case-insensitively in TagModel.getCategoryName.
 */
public enum TagCategoryType {
    Other,
    Læreplanstemaer,
    Pejlemærker,
    Custom
}
