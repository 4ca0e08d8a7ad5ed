/*
 * One fund line: percentage, description, symbol, balance and a restricted flag, with no equality
 * override or checks.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import java.io.Serializable;

public class PCFundHoldingItem implements Serializable {
    public double percentage;
    public String description;
    public String symbol;
    public double balance;
    public boolean restricted;
}
