/*
 * Holds the college planner goals that share one age, as a section for a sectioned list adapter.
 * Goals are appended through addItem and read back through getCount and getItems. The age is fixed
 * at construction.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;

import java.util.ArrayList;
import java.util.List;

public class EducationGoalSectionByAge extends SectionedAdapter.Section {
    private int age = 0;
    private List<CollegePlannerProfile.CollegePlannerGoal> goals = new ArrayList<CollegePlannerProfile.CollegePlannerGoal>();

    public EducationGoalSectionByAge(int subjectAge) {
        super(true, false);
        age = subjectAge;
    }

    public int getCount() {
        // The null guards make a section report zero items, or an empty list, if the list field is
        // ever null.
        return goals == null ? 0 : goals.size();
    }

    public List<CollegePlannerProfile.CollegePlannerGoal> getItems() {
        // Returns the live list, not a copy, so changes made to it show in the section.
        return goals == null ? new ArrayList<CollegePlannerProfile.CollegePlannerGoal>() : goals;
    }

    public void addItem(CollegePlannerProfile.CollegePlannerGoal goal) {
        if(goals == null) {
            goals = new ArrayList<CollegePlannerProfile.CollegePlannerGoal>();
        }
        goals.add(goal);
    }

    public int getAge() {
        return age;
    }

}
