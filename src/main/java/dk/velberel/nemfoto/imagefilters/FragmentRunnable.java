/*
 * Carries a fragment, a bitmap and a mode so one Runnable type can run either of two
 * ImageFilterFragment steps on whichever thread executes it: mode 0 builds thumbnails, and any
 * other value shows the bitmap as the filtered image.
 */
package dk.velberel.nemfoto.imagefilters;

import android.graphics.Bitmap;

public final class FragmentRunnable implements Runnable {
    public final int mode;
    public final ImageFilterFragment fragment;
    public final Bitmap bitmap;

    public FragmentRunnable(ImageFilterFragment imageFilterFragment, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.fragment = imageFilterFragment;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.buildThumbnails(this.bitmap);
                break;
            default:
                this.fragment.showFilteredImage(this.bitmap);
                break;
        }
    }
}
