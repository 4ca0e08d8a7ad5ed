/*
 * Downloads a bitmap from a URL in the background, scaled down to a width limit. doInBackground
 * reads the image twice: first only its bounds, to pick a sample size against the limit, then the
 * pixels at that size. The URL is flagged in ImageCacheUtils as downloading while the task runs,
 * and the flag is cleared in onPostExecute or onCancelled. onPostExecute hands either the bitmap
 * or the stored error message to the listener.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.database.CursorJoiner;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.util.CoroutineAsyncTask;
import com.bridezo.pcapandroid.core.util.ImageCacheUtils;

import java.io.InputStream;
import java.net.URL;

public class PCDownloadImageTask extends CoroutineAsyncTask<String, Void, Bitmap> {
    public String errorMessage;
    public ImageDownloadListener listener;
    public String url;
    private Boolean fullScreenWidth;
    private Context context;

    public PCDownloadImageTask(ImageDownloadListener __listener, Context __context) {
        listener = __listener;
        fullScreenWidth = true;
        context = __context;
    }

    public PCDownloadImageTask(ImageDownloadListener __listener, Boolean __fullScreenWidth, Context __context) {
        listener = __listener;
        fullScreenWidth = __fullScreenWidth;
        context = __context;
    }
    public PCDownloadImageTask(ImageDownloadListener __listener, int __maxWidth, Context __context) {
        listener = __listener;
        size = __maxWidth;
        context = __context;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        // Only the first parameter is used; it is kept in the field so onPostExecute can clear its
        // downloading flag and pass it to the listener.
        url = params[0];
        if (isCancelled()) {
            return null;
        }

        ImageCacheUtils.setImageDownloadingStatus(url, true);

        Bitmap bitmap = null;
        try {
            //call 1, get options.outWidth
            InputStream in = new URL(url).openStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);

            int imageWidth = options.outWidth;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int maxWidth = 0;
            // A positive size takes precedence over fullScreenWidth; otherwise the limit is the
            // display width, or half of it.
            if (size > 0) {
                maxWidth = size;
            } else if (fullScreenWidth) {
                maxWidth = display.getWidth();
            } else {
                maxWidth = display.getWidth() / 2;
            }
            //call2, set options params
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Integer division: a 2400-pixel-wide image against a 1080 limit gives 2, so each
            // dimension is halved, and an image narrower than the limit gives 0, which
            // BitmapFactory treats as full size.
            options.inSampleSize = imageWidth / maxWidth;

            in.close();

            //call3, get image back from call2
            InputStream in2 = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in2, null, options);
            in2.close();
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        // Cleared before the cancel check, so a cancelled task does not leave the URL marked as
        // downloading.
        ImageCacheUtils.setImageDownloadingStatus(url, false);

        if (isCancelled()) {
            return;
        } else if (result != null) {
            listener.onImageDownloadComplete(result, url);
        } else {
            listener.onImageDownloadError(errorMessage);
        }
    }

    public void onCancelled(CursorJoiner.Result result) {
        ImageCacheUtils.setImageDownloadingStatus(url, false);
    }

    public interface ImageDownloadListener {
        void onImageDownloadComplete(Bitmap image, String url);

        void onImageDownloadError(String error);
    }

    private int size;
}
