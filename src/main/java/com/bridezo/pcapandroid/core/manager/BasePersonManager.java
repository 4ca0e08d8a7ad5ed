/*
 * Default person manager that keeps three pieces of shared state: the current person id, a
 * delegate flag and a sponsor code, each set and read through plain accessors. Every query returns
 * a new empty list, null or a blank FormField. The update and delete methods do nothing, so
 * listeners passed to them are never called here.
 */
package com.bridezo.pcapandroid.core.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.person.Person;

import java.util.ArrayList;
import java.util.List;

public class BasePersonManager {

    /**
     * Boxed so it can stay null until setCurrentPersonId runs; unboxing it to a long before then
     * throws.
     */
    public Long currentPersonId = null;
    public boolean isDelegate = false;
    public String sponsorAccuCode = null;

    public void setCurrentPersonId(long personId) {
        currentPersonId = personId;
    }

    public void setIsDelegate(boolean isDelegate) {
        this.isDelegate = isDelegate;
    }

    public void setSponsorAccuCode(String sponsorAccuCode) {
        this.sponsorAccuCode = sponsorAccuCode;
    }

    @Nullable
    public String getSponsorAccuCode() {
        return sponsorAccuCode;
    }

    public boolean isDelegate() {
        return isDelegate;
    }

    /**
     * Each call builds a new list, so a caller can modify the result without affecting later
     * calls.
     */
    public List<FormField> getNewSpouseIncomeSourcePrompts(Person.PersonUpdateSource source) {
        return new ArrayList<>();
    }

    public List<FormField> getHouseholdProfilePrompts(Person person, Person.PersonUpdateSource source) {
        return new ArrayList<>();
    }

    public List<Person> getPeopleWithRelationship(List<String> relationship) {
        return new ArrayList<>();
    }

    @NonNull
    public List<FormField> getSavingsPrompts(Person.PersonUpdateSource source) {
        return new ArrayList<>();
    }

    @Nullable
    public FormField getAnnualSavingPrompt(Person.PersonUpdateSource source) {
        return null;
    }

    @NonNull
    public List<FormField> getYearlyContributionsPrompts() {
        return new ArrayList<>();
    }

    /**
     * Never null, unlike getAnnualSavingPrompt: each call returns a fresh empty FormField.
     */
    @NonNull
    public FormField getMonthlySpendingGoalPrompt(Person.PersonUpdateSource source) {
        return new FormField();
    }

    public Person getPeoplePersonWithId(long personId) {
        return null;
    }

    public Person getMainPerson() {
        return null;
    }

    public List<Person> getHouseholdPersons() {
        return new ArrayList<>();
    }

    public Person getSpousePerson(boolean fromMainPerson) {
        return null;
    }

    /**
     * Does nothing and never calls getPersonsListener, so a caller waiting for that callback gets
     * none from this class.
     */
    public void deletePerson(long id, String source, PersonManager.GetPersonsListener getPersonsListener) {}

    public void updatePersonWithPerson(Person person, String updateSource, boolean isFinalePerson, PersonManager.UpdatePersonListener updatePersonListener) {

    }

    public String getUpdatePeople(@NonNull List<Person> people, List<FormField> personFormFields, Person.PersonUpdateSource source) {
        return null;
    }

    public void updatePeople(List<Person> peopleToUpdate, String source, PersonManager.GetPersonsListener listener) {
    }
}
