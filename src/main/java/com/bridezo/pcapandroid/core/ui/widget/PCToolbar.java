/*
 * Toolbar with a fixed id and popup theme. It tints image children as they are added and, in the
 * PC flavor, draws a 1dp divider line along its bottom edge.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

public class PCToolbar extends Toolbar {
    public PCToolbar(Context context) {
        super(context);
        this.setId(R.id.toolbar);
        this.setPopupTheme(R.style.PCToolbarPopupOverlay);
    }

    /**
     * Tints every image view added to the toolbar with the toolbar tint color.
     */
    @Override
    public void addView(final View child, int index, final ViewGroup.LayoutParams params) {
        // The child is attached first, then tinted; children that are not ImageViews are added
        // without a tint.
        super.addView(child, index,params);
        if (child instanceof ImageView) {
            ((ImageView)child).setColorFilter(PCColors.toolbarTintColor());
        }
    }


    public void applyStyle() {
        if (FlavorUtils.isPC()) {
            int toolbarColor = PCColors.toolbarColor();
            Drawable drawable = new LayerDrawable(new Drawable[] {new ColorDrawable(PCColors.dividerColor()), new ColorDrawable(toolbarColor)});
            ((LayerDrawable)drawable).setLayerInset(1, 0, 0, 0, UIUtils.dpToPixel(getContext(), 1));
            setBackground(drawable);
        }
    }
}
