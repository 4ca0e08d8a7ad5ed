/*
 * Reads text and bytes from app assets, the file system and content URIs. stringFromAssetFile
 * picks the source: if the test marker class loads, it reads the asset from the project source
 * tree by relative path; otherwise it reads the packaged assets through the application context.
 * The read methods swallow I/O errors and return null, so callers must check for null.
 */
package com.bridezo.pcapandroid.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class FileUtils {

    // TODO: do any errors need to be handled or up to caller of this method?
    public static String stringFromAssetFile(String assetFileName, String encoding) {
        String jsonString = null;
        try {
            // optionally return file content from file system for unit tests
            Class.forName("com.bridezo.pcapandroid.test.UnitTestClass");
            // must be unit test, so fetch file from system
            jsonString = stringFromUnitTestAssetFile(assetFileName, TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
        } catch (ClassNotFoundException e) {
            // Not a unit test, so fetch it from assets normally
            jsonString = stringFromApplicationAssetFile(assetFileName, TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
        }
        return jsonString;
    }

    public static String stringFromApplicationAssetFile(String assetFileName, String encoding) {
        String jsonString = null;
        try {
            Context context = ApplicationUtils.getApplicationContext();
            AssetManager manager = context.getAssets();
            InputStream is = manager.open(assetFileName);
            try {
                StringWriter writer = new StringWriter();
                IOUtils.copy(is, writer, encoding);
                jsonString = writer.toString();
            } finally {
                // Closing in finally releases the asset stream even when the copy fails.
                IOUtils.closeQuietly(is);
            }
        } catch (IOException ignored) {
        }
        return jsonString;
    }

    public static String stringFromUnitTestAssetFile(String assetFileName, String encoding) {
        String jsonString = null;
        // The path is relative to the working directory, so it resolves only when the run starts
        // in a directory next to application.
        String pathPrefix = "../application/src/main/assets/";
        String assetFilePath = pathPrefix + assetFileName;
        try {
            InputStreamReader fileReader = new InputStreamReader(new FileInputStream(assetFilePath), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            try {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators and none are added back, so a multi-line
                    // file comes back joined into one line.
                    sb.append(line);
                }
                jsonString = sb.toString();
            } finally {
                IOUtils.closeQuietly(bufferedReader);
            }
        } catch (IOException ignored) {
        }
        return jsonString;
    }

    /*Method to encode bytes from the attachment*/
    public static byte[] getEncodedByteArray(Uri uri) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            InputStream input;

            // Content URIs are read through the ContentResolver; any other scheme is treated as a
            // file path.
            if (uri.getScheme().equals("content")) {
                input = ApplicationUtils.getApplicationContext().getContentResolver().openInputStream(uri);
            } else {
                input = new FileInputStream(new File(uri.getPath()));
            }

            try {
                byte[] buffer=new byte[1024];
                int len;
                while ((len=input.read(buffer)) != -1) {
                    baos.write(buffer,0,len);
                }
                return baos.toByteArray();
            } finally {
                IOUtils.closeQuietly(input);
            }
        } catch (Exception e) {
            // Any failure, including a missing file or a null stream, is printed and turns into a
            // null result.
            e.printStackTrace();
            return null;
        }
    }

    /*Method to return file name after selecting a file from system*/
    public static String getFileNameByUri(Uri uri) {
        String result = null;
        // For content URIs the name comes from the DISPLAY_NAME column of the provider's first
        // row.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = ApplicationUtils.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The fallback applies only to file URIs and takes the last segment of the URI string;
        // other schemes with no provider name give null.
        if (result == null) {
            if (uri.getScheme().equals("file")) {
                File file =new File(uri.toString());
                result = file.getName();
            }
        }
        return result;
    }
}
