package dk.velberel.nemfoto.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BitmapUtils {

  public static Bitmap centerCropBitmapEvenWidthHeight(Bitmap bitmap) {
    Bitmap croppedBitmap;
    // Takes the largest centered square. For example, 400x300 starts at x = 200 - 150 = 50 with
    // side 300.
    if (bitmap.getWidth() >= bitmap.getHeight()) {

      croppedBitmap = Bitmap.createBitmap(
              bitmap,
              bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
              0,
              bitmap.getHeight(),
              bitmap.getHeight()
      );
    } else {
      croppedBitmap = Bitmap.createBitmap(
              bitmap,
              0,
              bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
              bitmap.getWidth(),
              bitmap.getWidth()
      );
    }
    return croppedBitmap;
  }

    /*
      Generate a bitmap, given an original bitmap, and the desired width and height.
      It first creates a scaled bitmap that retains the aspect ratio of the original
      bitmap, then crops the rest of the image.
     */
    public static Bitmap getScaledAndCroppedBitmap(Bitmap source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // When the ratios are equal, a plain resize fills the target without cropping.
        double previousRatio = (double) sourceHeight / sourceWidth;
        double newRatio = (double) height / width;
        if (previousRatio == newRatio) {
            return Bitmap.createScaledBitmap(source, width, height, false);
        }

        // size of the other side when one side matches the target (integer math)
        double scaledHeightForWidth = sourceHeight * width / sourceWidth;
        double scaledWidthForHeight = sourceWidth * height / sourceHeight;

        // calculate the proper amount to scale the original source
        int scaledWidth;
        int scaledHeight;
        // For example, a 400x200 source and a 100x100 target give a scaled width of 200, which is
        // not below 100. That fits the height to 200x100, and the crop then starts at x = 50.
        if (scaledWidthForHeight < width) {
            // fit width, crop height
            scaledWidth = (int) Math.floor(width);
            scaledHeight = (int) Math.floor(scaledHeightForWidth);
        } else {
            // fit height, crop width
            scaledWidth = (int) Math.floor(scaledWidthForHeight);
            scaledHeight = (int) Math.floor(height);
        }

        // scale
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);

        // always need to crop scaling to fit CENTER
        return Bitmap.createBitmap(scaledBitmap, (int) Math.floor(Math.abs(width - scaledWidth) / 2), (int) Math.floor(Math.abs(height - scaledHeight) / 2), width, height);
    }

    public static Bitmap prepareBitmapFroPictureSound(Bitmap bitmap) {
        // Drops one row or column when a side is odd, so both sides are even. For example, 101x75
        // becomes 100x74.
        int height = bitmap.getHeight() % 2 == 0 ? bitmap.getHeight() : bitmap.getHeight() - 1;
        int width = bitmap.getWidth() % 2 == 0 ? bitmap.getWidth() : bitmap.getWidth() - 1;
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /**
     * Height comes before width here. Scales uniformly to fit inside the box, so 400x200 into
     * 100x100 gives 100x50.
     */
    public static Bitmap scaleBitmapAndKeepRation(Bitmap TargetBmp, int reqHeightInPixels, int reqWidthInPixels) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(), TargetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(TargetBmp, 0, 0, TargetBmp.getWidth(), TargetBmp.getHeight(), m,true);
        return scaledBitmap;
    }
}
