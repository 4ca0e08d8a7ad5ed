/*
 * Shows one month of cash flow, income or expenses as a daily cumulative line chart, with a header
 * above it that gives the selected day's amount and how it compares with an earlier period.
 * updateChart rebuilds the current and comparison series, the x-axis labels and the shared state
 * (currentColor, currentAmountPostfix, comparisonIntervalPostfix, cashFlowComparisonLoaded).
 * setSelectedDate reads that state and the chart's data points to fill the header and mark the day
 * on the axis, so it should be called after updateChart, with forceInit true when the date has not
 * changed. Chart taps arrive in xyChartDidSelectDataPoints, which moves selectedDate to the tapped
 * day and then notifies the delegate.
 */
package com.bridezo.pcapandroid.core.ui.chart.cashflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.annotation.PCAnnotation;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.chart.PCXYChartDelegate;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCInset;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCColorUtils;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the chart's own delegate so that point taps on the inner chart can be turned into a
 * selected date.
 */
public class CashFlowMonthlyChart extends LinearLayout implements PCXYChartDelegate {
	
	/**
	 * Stored as a private clone of the caller's Date; null means nothing is selected and header
	 * texts are blank.
	 */
	public Date selectedDate = null;
	/**
	 * Stroke and fill colour for both series and the selection annotation; updateChart resets it
	 * for each filter type before drawing.
	 */
	public int currentColor = CashFlowUtils.getCashFlowChartColor(TransactionFilterType.CashManager);
	/**
	 * Text shown beside the selected amount; updateChart sets it to the "MMM yyyy" form of the
	 * range's start date.
	 */
	public String currentAmountPostfix = "";
	/**
	 * Fills the over, under and same comparison strings; empty when there is no earlier cash flow
	 * data, otherwise a "last month" string or the earlier period's "MMM yyyy".
	 */
	public String comparisonIntervalPostfix = "";
	/**
	 * True only when updateChart received earlier summaries; setSelectedDate shows comparison text
	 * only when it is set.
	 */
	public boolean cashFlowComparisonLoaded = false;
	public CashFlowMonthlyComparisonChart chart;
    public DefaultTextView intervalTextView;
    public DefaultTextView amountTextView;
    public DefaultTextView comparisonAmountTextView;
    public DefaultTextView comparisonIntervalTextView;
    /**
     * Called only from tap handling, after selectedDate has been updated, and never from
     * setSelectedDate itself.
     */
    public CashFlowMonthlyChartSelectionDelegate delegate = null;

    public interface CashFlowMonthlyChartSelectionDelegate {
        public void onCashFlowMonthlyChartSelectionChanged(CashFlowMonthlyChart cashFlowMonthlyChart, Date selectedDate);
    }

