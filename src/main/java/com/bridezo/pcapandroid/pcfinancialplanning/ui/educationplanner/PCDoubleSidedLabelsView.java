/*
 * A form prompt row that shows up to four single-line labels: a title pair in a header strip above
 * the prompt and a subtitle pair in a footer strip below it. In each pair the left label stretches
 * and the right label is sized to its text. The two create hooks build the strips with every label
 * hidden, and they must run before refreshPromptParts, because the fill methods use the label
 * fields. Label texts come from the prompt's additionalAttributes map under the four PROMPT_ID
 * keys. refreshPromptParts stores the new prompt, tags the view for automation, then fills both
 * strips and shows a label only when its text is non-empty.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class PCDoubleSidedLabelsView extends FormEditPromptView {
    /**
     * Keys looked up in prompt.additionalAttributes by setHeaderData and setFooterData; a label
     * gets text only if the map holds a non-empty string under its key.
     */
    public static final String PROMPT_ID_LEFT_TITLE_LABEL = "PROMPT_ID_LEFT_TITLE_LABEL";
    public static final String PROMPT_ID_RIGHT_TITLE_LABEL = "PROMPT_ID_RIGHT_TITLE_LABEL";
    public static final String PROMPT_ID_LEFT_SUBTITLE_LABEL = "PROMPT_ID_LEFT_SUBTITLE_LABEL";
    public static final String PROMPT_ID_RIGHT_SUBTITLE_LABEL = "PROMPT_ID_RIGHT_SUBTITLE_LABEL";

    /**
     * Assigned only in createPromptFooterView (subtitles) and createPromptHeaderView (titles);
     * they stay null until those hooks run.
     */
    public DefaultTextView leftSubtitleLabel;
    public DefaultTextView rightSubtitleLabel;
    public DefaultTextView leftTitleLabel;
    public DefaultTextView rightTitleLabel;

    public PCDoubleSidedLabelsView(Context context, FormField prompt) {
        super(context, prompt);
        Resources rs = context.getResources();
        int gutter = rs.getDimensionPixelSize(R.dimen.gutter);
        // Integer division at each step makes this a rounded-down quarter gutter, e.g. a 30px
        // gutter gives 30/2=15 and then 15/2=7.
        int smallGutter = (gutter / 2) / 2;
        setBackground(new DefaultSelector());
        // Vertical padding is the quarter gutter and horizontal padding is the full gutter, so
        // rows stack tightly but keep side margins.
        setPadding(gutter, smallGutter, gutter, smallGutter);
    }

    @Override
    public void createPromptHeaderView(Context context) {
        Resources rs = context.getResources();
        int gutter = rs.getDimensionPixelSize(R.dimen.gutter);
        int halfGutter = gutter / 2;
        int smallGutter = halfGutter / 2;

        // headerView is added to this view at the moment this hook is called, so it sits above
        // whatever the view adds afterwards.
        headerView = new LinearLayout(context);
        headerView.setBackgroundColor(PCColors.defaultBackgroundColor());
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        // Full gutter on top and none at the bottom, so the titles sit apart from what is above
        // and close to the prompt below.
        headerView.setPadding(halfGutter, gutter, halfGutter, 0);
        addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Width 0 with weight 1 lets the left title take all width the right title leaves free;
        // together with single line and end ellipsis, long left text is cut with an ellipsis
        // instead of pushing the right title off the row.
        LinearLayout.LayoutParams titleLabelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        leftTitleLabel = new DefaultTextView(context);
        leftTitleLabel.setPadding(halfGutter, 0, 0, smallGutter);
        leftTitleLabel.setListLabelTextSize();
        leftTitleLabel.setId(ViewUtils.generateViewId());
        leftTitleLabel.setGravity(Gravity.START);
        leftTitleLabel.setSingleLine();
        leftTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        // Hidden until setHeaderData finds text for it.
        leftTitleLabel.setVisibility(View.GONE);
        headerView.addView(leftTitleLabel, titleLabelParams);

        // Wrap-content width means the right title keeps its natural width, and only the weighted
        // left title shrinks to make room.
        LinearLayout.LayoutParams smallTitleLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTitleLabel = new DefaultTextView(context);
        rightTitleLabel.setPadding(halfGutter, 0, halfGutter, smallGutter);
        rightTitleLabel.setListLabelTextSize();
        rightTitleLabel.setId(ViewUtils.generateViewId());
        rightTitleLabel.setGravity(Gravity.END);
        rightTitleLabel.setSingleLine();
        rightTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        rightTitleLabel.setVisibility(View.GONE);
        headerView.addView(rightTitleLabel, smallTitleLabelParams);
    }

    @Override
    public void createPromptFooterView(Context context) {
        Resources rs = context.getResources();
        int gutter = rs.getDimensionPixelSize(R.dimen.gutter);
        int halfGutter = gutter / 2;
        int smallGutter = halfGutter / 2;

        footerView = new LinearLayout(context);
        footerView.setBackgroundColor(PCColors.defaultBackgroundColor());
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        // Mirrors the header: no top padding and a full gutter at the bottom, so the subtitles hug
        // the prompt above.
        footerView.setPadding(halfGutter, 0, halfGutter, gutter);
        addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams subtitleLabelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        leftSubtitleLabel = new DefaultTextView(context);
        leftSubtitleLabel.setPadding(halfGutter, smallGutter, 0, 0);
        TextViewUtils.applyInputFooterAttributes(leftSubtitleLabel);
        leftSubtitleLabel.setId(ViewUtils.generateViewId());
        // Unlike the header labels, which use START and END, the subtitles use absolute LEFT and
        // RIGHT, so they do not swap sides in right-to-left layouts.
        leftSubtitleLabel.setGravity(Gravity.LEFT);
        leftSubtitleLabel.setSingleLine();
        leftSubtitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        leftSubtitleLabel.setVisibility(View.GONE);
        footerView.addView(leftSubtitleLabel, subtitleLabelParams);

        LinearLayout.LayoutParams smallSubtitleLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightSubtitleLabel = new DefaultTextView(context);
        rightSubtitleLabel.setPadding(halfGutter, smallGutter, halfGutter, 0);
        TextViewUtils.applyInputFooterAttributes(rightSubtitleLabel);
        rightSubtitleLabel.setId(ViewUtils.generateViewId());
        rightSubtitleLabel.setGravity(Gravity.RIGHT);
        rightSubtitleLabel.setSingleLine();
        rightSubtitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        rightSubtitleLabel.setVisibility(View.GONE);
        footerView.addView(rightSubtitleLabel, smallSubtitleLabelParams);
    }

    /**
     * A missing key yields null from the map, and TextUtils.isEmpty treats null and "" alike, so
     * either case hides the label. The GONE branch matters when a row is refreshed with a new
     * prompt after showing text. Example: only the left key set gives a visible left title across
     * the whole width and a hidden right title.
     */
    public void setHeaderData() {
        String leftTitle = prompt.additionalAttributes.get(PROMPT_ID_LEFT_TITLE_LABEL);
        String rightTitle = prompt.additionalAttributes.get(PROMPT_ID_RIGHT_TITLE_LABEL);
        if(TextUtils.isEmpty(leftTitle)) {
            leftTitleLabel.setVisibility(View.GONE);
        }
        else {
            leftTitleLabel.setText(leftTitle);
            leftTitleLabel.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(rightTitle)) {
            rightTitleLabel.setVisibility(View.GONE);
        }
        else {
            rightTitleLabel.setText(rightTitle);
            rightTitleLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as setHeaderData for the two subtitle keys: empty or missing text hides a label,
     * and any other text is set and shown.
     */
    public void setFooterData() {
        String leftSubtitle = prompt.additionalAttributes.get(PROMPT_ID_LEFT_SUBTITLE_LABEL);
        String rightSubtitle = prompt.additionalAttributes.get(PROMPT_ID_RIGHT_SUBTITLE_LABEL);
        if(TextUtils.isEmpty(leftSubtitle)) {
            leftSubtitleLabel.setVisibility(View.GONE);
        }
        else {
            leftSubtitleLabel.setText(leftSubtitle);
            leftSubtitleLabel.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(rightSubtitle)) {
            rightSubtitleLabel.setVisibility(View.GONE);
        }
        else {
            rightSubtitleLabel.setText(rightSubtitle);
            rightSubtitleLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshPromptParts(FormField prompt) {
        // Must be stored before the fill calls, because they read this.prompt rather than the
        // argument.
        this.prompt = prompt;
        // Tags this row with the field's label for automation lookups.
        AutomationUtils.setAutomationTagForComponent(prompt.label, this);
        setHeaderData();
        setFooterData();
    }
}
