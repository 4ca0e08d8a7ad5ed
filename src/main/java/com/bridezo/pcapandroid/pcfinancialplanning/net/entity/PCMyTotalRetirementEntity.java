/*
 * Carries, under spData, a retirement headline, an enrollment status string and investment
 * strategies keyed by string. The nested SpData and the headline and strategy types are
 * Serializable.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.io.Serializable;
import java.util.Map;

public class PCMyTotalRetirementEntity extends BaseWebEntity {
    public SpData spData;

    public static class SpData implements Serializable {
        public MyTotalRetirementHeadline headline;
        public String enrollmentStatus;
        public Map<String, PCInvestmentStrategy> investmentStrategy;
    }
}