    /**
     * Builds a vertical stack of two header rows, the selected value row and the comparison row,
     * followed by the chart, which takes all remaining height.
     */
    public CashFlowMonthlyChart(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        ViewUtils.setDefaultBackgroundColor(this);

        chart = new CashFlowMonthlyComparisonChart(context);
        // Allows one selection at a time, and the comparison series cannot be selected, so taps
        // pick points from the current series.
        chart.setIsMultiSelectionAllowed(false);
        chart.getDataSeriesWithId(CashFlowMonthlyComparisonChart.comparisonDataSeriesId()).setIsSelectable(false);
        chart.setDelegate(this);
        // The chart's left and right insets are reused as header margins so the text lines up with
        // the plotted area rather than the view edge.
        PCInset inset = chart.getInset();
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        int leftMargin = (int)inset.getLeft();
        int rightMargin = (int)inset.getRight();

        LinearLayout valueContainer = new LinearLayout(context);
        valueContainer.setOrientation(VERTICAL);

        LinearLayout selectedValueContainer = new LinearLayout(context);
        selectedValueContainer.setOrientation(HORIZONTAL);
        LinearLayout comparisonValueContainer = new LinearLayout(context);
        comparisonValueContainer.setOrientation(HORIZONTAL);

        intervalTextView = new DefaultTextView(context);
        intervalTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyListItemSubtitleAttributes(intervalTextView);
        TextViewUtils.applyDefaultTextColor(intervalTextView);
        // Right and bottom gravity pushes the period label against the amount in the other half of
        // the row, sharing a baseline side.
        intervalTextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        // Zero width with weight 1 gives each of the two views in a row an equal half of the
        // width.
        LinearLayout.LayoutParams intervalTextViewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        // The outer margin follows the chart inset, and the inner margin is half a gutter, so the
        // two halves are separated by one full gutter.
        intervalTextViewLayoutParams.setMargins(leftMargin, gutter, gutter / 2, 0);
        selectedValueContainer.addView(intervalTextView, intervalTextViewLayoutParams);

        amountTextView = new DefaultTextView(context);
        amountTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyChartTitleAttributes(amountTextView);
        LinearLayout.LayoutParams amountTextViewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        amountTextViewLayoutParams.setMargins(gutter / 2, gutter, rightMargin, 0);
        selectedValueContainer.addView(amountTextView, amountTextViewLayoutParams);

        valueContainer.addView(selectedValueContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        comparisonAmountTextView = new DefaultTextView(context);
        comparisonAmountTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyListItemSubtitleAttributes(comparisonAmountTextView);
        TextViewUtils.applyDefaultTextColor(comparisonAmountTextView);
        TextViewUtils.applyBoldTypeFaceAttribute(comparisonAmountTextView);
        comparisonAmountTextView.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams comparisonAmountTextViewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        // The double gutter at the bottom leaves space between the comparison row and the top of
        // the chart.
        comparisonAmountTextViewLayoutParams.setMargins(gutter / 2, 0, gutter / 2, gutter * 2);
        comparisonValueContainer.addView(comparisonAmountTextView, comparisonAmountTextViewLayoutParams);

        comparisonIntervalTextView = new DefaultTextView(context);
        comparisonIntervalTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyListItemSubtitleAttributes(comparisonIntervalTextView);
        TextViewUtils.applyDefaultTextColor(comparisonIntervalTextView);
        // Bottom-only gravity leaves this label left-aligned next to the right-aligned amount; the
        // equal-amount case later switches it to centred.
        comparisonIntervalTextView.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams comparisonIntervalTextViewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        comparisonIntervalTextViewLayoutParams.setMargins(gutter / 2, 0, gutter / 2, gutter * 2);
        comparisonValueContainer.addView(comparisonIntervalTextView, comparisonIntervalTextViewLayoutParams);

        valueContainer.addView(comparisonValueContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(valueContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Height 0 with weight 1 lets the chart fill whatever vertical space the wrap-content
        // header leaves.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        addView(chart, linearLayoutParams);
	}

    public void setDelegate(CashFlowMonthlyChartSelectionDelegate delegate) {
        this.delegate = delegate;
	}

    public CashFlowMonthlyComparisonChart getChart() {
        return chart;
	}

    public Date getSelectedDate() {
        return selectedDate;
	}
    
    /**
     * Updates only when the date differs from the current one or forceInit is set. The third
     * clause is reached only when both dates are non-null, because short-circuiting stops at the
     * earlier null checks. Pass forceInit after updateChart so the header is re-read from the new
     * data for an unchanged date.
     */
    public void setSelectedDate(Date selectedDate, boolean forceInit) {
        if (this.selectedDate == null && selectedDate == null) {
            return;
        }
    	// If the new value differs from the current value, make the change
        if ((this.selectedDate != null && selectedDate == null)
        		|| (this.selectedDate == null && selectedDate != null)
        		|| (this.selectedDate.compareTo(selectedDate) != 0)
        		|| forceInit) {

			// If the new date is null, set the null value
			if (selectedDate == null) {
				// Clearing the date blanks every header text, removes the chart selection and the
				// day annotation, then redraws.
				this.selectedDate = null;
				amountTextView.setText("");
				intervalTextView.setText("");
				comparisonAmountTextView.setText("");
				comparisonIntervalTextView.setText("");
				chart.clearAllSelectedValuesAndRenderImmediately(false, false);
				chart.getxAxis().removeAllAnnotations();
				chart.renderChart();

			} else {
				// Cloning keeps later changes to the caller's Date object from altering the
				// selection.
				this.selectedDate = (Date)selectedDate.clone();
				final Context context = getContext();
				final PCDataSeries dataSeries = chart.getDataSeriesWithId(CashFlowMonthlyComparisonChart.currentDataSeriesId());
				final int count = dataSeries.getDataPoints().size();
				// With no current data points there is nothing to read, so the header is blanked.
				// The chart selection and annotation are left as they are and nothing is redrawn.
				if (count == 0) {
					amountTextView.setText("");
					intervalTextView.setText("");
					comparisonAmountTextView.setText("");
					comparisonIntervalTextView.setText("");

				} else {
					Calendar calendar = DateUtils.getCalendar(true);
					calendar.setTime(this.selectedDate);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// Day d maps to index d-1, clamped to the last point. For example, day 5 with
					// 20 points reads index 4, and day 28 with 20 points reads index 19.
					int dataPointIndex = (day <= count ? (day - 1) : (count - 1));
					double currentAmount = dataSeries.getDataPoints().get(dataPointIndex).getY();
					amountTextView.setText(FormatNumberUtils.formatCurrency(currentAmount, true, false, true, 2));
					intervalTextView.setText(currentAmountPostfix);

					String comparisonIntervalText;
					String comparisonAmountText;
					if (cashFlowComparisonLoaded) {
						final PCDataSeries comparisonDataSeries = chart.getDataSeriesWithId(CashFlowMonthlyComparisonChart.comparisonDataSeriesId());
						double comparisonAmount = 0.0;
						final int comparisonCount = comparisonDataSeries.getDataPoints().size();
						if (comparisonCount > 0) {
							// The comparison series is indexed the same way but clamped to its own
							// size. A month with fewer days, or with fewer points, falls back to
							// its last cumulative value.
							dataPointIndex = (day <= comparisonCount ? (day - 1) : (comparisonCount - 1));
							comparisonAmount = comparisonDataSeries.getDataPoints().get(dataPointIndex).getY();
						}
						// Shows only the size of the difference, and the over or under string
						// gives its direction. For example, current 500 against comparison 650
						// shows 150 with the "under" string. When the comparison series is empty,
						// the comparison amount stays 0.0.
						comparisonAmountText = FormatNumberUtils.formatCurrency(Math.abs(currentAmount - comparisonAmount), true, false, true, 2);
						// Equal amounts hide the difference amount and centre the "same" text,
						// because a zero difference carries no information.
						if (currentAmount == comparisonAmount) {
							comparisonIntervalText = context.getString(R.string.cash_flow_monthly_category_comparison_same, comparisonIntervalPostfix);
							comparisonAmountTextView.setVisibility(View.GONE);
							comparisonIntervalTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
						} else {
							if (currentAmount > comparisonAmount) {
								comparisonIntervalText = context.getString(R.string.cash_flow_monthly_category_comparison_over, comparisonIntervalPostfix);
							} else if (currentAmount < comparisonAmount) {
								comparisonIntervalText = context.getString(R.string.cash_flow_monthly_category_comparison_under, comparisonIntervalPostfix);
							} else {
								// Reached only when an amount is NaN, because every other pair of
								// doubles satisfies ==, > or <.
								comparisonIntervalText = "";
							}
							// Restores the visibility and gravity that the equal case may have
							// changed on an earlier call.
							comparisonAmountTextView.setVisibility(View.VISIBLE);
							comparisonIntervalTextView.setGravity(Gravity.BOTTOM);
						}
					} else {
						comparisonAmountText = "";
						comparisonIntervalText = "";
					}

					comparisonAmountTextView.setText(comparisonAmountText);
					comparisonIntervalTextView.setText(comparisonIntervalText);

					// Marks the day's x value on the current series. The two flags are false here,
					// as they are when clearing.
					chart.setSelectedValue(day, CashFlowMonthlyComparisonChart.currentDataSeriesId(), false, false);
					chart.getxAxis().removeAllAnnotations();
					// Existing annotations are removed first so only one day is highlighted. The
					// annotation has empty text at x = day, a 1dp outline and a translucent fill
					// in currentColor, with an alpha of 0.10 or 0.15 depending on
					// FlavorUtils.isPC().
					PCAnnotation annotation = chart.getxAxis().addTextAnnotation(context, "", day);
					annotation.setValueStroke(new PCStroke(currentColor, UIUtils.dpToPixel(context, 1)));
					annotation.setValueFill(new PCFill(PCColorUtils.colorWithAlpha(currentColor, FlavorUtils.isPC() ? 0.10f : 0.15f)));
					chart.renderChart();
				}
			}
		}
	}

	/**
	 * Rebuilds both series for the range. categoryId -1 plots the filter's totals, and any other
	 * id plots that category within income or expense; the cash flow filter ignores it. A null
	 * previousTransactionSummaries turns comparison off. Any filter type other than CashManager or
	 * Income is treated as expenses. With render false the chart is not drawn, which lets the
	 * caller batch this with setSelectedDate.
	 */
	public void updateChart(TransactionFilterType transactionFilterType, long categoryId, PCDateRange dateRange, TransactionSummaries transactionSummaries, TransactionSummaries previousTransactionSummaries, boolean render) {
		final Context context = getContext();
		final ArrayList<Integer> currentXIntegerValues = new ArrayList<>();
        ArrayList<PCDataPoint> comparisonDataPoints = null;
        ArrayList<PCDataPoint> currentDataPoints = null;
        // The loop that pads out the remaining days runs until it reaches this end date.
        Date endDate = dateRange.getEndDateSpanningFuture();
		// Ends up as the date of the last aggregate processed, which can be from the comparison
		// data when the current data is empty. It stays null when no aggregates were seen, and the
		// padding loop later uses it as its starting point.
		Date currentDate = null;

		final Calendar cal = DateUtils.getCalendar(true);
		final String amountPostfixString;
		final ArrayList<String> xDataLabels = new ArrayList<>();

		// Get this date
		String thisDateString = DateUtils.convertDateToFormattedString(dateRange.getStartDate(true), "MMM yyyy", false);

		// Remove existing data
		currentColor = CashFlowUtils.getCashFlowChartColor(TransactionFilterType.CashManager);
		// Old series and axis bounds are dropped so that a previous month or filter does not
		// affect the new scale.
		chart.removeAllDataSeries();
		chart.getxAxis().clearMinimumMaximumValues();
		chart.getyAxis().clearMinimumMaximumValues();

		// Set before the branches below, because each branch reads it to decide whether to build
		// comparison points.
		cashFlowComparisonLoaded = previousTransactionSummaries != null;
		// Handle cash flow summary
		if (transactionFilterType == TransactionFilterType.CashManager) {
			amountPostfixString = context.getString(R.string.cash_flow);

			if (transactionSummaries == null) {
				// With no summaries the cash flow chart still gets a default y range of 1000 down
				// to -1000; income and expenses use 0 as the lower value, since cash flow can go
				// negative.
				chart.getyAxis().setLowestMaximumHighestMinimumValues(1000.0d, -1000.0d, true);

			} else {
				if (cashFlowComparisonLoaded) {
					// Comparison days are added to the x values first, without a duplicate check.
					// The current loop that follows adds only days not already present. Comparison
					// days add no x labels.
					comparisonDataPoints = new ArrayList<>(previousTransactionSummaries.cashflow.aggregates.size());
                    for (TransactionSummaryAggregate transactionSummaryAggregate : previousTransactionSummaries.cashflow.aggregates) {
                        currentDate = transactionSummaryAggregate.date;
                        cal.setTime(currentDate);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        currentXIntegerValues.add(new Integer(day));
                        comparisonDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.comparisonDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                    }
                }

				currentDataPoints = new ArrayList<>(transactionSummaries.cashflow.aggregates.size());
                for (TransactionSummaryAggregate transactionSummaryAggregate : transactionSummaries.cashflow.aggregates) {
                    currentDate = transactionSummaryAggregate.date;
                    cal.setTime(currentDate);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    Integer key = new Integer(day);
                    if (!currentXIntegerValues.contains(key)) {
                        currentXIntegerValues.add(key);
                    }
                    // Only Sundays get a visible number, so the axis shows one label per week.
                    // Every other current day gets an empty label to keep the label list aligned
                    // with the days.
                    if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        xDataLabels.add(key.toString());
                    } else {
                        xDataLabels.add("");
                    }
                    currentDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.currentDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                }
            }

		// Handle income summary
		} else if (transactionFilterType == TransactionFilterType.Income) {
			amountPostfixString = context.getString(R.string.cash_flow_income);
			currentColor = CashFlowUtils.getCashFlowChartColor(transactionFilterType);

			if (transactionSummaries == null) {
				chart.getyAxis().setLowestMaximumHighestMinimumValues(1000.0d, 0.0d, true);

			} else {
				// -1 selects the income totals; any other id looks up that single category.
				if (categoryId == -1) {
					if (cashFlowComparisonLoaded) {
						comparisonDataPoints = new ArrayList<>(previousTransactionSummaries.income.aggregates.size());
                        for (TransactionSummaryAggregate transactionSummaryAggregate : previousTransactionSummaries.income.aggregates) {
                            currentDate = transactionSummaryAggregate.date;
                            cal.setTime(currentDate);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            currentXIntegerValues.add(new Integer(day));
                            comparisonDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.comparisonDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                        }
                    }

					currentDataPoints = new ArrayList<>(transactionSummaries.income.aggregates.size());
                    for (TransactionSummaryAggregate transactionSummaryAggregate : transactionSummaries.income.aggregates) {
                        currentDate = transactionSummaryAggregate.date;
                        cal.setTime(currentDate);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        Integer key = new Integer(day);
                        if (!currentXIntegerValues.contains(key)) {
                            currentXIntegerValues.add(key);
                        }
                        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            xDataLabels.add(key.toString());
                        } else {
                            xDataLabels.add("");
                        }
                        currentDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.currentDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                    }
                } else {
					if (cashFlowComparisonLoaded) {
						// A category missing from the earlier period leaves comparisonDataPoints
						// null, so no comparison line is drawn, although cashFlowComparisonLoaded
						// stays true.
						TransactionCategorySummary previousTransactionCategorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, previousTransactionSummaries.income.categories);
						if (previousTransactionCategorySummary != null) {
							comparisonDataPoints = new ArrayList<>(previousTransactionCategorySummary.aggregates.size());
                            for (TransactionSummaryAggregate transactionSummaryAggregate : previousTransactionCategorySummary.aggregates) {
                                currentDate = transactionSummaryAggregate.date;
                                cal.setTime(currentDate);
                                int day = cal.get(Calendar.DAY_OF_MONTH);
                                currentXIntegerValues.add(new Integer(day));
                                comparisonDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.comparisonDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                            }
                        }
					}

					TransactionCategorySummary transactionCategorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, transactionSummaries.income.categories);
					if (transactionCategorySummary == null) {
						// A category missing from the current period passes null current points to
						// setDataPoints. setSelectedDate then reads the current series from the
						// chart.
						currentDataPoints = null;

					} else {
						currentDataPoints = new ArrayList<>(transactionCategorySummary.aggregates.size());
                        for (TransactionSummaryAggregate transactionSummaryAggregate : transactionCategorySummary.aggregates) {
                            currentDate = transactionSummaryAggregate.date;
                            cal.setTime(currentDate);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            Integer key = new Integer(day);
                            if (!currentXIntegerValues.contains(key)) {
                                currentXIntegerValues.add(key);
                            }
                            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                xDataLabels.add(key.toString());
                            } else {
                                xDataLabels.add("");
                            }
                            currentDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.currentDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                        }
                    }
                }
            }

