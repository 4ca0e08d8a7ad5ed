/*
 * Wraps a CashFlowPlanner model in the spData field of a BaseWebEntity subclass and adds no
 * behaviour of its own.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.CashFlowPlanner;

public class CashFlowPlannerEntity extends BaseWebEntity {
    public CashFlowPlanner spData;
}
