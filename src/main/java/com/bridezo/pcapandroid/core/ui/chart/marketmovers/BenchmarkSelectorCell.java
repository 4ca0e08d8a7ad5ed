/*
 * Builds a horizontal row with three weighted columns: a benchmark name and two percentage
 * changes. As first built it works as a column header, with the index title, an n-day label for
 * the current investment date range on the left and a one-day label on the right. The list adapter
 * reuses the same row for data by calling the three setters, which overwrite the header texts. A
 * null or NaN change shows the not-available string instead of a number.
 */
package com.bridezo.pcapandroid.core.ui.chart.marketmovers;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

/**
 * Displays a cell containing a benchmark index name, end of period benchmarks change,
 * and the history benchmark change since the start of the selected date range.
 */
public class BenchmarkSelectorCell extends LinearLayout{

	public DefaultTextView titleLabel,
					leftChangeLabel,
					rightChangeLabel;

	public BenchmarkSelectorCell(Context context){
		super(context);

		// The gutter is read through the application context, not the context passed in, and pads
		// all four sides equally.
		int gutter = UIUtils.getDimension(ApplicationUtils.getApplicationContext(), R.dimen.gutter);

		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(PCColors.dialogBackgroundColor());
		// AbsListView layout params because the cell is handed back from an adapter's getView as a
		// list row.
		this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setPadding(gutter, gutter, gutter, gutter);

		setupUI(context);
	}

	private void setupUI(Context context){
		titleLabel = new DefaultTextView(context);
		titleLabel.setText(StringUtils.getResourceString(R.string.index));
		TextViewUtils.applyListHeaderTitleAttributes(titleLabel);
		// Zero widths with weights 1.5, 1 and 1 split the row by weight: the title gets 1.5/3.5,
		// about 43% of the width, and each change column about 29%.
		titleLabel.setLayoutParams(
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f));
		this.addView(titleLabel);

		// The day count is read once when the cell is built, so a header made before the date
		// range changes keeps the old count until a new cell is created.
		int nDaysHistoryChange = DateUtils.numDaysInDateRange(DateRangeSelectionManager.getInstance()
				.getSelectedDateRange(DateRangeType.INVESTMENT));
		leftChangeLabel = new DefaultTextView(context);
		TextViewUtils.applyListHeaderTitleAttributes(leftChangeLabel);
		leftChangeLabel.setText(StringUtils.getResourceString(R.string.n_day, nDaysHistoryChange));
		leftChangeLabel.setLayoutParams(
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
		leftChangeLabel.setGravity(Gravity.END);
		this.addView(leftChangeLabel);

		rightChangeLabel = new DefaultTextView(context);
		TextViewUtils.applyListHeaderTitleAttributes(rightChangeLabel);
		// The right column is fixed to a one-day change, unlike the left, which follows the
		// selected range.
		rightChangeLabel.setText(StringUtils.getResourceString(R.string.n_day, 1));
		rightChangeLabel.setLayoutParams(
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
		rightChangeLabel.setGravity(Gravity.END);
		this.addView(rightChangeLabel);
	}

	/**
	 * Sets the text for the title label(i.e. benchmark name).
	 * @param titleLabel The text to set.
	 */
	public void setTitleLabel(String titleLabel){
		this.titleLabel.setText(titleLabel);
		this.titleLabel.setTextColor(PCColors.tableCellSubtitleFontColor());
	}

	/**
	 * Sets the text for the left change label.
	 * @param changePercentage The percentage value to set.
	 */
	public void setLeftChangeLabel(Double changePercentage){
		String chgLbl = "";
		// Both null and NaN count as missing, so a value that failed to compute is not formatted.
		boolean dataAvailable = changePercentage != null && !changePercentage.isNaN();
		if(!dataAvailable){
			chgLbl = StringUtils.getResourceString(R.string.data_not_available);
		} else {
			chgLbl = FormatNumberUtils.formatPercent(changePercentage, true, true, 2);
		}

		leftChangeLabel.setText(chgLbl);
		// Missing data is coloured as 0.0 rather than passing the null Double, which would throw
		// on unboxing.
		leftChangeLabel.setTextColor(PCColors.investmentPerformanceColor(
				dataAvailable ? changePercentage : 0.d, 1.f));
	}

	/**
	 * Sets the text for the right change label.
	 * @param changePercentage The percentage value to set.
	 */
	public void setRightChangeLabel(Double changePercentage){
		String chgLbl = "";
		// Same null and NaN rule as the left label; the two setters differ only in the label they
		// write.
		boolean dataAvailable = changePercentage != null && !changePercentage.isNaN();
		if(!dataAvailable){
			chgLbl = StringUtils.getResourceString(R.string.data_not_available);
		} else {
			chgLbl = FormatNumberUtils.formatPercent(changePercentage, true, true, 2);
		}

		rightChangeLabel.setText(chgLbl);
		rightChangeLabel.setTextColor(PCColors.investmentPerformanceColor(
				dataAvailable? changePercentage : 0.d, 1.f));
	}
}
