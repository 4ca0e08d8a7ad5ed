/*
 * A portfolio chicklet whose right label shows a one-day change and whose left label shows an
 * n-day history change. Benchmark ids are resolved through Quote's static lookups. The portfolio
 * is recognised by the key YOU, ignoring case.
 */
package com.bridezo.pcapandroid.core.ui.chart.marketmovers;

import android.content.Context;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Quote;
import com.bridezo.pcapandroid.core.ui.widget.BasePortfolioChicklet;
import com.bridezo.pcapandroid.core.util.StringUtils;

public class MarketMoverHoldingChicklet extends BasePortfolioChicklet {
	public MarketMoverHoldingChicklet(Context context) {
		super(context);
	}

	/**
	 * With no quote, both labels get null even if a history change was passed, but they keep their
	 * day-count captions.
	 */
	public void setQuote(Quote quote, Double historyChange, int nDaysHistoryChange) {
		if (quote != null){
			setRightDataLabelData(StringUtils.getResourceString(R.string.n_day, 1), quote.percentChange);
			setLeftDataLabelData(StringUtils.getResourceString(R.string.n_day, nDaysHistoryChange), historyChange);
		} else {
			setRightDataLabelData(StringUtils.getResourceString(R.string.n_day, 1), null);
			setLeftDataLabelData(StringUtils.getResourceString(R.string.n_day, nDaysHistoryChange), null);
		}
	}

	@Override
	public String nameForBenchmark(String id){
		String name = Quote.nameForBenchmark(id);
		// An unknown id that yields a null or empty name shows the not-available string rather
		// than a blank label.
		if(TextUtils.isEmpty(name)) {
			name = StringUtils.getResourceString(R.string.data_not_available);
		}

		return name;
	}

	@Override
	public int descriptionForBenchmark(String id) {
		return Quote.descriptionForBenchmark(id);
	}

	@Override
	public boolean isPortfolio() {
		// The emptiness check comes first so a null key returns false instead of throwing.
		return !TextUtils.isEmpty(key) && key.equalsIgnoreCase("YOU");
	}
}
