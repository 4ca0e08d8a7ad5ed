package com.bridezo.pcapandroid.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.core.ui.webview.WebViewActivity;
import com.bridezo.pcapandroid.core.ui.webview.WebViewActivityDialog;
import com.bridezo.pcapandroid.util.DeviceUtils;

import java.util.Locale;

/**
 * Opening of web links: pages in the app's web view screen, documents through FileDownloader, and
 * links that leave the app in the browser after the user agrees.
 */
public class WebUtils {

    /**
     * As openWebPageLink with a title string; a titleRes of -1 (or 0) means no title.
     */
    public static FileDownloader openWebPageLink(Context context, String url, int titleRes, String fetchPost, boolean forceZoom) {
        String title = titleRes > 0 ? context.getString(titleRes) : null;
        return openWebPageLink(context, url, title, fetchPost, forceZoom);
    }

    /**
     * Opens the link: a PDF is downloaded and shown (the returned downloader can be cancelled),
     * any other page opens in the web view screen under the given title and null is returned.
     * fetchPost and forceZoom are not used by the web view screen.
     */
    public static FileDownloader openWebPageLink(Context context, String url, String title, String fetchPost, boolean forceZoom) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        if (isDocument(url)) {
            return downloadAndShowDocument(context, url, title, FileDownloader.eFILE_TYPE.PDF);
        }
        Intent intent = new Intent(context, DeviceUtils.isTablet(context) ? WebViewActivityDialog.class : WebViewActivity.class);
        intent.setData(Uri.parse(url));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        intent.putExtra(WebViewActivity.EXTRA_BACK_BUTTON_CLOSES, true);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return null;
    }

    /**
     * Starts downloading the document and shows it when done.
     */
    public static FileDownloader downloadAndShowDocument(Context context, String url, String title, FileDownloader.eFILE_TYPE fileType) {
        String fileName = Uri.parse(url).getLastPathSegment();
        if (!TextUtils.isEmpty(title)) {
            fileName = title;
        }
        FileDownloader downloader = new FileDownloader(context, url, fileName, fileType);
        downloader.execute(url);
        return downloader;
    }

    /**
     * Starts downloading the file (saved under fileName) and shows it when done.
     */
    public static FileDownloader getFileDownloaderTask(Context context, String url, String fileName) {
        FileDownloader downloader = new FileDownloader(context, url, fileName, isDocument(url) ? FileDownloader.eFILE_TYPE.PDF : null);
        downloader.execute(url);
        return downloader;
    }

    /**
     * An appointment link of the old scheduling site: an appointment page that is not on the
     * app's own server.
     */
    public static boolean isLegacyAppointment(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        String lowerCaseUrl = urlString.toLowerCase(Locale.US);
        return lowerCaseUrl.startsWith("http") && lowerCaseUrl.contains("appointment")
                && !PCServerEnvironmentUtils.isSameDomain(urlString);
    }

    /**
     * Asks whether to leave the app for the site and, if so, opens it in the browser.
     */
    public static void promptToOpenExternalWebsite(final Context context, final String urlString) {
        if (context == null || TextUtils.isEmpty(urlString)) {
            return;
        }
        final Uri uri = Uri.parse(urlString);
        new AlertDialog.Builder(context)
                .setTitle(uri.getHost())
                .setMessage(urlString)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static boolean isDocument(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".pdf");
    }
}
