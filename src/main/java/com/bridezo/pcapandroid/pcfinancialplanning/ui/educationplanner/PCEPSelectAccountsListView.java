/*
 * A form-field list for choosing education-planner accounts that swaps in its own adapter and
 * varies its header and spacing by the view model's group id. Group 2 gets a header whose title
 * has an embedded info icon, group 1 gets gutter-sized sublist bottom padding, and other groups
 * keep the base behaviour. The adapter renders fields that carry additional attributes as
 * PCDoubleSidedLabelsView rows and all others as the default prompt view.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

public class PCEPSelectAccountsListView extends PCFormFieldListView {
    public PCEPSelectAccountsListView(Context context) {
        super(context);
    }

    @Override
    public PCFormFieldListAdapter createRecyclerViewAdapter() {
        return new PCEPSelectAccountsListAdapter();
    }

    @Nullable
    @Override
    public View createHeaderView() {
        int groupId = viewModel.getGroupId();
        // group 2 lists the average college costs
        return groupId == 2 ? getAverageCollegeCostsHeaderView() : null;
    }

    /**
     * Builds a horizontal layout holding one title label; bigGutter doubles the gutter, so the
     * left and top padding are twice the right and bottom padding.
     */
    public View getAverageCollegeCostsHeaderView() {
        Resources rs = getResources();
        int gutter = rs.getDimensionPixelSize(R.dimen.gutter);
        int bigGutter = gutter * 2;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        DefaultTextView titleLabel = new DefaultTextView(getContext());
        titleLabel.setBackgroundColor(PCColors.defaultBackgroundColor());
        titleLabel.setPadding(bigGutter, bigGutter, gutter, gutter);
        TextViewUtils.applyInputTitleAttributes(titleLabel);
        String title = StringUtils.getResourceString(R.string.education_plan_average_college_costs_label);
        String iconText = StringUtils.getResourceString(R.string.education_plan_average_college_costs_info_text);
        CharSequence richTitle = StringUtils.getStringWithEmbeddedInfoIcon(getContext(), title, iconText);
        titleLabel.setText(richTitle);
        // Clickable plus LinkMovementMethod lets tap events reach spans within the rich title,
        // which plain text views do not dispatch.
        titleLabel.setClickable(true);
        titleLabel.setMovementMethod(LinkMovementMethod.getInstance());

        layout.addView(titleLabel, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    public int getSublistBottomPadding() {
        int groupId = viewModel.getGroupId();
        Resources rs = getResources();
        // Only group 1 overrides the padding, with one full gutter taken from the core module's
        // dimension; every other group defers to the base class.
        return groupId == 1 ? rs.getDimensionPixelSize(com.bridezo.pcapandroid.core.R.dimen.gutter) : super.getSublistBottomPadding();
    }

    public static class PCEPSelectAccountsListAdapter extends PCFormFieldListAdapter {
        @Override
        public FormEditPromptView getPromptView(@NonNull ViewGroup parent, @NonNull FormField prompt) {
            // Any entry in additionalAttributes, even under a key the labels view never reads,
            // selects the double-sided row; its labels then stay hidden if none of the four label
            // keys has text.
            return prompt.additionalAttributes.isEmpty() ? super.getPromptView(parent, prompt) : new PCDoubleSidedLabelsView(parent.getContext(), prompt);
        }

        @Override
        public void didChangeCharacters(@NonNull FormEditPromptView promptView, @NonNull String characters, @Nullable String hiddenCharacters) {
        }
    }
}
