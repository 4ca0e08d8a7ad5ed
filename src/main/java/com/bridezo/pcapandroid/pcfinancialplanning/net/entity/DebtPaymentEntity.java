/*
 * Holds a DebtPayment model as the spData field of a BaseWebEntity subclass and adds no behaviour.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.DebtPayment;

public class DebtPaymentEntity extends BaseWebEntity {
    public DebtPayment spData;
}
