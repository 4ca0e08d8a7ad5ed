package com.bridezo.pcapandroid.core.util;

import android.graphics.Bitmap;

import com.bridezo.pcapandroid.util.BitmapCache;

/**
 * The app-wide in-memory image cache (keyed by the URL's hashCode) and the per-URL "downloading"
 * flags, plus a download that goes through that cache.
 */
public class ImageCacheUtils {

    public interface ImageDownloadListener {
        /**
         * Called on the main thread with the image, or with null when it could not be fetched.
         */
        void onImageDownloadComplete(Bitmap bitmap);
    }

    // An eighth of the memory the VM may use, as a byte budget (BitmapCache sizes entries in bytes).
    private static final BitmapCache bitmapCache = new BitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));

    public static Bitmap getImageFromCache(int hash) {
        return bitmapCache.getImageFromCache(hash);
    }

    public static void addImageToCache(int hash, Bitmap bitmap) {
        bitmapCache.addImageToCache(hash, bitmap);
    }

    public static void setImageDownloadingStatus(String imageUrl, boolean status) {
        bitmapCache.setImageDownloadingStatus(imageUrl, status);
    }

    public static void purgeImageCache() {
        bitmapCache.purgeImageCache();
    }

    public static void purgeImageDownloadingStatus() {
        bitmapCache.purgeImageDownloadingStatus();
    }

    /**
     * Hands the image at url to the listener: from the cache when it is there, otherwise after
     * downloading it (the download stores it in the cache).
     */
    public static void downloadImage(String url, final ImageDownloadListener listener) {
        BitmapUtils.downloadImageBitmap(url, new BitmapUtils.OnImageDownloadFinishListener() {
            @Override
            public void OnImageDownloadFinish(Bitmap bitmap) {
                if (listener != null) {
                    listener.onImageDownloadComplete(bitmap);
                }
            }
        });
    }
}
