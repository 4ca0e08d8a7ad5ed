/*
 * Models a user's education-planning profile as a state plus a list of college goals, where each
 * goal pairs a detail record with an account summary. Static helpers map the two education type
 * ids to localized display strings by matching their list positions. Goals can be looked up by
 * goal key, checked for non-legacy status, and ordered by the years left until college. The
 * profile, each goal detail and each account summary can serialize themselves to JSON with Gson.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner;

import com.google.gson.Gson;
import com.bridezo.pcapandroid.core.model.person.DateInfo;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CollegePlannerProfile implements Serializable {
    public long userId;
    public String state;
    public List<CollegePlannerGoal> collegeGoals;

    public static final String EDUCATIONTYPE_PRE_COLLEGE = "PRE_COLLEGE";
    public static final String EDUCATIONTYPE_HIGHER_EDUCATION = "HIGHER_EDUCATION";

    /**
     * The order must match educationTypeValues, because an id's display text is found by its index
     * in this list.
     */
    public static final List<String> EDUCATIONTYPE_IDS = Arrays.asList(EDUCATIONTYPE_PRE_COLLEGE, EDUCATIONTYPE_HIGHER_EDUCATION);

    public static List<String> educationTypeValues() {
        // A new list is built on each call, and its positions line up one to one with
        // EDUCATIONTYPE_IDS.
        return Arrays.asList(StringUtils.getResourceString(R.string.educationtype_pre_college), StringUtils.getResourceString(R.string.educationtype_higher_education));
    }

    public static String educationTypeDisplayValue(String educationTypeId) {
        // For example, HIGHER_EDUCATION gives index 1 and so the second display string, while an
        // unknown or null id gives -1 and returns the empty string below.
        int index = CollegePlannerProfile.EDUCATIONTYPE_IDS.indexOf(educationTypeId);

        List<String> displayValues = CollegePlannerProfile.educationTypeValues();
        if (index < 0 || index >= displayValues.size()) {
            return "";
        }
        return displayValues.get(index);
    }

    /**
     * Returns the first goal whose detail key equals goalKey, or null when none does. collegeGoals
     * must be set, and goalKey and each goal's collegeGoal must be non-null, or this throws.
     */
    public CollegePlannerGoal getCollegeGoalByKey(String goalKey) {
        for (CollegePlannerGoal collegePlannerGoal : collegeGoals) {
            if (goalKey.equals(collegePlannerGoal.collegeGoal.mylifeGoalKey)) {
                return collegePlannerGoal;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as one goal is not a legacy goal according to EducationPlannerManager,
     * and returns false for an empty list.
     */
    public boolean hasNonLegacyGoals()
    {
        for (CollegePlannerGoal collegePlannerGoal : collegeGoals) {
            if (!EducationPlannerManager.isLegacyGoal(collegePlannerGoal)) return true;
        }
        return false;
    }

    // Orders goals by the number of years until college starts.
    public static Comparator<CollegePlannerGoal> SORT = new Comparator<CollegePlannerGoal>() {
        @Override
        public int compare(CollegePlannerGoal lhs, CollegePlannerGoal rhs) {
            // Example: a child aged 5 who starts at 18 is 13 years out, and one aged 10 who starts
            // at 18 is 8 years out, so the second sorts first.
            int lhsYearsOut = lhs.collegeGoal.collegeStartAge - lhs.collegeGoal.age;
            int rhsYearsOut = rhs.collegeGoal.collegeStartAge - rhs.collegeGoal.age;

            return lhsYearsOut - rhsYearsOut;
        }
    };

    /**
     * Inner non-static class, so each goal holds a reference to its enclosing profile.
     */
    public class CollegePlannerGoal implements Serializable {
        public CollegePlannerGoalDetail collegeGoal;
        public CollegePlannerAccountSummary accountSummary;
        public int goalListPosition;

        public int getGoalListPosition() {
            return goalListPosition;
        }
        public void setGoalListPosition(int goalListPosition) {
            this.goalListPosition = goalListPosition;
        }

        public boolean isPreCollege() {
            // Null-safe check: a goal with no detail counts as not pre-college.
            return collegeGoal != null && EDUCATIONTYPE_PRE_COLLEGE.equals(collegeGoal.educationType);
        }

    }

    public class CollegePlannerGoalDetail implements Serializable {
        public String collegeName;
        public String collegeState;
        public long userId;
        public long personId;
        public long mylifeGoalId;
        public long mylifePlanId;
        public String mylifeGoalKey;
        public String mylifeGoalDescription;
        public String educationType;
        public int age;
        public int birthYear;
        public DateInfo birthday;
        public int collegeStartAge;
        public String annualCostGrowthRate;
        public String inState;
        public String collegeAnnualCost;
        public int collegeDuration;
        public double annualCostToBeCovered;
        public String personName;

        public int getStartYear() {
            // Computed rather than stored, so the start year follows any change to birthYear or
            // collegeStartAge.
            return birthYear + collegeStartAge;
        }

        public String getJsonString() {
            // A new Gson is made on each call, and the whole detail, including the nested
            // birthday, is written out.
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    /**
     * Static nested class, so unlike the goal and detail classes it keeps no reference to an outer
     * profile.
     */
    public static class CollegePlannerAccountSummary implements Serializable{
        public long userId;
        public long mylifeGoalId;
        public AnnualCollegeSavings annualCollegeSavings;
        public double annualReturn;
        public double inflation;
        public String contributionFrequency;
        public double weightBond;
        public double weightStock;
        public List<String> notes;
        public AnnualCollegeSavings currentAccountValues;

        public String getJsonString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    public static class AnnualCollegeSavings implements Serializable{
        public double calculatedValue;
        public double userInputValue;
        public String calculatedValuePreference;
        public boolean empty;
    }

    public String getJsonString() {
        // Serializes the whole profile, including every goal with its detail and account summary.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
