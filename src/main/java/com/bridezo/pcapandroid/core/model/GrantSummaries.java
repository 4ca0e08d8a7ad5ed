package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;

/**
 * Serializable totals for a set of grants: vested and unvested shares and values, overall value
 * and current price, with getters that format vested and total value as two-decimal currency.
 */
public class GrantSummaries implements Serializable
{
	public boolean isMarketPriced;
	public double totalUnvestedShares = 0.0d;
	public double totalVestedShares = 0.0d;
	public double totalVestedValue = 0.0d;
	public double currentPrice = 0.0d;
	public double totalValue = 0.0d;
	public double totalUnvestedValue = 0.0d;

	public String getFormattedTotalVestedValue()
	{
		return FormatNumberUtils.formatCurrency(totalVestedValue, true, false, 2);
	}

	public String getFormattedTotalValue()
	{
		return FormatNumberUtils.formatCurrency(totalValue, true, false, 2);
	}
}
