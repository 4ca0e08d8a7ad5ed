/*
 * Supplies a sectioned list with sticky headers in which every section is a
 * ForecastGoalSectionByAge. The caller first sets the profile values: names, birth years, current
 * age, spending figures, retired flag and projections. getView then picks a row class from each
 * goal's category and passes those stored values into that row's setData. getHeaderView turns each
 * section's age into a label relative to the stored current age.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.ui.list.SectionedStickyHeaderAdapter;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForecastGoalsListAdapter extends SectionedStickyHeaderAdapter {
    public Context context;
    private String name = null;
    private int birthYear = -1;
    private int spouseBirthYear = -1;
    private String spouseName = null;
    public int age;
    private double desiredSpending = 0;
    private double projectedSpending = 0;
    private boolean isRetired = false;
    /**
     * Projected values keyed by the MyLife goal id. getView reads it only for version "2"
     * education goals.
     */
    private Map<Long, Double> projections = new HashMap<>();

    public ForecastGoalsListAdapter(Context context) {
        this.context = context;
    }

    public void setName(String newName) {
        // Stores a separate String copy; null clears the stored name.
        if (newName == null) {
            this.name = null;
        } else {
            this.name = new String(newName);
        }
    }

    public void setSpouseName(String newName) {
        if (newName == null) {
            this.spouseName = null;
        } else {
            this.spouseName = new String(newName);
        }
    }

    public void setBirthYear(int newBirthYear) {
        this.birthYear = newBirthYear;
    }

    public int getBirthYear() {
        return this.birthYear;
    }

    public void setSpouseBirthYear(int newSpouseBirthYear) {
        this.spouseBirthYear = newSpouseBirthYear;
    }

    public int getSpouseBirthYear() {
        return this.spouseBirthYear;
    }

    public void setProjectedSpending(double spending) {
        this.projectedSpending = spending;
    }

    public void setDesiredSpending(double spending) {
        this.desiredSpending = spending;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return this.age;
    }

    public void setRetired(boolean retired) {
        this.isRetired = retired;
    }


    public Map<Long, Double> getProjections() {
        return projections;
    }

    public void setProjections(Map<Long, Double> projections) {
        this.projections = projections;
    }

    @Override
    public MyLifeGoal getItem(int section, int item) {
        // Casts every section to ForecastGoalSectionByAge, so any other section type in this
        // adapter throws ClassCastException here.
        ForecastGoalSectionByAge s = (ForecastGoalSectionByAge) this.getSection(section);
        List<MyLifeGoal> goals = s.getItems();
        MyLifeGoal goal = null;

        // An index past the end of the section yields null rather than an exception.
        if (item < goals.size()) {
            goal = goals.get(item);
        }

        return goal;
    }

    @Override
    public View getView(int section, int item, View view, ViewGroup parent) {
        MyLifeGoal goal = this.getItem(section, item);

        // The order of the checks decides the row type: retirement spending with spending ability,
        // then annual savings, then education with spending ability. Anything else, including
        // retirement or education goals without spending ability, falls through to a plain
        // ForecastGoalListItem.
        if (MyLifeGoal.isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, goal.goalCategoryKey) && ForecastManager.getInstance().hasSpendingAbility()) {
            ForecastRetirementGoalListItem itemView;
            // A recycled view is reused only when it is this row class. An
            // EducationPlannerGoalListItem is always replaced, even if it passes the instanceof
            // test.
            if (view == null || !(view instanceof ForecastRetirementGoalListItem) || (view instanceof EducationPlannerGoalListItem)) {
                itemView = new ForecastRetirementGoalListItem(this.context);
            } else {
                itemView = (ForecastRetirementGoalListItem) view;
            }
            AutomationUtils.setAutomationTagForComponent(goal.getAutomationIdentifier(), itemView);
            // Passes the stored desired and projected spending with false; the version "2"
            // education branch passes true instead.
            itemView.setData(goal, this.name, this.spouseBirthYear, this.spouseName, this.desiredSpending, this.projectedSpending, false);
            return itemView;

        } else if (MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.ANNUAL_SAVINGS, goal.goalCategoryKey)) {
            ForecastAnnualSavingsGoalListItem itemView;
            if (view == null || !(view instanceof ForecastAnnualSavingsGoalListItem)) {
                itemView = new ForecastAnnualSavingsGoalListItem(this.context);
            } else {
                itemView = (ForecastAnnualSavingsGoalListItem) view;
            }
            AutomationUtils.setAutomationTagForComponent(goal.getAutomationIdentifier(), itemView);
            itemView.setData(goal, this.name, this.spouseBirthYear, this.spouseName);
            // Applies the stored retired flag after the goal data has been set.
            itemView.setRetired(this.isRetired);
            return itemView;

        } else if (MyLifeGoal.isSpendingType(MyLifeGoal.MyLifeGoalSpending.EDUCATION, goal.goalCategoryKey) && ForecastManager.getInstance().hasSpendingAbility()) {
            // Finds the college planner goal linked to this MyLife goal, then reads the version
            // from the MyLife goal found by that college goal's key.
            CollegePlannerProfile.CollegePlannerGoal eduGoal = EducationPlannerManager.getInstance().getCollegePlannerGoalByMyLifeGoalKey(goal.goalKey);

            String goalApiVersion = EducationPlannerManager.getInstance().getMyLifeGoalByGoalKey(eduGoal.collegeGoal.mylifeGoalKey).additionalAttributes.version;
            // any goal not on version "2" is shown with the education planner item
            boolean apiVer = goalApiVersion == null || !goalApiVersion.equals("2");
            if (apiVer) {

                EducationPlannerGoalListItem itemView;
                if (view == null || !(view instanceof EducationPlannerGoalListItem)) {
                    itemView = new EducationPlannerGoalListItem(this.context);
                } else {
                    itemView = (EducationPlannerGoalListItem) view;
                }
                // The education planner row is filled from the college goal alone, with null, 0
                // and true as the remaining arguments.
                itemView.setData(eduGoal, null, 0, true);
                return itemView;

            } else {
                ForecastRetirementGoalListItem itemView;
                if (view == null || !(view instanceof ForecastRetirementGoalListItem) || (view instanceof EducationPlannerGoalListItem)) {
                    itemView = new ForecastRetirementGoalListItem(this.context);
                } else {
                    itemView = (ForecastRetirementGoalListItem) view;
                }
                AutomationUtils.setAutomationTagForComponent(goal.getAutomationIdentifier(), itemView);
                // The target is the total cost over the whole course, so 20000 per year for 4
                // years gives 80000. The projected value comes from projections under the college
                // goal's MyLife goal id.
                itemView.setData(goal, this.name, this.spouseBirthYear, this.spouseName, eduGoal.collegeGoal.annualCostToBeCovered * eduGoal.collegeGoal.collegeDuration, projections.get(eduGoal.collegeGoal.mylifeGoalId), true);
                return itemView;
            }

        } else {
            ForecastGoalListItem itemView;
            // Also rejects recycled ForecastRetirementGoalListItem views and builds a fresh plain
            // row in their place.
            if (view == null || (view instanceof ForecastRetirementGoalListItem) || !(view instanceof ForecastGoalListItem)) {
                itemView = new ForecastGoalListItem(this.context);
            } else {
                itemView = (ForecastGoalListItem) view;
            }
            AutomationUtils.setAutomationTagForComponent(goal.getAutomationIdentifier(), itemView);
            itemView.setData(goal, this.name, this.spouseBirthYear, this.spouseName);
            return itemView;
        }
    }

    @Override
    public View getHeaderView(int section, View view, ViewGroup parent) {
        ForecastGoalSectionByAge sectionHeader = (ForecastGoalSectionByAge) this.getSection(section);

        PCSectionHeaderListItem itemView;
        if ((view == null) || !(view instanceof PCSectionHeaderListItem)) {
            itemView = new PCSectionHeaderListItem(this.context);
        } else {
            itemView = (PCSectionHeaderListItem) view;
        }

        String ageLabel;
        // Labels are relative to the stored age. With age 40, a section at 40 or below reads
        // this_year, 41 reads in_1_year, and 43 passes 3 to in_x_years.
        if (sectionHeader.getAge() <= age) {
            ageLabel = this.context.getString(R.string.this_year);
        } else if (sectionHeader.getAge() - age == 1) {
            ageLabel = this.context.getString(R.string.in_1_year);
        } else {
            ageLabel = this.context.getString(R.string.in_x_years, sectionHeader.getAge()-age);
        }

        itemView.setData(ageLabel, null);
        return itemView;
    }

    @Override
    public long getItemId(int section, int item) {
        // Every row reports the same id, 0, whatever its section or position.
        return 0;
    }
}
