/*
 * Builds a list row with a checkbox on the left, a title and an optional subtitle stacked to its
 * right, and an info button after the title that starts hidden. The constructor creates all four
 * children with RelativeLayout rules that point at generated view ids. setData later replaces the
 * label rules according to which texts are present, so a lone label is centred vertically and two
 * labels stack. The checkbox cannot be clicked or focused, so taps go to the row, and the checked
 * state changes through setChecked.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class CheckboxListItem extends RelativeLayout {

    public CheckBox checkBox;
    public DefaultTextView titleLabel;
    public DefaultTextView subtitleLabel;
    public ImageButton infoButton;

    public CheckboxListItem(Context context) {
        super(context);

        // Get Layout Details
        Resources resources = context.getResources();
        // One gutter value is used for the row padding, the gap between the checkbox and the
        // labels, and the margin before the info button.
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);
        this.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));

        // Configure Top Level
        this.setBackground(new DefaultSelector());
        this.setPadding(gutter, gutter, gutter, gutter);

        // Configure Checkbox
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.alignWithParent = true;
        this.checkBox = new CheckBox(context);
        PCCheckBox.setupPCCheckbox(this.checkBox);
        // The generated id is needed because both labels anchor to it with RIGHT_OF, here and
        // again whenever setData rebuilds their layout params.
        this.checkBox.setId(ViewUtils.generateViewId());
        // Making the checkbox non-focusable and non-clickable stops it from taking the touch, so
        // the whole row handles clicks. Callers then flip the state with setChecked.
        this.checkBox.setFocusable(false);
        this.checkBox.setClickable(false);
        this.addView(this.checkBox, lp1);
        AutomationUtils.setAutomationTagForComponent("CheckboxButton", this.checkBox);

        // Configure Main Label
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.RIGHT_OF, this.checkBox.getId()); // Align to Checkbox
        this.titleLabel = new DefaultTextView(context);
        this.titleLabel.setPadding(gutter, 0, 0, 0);
        this.titleLabel.setListLabelTextSize();
        // The subtitle and the info button anchor to this id, so it must be set before their rules
        // are added.
        this.titleLabel.setId(ViewUtils.generateViewId());
        this.titleLabel.setGravity(Gravity.LEFT);
        // A single line that ends in an ellipsis keeps a long title from making the row taller or
        // wrapping under the info button.
        this.titleLabel.setSingleLine();
        this.titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(this.titleLabel, lp2);

        // Configure Sub Label
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.RIGHT_OF, this.checkBox.getId());  // Align to Checkbox
        lp3.addRule(RelativeLayout.BELOW, this.titleLabel.getId()); // Align to TitleLabel
        this.subtitleLabel = new DefaultTextView(context);
        this.subtitleLabel.setPadding(gutter, 0, 0, 0);
        this.subtitleLabel.setListSubLabelTextSize();
        this.subtitleLabel.setSubtitleTextColor();
        this.subtitleLabel.setFontStyleLight();
        this.subtitleLabel.setId(ViewUtils.generateViewId());
        this.subtitleLabel.setGravity(Gravity.LEFT);
        this.subtitleLabel.setSingleLine();
        this.subtitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(this.subtitleLabel, lp3);

        // Configure Information Button
        this.infoButton = ButtonUtils.infoButton(context);
        int buttonSize = ButtonUtils.getInfoButtonSize(false);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // The button is placed right of the title, not at the row's right edge, so it moves with
        // the title's width. It stays GONE until a caller shows it through getInfoButton.
        lp4.addRule(RelativeLayout.RIGHT_OF, this.titleLabel.getId());
        lp4.addRule(RelativeLayout.CENTER_VERTICAL);
        lp4.setMargins(gutter, 0, 0, 0);
        this.infoButton.setVisibility(GONE);
        this.addView(this.infoButton, lp4);
    }

    /**
     * Either argument may be null to hide that label. The layout params are replaced rather than
     * edited: a title alone or a subtitle alone is centred next to the checkbox, and both together
     * stack title over subtitle. Passing two nulls hides both labels and leaves their params
     * untouched.
     */
    public void setData(String title, String subtitle) {
        // Set Values and Configure Layout
        if (title == null) {
            this.titleLabel.setVisibility(GONE);
        }
        else {
            this.titleLabel.setText(title);
            this.titleLabel.setVisibility(VISIBLE);
        }

        if (subtitle == null) {
            this.subtitleLabel.setVisibility(GONE);

            // With only a title, it is re-anchored to the vertical centre so it does not sit at
            // the top of a row that is taller than one line.
            if (title != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.RIGHT_OF, this.checkBox.getId());
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                this.titleLabel.setLayoutParams(lp);
            }
        }
        else {
            this.subtitleLabel.setText(subtitle);
            this.subtitleLabel.setVisibility(VISIBLE);

            // With only a subtitle, that label takes the centred position the title would have
            // held, since the title it normally sits below is GONE.
            if (title == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.RIGHT_OF, this.checkBox.getId());
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                this.subtitleLabel.setLayoutParams(lp);
            }
            else {
                // The stacked rules are rebuilt on purpose, because an earlier call with only one
                // label may have replaced them with centred ones. Without this, a reused row would
                // keep the centred layout and the labels would overlap.
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp1.addRule(RelativeLayout.RIGHT_OF, this.checkBox.getId());
                this.titleLabel.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.RIGHT_OF, this.checkBox.getId());
                lp2.addRule(RelativeLayout.BELOW, this.titleLabel.getId());
                this.subtitleLabel.setLayoutParams(lp2);
            }
        }
    }

    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    public ImageButton getInfoButton() {
        return this.infoButton;
    }

    public CheckBox getCheckBox() {
        return this.checkBox;
    }
}
