/*
 * Helpers for tinting drawables, looking up drawable IDs by name, building an enabled/disabled
 * selector and stroking a rectangle outline. The int arrays are state specs for StateListDrawable,
 * where a negated attribute means that state must be off.
 */
package com.bridezo.pcapandroid.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

public class DrawableUtils {

    public static final int[] STATE_PRESSED  = { android.R.attr.state_pressed };
    public static final int[] STATE_SELECTED = { android.R.attr.state_selected };
    public static final int[] STATE_CHECKED = { android.R.attr.state_checked };
    public static final int[] STATE_FOCUSED  = { android.R.attr.state_enabled, android.R.attr.state_focused };
    public static final int[] STATE_DEFAULT  = { android.R.attr.state_enabled };
    public static final int[] STATE_DISABLED_FOCUSED  = { android.R.attr.state_focused, -android.R.attr.state_enabled };
    public static final int[] STATE_DISABLED  = { -android.R.attr.state_enabled };

    /**
     * Sets the color of a drawable resource. Uses the SRC_ATOP filter mode
     */
    public static Drawable setDrawableColor(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Mutating gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        drawable.mutate();
        setDrawableColor(drawable, color);
        return drawable;
    }

    public static Drawable setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_ATOP keeps the drawable's alpha and paints the given color over it; a null
            // drawable is returned unchanged.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }


    public static int getDrawableIDByResourceName(String resourceName) {
        Context context = ApplicationUtils.getApplicationContext();
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable with that name exists in the app's package.
        return resources.getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public static StateListDrawable getEnabledStateListDrawable(Drawable enabledDrawable, Drawable disabledDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the disabled entry must come
        // before the wildcard, which matches every state.
        stateListDrawable.addState(STATE_DISABLED, disabledDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, enabledDrawable);
        return stateListDrawable;
    }

    public static void drawBorder(Canvas canvas, RectF rectF, Paint paint, int color, float lineThickness) {
        // The passed Paint is changed in place and keeps this stroke style, color and width after
        // the call.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineThickness);
        canvas.drawRect(rectF, paint);
    }
}
