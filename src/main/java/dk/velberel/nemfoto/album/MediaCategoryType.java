package dk.velberel.nemfoto.album;

/**
 * How a theme item is published; the name is sent as the upload's "mediaType".
 */
public enum MediaCategoryType {
    Image,
    Video,
    Audio,
    PhotoSound
}
