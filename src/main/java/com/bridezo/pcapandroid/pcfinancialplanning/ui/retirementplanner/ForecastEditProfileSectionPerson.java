/*
 * Holds a person's id and display name for the list; the no-argument constructor leaves id -1 and
 * an empty name, which the list adapter draws as the add-child button.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

public class ForecastEditProfileSectionPerson {
    private String name = "";
    private long id = -1;

    public ForecastEditProfileSectionPerson() {
    }

    public ForecastEditProfileSectionPerson(long id, String name) {
        setPerson(id, name);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setPerson(long theId, String theName) {
        id = theId;
        name = theName;
    }

}
