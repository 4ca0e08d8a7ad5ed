/*
 * Holds one titled section's people for the list adapter, reporting their count and handing out
 * the stored list.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public class ForecastEditProfileSection extends SectionedAdapter.Section {
    private String title;
    private List<ForecastEditProfileSectionPerson> people = new ArrayList<>();

    public ForecastEditProfileSection(String title) {
        super(true, false);
        this.title = title;
    }

    @Override
    public int getCount() {
        // The null guards keep the count at 0 and getItems non-null if the list is ever null.
        // getItems returns the stored list itself, so adding to it changes the count.
        if (people == null) return 0;
        return people.size();
    }

    public List<ForecastEditProfileSectionPerson> getItems() {
        if (people == null) return new ArrayList<>();
        return people;
    }

    public void addItem(ForecastEditProfileSectionPerson person) {
        if (people == null) people = new ArrayList<>();
        people.add(person);
    }

    public String getTitle() {
        return title;
    }

}
