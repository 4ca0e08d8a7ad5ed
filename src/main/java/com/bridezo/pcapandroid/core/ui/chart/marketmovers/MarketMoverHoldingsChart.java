/*
 * Stacks a chicklet row, an annotation row and a line chart in one relative layout. The chart
 * compares the portfolio series keyed YOU with the benchmark held by the right chicklet and an
 * optional selected ticker, all over the investment date range. reloadQuoteData fills the
 * chicklets from QuoteManager first, then rebuilds the chart series, each in a fixed colour. While
 * points are selected, the annotation row replaces the chicklet row and shows each series' value
 * at the touched date. The chart is re-anchored below whichever row is visible.
 */
package com.bridezo.pcapandroid.core.ui.chart.marketmovers;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.QuoteManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Quote;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.annotation.PCAnnotationItem;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisDataSource;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.chart.PCXYChartDelegate;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCDateUtils;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;
import java.util.List;

public class MarketMoverHoldingsChart extends RelativeLayout
										implements PCAxisDataSource, PCXYChartDelegate
{
	public DefaultPCXYChart chartView;

	public PCProgressBar loadingView;
	
	public MarketMoverHoldingsChickletContainer chickletContainer;

	private MarketMoverHoldingsAnnotationsContainer annotationsContainer;

	public String selectedTicker;

	public MarketMoverHoldingsChart(Context context){
		super(context);
		this.setId(ViewUtils.generateViewId());

		// Order matters: createChart anchors below the chicklet container's id and brings both
		// rows to the front, so both must exist before it runs.
		createChicklets(context);
		createAnnotations(context);
		createChart(context);
		createLoader(context);
	}

	private void createChicklets(Context context){
		chickletContainer = new MarketMoverHoldingsChickletContainer(context);
		chickletContainer.setId(ViewUtils.generateViewId());
		this.addView(chickletContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void createAnnotations(Context context){
		annotationsContainer = new MarketMoverHoldingsAnnotationsContainer(context);
		annotationsContainer.setId(ViewUtils.generateViewId());
		this.addView(annotationsContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Posted so it runs after layout, when both rows have real heights. Both rows get the
		// taller height, so swapping them on selection does not move the chart. For example,
		// chicklets at 120px and annotations at 160px both end up 160px.
		annotationsContainer.post(new Runnable() {
			@Override
			public void run() {
				int chickletContainerHeight = chickletContainer.getHeight();
				int annotationsContainerHeight = annotationsContainer.getHeight();

				int updateHeight = Math.max(chickletContainerHeight, annotationsContainerHeight);

				if(chickletContainerHeight < updateHeight) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chickletContainer.getLayoutParams();
					params.height = updateHeight;
					chickletContainer.setLayoutParams(params);
				}

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) annotationsContainer.getLayoutParams();
				params.height = updateHeight;
				annotationsContainer.setLayoutParams(params);

				// The annotation row stays visible until here so its height can be measured, then
				// it is hidden until points are selected.
				annotationsContainer.setVisibility(GONE);
			}
		});
	}

	private void createChart(Context context){
		chartView = new DefaultPCXYChart(context);
		chartView.setOnlyRenderFirstLastXAxisLabels(true);
		chartView.setDelegate(this);

		chartView.setxAxisLabelDateFormat("M/d/yyyy");

		chartView.getxAxis().setAxisScaleType(PCAxisScaleType.ONE_TO_ONE);
		
		chartView.getyAxis().setDataSource(this);

		// A zero height plus ALIGN_PARENT_BOTTOM and BELOW stretches the chart to fill the space
		// from the top row down to the bottom.
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(BELOW, chickletContainer.getId());
		layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.half_gutter);
		this.addView(chartView, layoutParams );

		// The chart is added after the rows, so they are moved to the front to draw above it.
		this.bringChildToFront(chickletContainer);
		this.bringChildToFront(annotationsContainer);
	}

	private void createLoader(Context context){
		// The size is 150 by 150 in raw pixels, not scaled by density.
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(150, 150);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		loadingView = new PCProgressBar(context);
		loadingView.animate(false);
		this.addView(loadingView, layoutParams);
	}

	public void reloadQuoteData() {
		reloadChickletData();
		reloadChartData();
	}

	private void reloadChickletData() {
		Context context = ApplicationUtils.getApplicationContext();
		QuoteManager quoteManager = QuoteManager.getInstance(context);
		PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);

		int nDaysHistoryChange = DateUtils.numDaysInDateRange(dateRange);
		Double youHistoryChange = null;

		// The portfolio's history change is the Y of the last point in its series; a series ending
		// at 4.2 gives 4.2. If the series is null or empty, the left chicklet shows not-available.
		PCDataSeries youDataSeries = quoteManager.getQuoteChartData("YOU", dateRange);
		if (youDataSeries != null
				&& youDataSeries.getDataPoints() != null
				&& !youDataSeries.getDataPoints().isEmpty()){
			youHistoryChange = youDataSeries.getDataPoints().get(youDataSeries.getDataPoints().size() - 1)
					.getY();
			((MarketMoverHoldingChicklet)chickletContainer.leftChicklet).setQuote(quoteManager.getPortfolioQuote(), youHistoryChange, nDaysHistoryChange);
		} else {
			((MarketMoverHoldingChicklet)chickletContainer.leftChicklet).setQuote(null, null, nDaysHistoryChange);
		}

		// The right chicklet is only updated when it holds a benchmark key; with no key its labels
		// are left unchanged.
		if (!TextUtils.isEmpty(chickletContainer.rightChicklet.getKey())) {
			boolean selectedQuoteFound = false;

			if (quoteManager.quotesQueried()) {
				// The loop does not stop at a match, so with duplicate tickers the last matching
				// quote wins.
				for (Quote quote : quoteManager.getQuotes()) {
					if (chickletContainer.rightChicklet.getKey().equals(quote.ticker)) {
						PCDataSeries pcDataSeries = quoteManager.getQuoteChartData(chickletContainer.rightChicklet.getKey(), dateRange);
						Double selectedIndexPctChange = (pcDataSeries != null && pcDataSeries.getDataPoints() != null && !pcDataSeries.getDataPoints().isEmpty()) ? Double.valueOf(pcDataSeries.getDataPoints().get(pcDataSeries.getDataPoints().size() - 1).getY()) : null;
						((MarketMoverHoldingChicklet) chickletContainer.rightChicklet).setQuote(quote, selectedIndexPctChange, nDaysHistoryChange);
						selectedQuoteFound = true;
					}
				}

				// A key with no matching quote, or quotes not yet queried, shows not-available
				// rather than stale values.
				if (!selectedQuoteFound) {
					((MarketMoverHoldingChicklet) chickletContainer.rightChicklet).setQuote(null, null, nDaysHistoryChange);
				}
			} else {
				((MarketMoverHoldingChicklet) chickletContainer.rightChicklet).setQuote(null, null, nDaysHistoryChange);
			}
		}

		chickletContainer.layoutChickletChildren();
	}

	private void reloadChartData(){
		Context context = ApplicationUtils.getApplicationContext();

		// Clearing the series and the y-axis bounds lets the axis rescale to the new data instead
		// of the previous range.
		chartView.removeAllDataSeries();
		chartView.getyAxis().clearMinimumMaximumValues();

		PCDataSeries pcDataSeries;
		PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);

		QuoteManager quoteManager = QuoteManager.getInstance(context);

		// A legend entry is set even when the series is null, so the label appears without a line.
		pcDataSeries = quoteManager.getQuoteChartData("YOU", dateRange);
		if(pcDataSeries != null){
			pcDataSeries.setAnnotationColor(PCColors.CURRENT_USER_DATA);
			pcDataSeries.setStroke(new PCStroke(pcDataSeries.getAnnotationColor(), PCStroke.minorLineSeriesThickness(getContext())));
			chartView.addDataSeries(pcDataSeries);
		}
		annotationsContainer.updateCurrentLegend(PCColors.CURRENT_USER_DATA, Quote.nameForBenchmark("YOU"));

		if (!TextUtils.isEmpty(chickletContainer.rightChicklet.getKey())) {
			pcDataSeries = quoteManager.getQuoteChartData(chickletContainer.rightChicklet.getKey(), dateRange);
			if (pcDataSeries != null) {
				pcDataSeries.setAnnotationColor(PCColors.SELECTED_STOCK);
				pcDataSeries.setStroke(new PCStroke(pcDataSeries.getAnnotationColor(), PCStroke.minorLineSeriesThickness(getContext())));
				chartView.addDataSeries(pcDataSeries);
			}
			annotationsContainer.updateSelectedIndexLegend(PCColors.SELECTED_STOCK, Quote.nameForBenchmark(chickletContainer.rightChicklet.getKey()));
		}

		// The selected holding is drawn third, after the portfolio and the benchmark.
		if(!TextUtils.isEmpty(selectedTicker)){
			pcDataSeries = quoteManager.getQuoteChartData(selectedTicker, dateRange);
			if(pcDataSeries != null){
				pcDataSeries.setAnnotationColor(PCColors.SELECTED_HOLDING);
				pcDataSeries.setStroke(new PCStroke(pcDataSeries.getAnnotationColor(), PCStroke.minorLineSeriesThickness(getContext())));
				chartView.addDataSeries(pcDataSeries);
			}
			annotationsContainer.updateSelectedTickerLegend(PCColors.SELECTED_HOLDING, selectedTicker);
		}

		chartView.renderChart();
	}

	public void displayLoader(boolean animate){
		loadingView.animate(animate);
	}
	
	@Override
	public String axisDataLabelText(PCAxis axis, int labelIndex, double value)
	{
		// Y-axis labels are formatted as percentages with one decimal.
		return FormatNumberUtils.formatPercent(value, true, false, 1);
	}

	@Override
	public void xyChartDidFinishRender(PCXYChart pcxyChart) {}
	
	@Override
	public void xyChartDidSelectDataPoints(PCXYChart pcxyChart, PCArrayList<PCDataPoint> selectedPoints) {
		// A null or empty selection means selection ended, which restores the chicklet row.
		boolean showAnnotations = selectedPoints != null && !selectedPoints.isEmpty();

		chickletContainer.setVisibility(showAnnotations ? GONE : VISIBLE);
		annotationsContainer.setVisibility(showAnnotations? VISIBLE : GONE);
		annotationsContainer.showOrHideRows(showAnnotations, !TextUtils.isEmpty(chickletContainer.rightChicklet.getKey()), !TextUtils.isEmpty(selectedTicker));

		LayoutParams updatedTopRule = (LayoutParams)chartView.getLayoutParams();
		updatedTopRule.removeRule(BELOW);
		// The stale BELOW rule is removed before adding the new anchor, so the chart follows
		// whichever row is now visible.
		updatedTopRule.addRule(BELOW, showAnnotations ? annotationsContainer.getId() : chickletContainer.getId());
		chartView.setLayoutParams(updatedTopRule);

		if(!showAnnotations) {
			// The crosshair marker is removed when selection ends, and nothing else is updated.
			pcxyChart.removeAnnotationWithId(PCChartUtils.SELECTED_DATA_POINTS_MARKER_ID, true);
			return;
		}

		// Working on a copy lets matched points be removed without changing the caller's list.
		PCArrayList<PCDataPoint> dataPoints = new PCArrayList<>(selectedPoints);
		long pointX = -1;

		List<PCDataSeries> allDataSeries = pcxyChart.getDataSeries();
		// For each chart series, the first selected point with the same series id supplies that
		// series' value and is routed to the annotation row whose key matches. Removing the point
		// and breaking at once ends the inner loop before it can fail on the change to the list.
		// pointX comes from the first matched point.
		for (PCDataSeries pcDataSeries : allDataSeries) {
			String seriesId = pcDataSeries.getSeriesId();
			for (PCDataPoint dataPoint : dataPoints) {
				String pointSeriesId = dataPoint.getSeriesId();
					if (seriesId != null && seriesId.equals(pointSeriesId)) {
						if(pointX == -1l) {
							pointX = dataPoint.getX();
						}
						double pointY = dataPoint.getY();
						String valueString = FormatNumberUtils.formatPercent(pointY, true, true, 1);
						int color = PCColors.investmentPerformanceColor(pointY, 1.f);

						if (pointSeriesId.equals(chickletContainer.leftChicklet.getKey())) {
							annotationsContainer.updateCurrentValue(valueString, color);
						} else if (pointSeriesId.equals(chickletContainer.rightChicklet.getKey())) {
							annotationsContainer.updateSelectedIndexValue(valueString, color);
						} else if (pointSeriesId.equals(selectedTicker)) {
							annotationsContainer.updateSelectedTickerValue(valueString, color);
						}

						dataPoints.remove(dataPoint);
						break;
					}
			}
		}

		final String kPortfolioValuesChartCrosshairDateFormat = "M/d/yyyy";
		// If no point matched any series, pointX stays -1 and that value is formatted as the date.
		String valueDateString = PCDateUtils.dateToString(pointX, kPortfolioValuesChartCrosshairDateFormat, false);
		annotationsContainer.updateCurrentDate(valueDateString);

		ArrayList<PCAnnotationItem> unsupportedAlertExcludedArrayList = new ArrayList<>();
		// Places the default selection marker at the chosen date on the chart.
		PCChartUtils.addDefaultSelectionAnnotation(pcxyChart, pointX, unsupportedAlertExcludedArrayList);
	}
}
