/*
 * Groups the cost, stock and allocation sections of a checkup into one serializable object.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.model;

import java.io.Serializable;

public class InvestmentCheckup implements Serializable {
    public InvestmentCheckupCost cost;
    public InvestmentCheckupStock stock;
    public InvestmentCheckupAllocation allocation;
}
