/*
 * Pairs a year with its projected fund fee amount as a serializable value.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.model;

import java.io.Serializable;

public class FundFeeProjectionItem implements Serializable {
    public int year;
    public double fees;
}
