package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;

/**
 * A section of the forecast's goals list (ForecastGoalsListAdapter).
 */
public abstract class ForecastGoalSection extends SectionedAdapter.Section {

    public ForecastGoalSection(boolean show, boolean empty) {
        super(show, empty);
    }
}
