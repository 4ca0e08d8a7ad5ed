/*
 * Carries a TargetSaving model from the savingsplanner package as spData and adds nothing else.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.TargetSaving;

public class TargetSavingEntity extends BaseWebEntity {
    public TargetSaving spData;
}
