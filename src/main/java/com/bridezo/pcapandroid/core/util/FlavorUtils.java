package com.bridezo.pcapandroid.core.util;

/**
 * What differs between the two app flavours: the PC flavour (package name containing
 * "com.bridezo") and the Empower flavour, and the brand colours of each.
 */
public class FlavorUtils {

    public static boolean isPC() {
        return PCCoreUtils.isPC();
    }

    /**
     * The brand colour (selection backgrounds, bullets, check marks).
     */
    public static int getBrandColor() {
        return isPC() ? PCColors.YOU_INDEX : PCColors.YOU_INDEX_EMP;
    }

    /**
     * Colour of links and text buttons: the brand colour on light backgrounds, the accent colour
     * on dark ones.
     */
    public static int getLinkColor() {
        return PCColors.isLightMode() ? getBrandColor() : PCColors.accentColor();
    }

    /**
     * Background of brand-coloured surfaces (navigation drawer, tooltips), which carry light text.
     */
    public static int getBrandBackgroundColor() {
        return getBrandColor();
    }
}
