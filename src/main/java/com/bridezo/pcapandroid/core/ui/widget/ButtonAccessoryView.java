/*
 * Lays out a horizontal row of equally wide, transparent buttons built from a list of titles, and
 * reports each tap to one delegate together with the tapped button's position. setButtons rebuilds
 * the row and points every button's click back at this view. onClick then turns the clicked child
 * into its index before calling the delegate. setEnabled switches the buttons on or off rather
 * than the container itself.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.ButtonUtils;

import java.util.List;

public class ButtonAccessoryView extends LinearLayout implements View.OnClickListener {
    private ButtonAccessoryViewDelegate delegate;

    public ButtonAccessoryView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setDelegate(ButtonAccessoryViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Existing children are removed first, so a second call replaces the row instead of appending
     * to it. An empty list leaves the row with no buttons.
     */
    public void setButtons(List<String> buttonTitles) {
        this.removeAllViews();
        Context context = this.getContext();

        // Each title becomes a transparent button sharing the row width equally
        Resources resources = this.getResources();
        int gutter = resources.getDimensionPixelOffset(R.dimen.gutter);
        for (int i = 0; i < buttonTitles.size(); i++) {
            String title = buttonTitles.get(i);
            Button button = ButtonUtils.bareButton(context, true);
            button.setPadding(gutter, gutter, gutter, gutter);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setText(title);
            button.setOnClickListener(this);

            // Zero width with weight 1 gives every button an equal share of the row, so three
            // titles on a 300px row get 100px each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F);
            this.addView(button, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // The index is the child's position in this layout, which matches the title's position in
        // the list given to setButtons because buttons are added in list order.
        if (this.delegate != null)
            this.delegate.onButtonAccessoryViewDidSelectButton(this, (Button) v, this.indexOfChild(v));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the child buttons are toggled. super.setEnabled is not called, so the container's
        // own enabled flag stays as it was.
        for (int i = 0; i < this.getChildCount(); i++)
            this.getChildAt(i).setEnabled(enabled);
    }

    public interface ButtonAccessoryViewDelegate {
        void onButtonAccessoryViewDidSelectButton(ButtonAccessoryView buttonAccessoryView, Button selectedButton, int selectedIndex);
    }
}
