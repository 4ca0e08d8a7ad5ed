/*
 * Feeds a sticky-header sectioned list of college goals grouped into age sections. Each header
 * says how many years separate the section's age from the adapter's age. Set the age, the colors
 * and the map of projected values before views are requested, because getView and getHeaderView
 * read these fields directly. For each row, the goal's life-goal version decides whether a
 * projected amount is looked up by goal id and passed to the row.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.ui.list.SectionedStickyHeaderAdapter;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;

import java.util.HashMap;
import java.util.List;

public class EducationPlannerGoalsListAdapter extends SectionedStickyHeaderAdapter {
    public Context context;
    public int age;
    private int colors[];
    /**
     * Keyed by the goal's mylifeGoalId and read only for version 2 goals.
     */
    private HashMap<Long, Double> projectedAccountValues;

    public EducationPlannerGoalsListAdapter(Context context) {
        this.context = context;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setProjectedAccountValues(HashMap<Long, Double> projectedAccountValues) {
        this.projectedAccountValues = projectedAccountValues;
    }

    public void setColors(int colors[]) {
        this.colors = colors;
    }

    public CollegePlannerProfile.CollegePlannerGoal getItem(int sectionNumber, int section) {
        // Every section must be an EducationGoalSectionByAge, or this cast throws.
        List<CollegePlannerProfile.CollegePlannerGoal> items = ((EducationGoalSectionByAge)getSection(sectionNumber)).getItems();
        // An index past the end yields null rather than throwing.
        return section < items.size() ? items.get(section) : null;
    }

    public long getItemId(int sectionNumber, int section) {
        return 0;
    }

    public View getView(int sectionNumber, int section, View convertView, ViewGroup parent) {
        CollegePlannerProfile.CollegePlannerGoal goal = getItem(sectionNumber, section);
        EducationPlannerGoalListItem listItem;
        // A recycled view is reused only when it is already this row type; otherwise a new row is
        // created.
        if(convertView == null || !(convertView instanceof EducationPlannerGoalListItem)) {
            listItem = new EducationPlannerGoalListItem(context);
        } else {
            listItem = (EducationPlannerGoalListItem)convertView;
        }

        // Only version 2 goals show projections
        String planVersion = EducationPlannerManager.getInstance().getMyLifeGoalByGoalKey(goal.collegeGoal.mylifeGoalKey).additionalAttributes.version;
        // Any version other than the string "2", including null, is treated as legacy by clearing
        // planVersion.
        if(planVersion == null || !planVersion.equals("2")) {
            planVersion = null;
        }

        // A null amount makes the row show the legacy message. A version 2 goal with no entry in
        // the map also gets null from the lookup.
        Double projectedAmount = planVersion == null ? null : projectedAccountValues.get(goal.collegeGoal.mylifeGoalId);
        // The color at the goal's list position is passed as the third argument. Rows built here
        // are never summary views.
        listItem.setData(goal, projectedAmount, colors[goal.getGoalListPosition()], false);
        return listItem;
    }

    public View getHeaderView(int sectionNumber, View convertView, ViewGroup parent) {
        EducationGoalSectionByAge educationGoalSectionByAge = (EducationGoalSectionByAge)getSection(sectionNumber);
        PCSectionHeaderListItem listItem;
        if(convertView == null || !(convertView instanceof PCSectionHeaderListItem)) {
            listItem = new PCSectionHeaderListItem(context);
        } else {
            listItem = (PCSectionHeaderListItem)convertView;
        }

        String labelText;
        // For example, with adapter age 40 and section age 43 this gives 3, shown with the
        // in_x_years string. A section age of 40 or below gives zero or less and is shown as this
        // year.
        int yearsAway = educationGoalSectionByAge.getAge() - age;
        if(yearsAway <= 0) {
            labelText = context.getString(R.string.this_year);
        } else if(yearsAway == 1) {
            labelText = context.getString(R.string.in_1_year);
        } else {
            labelText = context.getString(R.string.in_x_years,yearsAway);
        }
        listItem.setData(labelText, null);

        return listItem;
    }

}
