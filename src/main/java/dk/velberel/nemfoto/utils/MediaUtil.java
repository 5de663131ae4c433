package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import dk.velberel.nemfoto.FileMetaDtm;
import dk.velberel.nemfoto.utils.Keys.FileKeys;

/**
 * Videos and sounds: their length, thumbnail and copies in the app's files folder.
 */
public class MediaUtil {

    /** The length of the video or sound in milliseconds, 0 when it cannot be read. */
    public int getDurationOfVideo(String path, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Saves the video's first frame under "thumbnails" and returns its path ("" when none). */
    public String getThumbFromVideo(String path, Context context) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return "";
        }
        FileMetaDtm saved = FileUtils.saveBitmapToInternalStorage(frame, context, FileKeys.THUMBNAIL_DIRECTORY, 70, 0);
        return saved.getPath();
    }

    /** Copies the video into the app's temp folder and returns the copy's path. */
    public String saveVideoToBundle(String path, Context context) {
        File dir = new File(context.getFilesDir(), FileKeys.TEMP_DIRECTORY);
        dir.mkdirs();
        File copy = new File(dir, UUID.randomUUID() + ".mp4");
        try {
            Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copy.getAbsolutePath();
    }

    /** A new file path in the app's video folder. */
    public String createVideoDir(Context context) {
        File dir = new File(context.getFilesDir(), FileKeys.VIDEO_DIRECTORY);
        dir.mkdirs();
        return new File(dir, UUID.randomUUID() + ".mp4").getAbsolutePath();
    }

    public long getFileSize(String path) {
        return new File(path).length();
    }
}
