/*
 * Draws an XY chart of data series on an Android canvas and turns single-finger touches into
 * data-point selections. Each draw works out stacking offsets, rebuilds any axis marked dirty,
 * splits the padded view into data, x-axis and y-axis rectangles, and sets bar widths and offsets.
 * It then paints in layers: series below the grid lines, the grid and axis lines, series above the
 * grid, axis labels, and annotations. The series list, the dirty flags, the rectangles from the
 * last draw and the selected-point list are shared by the drawing, touch and selection methods.
 * Touch hit-testing relies on the rectangles and axis state from an earlier draw, so it returns
 * nothing until the chart has been drawn once.
 */
package com.bridezo.peacock.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.java.util.PCArrayList;
import com.java.util.PCVector;
import com.bridezo.peacock.annotation.PCAnnotation;
import com.bridezo.peacock.annotation.PCAnnotationItem;
import com.bridezo.peacock.annotation.PCAnnotationPlacement;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisDataLabel;
import com.bridezo.peacock.axis.PCAxisLabelPlacement;
import com.bridezo.peacock.axis.PCAxisPlacement;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCInset;
import com.bridezo.peacock.core.PCPoint;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.utils.PCUIUtils;
import com.bridezo.peacock.plot.PCBarDataSeriesPlacement;
import com.bridezo.peacock.plot.PCDataPointIndicator;
import com.bridezo.peacock.plot.PCDataPointIndicatorShape;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public class PCXYChart extends ViewGroup {
	/**
	 * Gets one callback after each finished render and one each time the selection changes,
	 * whether by touch or by the selection methods below.
	 */
	public PCXYChartDelegate delegate = null;

	public PCInset inset = null;
	
	public PCAxis xAxis = null;
	public PCAxis yAxis = null;
	
	/**
	 * Both flags start true, so the first render builds both axes. Every method that changes the
	 * series list sets them again, and only the setters clear them.
	 */
	public boolean xAxisDirty = true;
	public boolean yAxisDirty = true;
	
	public PCFill backgroundFill = null;
	
	public PCVector<PCDataSeries> dataSeries = new PCVector<PCDataSeries>();
	
	public boolean stackBarSeries = false;
	public PCBarDataSeriesPlacement barPlacement = PCBarDataSeriesPlacement.CENTER;
	
	/**
	 * Rebuilt on every render by initializeChartRects. It is null until the first render, and
	 * hit-testing returns null while it is null or has zero width.
	 */
	public RectF dataSeriesRect = null;
	/**
	 * Holds the points most recently reported to the delegate. The selection paths replace an
	 * entry for the same series id rather than add a second one.
	 */
	public PCArrayList<PCDataPoint> selectedDataPoints = new PCArrayList<PCDataPoint>();
	/**
	 * Path rect of the last hit, as returned by findSelectedDataPointsWithTouchPoint. A drag that
	 * stays inside it skips a new search.
	 */
	public RectF lastSelectionRect = null;
	private ArrayList<PCAnnotation> annotations = new ArrayList<PCAnnotation>();
	public RectF xAxisRect = null;
	public RectF yAxisRect = null;
	
	private boolean isSelectionRedrawManual = false;
	private boolean isSelectionTappable = false;
	private boolean isSelectionDraggable = false;
	private boolean isMultiSelectionAllowed = false;
	/**
	 * Passed to each series' dataPointAtPoint when the x axis is not ONE_TO_ONE.
	 */
	private boolean isSelectionRestrictedToPath = true;
	/**
	 * When true, a touch that hits nothing clears the selection; when false, it keeps the previous
	 * selection.
	 */
	private boolean emptyTouchClearsSelection = true;

	public PCXYChart(Context context) {
		super(context);

		// Starts transparent so only backgroundFill, when set, paints behind the chart.
		setBackgroundColor(0);
		
		// A 10 dp inset on every side separates the chart rectangles from the view's padded
		// bounds.
		int defaultMargin = PCUIUtils.dpToPixel(context, 10);
		inset = new PCInset(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
		
		xAxis = new PCAxis(context, PCAxisType.X);
		int defaultMajorTickMarkLength = PCUIUtils.dpToPixel(context, 3);
		xAxis.setMajorTickMarkLength(defaultMajorTickMarkLength);
		// On the x axis, the selected major tick is drawn as a black circle whose width and height
		// equal the 3 dp tick length.
		PCDataPointIndicator indicator = new PCDataPointIndicator(PCDataPointIndicatorShape.CIRCLE, null, new PCFill(0xff000000), null, new PCSize(defaultMajorTickMarkLength, defaultMajorTickMarkLength));
		xAxis.setSelectedMajorTickMark(indicator);
		
		yAxis = new PCAxis(context, PCAxisType.Y);
		yAxis.setMajorTickMarkLength(defaultMajorTickMarkLength);
	}
	
	public PCXYChartDelegate getDelegate() {
		return delegate;
	}
	
	public void setDelegate(PCXYChartDelegate delegate) {
		this.delegate = delegate;
	}
	
	public PCInset getInset() {
		return inset;
	}
	
	public void setInset(PCInset inset) {
		// Calls set on the inset already held, so the field always keeps the object created in the
		// constructor.
		this.inset.set(inset);
	}
	
	public PCAxis getxAxis() {
		return xAxis;
	}
	
	public PCAxis getyAxis() {
		return yAxis;
	}
	
	public PCFill getBackgroundFill() {
		return backgroundFill;
	}
	
	/**
	 * A null argument clears the fill. The first non-null fill is wrapped in a new PCFill, and
	 * later ones are passed to set on that same object.
	 */
	public void setBackgroundFill(PCFill backgroundFill) {
		if (backgroundFill == null) {
			this.backgroundFill = backgroundFill;
			return;
		}
		
		if (this.backgroundFill == null) {
			this.backgroundFill = new PCFill(backgroundFill);
			return;
		}
		
		this.backgroundFill.set(backgroundFill);
	}
	
	public boolean getStackBarSeries() {
		return stackBarSeries;
	}
	
	public void setStackBarSeries(boolean stackBarSeries) {
		this.stackBarSeries = stackBarSeries;
	}
	
	public PCBarDataSeriesPlacement getBarPlacement() {
		return barPlacement;
	}
	
	public void setBarPlacement(PCBarDataSeriesPlacement barPlacement) {
		this.barPlacement = barPlacement;
	}
	
	public boolean getIsSelectionRedrawManual() {
		return isSelectionRedrawManual;
	}
	
	public void setIsSelectionRedrawManual(boolean isSelectionRedrawManual) {
		this.isSelectionRedrawManual = isSelectionRedrawManual;
	}
	
	public boolean getIsSelectionTappable() {
		return isSelectionTappable;
	}
	
	public void setIsSelectionTappable(boolean isSelectionTappable) {
		this.isSelectionTappable = isSelectionTappable;
	}
	
	public boolean getIsSelectionDraggable() {
		return isSelectionDraggable;
	}
	
	public void setIsSelectionDraggable(boolean isSelectionDraggable) {
		this.isSelectionDraggable = isSelectionDraggable;
	}
	
	public boolean getIsMultiSelectionAllowed() {
		return isMultiSelectionAllowed;
	}
	
	public void setIsMultiSelectionAllowed(boolean isMultiSelectionAllowed) {
		this.isMultiSelectionAllowed = isMultiSelectionAllowed;
	}
	
	public boolean getIsSelectionRestrictedToPath() {
		return isSelectionRestrictedToPath;
	}
	
	public void setIsSelectionRestrictedToPath(boolean isSelectionRestrictedToPath) {
		this.isSelectionRestrictedToPath = isSelectionRestrictedToPath;
	}
	
	public boolean getEmptyTouchClearsSelection() {
		return emptyTouchClearsSelection;
	}
	
	public void setEmptyTouchClearsSelection(boolean emptyTouchClearsSelection) {
		this.emptyTouchClearsSelection = emptyTouchClearsSelection;
	}
	
	public boolean hasDataSeries() {
		return !dataSeries.isEmpty();
	}
	
	public PCVector<PCDataSeries> getDataSeries() {
		return dataSeries;
	}
	
	/**
	 * The axes are marked dirty only when series were actually removed, but the selection is
	 * always emptied.
	 */
	public void removeAllDataSeries() {
		if (!dataSeries.isEmpty()) {
			dataSeries.clear();
			
			xAxisDirty = true;
			yAxisDirty = true;
		}
		
		selectedDataPoints.clear();
	}
	
	/**
	 * Drops selected points of that series first, then removes only the first series with a
	 * matching id. The axes are marked dirty even when no series matched.
	 */
	public void removeDataSeriesWithId(String id) {
		Iterator<PCDataPoint> iterator = selectedDataPoints.iterator();
		while (iterator.hasNext()) {
			String seriesId = iterator.next().getSeriesId();
			if (id.equals(seriesId)) {
				iterator.remove();
			}
		}
		
		for (PCDataSeries series : dataSeries) {
			String seriesId = series.getSeriesId();
			if (seriesId != null && seriesId.equals(id)) {
				dataSeries.remove(series);
				// Ends the for-each at once, so iteration never continues over the list it just
				// changed.
				break;
			}
		}
		
		xAxisDirty = true;
		yAxisDirty = true;
	}
	
	public void addDataSeries(PCDataSeries series) {
		assertDataSeriesType(series);
		
		dataSeries.add(series);
		
		xAxisDirty = true;
		yAxisDirty = true;
	}
	
	public void addDataSeries(PCDataSeries series, int index) {
		assertDataSeriesType(series);
		
		// An index past the end appends instead of inserting.
		if (index > dataSeries.size()) {
			dataSeries.add(series);
		}
		else {
			dataSeries.add(index, series);
		}
		
		xAxisDirty = true;
		yAxisDirty = true;
	}
	
	public void addMultipleDataSeries(ArrayList<? extends PCDataSeries> series) {
		// Inside this loop dataSeries is the local element. After the loop the name refers to the
		// field again. Every series is checked before any is added.
		for (PCDataSeries dataSeries : series) {
			assertDataSeriesType(dataSeries);
		}
		
		dataSeries.addAll(series);
		
		xAxisDirty = true;
		yAxisDirty = true;
	}
	
	/**
	 * Does nothing here. Every add method calls it before touching the list, so an overriding
	 * class can refuse series types.
	 */
	public void assertDataSeriesType(PCDataSeries series) {
		return;
	}
	
	public PCDataSeries getDataSeriesWithId(String id) {
		for (PCDataSeries series : dataSeries) {
			String seriesId = series.getSeriesId();
			if (seriesId != null && seriesId.equals(id)) {
				return series;
			}
		}
		
		return null;
	}
	
	/**
	 * A matching id is replaced in place and the method returns without marking the axes dirty. A
	 * null, empty or unmatched id appends the series and marks both axes dirty.
	 */
	public void updateDataSeries(String id, PCDataSeries series) {
		if (id != null && !id.isEmpty()) {
			for (int i = 0; i < dataSeries.size(); ++i) {
				PCDataSeries d = dataSeries.get(i);
				String seriesId = d.getSeriesId();
				
				if (seriesId != null && seriesId.equals(id)) {
					dataSeries.set(i, series);
					return;
				}
			}
		}
		
		dataSeries.add(series);
		
		xAxisDirty = true;
		yAxisDirty = true;		
	}
	
	/**
	 * Runs on every render with a fresh map, so offsets are rebuilt from zero each time and depend
	 * on list order. Example: series A and B share group g, A has (1, 3) and B has (1, 2). A gets
	 * offset 0, B gets offset 3, and the running total for x=1 becomes 5.
	 */
	public void preInitializeDataSeries() {
		// Running y totals per x value for each stack group, so stacked points sit on top of earlier series.
		HashMap<String, HashMap<Long,Double>> stackGroupData = new HashMap<String, HashMap<Long,Double>>();
		
		for (PCDataSeries series : dataSeries) {
			String stackGroup = series.getStackGroupSeriesId();
			// Series without a stack group keep whatever stack offset they already had.
			if (stackGroup == null || stackGroup.isEmpty()) {
				continue;
			}
			
			HashMap<Long,Double> xValues = stackGroupData.get(stackGroup);
			if (xValues == null) {
				xValues = new HashMap<Long,Double>();
				
				stackGroupData.put(stackGroup, xValues);
			}
			
			for (PCDataPoint point : series.getDataPoints()) {
				Long x = new Long(point.getX());
				
				Double currentY = xValues.get(x);
				if (currentY == null) {
					currentY = new Double(0.0);
				}
				
				point.setStackOffsetY(currentY.doubleValue());
				currentY += point.getY();
				
				xValues.put(x, currentY);
			}
		}
	}
	
	/**
	 * Does nothing here. render calls it after the x-axis content offset is set and before any
	 * series is drawn.
	 */
	public void postInitializeDataSeries() {
		return;
	}
	
	public boolean isxAxisDirty() {
		return xAxisDirty;
	}
	
	public void setXAxisDirty(boolean xAxisDirty) {
		this.xAxisDirty = xAxisDirty;
	}
	
	public boolean isyAxisDirty() {
		return yAxisDirty;
	}
	
	public void setYAxisDirty(boolean yAxisDirty) {
		this.yAxisDirty = yAxisDirty;
	}	
	
	/**
	 * The x axis takes its increment and its labels from the series data itself.
	 */
	public void initializeDirtyXAxis() {
		if (xAxisDirty) {
			xAxis.setAxisIncrementFromDataSeries(dataSeries);
			xAxis.createDataLabelsFromDataSeries(dataSeries, true);
		}
	}
	
	/**
	 * The y axis labels are generated from its min, max and increment once
	 * setAxisIncrementFromDataSeries has run.
	 */
	public void initializeDirtyYAxis() {
		if (yAxisDirty) {
			yAxis.setAxisIncrementFromDataSeries(dataSeries);
			yAxis.createDataLabelsForMinMaxValues(yAxis.getMinimumValue(), yAxis.getMaximumValue(), yAxis.getAxisIncrement());
		}
	}
	
	/**
	 * The area passed to render is the view's size minus its padding.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float xPos = getPaddingLeft();
		float yPos = getPaddingTop();
		float width = getWidth() - xPos - getPaddingRight();
		float height = getHeight() - yPos - getPaddingBottom();
		
		RectF bounds = new RectF(xPos, yPos, xPos + width, yPos + height);		
		render(canvas, bounds);
	}
	
	/**
	 * No child views are laid out; a change in size only requests a redraw.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			invalidate();
		}
	}

	public void renderChart() {
		invalidate();
	}
	
	/**
	 * Each later step paints over the earlier ones, so the order sets the layering. Axes are set
	 * up before initializeChartRects because the rects use their label-area sizes. The x-axis
	 * offset needs the fresh dataSeriesRect.
	 */
	public void render(Canvas canvas, RectF bounds) {
		if (backgroundFill != null) {
			backgroundFill.setFill(canvas);
		}
		
		preInitializeDataSeries();
		
		initializeDirtyYAxis();
		initializeDirtyXAxis();
		
		initializeChartRects(bounds);
		
		float axisContentOffset = initializeXAxisOffset(dataSeriesRect);
		xAxis.setAxisContentOffset(axisContentOffset);
		
		postInitializeDataSeries();
		
		// First pass draws only the series not flagged to render above the grid lines; the second
		// pass draws the rest.
		renderDataSeries(canvas, dataSeriesRect, false);
		
		xAxis.renderGridLines(canvas, dataSeriesRect);
		yAxis.renderGridLines(canvas, dataSeriesRect);
		xAxis.renderAxisLines(canvas, xAxisRect, bounds);
		yAxis.renderAxisLines(canvas, yAxisRect, bounds);
		
		renderDataSeries(canvas, dataSeriesRect, true);
		
		xAxis.renderAxisDataLabels(canvas, xAxisRect, bounds);
		yAxis.renderAxisDataLabels(canvas, yAxisRect, bounds);
		
		xAxis.renderAnnotations(canvas, dataSeriesRect);
		yAxis.renderAnnotations(canvas, dataSeriesRect);
		renderAnnotations(canvas, dataSeriesRect);
		
		// Called after annotations are drawn, so the delegate sees the rects and axes of this
		// render.
		if (delegate != null) {
			delegate.xyChartDidFinishRender(this);
		}
	}	
	
	/**
	 * Example: bounds (0,0,400,300) with inset 10 gives x=10, y=10, width 380, height 280. With an
	 * x-axis size of 30 at POST, the data area starts at y=10 and the x axis at 260. With a y-axis
	 * size of 40 and both y placements PRE, width drops to 340 and the data area and x axis move
	 * right to 50. That gives data (50,10,390,260), x axis (50,260,390,290) and y axis
	 * (10,10,50,260).
	 */
	public void initializeChartRects(RectF bounds) {
		float x = bounds.left + inset.getLeft();
		float y = bounds.top + inset.getTop();
		float width = bounds.width() - inset.getLeft() - inset.getRight();
		float height = bounds.height() - inset.getTop() - inset.getBottom();
		
		float axisSize = xAxis.getAxisLineAndDataLabelAreaSize();
		float dataLabelsSize = yAxis.getAxisLineAndDataLabelAreaSize();		
		
		float dataSeriesX = x;
		float dataSeriesY;
		// PRE puts the x axis above the data area, so the data area and y axis start below it.
		if (xAxis.getPlacement() == PCAxisPlacement.PRE) {
			dataSeriesY = y + axisSize;
		}		
		else {
			dataSeriesY = y;
		}
		
		float xAxisX = dataSeriesX;
		float xAxisY;
		if (xAxis.getPlacement() == PCAxisPlacement.PRE) {
			xAxisY = y;
		}
		else {
			xAxisY = y + height - axisSize;
		}		
		
		float yAxisX = (yAxis.getPlacement() == PCAxisPlacement.PRE ? x : x + width - dataLabelsSize);
		float yAxisY;
		if (xAxis.getPlacement() == PCAxisPlacement.PRE) {
			yAxisY = y + axisSize;
		}
		else {
			yAxisY = y;
		}
		
		float dataSeriesWidth = width;
		float dataSeriesHeight = height - axisSize;
		
		// The width is reduced only when the y axis and its labels sit on the same side. Otherwise
		// the data area keeps the full width and the y-axis rect overlaps it.
		if ((yAxis.getPlacement() == PCAxisPlacement.POST && yAxis.getDataLabelPlacement() == PCAxisLabelPlacement.POST) || 
		   (yAxis.getPlacement() == PCAxisPlacement.PRE && yAxis.getDataLabelPlacement() == PCAxisLabelPlacement.PRE)) {
			dataSeriesWidth -= dataLabelsSize;
		}
		
		float xAxisWidth = dataSeriesWidth;
		float xAxisHeight = axisSize;		
		
		float yAxisWidth = dataLabelsSize;
		float yAxisHeight = dataSeriesHeight;
		
		if (yAxis.getPlacement() == PCAxisPlacement.PRE && yAxis.getDataLabelPlacement() == PCAxisLabelPlacement.PRE) {
			dataSeriesX += dataLabelsSize;
			xAxisX += dataLabelsSize;		
		}
		
		dataSeriesRect = new RectF(dataSeriesX, dataSeriesY, dataSeriesX + dataSeriesWidth, dataSeriesY + dataSeriesHeight);
		xAxisRect = new RectF(xAxisX, xAxisY, xAxisX + xAxisWidth, xAxisY + xAxisHeight);
		yAxisRect = new RectF(yAxisX, yAxisY, yAxisX + yAxisWidth, yAxisY + yAxisHeight);
	}	
	
	/**
	 * Returns the x-axis content offset and sets each bar or stepped series' render offset, and in
	 * the computed branch its width. Placement RIGHT skips all of this and returns 0.
	 */
	public float initializeXAxisOffset(RectF dataSeriesRect) {
		if (barPlacement == PCBarDataSeriesPlacement.RIGHT) {
			return 0.0f;
		}

		int numberOfDataPoints = 0;
		
		// Manual labels fix the slot count. Otherwise it is the largest point count among bar and
		// stepped series.
		boolean xValuesArePredetermined = xAxis.hasManualDataLabelValues();
		if (xValuesArePredetermined) {
			numberOfDataPoints = xAxis.getDataLabels().size();
		}
		
		int dataSeriesCount = dataSeries.size();
		
		float barWidth = 0;
		float barSpacing = 0;
		
		int barSeriesCount = 0;
				
		int totalDataPointCount = 0;
		float totalDataPointWidth = 0;
		
		float totalBarWidth = 0;
		
		boolean predeterminedBarWidth = false;
		
		boolean containsSteppedSeries = false;
		
		boolean first = true;
		
		for (int i = 0; i < dataSeriesCount; ++i) {
			PCDataSeries series = dataSeries.get(i);
			boolean isBarSeries = (series.getType() == PCDataSeriesType.BAR);
			boolean isSteppedSeries = (series.getType() == PCDataSeriesType.STEPPED);
			
			if (isBarSeries || isSteppedSeries) {
				containsSteppedSeries = isSteppedSeries ? true : containsSteppedSeries;
				
				++barSeriesCount;
				
				int nDataPoints = series.getDataPoints().size();
				
				if (!xValuesArePredetermined) {
					numberOfDataPoints = Math.max(numberOfDataPoints, nDataPoints);
				}
				
				totalDataPointCount += nDataPoints;
				totalDataPointWidth += series.getDataPointWidth() * nDataPoints;
				
				totalBarWidth += series.getDataPointWidth();
				
				boolean isBarWidthSet = series.isBarWidthSet();			
				// Only the first bar or stepped series decides whether widths come from the series
				// themselves.
				if (first) {
					predeterminedBarWidth = isBarWidthSet;
					first = false;
				}
			}
		}
		
		if (barSeriesCount > 0) {
			float dataSeriesOffset;
			
			// Example: width 300 and two unstacked bar series, each 10 wide with 5 points.
			// totalDataPointWidth is 100 and spacing is 200/3, about 66.7. The offsets start at
			// -10, giving -5 and 5. This branch sets offsets only on BAR series and returns the
			// spacing.
			if (predeterminedBarWidth) {
				float offset = 0;
				
				if (!stackBarSeries) {
					offset -= totalBarWidth / 2;
				}
				
				float width = (stackBarSeries ? (dataSeriesRect.width() - totalDataPointWidth / barSeriesCount) : dataSeriesRect.width() - totalDataPointWidth);
				barSpacing = width / (barSeriesCount + 1);
				
				for (int i = 0; i < dataSeries.size(); ++i) {
					PCDataSeries series = dataSeries.get(i);
					if (series.getType() == PCDataSeriesType.BAR) {
						if (stackBarSeries) {
							series.setRenderBarOffset(0);
						}
						else {
							series.setRenderBarOffset(series.getDataPointWidth() / 2 + offset);
							
							offset += series.getDataPointWidth();
						}
					}
				}
				
				return barSpacing;
			}
			else {
				// Stepped series split the width into one more slot than points, and the content
				// starts half a slot in. Example: 300/(5+1)=50, offset 25.
				if (containsSteppedSeries) {
					barWidth = dataSeriesRect.width() / (numberOfDataPoints + 1);
					dataSeriesOffset = barWidth / 2;
				}
				else if (stackBarSeries) {
					barWidth = dataSeriesRect.width() / (numberOfDataPoints * 2);
					dataSeriesOffset = barWidth;
				}
				else {
					barWidth = dataSeriesRect.width() / (totalDataPointCount + numberOfDataPoints);
					dataSeriesOffset = barWidth / 2 + (barSeriesCount * barWidth) / 2;
				}
			}
			
			float offset = 0;
			// Centres the group of bars on each x. In the example the offset starts at -20, so the
			// two series get -10 and 10.
			if (!stackBarSeries && !containsSteppedSeries) {
				offset -= (barSeriesCount * barWidth) / 2;
			}

			for (int i = 0; i < dataSeries.size(); ++i) {
				PCDataSeries series = dataSeries.get(i);
				if (series.getType() == PCDataSeriesType.BAR || series.getType() == PCDataSeriesType.STEPPED) {
					series.setRenderBarWidth(barWidth);
					
					if (stackBarSeries || containsSteppedSeries) {
						series.setRenderBarOffset(0);
					}
					else {
						series.setRenderBarOffset(barWidth / 2 + offset);
						
						offset += barWidth;
					}
				}
			}
			
			return dataSeriesOffset;
		}
		
		return 0.0f;
	}

	/**
	 * Each render calls this twice, once per layer. Scales come from the rect passed in, and bar
	 * series also get the chart's bar placement.
	 */
	public void renderDataSeries(Canvas canvas, RectF rect, boolean renderAboveGridLines) {
		double xScale = xAxis.getScaleForRect(rect);
		double yScale = yAxis.getScaleForRect(rect);
		
		int dataSeriesCount = dataSeries.size();
		
		for (int i = 0; i < dataSeriesCount; ++i) {
			PCDataSeries series = dataSeries.get(i);
			
			if (series.getRenderAboveGridLines() == renderAboveGridLines) {
				if (series instanceof PCBarDataSeries) {
					PCBarDataSeries barDataSeries = (PCBarDataSeries)series;
					barDataSeries.render(canvas, barPlacement, xAxis.getAxisContentOffset(), xScale, xAxis.getAxisScaleType(), xAxis.getMinimumValue(), xAxis.getMaximumValue(), yScale, yAxis.getMinimumValue(), yAxis.getMaximumValue(), rect);
				}
				else {
					series.render(canvas, xAxis.getAxisContentOffset(), xScale, xAxis.getAxisScaleType(), xAxis.getMinimumValue(), xAxis.getMaximumValue(), yScale, yAxis.getMinimumValue(), yAxis.getMaximumValue(), rect);
				}
			}
		}
	}
	
	public void renderAnnotations(Canvas canvas, RectF rect) {
		for (PCAnnotation annotation : annotations) {
			annotation.render(canvas, rect, xAxis, yAxis);
		}
	}
	
	/**
	 * Returns the first annotation whose id matches, or null if none does.
	 */
	public PCAnnotation getAnnotationWithId(String annotationId) {
		for (PCAnnotation annotation : annotations) {
			if (annotation.getAnnotationId().equals(annotationId)) {
				return annotation;
			}
		}
		
		return null;
	}
	
	public void removeAllAnnotations(boolean renderImmediately) {
		annotations.clear();
		
		if (renderImmediately) {
			invalidate();
		}
	}
	
	public void removeAnnotationWithId(String annotationId, boolean renderImmediately) {
		PCAnnotation symbol = getAnnotationWithId(annotationId);
		if (symbol != null) {
			annotations.remove(symbol);
		}
		
		if (renderImmediately) {
			invalidate();
		}
	}
	
	/**
	 * Adds a new annotation for an unknown id. For a known id it updates items, point and
	 * placement on the existing one and keeps its place in the draw order.
	 */
	public PCAnnotation addAnnotationWithId(String annotationId, Collection<PCAnnotationItem> annotationItems, PCPoint dataPoint, EnumSet<PCAnnotationPlacement> placement, boolean renderImmediately) {
		PCAnnotation symbol = getAnnotationWithId(annotationId);		
		if (symbol == null) {
			symbol = new PCAnnotation(getContext(), annotationItems, dataPoint, placement);
			symbol.setAnnotationId(annotationId);
			
			annotations.add(symbol);
		}
		else {
			symbol.setAnnotationItems(annotationItems);
			symbol.setDataPoint(dataPoint);
			symbol.setPlacement(placement);
		}
		
		if (renderImmediately) {
			invalidate();
		}		
		
		return symbol;
	}
	
	public void renderAnnotations() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With both tap and drag selection off, the event is left unhandled and nothing is
		// searched.
		if (!isSelectionTappable && !isSelectionDraggable) {
			return false;
		}
		
		// Events with more than one pointer fall through to the superclass.
		if (event.getPointerCount() == 1) {
			int action = (event.getAction() & MotionEvent.ACTION_MASK);
			if (action == MotionEvent.ACTION_DOWN) {
				if (!dataSeries.isEmpty()) {
					float x = event.getX();
					float y = event.getY();
					
					lastSelectionRect = findSelectedDataPointsWithTouchPoint(x, y);
				}
				
				// Returning true on down is what keeps the later move and up events coming to this
				// view.
				return true;
			} else if (action == MotionEvent.ACTION_UP) {
				// With tap-only selection, lifting the finger does nothing more, so the selection
				// made on down stands.
				if (!isSelectionDraggable) {
					return false;
				}
				
				float x = event.getX();
				float y = event.getY();
				
				// When empty touches clear the selection, lifting the finger clears every selected
				// point and notifies once if anything was selected. Otherwise it searches again at
				// the lift point.
				if (emptyTouchClearsSelection) {
					lastSelectionRect = null;
					
					if (!selectedDataPoints.isEmpty()) {
						for (PCDataPoint point : selectedDataPoints) {
							String seriesId = point.getSeriesId();
							if (seriesId != null) {
								PCDataSeries series = getDataSeriesWithId(seriesId);
								if (series != null) {
									series.clearSelectedValue();
								}
							}
						}
						
						selectedDataPoints.clear();
						
						if (!isSelectionRedrawManual) {
							invalidate();
						}
						
						if (delegate != null) {
							delegate.xyChartDidSelectDataPoints(this, selectedDataPoints);
						}
					}
				}
				else {
					lastSelectionRect = findSelectedDataPointsWithTouchPoint(x, y);
				}
				
				return true;
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (!isSelectionDraggable) {
					return false;
				}
				
				float x = event.getX();
				float y = event.getY();
				
				// While the finger stays inside the last hit's rect, the selection is kept without
				// searching again. A zero-width rect never counts as a match.
				if (lastSelectionRect != null && lastSelectionRect.width() != 0 && lastSelectionRect.contains(x, y)) {
					return true;
				}
				
				lastSelectionRect = findSelectedDataPointsWithTouchPoint(x, y);
			}
		}		
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Returns the path rect of the hit point, or null on any miss or guard failure. A touch
	 * outside dataSeriesRect returns before the selection is touched at all.
	 */
	public RectF findSelectedDataPointsWithTouchPoint(float x, float y) {
		double value = 0;
		boolean notify = false;
		boolean foundSelection = false;
		
		if (dataSeries.isEmpty()) {
			return null;
		}
		
		if (dataSeriesRect == null || dataSeriesRect.width() == 0) {
			return null;
		}
		
		if (!dataSeriesRect.contains(x, y)) {
			return null;
		}
		
		if (xAxisRect == null) {
			return null;
		}
		
		double dataSeriesStartingPoint = xAxis.getContentStartingPointForRect(xAxisRect);
		if (xAxis.getAxisScaleType() == PCAxisScaleType.ONE_TO_ONE) {
			// Example: content start 50, scale 20, touch x=95 gives round(45/20)=2, so the value
			// of x-axis label 2 is used.
			int index = (int)Math.round((x - dataSeriesStartingPoint) / xAxis.getScaleForRect(xAxisRect));
			if (index >= xAxis.getDataLabels().size()) {
				return null;
			}
			
			PCAxisDataLabel dataLabel = xAxis.getDataLabels().get(index);
			value = (long)dataLabel.getValue();
		}
		else {
			double scale = xAxis.getLinearInverseScaleForRect(xAxisRect);
			
			// On a linear axis the touch is converted back to a data value from the axis minimum
			// and then truncated to whole units.
			value = (long)(xAxis.getMinimumValue() + ((x - dataSeriesStartingPoint) * scale));
		}
		
		int start;
		boolean condition;
		int increment;
		
		// Multi-selection scans forward only to find an anchor x. Single selection scans from the
		// last series back, so later series take priority.
		if (isMultiSelectionAllowed) {
			start = 0;
			condition = start < dataSeries.size();
			increment = 1;
		}
		else {
			start = dataSeries.size() - 1;
			condition = start >= 0;
			increment = -1;
		}
		
		ArrayList<PCDataPoint> previousSelectionState = new PCArrayList<PCDataPoint>(selectedDataPoints);
		ArrayList<PCDataPoint> newSelectionState = new PCArrayList<PCDataPoint>();
		
		// Every series' selected value is cleared before searching; a miss that keeps the previous
		// selection sets them again below.
		for (PCDataSeries series : dataSeries) {
			series.clearSelectedValue();
		}
		
		RectF selectionRect = null;
		
		for (int i = start; condition; i += increment) {
			PCDataSeries series = dataSeries.get(i);
			if (series.getIsSelectable()) {
				PCDataPoint dp = null;
				
				if (xAxis.getAxisScaleType() == PCAxisScaleType.ONE_TO_ONE) {
					dp = series.dataPointWithValue((long)value, series.getDataPoints());
				}
				else {
					dp = series.dataPointAtPoint((long)x, y, value, isSelectionRestrictedToPath, dataSeriesRect, series.getDataPoints(), lastSelectionRect != null && !lastSelectionRect.isEmpty());
				}
				
				if (dp != null) {
					selectionRect = dp.getPathRect();
					
					// The search value snaps to the hit's own x so that the second pass matches
					// exactly.
					value = dp.getX();
					
					if (!isMultiSelectionAllowed) {
						series.setSelectedValue(dp.getX());
						
						String seriesId = dp.getSeriesId();
						if (seriesId != null && !seriesId.isEmpty()) {
							boolean found = false;
							
							for (PCDataPoint point : previousSelectionState) {
								String checkForSeriesId = point.getSeriesId();
								if (checkForSeriesId != null && seriesId.equals(checkForSeriesId)) {
									// Notify only if this series' point changed. Its old entry is
									// removed from the previous state, so what remains there is
									// what was dropped.
									notify = (dp.getX() == point.getX() && dp.getY() == point.getY() ? false : true);
									
									previousSelectionState.remove(point);
									found = true;
									break;
								}
							}
							
							if (!found) {
								notify = true;
							}
							
							newSelectionState.add(dp);
						}
						else {
							// A point without a series id is not recorded and does not trigger a
							// notification.
							notify = false;
						}
					}
					
					foundSelection = true;
					break;
				}
			}
			
			condition = isMultiSelectionAllowed ? (i + increment < dataSeries.size()) : (i + increment >= 0);
		}
		
		// Second pass for multi-selection: every selectable series selects its point at the anchor
		// x.
		if (foundSelection && isMultiSelectionAllowed) {
			start = 0;
			condition = start < dataSeries.size();
			increment = 1;
			
			for (int i = start; condition; i += increment) {
				PCDataSeries series = dataSeries.get(i);
				if (!series.getIsSelectable()) {
					condition = isMultiSelectionAllowed ? (i + increment < dataSeries.size()) : (i + increment >= 0);
					continue;
				}
					
				PCDataPoint dp = series.dataPointWithValue((long)value, series.getDataPoints());
				if (dp != null) {
					value = dp.getX();				
					
					series.setSelectedValue(dp.getX());
					
					String seriesId = dp.getSeriesId();
					if (seriesId != null && !seriesId.isEmpty()) {				
						boolean found = false;
				
						for (PCDataPoint point : previousSelectionState) {
							String checkForSeriesId = point.getSeriesId();
							if (checkForSeriesId != null && seriesId.equals(checkForSeriesId)) {
								// Once any series has changed, notify stays true for the rest of
								// the loop.
								notify = (notify || dp.getX() != point.getX() || dp.getY() != point.getY());
								
								previousSelectionState.remove(point);
								found = true;
								break;
							}
						}
						
						if (!found) {
							notify = true;
						}
						
						newSelectionState.add(dp);					
					}
					
					foundSelection = true;
				}
				
				condition = isMultiSelectionAllowed ? (i + increment < dataSeries.size()) : (i + increment >= 0);
			}
		}
		
		selectedDataPoints.clear();
		
		if (emptyTouchClearsSelection) {
			selectedDataPoints.addAll(newSelectionState);
			
			// On a miss with an earlier selection, the selection becomes empty and the delegate is
			// told.
			if (!foundSelection && previousSelectionState.size() > 0) {
				notify = true;
			}
		}
		else {
			// On a miss with an earlier selection, that selection and each series' selected value
			// are restored, since all of them were cleared before the search, and no notification
			// is sent.
			if (!foundSelection && previousSelectionState.size() > 0) {
				selectedDataPoints.addAll(previousSelectionState);
				for (PCDataPoint point : previousSelectionState) {
					PCDataSeries previousSeries = getDataSeriesWithId(point.getSeriesId());
					if (previousSeries != null) {
						previousSeries.setSelectedValue(point.getX());
					}
				}
				notify = false;
			}
			else {
				selectedDataPoints.addAll(newSelectionState);
			}
		}		
		
		if (notify) {
			if (!isSelectionRedrawManual) {
				invalidate();
			}
			
			if (delegate != null) {
				delegate.xyChartDidSelectDataPoints(this, selectedDataPoints);
			}
		}
		
		return selectionRect;
	}
	
	/**
	 * Empties the selection list, forgets the last hit rect, redraws unless redraw is manual, and
	 * always notifies.
	 */
	public void selectDataPointsForCancelledTouches() {
		selectedDataPoints.clear();
		
		if (!isSelectionRedrawManual) {
			invalidate();
		}
		
		if (delegate != null) {
			delegate.xyChartDidSelectDataPoints(this, selectedDataPoints);
		}
		
		lastSelectionRect = null;		
	}

	/**
	 * Returns null if the series is missing, not selectable, or has no point at x. A matching
	 * point already selected for that series is returned without redraw or notification; a
	 * different one replaces it.
	 */
	public PCDataPoint setSelectedValue(long x, String seriesId, boolean renderImmediately, boolean notify) {
		PCDataSeries series = getDataSeriesWithId(seriesId);
		if (series == null || !series.getIsSelectable()) {
			return null;
		}
		
		PCDataPoint point = series.dataPointWithValue(x, series.getDataPoints());
		if (point == null) {
			return null;
		}
		
		series.setSelectedValue(point.getX());
		String newSeriesId = point.getSeriesId();
		
		for (PCDataPoint dataPoint : selectedDataPoints) {
			String checkForSeriesId = dataPoint.getSeriesId();
			if (checkForSeriesId != null && newSeriesId.equals(checkForSeriesId)) {
				if (point.getX() == dataPoint.getX() && point.getY() == dataPoint.getY()) {
					return point;
				}
				else {
					selectedDataPoints.remove(dataPoint);
					
					// Stops iterating right after the removal, so the changed list is never walked
					// further.
					break;
				}
			}
		}
		
		selectedDataPoints.add(point);
		
		if (renderImmediately) {
			invalidate();
		}
		
		if (notify && delegate != null) {
			delegate.xyChartDidSelectDataPoints(this, selectedDataPoints);
		}
		
		return point;
	}
	
	/**
	 * Removes only the first selected point of that series. The delegate is notified when asked,
	 * even if nothing was selected.
	 */
	public void clearSelectedValueForSeriesId(String seriesId, boolean renderImmediately, boolean notify) {
		PCDataSeries series = getDataSeriesWithId(seriesId);
		
		if (series != null) {
			series.clearSelectedValue();
		}
		
		for (PCDataPoint point : selectedDataPoints) {
			String checkForSeriesId = point.getSeriesId();
			if (checkForSeriesId != null && seriesId.equals(checkForSeriesId)) {
				selectedDataPoints.remove(point);
				break;
			}
		}		
		
		if (renderImmediately) {
			invalidate();
		}
		
		if (notify && delegate != null) {
			delegate.xyChartDidSelectDataPoints(this, selectedDataPoints);
		}
	}
	
	/**
	 * Clears the selection of every series as well as the list.
	 */
	public void clearAllSelectedValuesAndRenderImmediately(boolean renderImmediately, boolean notify) {
		for (PCDataSeries series : dataSeries) {
			series.clearSelectedValue();
		}		
		
		selectedDataPoints.clear();
		
		if (renderImmediately) {
			invalidate();
		}
		
		if (notify && delegate != null) {
			delegate.xyChartDidSelectDataPoints(this, selectedDataPoints);
		}
	}
	
	public RectF getAxisRect(PCAxisType axisType) {
		// Any type other than X returns the y-axis rect. Both are null until the first render.
		return axisType == PCAxisType.X ? xAxisRect : yAxisRect;
	}
	
	public RectF getDataSeriesRect() {
		return dataSeriesRect;
	}
	
	/**
	 * Looks up the point the same way setSelectedValue does and returns its path rect. Returns
	 * null if the series or point is not found.
	 */
	public RectF getDataPointRect(long value, String seriesId) {
		PCDataSeries series = getDataSeriesWithId(seriesId);
		if (series != null) {
			PCDataPoint dataPoint = series.dataPointWithValue(value, series.getDataPoints());
			if (dataPoint != null) {
				return dataPoint.getPathRect();
			}
		}
		
		return null;
	}
	
	/**
	 * Same lookup as getDataPointRect, but returns the point's path point instead of its rect.
	 */
	public PointF getDataPointPoint(long value, String seriesId) {
		PCDataSeries series = getDataSeriesWithId(seriesId);
		if (series != null) {
			PCDataPoint dataPoint = series.dataPointWithValue(value, series.getDataPoints());
			if (dataPoint != null) {
				return dataPoint.getPathPoint();
			}
		}
		
		return null;
	}
}
