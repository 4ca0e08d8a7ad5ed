/*
 * Serializable wrapper around one state's average tuition figures: state name, abbreviation, and
 * in-state, out-of-state and private tuition.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner;

import java.io.Serializable;

public class StateAverageTuitions implements Serializable {
    public AverageTuitions averageTuitions;

    public class AverageTuitions implements Serializable {
        public String state;
        public String stateAbbr;
        public double inStateTuition;
        public double outOfStateTuition;
        public double privateTuition;
    }
}
