package dk.velberel.nemfoto.album;

/**
 * What a media file is. The names are stored in the saved themes.
 */
public enum MediaType {
    PICTURE,
    VIDEO,
    AUDIO,
    UNKNOWN
}
