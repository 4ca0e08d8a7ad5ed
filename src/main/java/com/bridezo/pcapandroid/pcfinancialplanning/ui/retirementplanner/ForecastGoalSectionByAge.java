/*
 * Groups the goals that fall at one age into a single list section. The adapter adds goals with
 * addItem and reads them back by position through getItems.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;

import java.util.ArrayList;
import java.util.List;

public class ForecastGoalSectionByAge extends ForecastGoalSection {

    private int age = 0;

    public ForecastGoalSectionByAge(int age) {
        super(true, false);
        this.age = age;
    }

    @Override
    public int getCount() {

        if (this.goals == null)
            return 0;

        return goals.size();
    }

    /**
     * Returns the live backing list, so the caller's changes affect this section. A fresh empty
     * list is returned only when the field is null.
     */
    public List<MyLifeGoal> getItems() {

        if (this.goals == null)
            return new ArrayList<MyLifeGoal>();

        return goals;
    }

    private List<MyLifeGoal> goals = new ArrayList<MyLifeGoal>();

    public void addItem(MyLifeGoal item) {

        if (this.goals == null)
            this.goals = new ArrayList<MyLifeGoal>();

        this.goals.add(item);
    }

    public int getAge() {
        return age;
    }


}
