/*
 * Extends ListItemView with an info button inside labelView that stays hidden until setInfoText
 * receives non-empty text. Tapping the button shows that text in a generic dialog. setStyle
 * arranges labelView as one centred horizontal row: the title takes its natural width, and the
 * subtitle fills the remaining space, right-aligned and bold.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;

public class InfoListItemView extends ListItemView {
    public ImageButton infoBtn;

    public InfoListItemView(Context context) {
        this(context, false);
    }

    public InfoListItemView(Context context, boolean isInput) {
        super(context, isInput);

        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        infoBtn = ButtonUtils.infoButton(context);
        int imageViewSize = ButtonUtils.getInfoButtonSize(false);
        LinearLayout.LayoutParams infoBtnParams =
                new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
        // A half-gutter left margin separates the button from the view before it.
        infoBtnParams.setMargins(gutter/2, 0, 0, 0);
        infoBtn.setLayoutParams(infoBtnParams);
        infoBtn.setVisibility(GONE);
        // Inserted at index 1, directly after labelView's first child.
        labelView.addView(infoBtn, 1);
    }

    @Override
    public void setStyle(ListItemViewStyle viewStyle) {
        labelView.setOrientation(LinearLayout.HORIZONTAL);
        labelView.setGravity(Gravity.CENTER);
        titleLabel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        TextViewUtils.applyListItemTitleAttributes(titleLabel);

        // Zero width with weight 1 lets the subtitle take all the space the other children leave,
        // so its END gravity pushes the text to the row's right edge.
        subtitleLabel.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
        ));
        subtitleLabel.setGravity(Gravity.END);
        TextViewUtils.applyListItemTitleAttributes(subtitleLabel);
        subtitleLabel.setBold(true);

        accessoryIndicator.setVisibility(GONE);
    }

    public void setInfoText(final String text) {
        // The listener captures text for the dialog. Null or empty text only hides the button, and
        // any earlier listener stays attached.
        if (!TextUtils.isEmpty(text)) {
            infoBtn.setVisibility(View.VISIBLE);
            infoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtils.displayGenericDialog(getContext(), text, null);
                }
            });
        } else {
            infoBtn.setVisibility(View.GONE);
        }
    }
}
