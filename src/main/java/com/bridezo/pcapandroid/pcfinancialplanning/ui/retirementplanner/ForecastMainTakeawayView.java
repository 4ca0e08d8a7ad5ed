/*
 * Builds a panel with a tappable headline row that holds an expand/collapse toggle, followed by a
 * subtitle, one recommendation header and a "see more" button. Those three detail views appear and
 * disappear together when the panel is expanded or collapsed. setHyperLinkMessage fills the
 * headline, colors the inserted detail text with the link color, and stores the full takeaway that
 * a tap on the headline shows in a dialog. updateRecommendations picks at most one improvement to
 * show and shows the toggle only when one exists. It expands the panel on its own the first time
 * an improvement appears, and isInitialized records whether that has already happened.
 * setCollapsible shows the headline row, or hides it and puts top padding in its place.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.ExpandCollapseButton;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendations;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.utils.PCStringUtils;

public class ForecastMainTakeawayView extends LinearLayout {
    private DefaultTextView messageView;
    private ExpandCollapseButton expandCollapseButton;
    private LinearLayout titleLayout;
    private DefaultTextView subtitleTextView;
    private RecommendationHeaderView recommendationHeaderView;
    private Button seeMoreButton;
    /**
     * Gutter size in pixels. It is used for the message padding, the toggle's side margins and the
     * subtitle and button margins.
     */
    public int padding;
    /**
     * Text for the tap dialog. While it is null or empty, taps on the headline do nothing.
     */
    public String mainTakeaway = null;
    /**
     * True once the panel has expanded itself for the current run of improvements. It resets to
     * false when the improvements go away while the panel is expanded.
     */
    public boolean isInitialized = false;

    public ForecastMainTakeawayView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int backgroundColor = PCColors.controlBackgroundTintColor();
        setBackgroundColor(backgroundColor);
        padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundColor(backgroundColor);
        addView(titleLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        messageView = new DefaultTextView(context);
        messageView.setListLabelTextSize();
        messageView.setId(ViewUtils.generateViewId());
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setBackgroundColor(backgroundColor);
        // Zero width with weight 1 lets the message take all the row width the toggle does not
        // use.
        titleLayout.addView(messageView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1) );

        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mainTakeaway)){
                    return;
                }

                AlertUtils.displayGenericDialog(getContext(), mainTakeaway, null);
            }
        });

        expandCollapseButton = new ExpandCollapseButton(context);
        AutomationUtils.setAutomationTagForComponent("ExpandCollapseButton", expandCollapseButton);
        // The toggle stays hidden until updateRecommendations finds an improvement.
        expandCollapseButton.setVisibility(GONE);

        // Button size follows the height of one line of default-size text
        int padding = this.padding + UIUtils.dpToPixel(context, (int)PCStringUtils.getFontMetrics("Wg", new PCFont(DefaultTextView.FONT_SIZE_DEFAULT)).size.getHeight());

        // The local padding hides the field here, so the square side is the gutter plus one text
        // line. The margins below use the field, which is the plain gutter.
        LinearLayout.LayoutParams expandCollapseButtonLayoutParams = new LinearLayout.LayoutParams(padding, padding);
        expandCollapseButtonLayoutParams.setMargins(this.padding, 0, this.padding, 0);
        titleLayout.addView(expandCollapseButton, expandCollapseButtonLayoutParams);

        expandCollapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleView();
            }
        });


        subtitleTextView = new DefaultTextView(context);
        subtitleTextView.setVisibility(GONE);
        subtitleTextView.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 15));
        subtitleTextView.setId(ViewUtils.generateViewId());
        subtitleTextView.setSubtitleTextColor();
        subtitleTextView.setText(R.string.forecast_main_takeaway_improvements_subtitle);
        LinearLayout.LayoutParams subtitleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleLayoutParams.setMargins(this.padding, 0, this.padding, 0);
        addView(subtitleTextView, subtitleLayoutParams);

        recommendationHeaderView = new RecommendationHeaderView(context, true);
        recommendationHeaderView.setVisibility(GONE);
        addView(recommendationHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        seeMoreButton = ButtonUtils.rectButtonWithTitle(context, R.string.forecast_main_takeaway_improvements_button_title, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true);
        seeMoreButton.setId(R.id.forecast_button_more_improvement);
        seeMoreButton.setVisibility(GONE);

        // Copies the params that ButtonUtils created and then adds margins: half the vertical
        // grouping padding above and the full amount below.
        LinearLayout.LayoutParams seeMoreButtonLayoutParams = new LinearLayout.LayoutParams(seeMoreButton.getLayoutParams());
        seeMoreButtonLayoutParams.setMargins(this.padding, ViewUtils.verticalGroupingInnerPadding(context)/2, this.padding, ViewUtils.verticalGroupingInnerPadding(context));
        seeMoreButton.setLayoutParams(seeMoreButtonLayoutParams);

        addView(seeMoreButton);
    }

    /**
     * The button's expanded flag is the only record of state, and the three detail views always
     * take one shared visibility that matches it.
     */
    private void toggleView(){
        boolean needExpand = !expandCollapseButton.isExpanded();
        expandCollapseButton.setExpanded(needExpand);

        if ( needExpand ) {
            subtitleTextView.setVisibility(VISIBLE);
            recommendationHeaderView.setVisibility(VISIBLE);
            seeMoreButton.setVisibility(VISIBLE);
        }
        else {
            subtitleTextView.setVisibility(GONE);
            recommendationHeaderView.setVisibility(GONE);
            seeMoreButton.setVisibility(GONE);
        }
    }

    public Button getSeeMoreButton() {
        return seeMoreButton;
    }

    /**
     * mainTakeaway is stored before the check, so the tap dialog gets the new text even when an
     * invalid resource id or a null detail leaves the headline text unchanged.
     */
    public void setHyperLinkMessage(int resourceId, String detailString, String mainTakeaway) {
        this.mainTakeaway = mainTakeaway;
        if (resourceId <= 0 || detailString == null) {
            return;
        }

        String string = getContext().getString(resourceId, detailString);
        SpannableString textSpannable = new SpannableString(string);

        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(FlavorUtils.getLinkColor());
        // The span covers the first place detailString occurs in the formatted text. For example,
        // in "You can spend $5,000 more" with detail "$5,000", the span runs from 14 to 20.
        int indexBeginning = string.indexOf(detailString);
        int index = string.indexOf(detailString);
        int indexEnd = index + detailString.length();
        textSpannable.setSpan(foregroundSpan, indexBeginning, indexEnd, 0);

        messageView.setText(textSpannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * A target-allocation recommendation wins whenever myData asks for it. Otherwise the first
     * non-null of IDLE_CASH, FUND_FEE, HARVESTING_BENEFIT and ASSET_LOCATION is shown, and the
     * rest are ignored.
     */
    public void updateRecommendations(MyLifeRecommendations recommendations, MyLife myData){
        boolean hasImprovements = false;
        if ( myData != null && myData.shouldDisplayTargetAllocationRecommendation() ){
            hasImprovements = true;
            recommendationHeaderView.setTargetAllocationRecommendation(myData);
        }else if ( recommendations != null ) {
            MyLifeRecommendation recommendation = recommendations.IDLE_CASH;
            if (recommendation == null) {
                recommendation = recommendations.FUND_FEE;
            }
            if (recommendation == null) {
                recommendation = recommendations.HARVESTING_BENEFIT;
            }
            if (recommendation == null) {
                recommendation = recommendations.ASSET_LOCATION;
            }
            if (recommendation != null) {
                hasImprovements = true;
                recommendationHeaderView.setRecommendation(recommendation);
            }
        }
        expandCollapseButton.setVisibility(hasImprovements? VISIBLE: GONE);
        // If the improvements disappear while the panel is expanded, it collapses and
        // isInitialized is cleared, so the next improvement that arrives expands it again.
        if ( !hasImprovements && expandCollapseButton.isExpanded() ){
            toggleView();
            isInitialized = false;
        }

        // Expands automatically the first time improvements arrive, and again if they went away
        // while expanded. Later updates keep whatever state the user chose.
        if ( hasImprovements && !isInitialized){
            isInitialized = true;
            toggleView();
        }

    }


    /**
     * In the non-collapsible mode the headline row is hidden, and the toggle goes with it, so the
     * user cannot expand or collapse. The detail views then depend on the automatic expansion in
     * updateRecommendations, and the gutter top padding keeps them off the top edge.
     */
    public void setCollapsible(boolean isCollapsible) {
        if ( isCollapsible ){
            setPadding(0,0,0,0);
            titleLayout.setVisibility(VISIBLE);
        }else{
            setPadding(0,this.padding,0,0);
            titleLayout.setVisibility(GONE);
        }
    }

}
