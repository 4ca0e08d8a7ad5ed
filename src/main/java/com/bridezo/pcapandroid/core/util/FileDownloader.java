package com.bridezo.pcapandroid.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bridezo.pcapandroid.core.net.CookieUtils;
import com.bridezo.pcapandroid.core.net.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a document with the session's cookies into the app's cache and then opens it in a
 * viewer app. The file is handed to the viewer through the host's FileProvider
 * ("<applicationId>.fileprovider"); without one, or when no viewer takes the file, the document's
 * URL itself is opened.
 */
public class FileDownloader extends CoroutineAsyncTask<String, Void, File> {

    public enum eFILE_TYPE {
        PDF("application/pdf", ".pdf");

        public final String mimeType;
        public final String extension;

        eFILE_TYPE(String mimeType, String extension) {
            this.mimeType = mimeType;
            this.extension = extension;
        }
    }

    public Context context;
    public String url;
    public String fileName;
    public eFILE_TYPE fileType;

    public FileDownloader(Context context, String url, String fileName, eFILE_TYPE fileType) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    @Override
    public File doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            String name = fileName == null || fileName.isEmpty() ? "document" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            if (fileType != null && !name.toLowerCase().endsWith(fileType.extension)) {
                name += fileType.extension;
            }
            File directory = new File(context.getCacheDir(), "downloads");
            if (!directory.exists() && !directory.mkdirs()) {
                return null;
            }
            File file = new File(directory, name);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", HttpUtils.getDefaultUserAgent());
            CookieUtils.setCookieRequestProperty(connection);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(HttpUtils.NETWORK_REQUEST_DEFAULT_READ_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return null;
                    }
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
                input.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(File file) {
        if (isCancelled() || context == null) {
            return;
        }
        if (file != null) {
            try {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, fileType != null ? fileType.mimeType : "*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (IllegalArgumentException | ActivityNotFoundException e) {
                // No provider for the cache or no viewer: open the URL instead.
            }
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
