/*
 * Loads font files from assets and caches them by file name in cachedTypefaces, while
 * defaultFontNames records which file is the default for each TypefaceStyle. An empty entry means
 * no default was chosen, so getDefaultTypeface falls back to the bundled file for that style and
 * loads it through setDefaultFont, which records it. When loading fails, the methods return the
 * platform's built-in typeface for the style.
 */
package com.bridezo.pcapandroid.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCache {

    /**
     * Every style starts with an empty name, so the first getDefaultTypeface call for a style
     * loads its bundled font.
     */
    public static HashMap<TypefaceStyle, String> defaultFontNames = new HashMap<>();
    static {
        defaultFontNames.put(TypefaceStyle.NORMAL, "");
        defaultFontNames.put(TypefaceStyle.BOLD, "");
        defaultFontNames.put(TypefaceStyle.ITALIC, "");
        defaultFontNames.put(TypefaceStyle.BOLD_ITALIC, "");
        defaultFontNames.put(TypefaceStyle.LIGHT, "");
        defaultFontNames.put(TypefaceStyle.LIGHT_ITALIC, "");

    }
    public static ConcurrentHashMap<String, Typeface> cachedTypefaces = new ConcurrentHashMap<>();

    public static String getDefaultFontName(TypefaceStyle style) {
        return defaultFontNames.get(style);
    }

    public static Typeface setDefaultFont(Context context, TypefaceStyle style, String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            // Clearing the entry to empty resets the style, so the next getDefaultTypeface call
            // uses the bundled font again.
            defaultFontNames.put(style, "");
            return nativeDefaultFromStyle(style);
        }
        // The recorded default for this style is already this file, so the cached typeface is
        // reused through getDefaultTypeface.
        if (getDefaultFontName(style).equals(fontName)) {
            return getDefaultTypeface(context, style);
        }
        Typeface typeface = cachedTypefaces.get(fontName);
        if (typeface == null) {
            try {
                // The name is recorded as the default only after a load succeeds, so a failed load
                // leaves the previous default in place.
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                if (typeface == null) {
                    return nativeDefaultFromStyle(style);
                } else {
                    defaultFontNames.put(style, fontName);
                    cachedTypefaces.put(fontName, typeface);
                    return typeface;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return nativeDefaultFromStyle(style);
            }
        }
        // This point is reached when the file was already cached, for example as another style's
        // default; it now becomes this style's default too.
        defaultFontNames.put(style, fontName);
        cachedTypefaces.put(fontName, typeface);
        return typeface;
    }

    public static String defaultFontNameFromStyle(TypefaceStyle style) {
        switch(style) {
            case BOLD:
                return "OpenSans-Semibold.ttf";
            case ITALIC:
                return "OpenSans-Italic.ttf";
            case BOLD_ITALIC:
                return "OpenSans-SemiboldItalic.ttf";
            case LIGHT:
                return "OpenSans-Light.ttf";
            case LIGHT_ITALIC:
                return "OpenSans-LightItalic.ttf";
            case NORMAL:
            default:
                return "OpenSans-Regular.ttf";
        }
    }

    public static Typeface getDefaultTypeface(Context context, TypefaceStyle style) {
        String fontName = getDefaultFontName(style);
        if (fontName.isEmpty()) {
            fontName = defaultFontNameFromStyle(style);
        }
        Typeface typeface = cachedTypefaces.get(fontName);
        if (typeface == null) {
            typeface = setDefaultFont(context, style, fontName);
        }
        if (typeface == null) {
            return nativeDefaultFromStyle(style);
        }
        return typeface;
    }

    public static Typeface nativeDefaultFromStyle(TypefaceStyle style) {
        switch (style) {
            case NORMAL:
                return Typeface.defaultFromStyle(Typeface.NORMAL);
            case BOLD:
                return Typeface.defaultFromStyle(Typeface.BOLD);
            case ITALIC:
                return Typeface.defaultFromStyle(Typeface.ITALIC);
            case BOLD_ITALIC:
                return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
        }
        // LIGHT and LIGHT_ITALIC have no platform style, so they get the normal typeface.
        return Typeface.defaultFromStyle(Typeface.NORMAL);
    }

    public static Typeface getTypeface(Context context, String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return getDefaultTypeface(context, TypefaceStyle.NORMAL);
        }
        Typeface typeface = cachedTypefaces.get(fontName);
        // A failed load is not cached, so each later call with the same name tries the asset again
        // and returns the normal default in the meantime.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                cachedTypefaces.put(fontName, typeface);
            } catch (Exception ex) {
                ex.printStackTrace();
                typeface = getDefaultTypeface(context, TypefaceStyle.NORMAL);
            }
        }
        return typeface;
    }

}
