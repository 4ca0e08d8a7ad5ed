/*
 * Carries a RetirementCashFlow model from the retirementplanner package as spData, with no
 * behaviour.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner.RetirementCashFlow;

public class RetirementCashFlowEntity extends BaseWebEntity {
    public RetirementCashFlow spData;
}
