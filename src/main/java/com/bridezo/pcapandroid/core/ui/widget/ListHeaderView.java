/*
 * Lays out a list section header with a single-line title on the left and a single-line subtitle
 * on the right. An info button is placed to the right of the title and starts hidden. The isInput
 * flag selects the input header colour and size for both labels and the input info button size.
 * Otherwise the title uses the table header colour and list label size, and the subtitle keeps
 * DefaultTextView's defaults. setData shows or hides each label with a null check, and the getters
 * expose the views for further styling.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;

public class ListHeaderView extends RelativeLayout {
    public DefaultTextView titleLabel;
    public DefaultTextView subtitleLabel;
    public ImageButton infoButton;

    public ListHeaderView(Context context) {
        this(context, false);
    }

    public ListHeaderView(Context context, boolean isInput) {
        super(context);
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        titleLabel = new DefaultTextView(context);
        titleLabel.setSingleLine();
        titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (isInput) {
            titleLabel.setInputHeaderTextColor();
            titleLabel.setInputHeaderTextSize();
        } else {
            titleLabel.setTextColor(PCColors.tableHeaderTextColor());
            titleLabel.setListLabelTextSize();
        }

        RelativeLayout.LayoutParams titleLabelParams =
                new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
        titleLabelParams.alignWithParent = true;
        titleLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Both labels are centred vertically, so titles and subtitles with different text sizes
        // line up on the header's middle.
        titleLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(titleLabel, titleLabelParams);

        subtitleLabel = new DefaultTextView(context);
        subtitleLabel.setSingleLine();
        subtitleLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        if (isInput) {
            subtitleLabel.setInputHeaderTextColor();
            subtitleLabel.setInputHeaderTextSize();
        }

        RelativeLayout.LayoutParams subtitleLabelParams =
                new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
        subtitleLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        subtitleLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        subtitleLabelParams.alignWithParent = true;

        addView(subtitleLabel, subtitleLabelParams);

        infoButton = ButtonUtils.infoButton(context);
        // The button size depends on isInput, so input headers and plain headers get different
        // sizes.
        int imageViewSize = ButtonUtils.getInfoButtonSize(isInput);
        RelativeLayout.LayoutParams infoButtonParam =
                new RelativeLayout.LayoutParams(
                        imageViewSize,
                        imageViewSize
                );
        infoButtonParam.addRule(RelativeLayout.RIGHT_OF, titleLabel.getId());
        infoButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The button follows the title with a full gutter of left margin and is centred vertically
        // like the labels.
        infoButtonParam.setMargins(gutter, 0, 0, 0);
        // Nothing in this class shows the button; it stays GONE until a caller changes it through
        // getInfoButton or the public field.
        infoButton.setVisibility(View.GONE);
        this.addView(infoButton, infoButtonParam);
    }

    public DefaultTextView getTitleLabel() {
        return titleLabel;
    }

    public DefaultTextView getSubtitleLabel() {
        return subtitleLabel;
    }

    public void setData(String title, String subtitle) {
        // Only null hides a label. An empty string still shows it with no text, unlike
        // DefaultListItem, which also hides on empty. Example: setData("", null) keeps a visible,
        // empty title and hides the subtitle.
        if (title == null) {
            titleLabel.setVisibility(GONE);
        } else {
            titleLabel.setText(title);
            // Visibility is set in both branches, so a header that was given a null title shows
            // its label again on the next non-null call.
            titleLabel.setVisibility(VISIBLE);
        }

        if (subtitle == null) {
            subtitleLabel.setVisibility(GONE);
        } else {
            subtitleLabel.setText(subtitle);
            subtitleLabel.setVisibility(VISIBLE);
        }
    }

    public ImageButton getInfoButton() {
        return infoButton;
    }
}
