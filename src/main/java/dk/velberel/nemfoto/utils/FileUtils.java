package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import dk.velberel.nemfoto.FileMetaDtm;

/**
 * Files of the app's files folder, where its pictures, videos, thumbnails and sounds live in one
 * folder each.
 */
public class FileUtils {

    /** Saves the bitmap as a JPEG in the folder, turned upright by the rotation the camera gave. */
    public static FileMetaDtm saveBitmapToInternalStorage(Bitmap bitmap, Context context, String folder, int quality, int rotationDegrees) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID() + ".jpg");
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-rotationDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        saveBitmapToInternalStorage(file.getAbsolutePath(), quality, bitmap);
        return new FileMetaDtm(file.getAbsolutePath(), file.length());
    }

    /** Writes the bitmap as a JPEG over the file at path. */
    public static void saveBitmapToInternalStorage(String path, int quality, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] ConvertFileToByteArray(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static double convertFileSizeToMb(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    /** The files in the folder of that name in the app's files folder. */
    public static List<File> getFileUrlsFromFolder(String folder, Context context) {
        File[] files = new File(context.getFilesDir(), folder).listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void deleteFileByUrl(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }
}
