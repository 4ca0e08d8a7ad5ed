/*
 * Turns a navigation id into a Uri after stripping one leading "#" and then one leading "/", so
 * "#/home" becomes "home". An empty id gives an empty Uri, or null through getDisplayLocationUri.
 */
package com.bridezo.pcapandroid.util;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {

    public static Uri buildNavigationUri(String navigationId){
        if(TextUtils.isEmpty(navigationId)){
            return new Uri.Builder().build();
        }

        if(navigationId.startsWith("#")){
            navigationId = navigationId.substring(1);
        }

        // This check runs after the "#" strip, so "/#home" keeps its "#" and becomes "#home".
        if(navigationId.startsWith("/")){
            navigationId = navigationId.substring(1);
        }

        return Uri.parse(navigationId).buildUpon().build();
    }

    /* Returns null when no navigation id is given. */
    public static Uri getDisplayLocationUri(String navigationId) {
        Uri mDisplayLocationUri = null;
            if (!TextUtils.isEmpty(navigationId)) {
                mDisplayLocationUri = buildNavigationUri(navigationId);
            }

        return mDisplayLocationUri;
    }
}
