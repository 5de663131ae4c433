/*
 * Carries one media file's location and metadata between screens; because it is Serializable, it
 * travels whole in intent extras, as VideoActivity reads it. Paths are resolved only when asked
 * for: the static getPathForMedia turns a stored name into an absolute path, and the instance
 * methods apply it to url and thumbnailUrl. The MediaStore constructor derives both type fields
 * from the MIME type, while the other constructors keep the types they are given, or leave them
 * null.
 */
package dk.velberel.nemfoto.album;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * One picture, video or sound of a theme or of the device's album. Its url (and thumbnailUrl) is
 * an absolute path, or the name of a file in the app's files folder.
 */
public class AlbumItem implements Serializable {
    /**
     * Either an absolute path or a name relative to the app's files folder; resolve it with
     * getPathForMedia before opening it.
     */
    private String url;
    private String thumbnailUrl;
    private String mimeType;
    /**
     * MediaStore row id; it stays zero for items not built from a MediaStore row.
     */
    private long id;
    /**
     * Byte count; zero means unknown, and getSize then measures the file.
     */
    private long size;
    private int timestamp;
    private int rotationDegrees;
    /**
     * Whether the item is selected, for example in the album grid.
     */
    private boolean checked;
    private boolean photoSound;
    private MediaType mediaType;
    private MediaCategoryType mediaCategoryType;

    public AlbumItem(String url) {
        this.url = url;
    }

    public AlbumItem(String url, MediaType mediaType, MediaCategoryType mediaCategoryType) {
        this.url = url;
        this.mediaType = mediaType;
        this.mediaCategoryType = mediaCategoryType;
    }

    /** A row of the device's MediaStore: its file, MIME type and id. */
    public AlbumItem(String data, String mimeType, Long id) {
        this.url = data;
        this.mimeType = mimeType;
        this.id = id;
        // For example, "video/mp4" gives VIDEO and Video, and "audio/mpeg" gives AUDIO and Audio;
        // a null type or any other, such as "image/jpeg", falls through to PICTURE and Image.
        if (mimeType != null && mimeType.startsWith("video/")) {
            mediaType = MediaType.VIDEO;
            mediaCategoryType = MediaCategoryType.Video;
        } else if (mimeType != null && mimeType.startsWith("audio/")) {
            mediaType = MediaType.AUDIO;
            mediaCategoryType = MediaCategoryType.Audio;
        } else {
            mediaType = MediaType.PICTURE;
            mediaCategoryType = MediaCategoryType.Image;
        }
    }

    public static String getPathForMedia(Context context, String fileName) {
        // Example: "/storage/emulated/0/DCIM/a.jpg" starts with the separator and is returned
        // unchanged, while "a.jpg" becomes the files folder followed by "/a.jpg"; null stays null.
        if (fileName == null || fileName.startsWith(File.separator)) {
            return fileName;
        }
        // getFilesDir is this app's internal storage, so relative names resolve only inside this
        // app.
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    public String getPathForMedia(Context context) {
        return getPathForMedia(context, url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailUrl(Context context) {
        // Resolved the same way as url; null when no thumbnail was set.
        return getPathForMedia(context, thumbnailUrl);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** The stored size, or the file's when none was stored. */
    public long getSize(Context context) {
        // File.length gives 0 for a missing file, so an item with no stored size and no file
        // reports 0.
        return size > 0 ? size : new File(getPathForMedia(context)).length();
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The length of a video or sound in milliseconds. */
    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPhotoSound() {
        return photoSound;
    }

    public void setPhotoSound(boolean photoSound) {
        this.photoSound = photoSound;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaCategoryType getMediaCategoryType() {
        return mediaCategoryType;
    }

    public void setMediaCategoryType(MediaCategoryType mediaCategoryType) {
        this.mediaCategoryType = mediaCategoryType;
    }
}
