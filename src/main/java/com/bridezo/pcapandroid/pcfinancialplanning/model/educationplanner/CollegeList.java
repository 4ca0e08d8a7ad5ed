/*
 * Serializable list of colleges, where each entry carries a name, a state, and in-state and
 * out-of-state tuition.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner;

import java.io.Serializable;
import java.util.List;

public class CollegeList implements Serializable {
    public List<CollegeDescription> collegeList;

    public class CollegeDescription implements Serializable {
        public String collegeName;
        public String collegeState;
        public double inStateTuition;
        public double outOfStateTuition;
    }
}
