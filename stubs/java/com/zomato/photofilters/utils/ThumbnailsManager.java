// Stand-in for PhotoFilters' ThumbnailsManager (library not on Maven Central): makes a small,
// filtered picture for each thumbnail added.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsManager {
    private static final int SIZE = 140;
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static void addThumb(ThumbnailItem item) {
        thumbs.add(item);
    }

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem item : thumbs) {
            // The size is a fixed 140 pixels here, unlike the real manager, which takes it from a
            // dimension resource.
            Bitmap small = Bitmap.createScaledBitmap(item.image, SIZE, SIZE, false).copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.processFilter(small);
            processed.add(item);
        }
        thumbs.clear();
        return processed;
    }
}
