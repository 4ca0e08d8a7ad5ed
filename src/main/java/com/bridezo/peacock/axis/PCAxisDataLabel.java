/*
 * Axis data label: a PCLabel that also carries the numeric value it stands for, plus static
 * defaults for how it looks. The default font size is 14 dp converted to pixels for the given
 * context. The zero-value text color just returns the default color, so changing the default
 * static field changes both.
 */
package com.bridezo.peacock.axis;

import android.content.Context;

import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.PCLabel;
import com.bridezo.peacock.core.utils.PCUIUtils;

import java.io.Serializable;

public class PCAxisDataLabel extends PCLabel
    implements Serializable
{
    public static int PCAXISDATALABEL_DEFAULT_TEXT_COLOR = 0xff999EA3;
    public static int PCAXISDATALABEL_ACTIVE_TEXT_COLOR = 0xff333E48;

    public static float getDefaultDataLabelFontSize(Context context)
    {
        return PCUIUtils.dpToPixel(context, 14);
    }

    public static PCFont defaultDataLabelFont(Context context)
    {
        return new PCFont(getDefaultDataLabelFontSize(context));
    }

    static public int defaultDataLabelTextColor()
    {
        return PCAXISDATALABEL_DEFAULT_TEXT_COLOR;
    }

    public static int zeroDataLabelTextColor()
    {
        return defaultDataLabelTextColor();
    }

    static public int activeDataLabelTextColor()
    {
        return PCAXISDATALABEL_ACTIVE_TEXT_COLOR;
    }

    /**
     * Public and mutable; getValue reads this same field.
     */
    public double value;

    /** initializers */

    public PCAxisDataLabel(Context context, String string, double value)
    {
        super(context, string);
        this.value = value;
    }

    /** getters/setters */

    public double getValue()
    {
        return value;
    }
}
