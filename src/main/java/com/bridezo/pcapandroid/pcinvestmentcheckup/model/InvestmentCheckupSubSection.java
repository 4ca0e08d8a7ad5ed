package com.bridezo.pcapandroid.pcinvestmentcheckup.model;

import java.io.Serializable;

public class InvestmentCheckupSubSection implements Serializable {
    /**
     * InvestmentCheckupAllocation.hasValidData treats an empty takeaway as missing data.
     */
    public String takeaway;
    public String explanation;

    /*
        Subsections for market data, such as sector and style, also carry a takeaway and an
        explanation for the S&P 500 values.
     */
    public static class MarketSubSection extends InvestmentCheckupSubSection {
        public String takeawaySP500;
        public String explanationSP500;
    }
}
