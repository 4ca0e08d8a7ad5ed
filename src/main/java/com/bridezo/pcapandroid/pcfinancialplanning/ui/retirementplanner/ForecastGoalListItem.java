/*
 * Builds a goal row in code as a RelativeLayout and fills it from either a MyLifeGoal or a college
 * planner goal. The constructor creates the children in a fixed order because each RelativeLayout
 * rule refers to the generated id of a view made earlier: the icon, then the hidden message, the
 * amount, the title, the two subtitles and the hidden tax line. Either setData overload then
 * writes into the public label fields. Both overloads set the title, the amount, both subtitles
 * and the tax line's visibility, so a recycled row keeps none of that text from the previous goal.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.EllipseImageView;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoalCellDescriptionParts;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class ForecastGoalListItem extends RelativeLayout {
    /**
     * Holds the EllipseImageView created by getIconImageView even though it is typed as a
     * FrameLayout, which is why setData checks the type before calling its tint and image methods.
     */
    public FrameLayout iconImageView;
    /**
     * A full-width line pinned to the top. It starts GONE, and nothing in this class shows it.
     */
    public DefaultTextView goalMessage;
    public DefaultTextView amountLabel;
    public DefaultTextView titleLabel;
    public DefaultTextView subtitleRightLabel;
    public DefaultTextView subtitleLeftLabel;
    public DefaultTextView taxLabel;

    public ForecastGoalListItem(Context context) {
        super(context);
        setId(ViewUtils.generateViewId());
        Resources resources = context.getResources();
        // The derived paddings use integer division: a 16px gutter gives 8 and 4, and a 15px
        // gutter gives 7 and 3.
        int gutterSize = (int)resources.getDimension(R.dimen.gutter);
        int halfGutterSize = gutterSize / 2;
        int quarterGutterSize = halfGutterSize / 2;
        //at the top level
        setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the row at table-row height even when every label is short or empty.
        setMinimumHeight(resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        setBackground(new DefaultSelector());
        setItemPadding(gutterSize);
        //icon
        getIconImageView(context);
        //message
        RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        messageLayoutParams.alignWithParent = true;
        this.goalMessage = new DefaultTextView(context);
        this.goalMessage.setPadding(gutterSize * 2, halfGutterSize, gutterSize, halfGutterSize);
        this.goalMessage.setTextSize(UIUtils.convertPixelToFontSize(context, 17));
        // The id is assigned before the amount and title rules call getId() on this view, which
        // would otherwise return View.NO_ID.
        this.goalMessage.setId(ViewUtils.generateViewId());
        addView(this.goalMessage, messageLayoutParams);
        this.goalMessage.setVisibility(GONE);
        //amount
        RelativeLayout.LayoutParams amountLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        amountLayoutParams.addRule(RelativeLayout.BELOW, this.goalMessage.getId());
        this.amountLabel = new DefaultTextView(context);
        // With these arguments the amount gets half a gutter on the left, a quarter gutter above
        // and below, and no right padding.
        setAmountLabelPadding(gutterSize, halfGutterSize, quarterGutterSize);
        this.amountLabel.setTextSize(UIUtils.convertPixelToFontSize(context, 15));
        this.amountLabel.setId(ViewUtils.generateViewId());
        this.amountLabel.setGravity(Gravity.RIGHT);
        addView(this.amountLabel, amountLayoutParams);
        //title
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.BELOW, this.goalMessage.getId());
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.iconImageView.getId());
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, this.amountLabel.getId());
        // Baseline alignment puts the single-line title on the same text line as the amount, while
        // LEFT_OF keeps the title from running under it.
        titleLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, this.amountLabel.getId());
        this.titleLabel = new DefaultTextView(context);
        this.titleLabel.setSingleLine();
        // Gives the title a full gutter on the left, half a gutter on the right and a quarter
        // gutter above and below.
        setTitleLabelPadding(gutterSize, halfGutterSize, quarterGutterSize);
        this.titleLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 15));
        this.titleLabel.setId(ViewUtils.generateViewId());
        addView(this.titleLabel, titleLayoutParams);
        //repetition
        RelativeLayout.LayoutParams dateLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dateLayoutParams.addRule(RelativeLayout.BELOW, this.titleLabel.getId());
        dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        dateLayoutParams.alignWithParent = true;
        this.subtitleRightLabel = new DefaultTextView(context);
        this.subtitleRightLabel.setPadding(halfGutterSize, quarterGutterSize, 0, quarterGutterSize);
        this.subtitleRightLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12));
        this.subtitleRightLabel.setSubtitleTextColor();
        this.subtitleRightLabel.setId(ViewUtils.generateViewId());
        this.subtitleRightLabel.setGravity(Gravity.RIGHT);
        addView(this.subtitleRightLabel, dateLayoutParams);
        //date
        RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.iconImageView.getId());
        descriptionLayoutParams.addRule(RelativeLayout.LEFT_OF, this.subtitleRightLabel.getId());
        // Pairs the two subtitles the same way as the title and amount: the left one shares the
        // right one's baseline and stops at its left edge.
        descriptionLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, this.subtitleRightLabel.getId());
        descriptionLayoutParams.addRule(RelativeLayout.BELOW, this.titleLabel.getId());
        descriptionLayoutParams.alignWithParent = true;
        this.subtitleLeftLabel = new DefaultTextView(context);
        this.subtitleLeftLabel.setPadding(gutterSize, quarterGutterSize, halfGutterSize, quarterGutterSize);
        this.subtitleLeftLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12));
        this.subtitleLeftLabel.setSubtitleTextColor();
        this.subtitleLeftLabel.setId(ViewUtils.generateViewId());
        addView(this.subtitleLeftLabel, descriptionLayoutParams);
        //tax
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.iconImageView.getId());
        infoLayoutParams.addRule(RelativeLayout.BELOW, this.subtitleLeftLabel.getId());
        // alignWithParent makes RelativeLayout use the parent's edge in place of any anchor view
        // that is GONE.
        infoLayoutParams.alignWithParent = true;
        this.taxLabel = new DefaultTextView(context);
        this.taxLabel.setPadding(gutterSize, quarterGutterSize, 0, quarterGutterSize);
        this.taxLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12));
        this.taxLabel.setSubtitleTextColor();
        this.taxLabel.setId(ViewUtils.generateViewId());
        // Stays hidden until setData receives non-empty tax text.
        this.taxLabel.setVisibility(GONE);
        addView(this.taxLabel, infoLayoutParams);
    }

    /**
     * Applies the same value on all four sides; the constructor passes one full gutter.
     */
    public void setItemPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * The arguments arrive as left, right, top but go to setPadding as left, top, right, bottom,
     * with top reused for the bottom.
     */
    public void setTitleLabelPadding(int leftPadding, int rightPadding, int topPadding) {
        this.titleLabel.setPadding(leftPadding, topPadding, rightPadding, topPadding);
    }

    /**
     * Uses topPadding as the left padding and bottomPadding for both top and bottom, and always
     * sets the right padding to 0.
     */
    public void setAmountLabelPadding(int padding, int topPadding, int bottomPadding) {
        this.amountLabel.setPadding(topPadding, bottomPadding, 0, bottomPadding);
    }

    /**
     * Despite returning nothing, creates the icon, gives it a generated id, pins it to the
     * parent's left edge, centres it vertically, stores it in iconImageView and adds it as a
     * child.
     */
    public void getIconImageView(Context context) {
        EllipseImageView imageView = new EllipseImageView(context);
        imageView.setId(ViewUtils.generateViewId());
        RelativeLayout.LayoutParams iconImageViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        iconImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconImageViewLayoutParams.alignWithParent = true;
        this.iconImageView = imageView;
        addView(this.iconImageView, iconImageViewLayoutParams);
    }

    public void setData(MyLifeGoal goal, String name, int spouseBirthYear, String spouseName) {
        // The helper supplies all display strings, the tint and the icon name. The rest of the
        // method only places them, except the annual savings subtitle.
        MyLifeGoalCellDescriptionParts descriptionParts = MyLifeGoal.getGoalCellDescriptionParts(goal, name, spouseBirthYear, spouseName);
        Context context = getContext();
        if (this.iconImageView instanceof EllipseImageView) {
            ((EllipseImageView)this.iconImageView).setBackgroundTint(descriptionParts.tint);
            // Looks up the drawable by name at runtime. getIdentifier returns 0 when no drawable
            // has that name, and then the guard leaves the icon's current image in place.
            int idString = context.getResources().getIdentifier(descriptionParts.iconImageName, "drawable", context.getPackageName());
            if (idString > 0) {
                ((EllipseImageView) this.iconImageView).setImage(idString);
            }
        }
        this.titleLabel.setText(descriptionParts.titleString);
        this.amountLabel.setText(descriptionParts.amountString);
        // Null and empty repetition text both clear the right subtitle, so a reused row never
        // shows the previous goal's repetition.
        if (TextUtils.isEmpty(descriptionParts.amountRepetitionString)) {
            this.subtitleRightLabel.setText("");
        } else {
            this.subtitleRightLabel.setText(descriptionParts.amountRepetitionString);
        }
        // For annual savings goals, the left subtitle shows the investible asset amount, formatted
        // through R.string.x_today, instead of the date. Missing attributes or a null amount show
        // 0.
        if (MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.ANNUAL_SAVINGS, goal.goalCategoryKey)){

            double amount = 0.0;
            if (goal.additionalAttributes != null && goal.additionalAttributes.investibleAssetAmount != null) {
                amount = Double.valueOf(goal.additionalAttributes.investibleAssetAmount);
            }
            this.subtitleLeftLabel.setText(StringUtils.getResourceString(R.string.x_today, FormatNumberUtils.formatCurrency(amount, true, false, 0)));
        } else {
            this.subtitleLeftLabel.setText(descriptionParts.dateString);
        }


        // Visibility is set in both branches because rows are reused. GONE also lets
        // RelativeLayout collapse the line's space.
        if (TextUtils.isEmpty(descriptionParts.taxString)) {
            this.taxLabel.setVisibility(GONE);
        } else {
            this.taxLabel.setText(descriptionParts.taxString);
            this.taxLabel.setVisibility(VISIBLE);
        }
    }

    public void setData(CollegePlannerProfile.CollegePlannerGoal collegePlannerGoal, int color) {
        // Unlike the MyLifeGoal overload, this sets a plain background colour on the icon and sets
        // no image.
        this.iconImageView.setBackgroundColor(color);
        this.titleLabel.setText(collegePlannerGoal.collegeGoal.mylifeGoalDescription);
        this.amountLabel.setText(StringUtils.getResourceString(R.string.x_per_year, FormatNumberUtils.formatCurrency(collegePlannerGoal.collegeGoal.annualCostToBeCovered, true, false, 0)));
        this.subtitleRightLabel.setText(StringUtils.getResourceString(R.string.for_x_years, collegePlannerGoal.collegeGoal.collegeDuration));
        // The start year is the birth year plus the college start age; for example, 2015 + 18
        // gives 2033 for R.string.in_x.
        String yearString = StringUtils.getResourceString(R.string.in_x, collegePlannerGoal.collegeGoal.birthYear + collegePlannerGoal.collegeGoal.collegeStartAge);
        this.subtitleLeftLabel.setText(yearString);
        this.taxLabel.setVisibility(GONE);
    }
}