		// Handle expense summary
		} else {
			amountPostfixString = context.getString(R.string.cash_flow_expenses);
			currentColor = CashFlowUtils.getCashFlowChartColor(transactionFilterType);

			if (transactionSummaries == null) {
				chart.getyAxis().setLowestMaximumHighestMinimumValues(1000.0d, 0.0d, true);

			} else {
				// Same structure as the income branch, reading the expense totals or categories.
				if (categoryId == -1) {
					if (cashFlowComparisonLoaded) {
						comparisonDataPoints = new ArrayList<>(previousTransactionSummaries.expense.aggregates.size());
                        for (TransactionSummaryAggregate transactionSummaryAggregate : previousTransactionSummaries.expense.aggregates) {
                            currentDate = transactionSummaryAggregate.date;
                            cal.setTime(currentDate);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            currentXIntegerValues.add(new Integer(day));
                            comparisonDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.comparisonDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                        }
                    }

					currentDataPoints = new ArrayList<>(transactionSummaries.expense.aggregates.size());
                    for (TransactionSummaryAggregate transactionSummaryAggregate : transactionSummaries.expense.aggregates) {
                        currentDate = transactionSummaryAggregate.date;
                        cal.setTime(currentDate);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        Integer key = new Integer(day);
                        if (!currentXIntegerValues.contains(key)) {
                            currentXIntegerValues.add(key);
                        }
                        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            xDataLabels.add(key.toString());
                        } else {
                            xDataLabels.add("");
                        }
                        currentDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.currentDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                    }
                } else {
					if (cashFlowComparisonLoaded) {
						TransactionCategorySummary previousTransactionCategorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, previousTransactionSummaries.expense.categories);
						if (previousTransactionCategorySummary != null) {
							comparisonDataPoints = new ArrayList<>(previousTransactionCategorySummary.aggregates.size());
                            for (TransactionSummaryAggregate transactionSummaryAggregate : previousTransactionCategorySummary.aggregates) {
                                currentDate = transactionSummaryAggregate.date;
                                cal.setTime(currentDate);
                                int day = cal.get(Calendar.DAY_OF_MONTH);
                                currentXIntegerValues.add(new Integer(day));
                                comparisonDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.comparisonDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                            }
                        }
					}

					TransactionCategorySummary transactionCategorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, transactionSummaries.expense.categories);
					if (transactionCategorySummary == null) {
						currentDataPoints = null;

					} else {
						currentDataPoints = new ArrayList<>(transactionCategorySummary.aggregates.size());
                        for (TransactionSummaryAggregate transactionSummaryAggregate : transactionCategorySummary.aggregates) {
                            currentDate = transactionSummaryAggregate.date;
                            cal.setTime(currentDate);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            Integer key = new Integer(day);
                            if (!currentXIntegerValues.contains(key)) {
                                currentXIntegerValues.add(key);
                            }
                            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                xDataLabels.add(key.toString());
                            } else {
                                xDataLabels.add("");
                            }
                            currentDataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, CashFlowMonthlyComparisonChart.currentDataSeriesId(), day, transactionSummaryAggregate.cumulativeAmount));
                        }
                    }
                }
            }
		}

		currentAmountPostfix = thisDateString;
		// The comparison label always depends on the earlier cash flow aggregates, even for income
		// and expense charts. An empty aggregate list counts as no comparison.
		if (previousTransactionSummaries == null || previousTransactionSummaries.cashflow.aggregates.isEmpty()) {
			comparisonIntervalPostfix = "";
		} else {
			if (DateUtils.isThisMonth(dateRange)) {
				comparisonIntervalPostfix = context.getString(R.string.last_month);
			} else {
				// Outside the current month, the label is the month of the first earlier
				// aggregate, for example "Mar yyyy".
				Date previousDate = previousTransactionSummaries.cashflow.aggregates.get(0).date;
				comparisonIntervalPostfix = DateUtils.convertDateToFormattedString(previousDate, "MMM yyyy", false);
			}
		}

		// With no aggregates at all, the walk starts the day before the range start, so its first
		// step lands on the start date itself.
		if (currentDate == null) {
			currentDate = dateRange.getStartDate(true);
			cal.setTime(currentDate);
			cal.add(Calendar.DAY_OF_MONTH, -1);

		} else {
			cal.setTime(currentDate);
		}

		// Fill days in from the period
		while (currentDate.before(endDate)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			currentDate = cal.getTime();
			int day = cal.get(Calendar.DAY_OF_MONTH);
			Integer key = new Integer(day);
			if (!currentXIntegerValues.contains(key)) {
				currentXIntegerValues.add(key);
			}
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				xDataLabels.add(key.toString());
			} else {
				xDataLabels.add("");
			}
		}

		// The same colour is passed for both series, so the current and comparison lines are told
		// apart by the chart, not by colour here.
		chart.setDataPoints(currentColor, currentDataPoints, currentColor, comparisonDataPoints);
		chart.setxAxisDataLabels(xDataLabels);
		// The x values are given explicitly, so the axis uses the collected days rather than
		// values it works out itself.
		chart.getxAxis().setManualDataLabelValues(currentXIntegerValues);

        Date currentDay = dateRange.getEndDate(true);
        // The axis marks today's day only when the range ends today; any other range clears the
        // mark.
        if (DateUtils.isToday(currentDay)) {
            cal.setTime(currentDay);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            chart.getxAxis().setSelectedValue(day);
        } else {
            chart.getxAxis().clearSelectedValue();
        }

		if (render) {
            chart.renderChart();
        }
	}

    /**
     * Left empty; no work is needed after a render.
     */
    @Override
    public void xyChartDidFinishRender(PCXYChart pcxyChart) {

    }

    /**
     * Only the first point is used, since multi-selection is off.
     */
    @Override
    public void xyChartDidSelectDataPoints(PCXYChart pcxyChart, PCArrayList<PCDataPoint> dataPoints) {
        if (dataPoints == null || dataPoints.isEmpty()) {
            return;
		}

        PCDataPoint dataPoint = dataPoints.get(0);
        // The point's x value is its day of the month, as set by updateChart.
        int day = (int)dataPoint.getX();
        // A tap changes only the day, keeping the year and month of the current selection. With
        // nothing selected, the tap is ignored and the delegate is not called.
        if (selectedDate != null) {
            Calendar calendar = DateUtils.getCalendar(true);
            calendar.setTime(selectedDate);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            Date newDate = calendar.getTime();
            // forceInit is false, so tapping the day that is already selected leaves the header
            // unchanged, but the delegate is still called.
            setSelectedDate(newDate, false);

            if (delegate != null)
                delegate.onCashFlowMonthlyChartSelectionChanged(this, selectedDate);
		}
    }
}
