/*
 * Pairs the current list and the recommended list of fund holding items.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import java.io.Serializable;
import java.util.List;

public class PCFundHolding implements Serializable {
    public List<PCFundHoldingItem> current;
    public List<PCFundHoldingItem> recommended;
}
