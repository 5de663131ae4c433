/*
 * String constants for storage directory names and fixed file names: photos, videos, temporary
 * files, thumbnails, a recorded audio file and a preprocessed video.
 */
package dk.velberel.nemfoto.utils.Keys;

public class FileKeys {
    public static final String PHOTO_DIRECTORY = "photos";
    public static final String VIDEO_DIRECTORY = "videos";
    public static final String TEMP_DIRECTORY = "temp";
    public static final String THUMBNAIL_DIRECTORY = "thumbnails";
    public static final String TEMP_AUDIO_FILE = "photo_sound.3gp";
    public static final String PREPROCESED_VIDEO_FILE = "preprocessed_video.mp4";
}
