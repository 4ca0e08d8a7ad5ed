/*
 * Models the cost section: besides the inherited takeaway and actions, its fund fees subsection
 * pairs a holdings list with per-year fee projections.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.model;

import com.bridezo.pcapandroid.core.model.Holding;

import java.util.List;

public class InvestmentCheckupCost extends InvestmentCheckupSection {
    public static class FundFeesSubSection extends InvestmentCheckupSubSection {
        public List<Holding> holdings;
        public List<FundFeeProjectionItem> fundFeeProjections;
    }

    public FundFeesSubSection fundFees;
}
