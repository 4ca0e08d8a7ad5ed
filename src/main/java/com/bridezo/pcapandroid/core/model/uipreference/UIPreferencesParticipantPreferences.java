package com.bridezo.pcapandroid.core.model.uipreference;

import java.io.Serializable;

public class UIPreferencesParticipantPreferences implements Serializable {
    public String institutionalPartnerName;
    public String aggregationLevel;

    public enum AggregationLevel {
        ALL,
        MANUAL_ONLY,
        NONE;
    }

    public static AggregationLevel getAggregationLevel(String aggregationLevel) {

        if(aggregationLevel != null && aggregationLevel.equalsIgnoreCase("MANUAL_ONLY")) {
            return AggregationLevel.MANUAL_ONLY;
        }
        if(aggregationLevel != null && aggregationLevel.equalsIgnoreCase("NONE")) {
            return AggregationLevel.NONE;
        }
        return AggregationLevel.ALL;
    }
}
