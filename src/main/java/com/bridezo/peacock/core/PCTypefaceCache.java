/*
 * Resolves the typeface for a PCTypefaceStyle. It looks up the font name configured for the style,
 * then a Typeface stored under that name in cachedTypefaces. It falls back to the platform default
 * for the style when the name is empty or nothing is stored under it. Both maps are public and
 * static, so whatever is put in them affects every later lookup.
 */
package com.bridezo.peacock.core;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PCTypefaceCache {
    public static HashMap<PCTypefaceStyle, String> defaultFontNames = new HashMap<>();
    public static ConcurrentHashMap<String, Typeface> cachedTypefaces = new ConcurrentHashMap<>();

    static {
        defaultFontNames.put(PCTypefaceStyle.NORMAL, "");
        defaultFontNames.put(PCTypefaceStyle.BOLD, "");
        defaultFontNames.put(PCTypefaceStyle.ITALIC, "");
        defaultFontNames.put(PCTypefaceStyle.BOLD_ITALIC, "");
    }

    public static String getDefaultFontName(final PCTypefaceStyle fontStyle) {
        return defaultFontNames.get(fontStyle);
    }

    public static Typeface getDefaultTypeface(final PCTypefaceStyle fontStyle) {
        String defaultFontName = getDefaultFontName(fontStyle);
        if (defaultFontName.isEmpty()){
            return nativeDefaultFromStyle(fontStyle);
        }
        Typeface typeface = cachedTypefaces.get(defaultFontName);
        if (typeface == null){
            return nativeDefaultFromStyle(fontStyle);
        }
        return typeface;
    }

    /**
     * The default branch sends any style without its own case to the normal platform typeface.
     */
    public static Typeface nativeDefaultFromStyle(final PCTypefaceStyle fontStyle) {
        switch (fontStyle) {
            case NORMAL:
                return Typeface.defaultFromStyle(Typeface.NORMAL);
            case BOLD:
                return Typeface.defaultFromStyle(Typeface.BOLD);
            case ITALIC:
                return Typeface.defaultFromStyle(Typeface.ITALIC);
            case BOLD_ITALIC:
                return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
            default:
                return Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }
}
