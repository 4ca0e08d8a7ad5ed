/*
 * Carries an EmergencySavings model from the financialroadmap package as spData, with no logic of
 * its own.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap.EmergencySavings;

public class EmergencySavingsHistoryEntity extends BaseWebEntity {
    public EmergencySavings spData;
}
