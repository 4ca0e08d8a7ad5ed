/*
 * Nests a Retirement401kPlannerInput two levels deep, under spData.input, and neither level adds
 * behaviour.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.Retirement401kPlannerInput;

public class Retirement401kPlannerInputEntity extends BaseWebEntity {
    public SpData spData;

    public static class SpData {
        public Retirement401kPlannerInput input;
    }
}
