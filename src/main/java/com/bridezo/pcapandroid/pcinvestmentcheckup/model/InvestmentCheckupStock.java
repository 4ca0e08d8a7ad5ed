/*
 * Models the stock section with three subsections. Concentration lists top holdings by ticker and
 * percentage. Sector and market cap each hold three parallel data sets named tactical, SP500 and
 * user. Because those two extend MarketSubSection, they carry a second takeaway and explanation
 * for the SP500 values besides the usual pair. The data classes are plain holders of double fields
 * with no checks on their values.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.model;

import java.io.Serializable;
import java.util.List;

public class InvestmentCheckupStock extends InvestmentCheckupSection {
    public static class StyleSubSection extends InvestmentCheckupSubSection.MarketSubSection {
        /**
         * Nine values, one for each pairing of large, mid or small cap with value, core or growth
         * style.
         */
        public static class StyleData implements Serializable {
            public double largeCapValue;
            public double midCapValue;
            public double smallCapValue;
            public double largeCapCore;
            public double midCapCore;
            public double smallCapCore;
            public double largeCapGrowth;
            public double midCapGrowth;
            public double smallCapGrowth;
        }

        public StyleData tactical;
        public StyleData SP500;
        public StyleData user;
    }

    public static class SectorSubSection extends InvestmentCheckupSubSection.MarketSubSection {
        /**
         * Ten sector values; the three fields below repeat this shape for each compared data set.
         */
        public static class SectorData implements Serializable {
            public double energy;
            public double materials;
            public double technology;
            public double healthCare;
            public double industrials;
            public double consumerCyclicals;
            public double financials;
            public double communication;
            public double utilities;
            public double consumerDefensive;
        }

        public SectorData tactical;
        public SectorData SP500;
        public SectorData user;
    }

    public static class ConcentrationSubSection extends InvestmentCheckupSubSection {
        public static class ConcentrationHoldingItem implements Serializable {
            public String ticker;
            public double percentage;
        }

        public List<ConcentrationHoldingItem> topHoldings;
    }

    public ConcentrationSubSection concentration;
    public SectorSubSection sector;
    /**
     * Declared as StyleSubSection, so marketCap holds the nine-cell size and style data.
     */
    public StyleSubSection marketCap;
}
