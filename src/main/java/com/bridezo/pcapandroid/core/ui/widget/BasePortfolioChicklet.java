/*
 * Builds a bordered card that shows a benchmark or portfolio name above two captioned percentage
 * columns. Subclasses supply the display name, the description resource and the portfolio flag for
 * a key. The constructor builds the view tree once and then switches to the STACKED style. The
 * tree holds a colour bar and a quote area inside a bordered container, a select-comparison button
 * laid over that container, and a chevron below it. setKey decides which parts are visible and
 * wires the taps that report through the delegate. The two data setters fill the columns, and
 * setChickletStyle rearranges the quote area between one row and two.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public abstract class BasePortfolioChicklet extends RelativeLayout {

    /*
        interface
     */
    public interface BasePortfolioChickletDelegate {
        void onSelectInfo(BasePortfolioChicklet chicklet);
        void onSelectComparison();
    }
    /**
     * Receives info and comparison taps; it may be null, in which case taps are ignored.
     */
    public BasePortfolioChickletDelegate delegate;

    public enum BasePortfolioChickletStyle {
        WIDE,
        STACKED
    }

    // control helpers
    public LinearLayout containerView;
    public View colorIndicatorView;
    public LinearLayout quoteContainerView;
    public LinearLayout headerView;
    public DefaultTextView titleLabel;
    public ImageButton infoButton;
    public LinearLayout dataPctView;
    public PortfolioDataView leftDataLabel;
    public PortfolioDataView rightDataLabel;
    public Button selectComparisonBtn;
    public ChevronView chevronView;
    /**
     * Starts as WIDE so that the constructor's switch to STACKED is not skipped by
     * setChickletStyle's same-style check.
     */
    public BasePortfolioChickletStyle chickletStyle = BasePortfolioChickletStyle.WIDE;

    public String key = null; // this is the benchmarkKey
    /**
     * Last value passed to setRightDataLabelData, or 0 when that value was null.
     */
    public double pct = 0;
    /**
     * Last value passed to setLeftDataLabelData, or 0 when that value was null.
     */
    public double rangeChangePct = 0;
    /**
     * When true, setKey does not make the right column visible and gives the left column full
     * width instead.
     */
    public boolean hideRightDataView = false;

    public BasePortfolioChicklet(Context context) {
        super(context);

        setId(ViewUtils.generateViewId());

        int gutter = UIUtils.getDimension(context, R.dimen.gutter);
        setPadding(gutter,gutter,gutter,gutter);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setupUI(context);
        // Must run after setupUI, because setChickletStyle reconfigures the views that setupUI
        // creates.
        setChickletStyle(BasePortfolioChickletStyle.STACKED);
    }

    private void setupUI(final Context context) {
        // Container view
        final int gutter = UIUtils.getDimension(ApplicationUtils.getApplicationContext(), R.dimen.gutter);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // A 1 dp border in the divider colour; no fill colour is set.
        backgroundDrawable.setStroke(UIUtils.dpToPixel(context, 1), PCColors.dividerColor());

        containerView = new LinearLayout(context);
        containerView.setId(ViewUtils.generateViewId());
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        containerView.setBackground(backgroundDrawable);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The half-gutter bottom margin matches the chevron's height of gutter/2, and the chevron
        // sits in that space.
        containerParams.setMargins(0,0,0,gutter/2);
        addView(containerView, containerParams);

        // Order matters: the bar and quote area go inside the container, and the button built
        // afterwards uses alignment rules that need the container's id.
        createColorIndicatorView(context);
        createQuoteContainer(context);
        createNoQuoteContainer(context);

        // chevron view
        chevronView = new ChevronView(context);
        chevronView.setDirection(ChevronView.ChevronViewDirection.DOWN);
        // The chevron is 1.5 gutters wide and half a gutter tall, centred under the container.
        RelativeLayout.LayoutParams chevronParams = new RelativeLayout.LayoutParams((int) (gutter*1.5), gutter/2);
        chevronParams.addRule(RelativeLayout.BELOW, containerView.getId());
        chevronParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(chevronView, chevronParams);
    }

    private void createNoQuoteContainer(Context context) {
        // add comparison selector button
        String selectStr = StringUtils.getResourceString(R.string.select_comparison);
        selectComparisonBtn = (ButtonUtils.rectButtonWithTitle(context, selectStr, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, false));
        ButtonUtils.setBold(selectComparisonBtn, false);
        selectComparisonBtn.setAllCaps(false);
        selectComparisonBtn.setBackground(new DefaultSelector(null, PCColors.controlBackgroundTintColor()));
        // Stays hidden until setKey receives a null or empty key.
        selectComparisonBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams selectBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The four align rules make the button cover exactly the container's bounds; because it is
        // added after the container, it draws on top of it.
        selectBtnParams.addRule(RelativeLayout.ALIGN_TOP, containerView.getId());
        selectBtnParams.addRule(RelativeLayout.ALIGN_BOTTOM, containerView.getId());
        selectBtnParams.addRule(RelativeLayout.ALIGN_LEFT, containerView.getId());
        selectBtnParams.addRule(RelativeLayout.ALIGN_RIGHT, containerView.getId());
        addView(selectComparisonBtn, selectBtnParams);
    }

    private void createQuoteContainer(final Context context) {
        quoteContainerView = new LinearLayout(context);
        quoteContainerView.setBackground(new DefaultSelector());
        createHeaderView(context);
        createDataPctView(context);
        // Zero width with weight 1 lets the quote area take all container width left after the
        // fixed-width colour bar.
        containerView.addView(quoteContainerView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void createColorIndicatorView(Context context) {
        // init with default style
        int gutter = UIUtils.getDimension(context, R.dimen.gutter);
        colorIndicatorView = new View(context);
        // The bar is one gutter wide and as tall as the container.
        colorIndicatorView.setLayoutParams(new LinearLayout.LayoutParams(gutter, ViewGroup.LayoutParams.MATCH_PARENT));
        colorIndicatorView.setBackgroundColor(PCColors.CURRENT_USER_DATA);
        containerView.addView(colorIndicatorView);
    }

    private void createHeaderView(final Context context) {
        int gutter = UIUtils.getDimension(context, R.dimen.gutter);
        int gutter_half = gutter/2;
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleLabel = new DefaultTextView(context, false);
        titleLabel.setSingleLine();
        titleLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleLabel.setBold(true);
        TextViewUtils.applyFlavorMediumTextSize(titleLabel);
        titleLabel.setPadding(gutter, gutter, gutter_half, gutter_half);
        headerView.addView(titleLabel);

        infoButton = ButtonUtils.infoButton(context);
        int infoButtonSize = ButtonUtils.getInfoButtonSize(false);
        infoButton.setLayoutParams(new LinearLayout.LayoutParams(infoButtonSize, infoButtonSize));
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the tap to the delegate first, then logs an analytics event with the
                // display name of the current key.
                onSelectInfo();

                //-- Analytic: Benchmark Index Info Clicked --//
                AnalyticsManager.getInstance().clickBenchmarkIndexInfo(context, nameForBenchmark(key));
            }
        });
        headerView.addView(infoButton);
        quoteContainerView.addView(headerView);
    }

    private void createDataPctView(final Context context) {
        dataPctView = new LinearLayout(context);
        dataPctView.setOrientation(LinearLayout.HORIZONTAL);
        dataPctView.setGravity(Gravity.CENTER);
        // Initial weighted width only; setChickletStyle replaces these params.
        dataPctView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        leftDataLabel = new PortfolioDataView(context);
        leftDataLabel.setGravity(Gravity.START);
        dataPctView.addView(leftDataLabel);

        rightDataLabel = new PortfolioDataView(context);
        rightDataLabel.setGravity(Gravity.END);
        dataPctView.addView(rightDataLabel);
        quoteContainerView.addView(dataPctView);
    }

    /**
     * Estimates the width the WIDE layout needs: the title and info button widths, the wider label
     * of each column, and five gutters of padding. For example, title 200, button 48, columns 120
     * and 110 and a 16 px gutter give 200+48+120+110+80 = 558 px. It reads measured widths, so it
     * is only meaningful after a measure pass.
     */
    public int getMaxWidth(){
        int padding_horiz_half = getContext().getResources().getDimensionPixelSize(R.dimen.gutter);
        int recommendedContainerWidth =  (this.titleLabel.getMeasuredWidth()
                + this.infoButton.getMeasuredWidth()
                + (2 * padding_horiz_half)
                + this.leftDataLabel.getMaxWidth()
                + (2 * padding_horiz_half)
                + this.rightDataLabel.getMaxWidth()
                + padding_horiz_half);
        return recommendedContainerWidth;
    }

    public void setTitle(int titleID) {
        // -1 means no title and leaves the current text unchanged; a failed resource lookup is
        // logged instead of thrown.
        if (titleID != -1) {
            try {
                String title = getContext().getResources().getString(titleID);
                setTitle(title);
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "setTitle: " + e.toString(), e.getCause());
            }
        }
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setRightDataLabelData(final String data, Double pctValue) {
        // pct falls back to 0 for null, but the column is still given null so it can show the
        // not-available text instead of 0%.
        pct = 0.0;
        if (pctValue != null) {
            pct = pctValue;
        }
        // Null or empty text reaches setData as null, which hides the right column.
        rightDataLabel.setData(TextUtils.isEmpty(data) ? null : data, pctValue == null ? null : Double.valueOf(pct));
    }

    public void setLeftDataLabelData(final String data, Double pctValue) {
        // If the left caption equals the right column's caption, the right column is hidden as a
        // duplicate; data must not be null, because equals is called on it.
        if (data.equals(rightDataLabel.dayLabel.getText().toString())) {
            rightDataLabel.setVisibility(View.GONE);
        }
        rangeChangePct = 0.0;
        if (pctValue != null) {
            rangeChangePct = pctValue;
        }
        // Unlike the right column, the left text is passed through as given, so an empty string
        // still shows the column.
        leftDataLabel.setData(data, pctValue == null ? null : Double.valueOf(rangeChangePct));
    }

    /**
     * Subclasses map a key to a display name and to a description string resource id. An id of -1
     * means no description and hides the info button. isPortfolio chooses the bar colour and
     * whether the card responds to taps.
     */
    public abstract boolean isPortfolio();
    public abstract String nameForBenchmark(String benchmarkKey);
    public abstract int descriptionForBenchmark(String benchmarkKey);

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;

        // A non-empty key shows the quote and hides the button. A null or empty key does the
        // reverse, and the quote views become INVISIBLE rather than GONE so the container keeps
        // its size under the overlaid button.
        if (!TextUtils.isEmpty(key)) {
            selectComparisonBtn.setVisibility(View.GONE);
            titleLabel.setText(nameForBenchmark(this.key));
            colorIndicatorView.setBackgroundColor(isPortfolio() ? PCColors.CURRENT_USER_DATA : PCColors.SELECTED_STOCK);
            titleLabel.setVisibility(View.VISIBLE);
            if (!hideRightDataView) {
                rightDataLabel.setVisibility(View.VISIBLE);
            } else {
                // With the right column left hidden, the left column spans the full data row.
                leftDataLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            leftDataLabel.setVisibility(View.VISIBLE);
            colorIndicatorView.setVisibility(View.VISIBLE);
            infoButton.setVisibility(descriptionForBenchmark(this.key) != -1 ? View.VISIBLE : View.GONE);
        } else {
            selectComparisonBtn.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.INVISIBLE);
            rightDataLabel.setVisibility(View.INVISIBLE);
            leftDataLabel.setVisibility(View.INVISIBLE);
            colorIndicatorView.setVisibility(View.INVISIBLE);
            infoButton.setVisibility(View.GONE);
        }

        // Non-portfolio cards open the comparison picker from either the card or the button. The
        // hasOnClickListeners checks stop repeated setKey calls from replacing the listeners.
        // Portfolio cards get no listeners and hide the chevron.
        if (!isPortfolio()) {
            if (!containerView.hasOnClickListeners()) {
                containerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (delegate != null) {
                            delegate.onSelectComparison();
                        }
                    }
                });
            }
            if (!selectComparisonBtn.hasOnClickListeners()) {
                selectComparisonBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (delegate != null) {
                            delegate.onSelectComparison();
                        }
                    }
                });
            }
        } else {
            chevronView.setVisibility(View.INVISIBLE);
        }
    }

    public void setChickletStyle(BasePortfolioChickletStyle chickletStyle) {
        // Returns early when the style is unchanged, so repeated calls from layout passes do no
        // work.
        if (this.chickletStyle == chickletStyle) {
            return;
        }

        final int gutter = UIUtils.getDimension(ApplicationUtils.getApplicationContext(), R.dimen.gutter);
        this.chickletStyle = chickletStyle;

        // WIDE places the header and data side by side, with header weight 1 (1.5 on tablets)
        // against data weight 2. The two columns' gravities are flipped so they face each other in
        // the middle.
        if (this.chickletStyle == BasePortfolioChickletStyle.WIDE) {
            this.selectComparisonBtn.setText(getContext().getString(R.string.select_comparison));
            this.quoteContainerView.setOrientation(LinearLayout.HORIZONTAL);
            this.headerView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtils.isTablet(getContext()) ? 1.5f : 1.0f));
            this.dataPctView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
            this.leftDataLabel.setGravity(Gravity.END);
            this.rightDataLabel.setGravity(Gravity.START);
            this.leftDataLabel.setPadding(gutter, gutter, 0, gutter);
            this.rightDataLabel.setPadding(0, gutter, gutter, gutter);
        } else if (this.chickletStyle == BasePortfolioChickletStyle.STACKED) {
            this.selectComparisonBtn.setText(getContext().getString(R.string.select_comparison_linebreak));
            this.quoteContainerView.setOrientation(LinearLayout.VERTICAL);
            this.headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.dataPctView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.leftDataLabel.setGravity(Gravity.START);
            this.rightDataLabel.setGravity(Gravity.END);
            this.leftDataLabel.setPadding(gutter, 0, 0, gutter);
            this.rightDataLabel.setPadding(0, 0, gutter, gutter);
        }
    }

    private void onSelectInfo() {
        if (delegate != null) {
            delegate.onSelectInfo(this);
        }
    }

    /**
     * One value column: a caption above a bold percentage.
     */
    public class PortfolioDataView extends LinearLayout {
        public DefaultTextView dayLabel;
        public DefaultTextView dayPctLabel;

        public PortfolioDataView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            dayLabel = new DefaultTextView(context);
            dayLabel.setMarketMoverHoldingChickletLabelTextSize();
            dayLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(dayLabel);

            dayPctLabel = new DefaultTextView(context);
            TextViewUtils.applyFlavorMediumTextSize(dayPctLabel);
            dayPctLabel.setBold(true);
            dayPctLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(dayPctLabel);
        }

        public void setData(String data, Double pctValue) {
            // A null caption hides the column but keeps its space.
            if (data == null) {
                setVisibility(View.INVISIBLE);
                return;
            }
            setVisibility(View.VISIBLE);

            dayLabel.setText(data);
            dayLabel.setDefaultTextColor();

            // A null or NaN percentage shows the not-available string in the default colour;
            // otherwise the value is formatted and coloured from the value itself.
            if (pctValue == null || pctValue.isNaN()) {
                dayPctLabel.setText(R.string.data_not_available);
                dayPctLabel.setDefaultTextColor();
            } else {
                dayPctLabel.setText(FormatNumberUtils.formatPercent(pctValue, true, true, 2));
                dayPctLabel.setTextColor(PCColors.investmentPerformanceColor(pctValue, 1f));
            }
        }

        /**
         * The wider of the two labels' measured widths, which is 0 before the first measure pass.
         */
        public int getMaxWidth() {
            return Math.max(dayLabel.getMeasuredWidth(), dayPctLabel.getMeasuredWidth());
        }
    }
}
