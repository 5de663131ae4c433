/*
 * Backs Volley's image loader with two tiers: an in-memory LRU keyed by the URL and a disk LRU
 * keyed by the URL's hash code as a decimal string. Writes and removals go to both tiers, and
 * reads try memory first.
 */
package dk.velberel.commonmodules.logincomponent.api;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.api.image.DiskLruImageCache;

public class CustomImageCache implements ImageLoader.ImageCache {

    private final int cacheSize;
    private final int diskCacheSize;
    private final LruCache<String, Bitmap> mCache;
    private final DiskLruImageCache mDiskCache;

    public CustomImageCache(int cacheSize, int diskCacheSize) {
        this.cacheSize = cacheSize;
        this.diskCacheSize = diskCacheSize;
        mCache = new LruCache<>(cacheSize);
        mDiskCache = new DiskLruImageCache(LoginApplicationContext.getAppContext(), KeyVariables.CACHE_UTIL_KEY, diskCacheSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // On a memory miss the lookup falls through to disk, and a disk hit is returned without
        // being copied back into memory.
        if (mCache.get(url) != null) {
            return mCache.get(url);
        } else {
            // The disk key is the decimal hash, so "a" (hashCode 97) becomes key "97", and URLs
            // with equal hashes share one disk entry.
            return mDiskCache.getBitmap("" + url.hashCode());
        }
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
        mDiskCache.put("" + url.hashCode(), bitmap);
    }

    public void removeUrl(String url) {
        mCache.remove(url);
        mDiskCache.remove("" + url.hashCode());
    }
}
