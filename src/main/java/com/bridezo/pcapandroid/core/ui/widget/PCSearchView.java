/*
 * Tints everything the search view draws with the toolbar tint color through a hardware-layer
 * paint, and shows or hides the soft keyboard as the query field gains or loses focus. On the PC
 * flavor it also shows a thin-line background while focused and clears it on close. The
 * constructor registers the view as its own focus and close listener. Outside close handling
 * therefore goes through addOnCloseListener, and onClose resets the background before forwarding
 * to that one stored listener.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

@SuppressWarnings("deprecation")
public class PCSearchView extends SearchView implements View.OnFocusChangeListener, SearchView.OnCloseListener {
    /**
     * Single forwarded listener: a later addOnCloseListener call replaces it, and when it is null,
     * onClose returns false.
     */
    private SearchView.OnCloseListener onCloseListener;
    private final Drawable expandedBackground;

    public PCSearchView(final Context context) {
        super(context);

        setOnQueryTextFocusChangeListener(this);

        // A SRC_ATOP color filter on the layer paint recolors the whole composited view, so icons
        // and text all take the toolbar tint.
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(PCColors.toolbarTintColor(), PorterDuff.Mode.SRC_ATOP));
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);

        AutomationUtils.setAutomationTagForComponent(getClass().getSimpleName(), this);

        if(FlavorUtils.isPC()) {
            expandedBackground = createExpandedBackground();
            styleSearchView();
            // Starts with no background; onFocusChange puts the expanded background back on each
            // time the field gains focus.
            setBackground(null);
        } else {
            expandedBackground = null;
        }

        // Callers must not use setOnCloseListener, since that would replace this handler and skip
        // the background reset.
        setOnCloseListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            if(FlavorUtils.isPC()) {
                setBackground(expandedBackground);
            }

            UIUtils.showSoftKeyboard(getContext(), this);
        } else {
            UIUtils.hideSoftKeyboard(getContext(), this);
        }
    }

    @Override
    public void setIconified(boolean iconified) {
        // Calls super only when the state actually changes, so repeating the current state does
        // nothing.
        if(iconified) {
            if(!isIconified()) {
                super.setIconified(iconified);
            }
        } else {
            if(isIconified()) {
                super.setIconified(iconified);
            }
        }
    }

    @Override
    public boolean onClose() {
        // Reset the background if PC
        if(FlavorUtils.isPC()) {
            setBackground(null);
        }

        if(onCloseListener == null) {
            return false;
        }

        return onCloseListener.onClose();
    }

    public void addOnCloseListener(@Nullable OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    private void styleSearchView() {
        // In the constructor the view has no parent yet, so getRootView() is this view. Each step
        // checks child counts and types, so an unexpected child layout is left as it is.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getRootView()).getChildAt(0);
        if(viewGroup.getChildCount() > 2) {
            View view = viewGroup.getChildAt(2);
            if(view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;

                // A negative margin widens the layout by 4dp on each side.
                int marginVal = UIUtils.dpToPixel(getContext(), -4);
                if(linearLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).leftMargin = marginVal;
                    ((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).rightMargin = marginVal;
                }

                if(linearLayout.getChildCount() > 1){
                    View searchIcon = linearLayout.getChildAt(1);
                    if(searchIcon != null){
                        searchIcon.setBackground(null);
                    }
                }
            }
        }
    }

    @NonNull
    private Drawable createExpandedBackground() {
        // 1dp in pixels, for example 3 pixels at a density of 3.
        int height = UIUtils.dpToPixel(getContext(), 1);
        return new RectDrawable(0, PCColors.LINE_COLOR, height);
    }
}
