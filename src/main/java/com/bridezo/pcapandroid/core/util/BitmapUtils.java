/*
 * Fetches remote images as Bitmaps through the app's web service layer, with an in-memory cache
 * keyed by the URL's hashCode, and scales small bitmaps up to the data grid's image height.
 * downloadImageBitmap answers from the cache synchronously when it can. Otherwise it builds a GET
 * WebRequest that expects a BitmapEntity and runs a WebServiceTask on the shared AsyncTask thread
 * pool. On completion it stores the bitmap in the cache and then hands it to the listener. The
 * listener gets null whenever no bitmap arrives, whether from an error or from an entity without a
 * bitmap.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BitmapEntity;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.PCNumberUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapUtils {

    public interface OnImageDownloadFinishListener {
        void OnImageDownloadFinish(final Bitmap bitmap);
    }

    /**
     * Returns the started task so the caller can hold on to it. It returns null when the bitmap
     * came from the cache or when no application context exists, and in the no-context case the
     * listener is never called. Cache lookups use imageUrl.hashCode(), so a null imageUrl throws,
     * and two URLs with equal hash codes share one cache slot.
     */
    public static WebServiceTask downloadImageBitmap(final String imageUrl, final OnImageDownloadFinishListener listener) {
        final Context context = ApplicationUtils.getApplicationContext();
        if (context != null) {
            Bitmap cachedBitmap = ImageCacheUtils.getImageFromCache(imageUrl.hashCode());

            if (cachedBitmap == null) {
                ImageCacheUtils.setImageDownloadingStatus(imageUrl, false);

                WebRequest request = new WebRequest(PCNumberUtils.generateUniqueInt(new AtomicInteger(ServerTaskId.AVAILABLE.ordinal())), imageUrl, BitmapEntity.class);
                WebServiceTask webServiceTask = new WebServiceTask(context, HttpUtils.NETWORK_REQUEST_DEFAULT_READ_TIMEOUT, new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object object) {
                        ImageCacheUtils.setImageDownloadingStatus(imageUrl, false);

                        // A result that is not a BitmapEntity, or one whose bitmap is null, falls
                        // through to the null callback below; the early return keeps the listener
                        // from being called twice.
                        if (object instanceof BitmapEntity) {
                            BitmapEntity entity = (BitmapEntity) object;
                            if (entity.bitmap != null) {
                                // The bitmap is cached before the listener runs, so a call for the
                                // same URL made from inside the callback is served from the cache.
                                ImageCacheUtils.addImageToCache(imageUrl.hashCode(), entity.bitmap);
                                if (listener != null) {
                                    listener.OnImageDownloadFinish(entity.bitmap);
                                }
                                return;
                            }
                        }
                        if (listener != null) {
                            listener.OnImageDownloadFinish(null);
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                        ImageCacheUtils.setImageDownloadingStatus(imageUrl, false);

                        if (listener != null) {
                            listener.OnImageDownloadFinish(null);
                        }
                    }
                });
                // The request is a bodyless GET, so no Content-Type is set.
                webServiceTask.setConnectionRequestMethod("GET");
                webServiceTask.setShouldSetContentType(false);
                // THREAD_POOL_EXECUTOR lets several image downloads run in parallel instead of
                // queuing on AsyncTask's default serial executor.
                webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

                return webServiceTask;
            } else if (listener != null) {
                listener.OnImageDownloadFinish(cachedBitmap);
            }
        }
        return null;
    }

    /**
     * Only enlarges. A bitmap shorter than the datagrid_image_height dimension is scaled up to
     * exactly that height with its aspect ratio kept, and a taller or equal one is returned as the
     * same instance. For example, with a 120 px target and a 200x60 bitmap, ratioScale is 2.0 and
     * the result is 400x120.
     */
    public static Bitmap resizeImageForDataGrid(Context context, Bitmap bitmap) {
        final int dataGridImageHeight = (int) context.getResources().getDimension(R.dimen.datagrid_image_height);

        int originalImageWidth = bitmap.getWidth();
        int originalImageHeight = bitmap.getHeight();

        if (originalImageHeight < dataGridImageHeight) {
            float ratioScale = ((float) dataGridImageHeight / (float) originalImageHeight);
            // The int cast truncates the width, so a 1.5 ratio on a 101 px width gives 151, not
            // 151.5.
            int newImageWidth = (int) (originalImageWidth * ratioScale);
            Matrix matrix = new Matrix();
            matrix.postScale(newImageWidth, dataGridImageHeight);
            return Bitmap.createScaledBitmap(bitmap, newImageWidth, dataGridImageHeight, true);
        } else {
            return bitmap;
        }
    }
}
