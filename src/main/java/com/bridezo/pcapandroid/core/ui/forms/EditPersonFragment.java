/*
 * Collects edited person prompts and sends them as one person update. readArguments picks the
 * update source from an enum index in the arguments. onSubmit asks PersonManager to build the list
 * of people from the adapter's form fields, then updates them asynchronously. If the fragment is
 * no longer active when the result arrives, the outcome is stored in inactiveSubmitSuccess or
 * inactiveSubmitFailureMessage instead of being shown.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.os.Bundle;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.util.AlertUtils;

import java.util.ArrayList;
import java.util.List;

public class EditPersonFragment extends EditPromptStepsFragment {

    public Person promptPerson;

    public Person.PersonUpdateSource updateSource = Person.PersonUpdateSource.NONE;
    /**
     * Passed with updateSource to sourceParamForPersonUpdate; -1 is the value used when no step
     * has been set.
     */
    public int updateSourceStep = -1;

    @Override
    public void readArguments() {
        // if there are arguments
        // read them
        Bundle bundle = getArguments();
        if (bundle != null) {
            int updateSourcePosition = bundle.getInt(Person.PersonUpdateSource.class.getSimpleName(), -1);
            // A missing key yields -1 and an out-of-range index is ignored, so in both cases
            // updateSource stays NONE; with three enum values, index 2 selects the third.
            if (updateSourcePosition > -1 && updateSourcePosition < Person.PersonUpdateSource.values().length) {
                updateSource = Person.PersonUpdateSource.values()[updateSourcePosition];
            }
        }
    }

    public List<Person> getUpdatePeopleList() {
        // Returns a new list on each call; the same list is passed to getUpdatePeople and then to
        // updatePeople.
        return new ArrayList<>(1);
    }

    @Override
    public void onSubmit(boolean isFinalStep) {
        preSubmitPrompts();

        // initialize the array of people to update
        List<Person> persons = getUpdatePeopleList();

        // attempt to build the update people list
        String errorString = PersonManager.getInstance().getUpdatePeople(persons, (List) promptsListAdapter.getListData(), updateSource);
        // A null result means the list was built; otherwise the string is the message to show, and
        // no request is sent.
        if (errorString == null) {
            // display the loader
            displayLoader(true);

            // call the API to update the person
            PersonManager.getInstance().updatePeople(persons, Person.PersonUpdateSource.sourceParamForPersonUpdate(updateSource, updateSourceStep), new PersonManager.GetPersonsListener() {
                @Override
                public void onGetPersonsComplete() {
                    // hide the loader
                    displayLoader(false);

                    postSubmitFormAnalytics(true);

                    if (isActive) {
                        // notify listener
                        onSubmitSuccess();
                    } else {
                        // Records success while the fragment is inactive instead of notifying.
                        inactiveSubmitSuccess = true;
                    }
                }
                @Override
                public void onGetPersonsError(int errorCode, String errorMsg, List<PCError> errorList) {
                    // hide the loader
                    displayLoader(false);

                    postSubmitFormAnalytics(false);

                    // show the error
                    if (isActive) {
                        AlertUtils.displayGenericErrorDialog(getActivity(), errorMsg, false);
                    } else {
                        // Keeps the error message while the fragment is inactive instead of
                        // showing a dialog.
                        inactiveSubmitFailureMessage = errorMsg;
                    }
                }
            });
        } else {
            // show the error
            AlertUtils.displayGenericErrorDialog(getActivity(), errorString, false);
            // On this path no request was sent and no loader was shown, so the UI is re-enabled
            // here.
            enableUI(true);
        }
    }

}
