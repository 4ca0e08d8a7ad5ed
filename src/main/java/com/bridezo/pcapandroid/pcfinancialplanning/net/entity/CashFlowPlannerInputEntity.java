/*
 * Nests a SavingsPlannerInput one level down, under spData.input, so the payload is read as spData
 * and then input; neither level has behaviour.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerInput;

public class CashFlowPlannerInputEntity extends BaseWebEntity {
    public SpData spData;

    public static class SpData {
        public SavingsPlannerInput input;
    }
}
