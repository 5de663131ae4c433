/*
 * Reads the orientation tag from an image file's EXIF data and returns the bitmap rotated or
 * mirrored to match. It returns the same bitmap when the tag cannot be read or calls for no
 * change.
 */
package dk.velberel.nemfoto.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /** The bitmap turned upright as the EXIF orientation of its file says. */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // A file whose EXIF data cannot be read leaves the bitmap as it is.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            default:
                // Normal, undefined, transpose and transverse orientations land here and return
                // the input unchanged.
                return bitmap;
        }
        // Filter true smooths the turned pixels; a 4000x3000 bitmap turned 90 degrees comes back
        // 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
