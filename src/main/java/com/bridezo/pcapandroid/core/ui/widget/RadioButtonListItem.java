package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.widget.CompoundButtonCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

/**
 * List row of a single-choice list (SelectionListAdapter): a non-interactive radio button on the
 * left with a title and an optional subtitle to its right. The row takes the touches; the checked
 * state changes only through setChecked.
 */
public class RadioButtonListItem extends RelativeLayout {

    public RadioButton radioButton;
    public DefaultTextView titleLabel;
    public DefaultTextView subtitleLabel;

    public RadioButtonListItem(Context context) {
        super(context);

        Resources resources = context.getResources();
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);
        this.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        this.setBackground(new DefaultSelector());
        this.setPadding(gutter, gutter, gutter, gutter);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.radioButton = new RadioButton(context);
        // Checked and unchecked tints as PCCheckBox.setupPCCheckbox gives check boxes.
        int[][] states = new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}};
        int[] colors = new int[] {PCColors.checkboxColor(true), PCColors.checkboxColor(false)};
        CompoundButtonCompat.setButtonTintList(this.radioButton, new ColorStateList(states, colors));
        this.radioButton.setId(ViewUtils.generateViewId());
        this.radioButton.setFocusable(false);
        this.radioButton.setClickable(false);
        this.addView(this.radioButton, buttonParams);

        this.titleLabel = new DefaultTextView(context);
        this.titleLabel.setPadding(gutter, 0, 0, 0);
        this.titleLabel.setListLabelTextSize();
        this.titleLabel.setId(ViewUtils.generateViewId());
        this.titleLabel.setGravity(Gravity.LEFT);
        this.titleLabel.setSingleLine();
        this.titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(this.titleLabel);

        this.subtitleLabel = new DefaultTextView(context);
        this.subtitleLabel.setPadding(gutter, 0, 0, 0);
        this.subtitleLabel.setListSubLabelTextSize();
        this.subtitleLabel.setSubtitleTextColor();
        this.subtitleLabel.setId(ViewUtils.generateViewId());
        this.subtitleLabel.setGravity(Gravity.LEFT);
        this.subtitleLabel.setSingleLine();
        this.subtitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(this.subtitleLabel);

        setData(null, null);
    }

    /**
     * A null text hides that label. A lone label is centred vertically beside the radio button;
     * with both, the subtitle sits below the title.
     */
    public void setData(String title, String subtitle) {
        this.titleLabel.setVisibility(title == null ? GONE : VISIBLE);
        this.titleLabel.setText(title);
        this.subtitleLabel.setVisibility(subtitle == null ? GONE : VISIBLE);
        this.subtitleLabel.setText(subtitle);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, this.radioButton.getId());
        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.addRule(RelativeLayout.RIGHT_OF, this.radioButton.getId());
        if (title != null && subtitle != null) {
            subtitleParams.addRule(RelativeLayout.BELOW, this.titleLabel.getId());
        } else {
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            subtitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        this.titleLabel.setLayoutParams(titleParams);
        this.subtitleLabel.setLayoutParams(subtitleParams);
    }

    public void setChecked(boolean checked) {
        this.radioButton.setChecked(checked);
    }
}
