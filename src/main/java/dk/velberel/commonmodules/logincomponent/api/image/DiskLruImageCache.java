/*
 * Keeps one PNG file per key in a folder under the app's cache directory, and uses each file's
 * modification time as its last use. getBitmap updates that time on every hit, and put writes the
 * file and then trims the folder, so the files least recently read or written are deleted first.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps kept as PNG files in a folder of the app's cache. When the folder grows past its size,
 * the least recently used files are deleted.
 */
public class DiskLruImageCache {
    private final File directory;
    private final long maxSize;

    /**
     * diskCacheSize is a byte count, compared with the sum of the files' lengths; mkdirs does
     * nothing when the folder already exists.
     */
    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize) {
        directory = new File(context.getCacheDir(), uniqueName);
        directory.mkdirs();
        maxSize = diskCacheSize;
    }

    private File fileFor(String key) {
        return new File(directory, key + ".png");
    }

    public Bitmap getBitmap(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // Marks the file as just used, which moves it to the back of the deletion order in
        // trimToSize.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void put(String key, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when writing failed, so every put ends with the folder brought back under its
        // size.
        trimToSize();
    }

    public void remove(String key) {
        fileFor(key).delete();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        // Oldest modification time first. Example: maxSize 100 and files of 40, 50 and 30 bytes
        // from oldest to newest give a total of 120; deleting the 40-byte file leaves 80, and the
        // loop stops.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
