package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;

import com.bridezo.pcapandroid.core.manager.GrantManager;
import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.model.GrantHistory;
import com.bridezo.pcapandroid.core.ui.chart.DateSpanLineChart;
import com.bridezo.pcapandroid.core.ui.chart.PCXYSeries;

import java.util.ArrayList;
import java.util.Date;

/**
 * Grant value chart of the phone grant header: one line per grant over the history's dates, with
 * the first and last date as labels. The phone has no what-if price, so no what-if line is drawn.
 */
public class ESOGLineChartView extends DateSpanLineChart {

    public ESOGLineChartView(Context context) {
        super(context);
    }

    public void translateGrantHistoriesToSeries(ArrayList<Grant> grants, ArrayList<GrantHistory> grantHistories) {
        popAllSeries(false);
        int historyCount = grantHistories == null || grantHistories.isEmpty() ? 0 : grantHistories.size();
        ArrayList<PCXYSeries> chartData = GrantManager.getInstance(getContext()).getGrantHistoryData(grants, grantHistories, false);
        if (historyCount > 0) {
            Date startDate = grantHistories.get(0).date;
            Date endDate = grantHistories.get(historyCount - 1).date;
            setDateRange(startDate, endDate, "M/d/yyyy");
        }
        for (PCXYSeries series : chartData) {
            addSeries(series, series.getColor(), series.getColor());
        }
        createChartFromData();
    }
}
