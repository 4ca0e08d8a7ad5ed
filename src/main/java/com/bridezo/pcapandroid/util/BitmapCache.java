/*
 * An LRU cache of bitmaps keyed by an int hash and sized in bytes, plus a separate URL-to-flag map
 * for download status that eviction and purgeImageCache leave untouched.
 */
package com.bridezo.pcapandroid.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.util.HashMap;

public class BitmapCache extends LruCache<Integer, Bitmap> {

    public HashMap<String, Boolean> imageDownloadingStatus = new HashMap<>();

    public BitmapCache(int max) {
        super(max);
    }

    @Override
    public int sizeOf(Integer key, Bitmap bitmap) {
        // Because entries are sized by byte count, the constructor's max is a byte budget, not an
        // entry count.
        return bitmap.getByteCount();
    }

    public void purgeImageDownloadingStatus() {
        imageDownloadingStatus.clear();
    }

    public void setImageDownloadingStatus(String imageUrl, Boolean status) {
        imageDownloadingStatus.put(imageUrl, status);
    }

    public void purgeImageCache() {
        evictAll();
    }

    public Bitmap getImageFromCache(int hash) {
        Bitmap bitmap = get(hash);
        // A recycled bitmap can no longer be drawn, so it is dropped from the cache and reported
        // as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            remove(hash);
            bitmap = null;
        }
        return bitmap;
    }

    public void addImageToCache(int hash, Bitmap bitmap) {
        put(hash, bitmap);
    }
}
