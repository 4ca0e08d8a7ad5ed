/*
 * Coordinates the add-spouse flow of the forecast profile editor across its SPOUSE_INFO and
 * INCOME_SOURCE steps. initializePrompts fills the form, onSubmit validates and sends the answers
 * through the person manager, and onSubmitSuccess moves the controller on. Answers from earlier
 * steps arrive in previousPrompts. Each submit appends the current step's prompts to a copy of
 * them, and after the first step the controller receives that combined list.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.PersonUtils;

import java.util.ArrayList;
import java.util.List;

public class ForecastNewSpouseStepCoordinatorViewModel extends ForecastEditProfileStepCoordinatorViewModel {

    /**
     * Earlier steps' prompts; onSubmit puts them ahead of this step's prompts so the update
     * carries every answer given so far.
     */
    public List<FormField> previousPrompts; //Previous steps prompts
    /**
     * Built on each submit as previousPrompts followed by this step's prompts; handed to the
     * controller after the SPOUSE_INFO step succeeds.
     */
    public List<FormField> nextPreviousPrompts; //Previous steps prompts
    /**
     * Starts at SPOUSE_INFO; decides both which prompts initializePrompts builds and where
     * onSubmitSuccess navigates.
     */
    public ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep currentStep = ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep.SPOUSE_INFO;

    //////////////////////////
    // Getters / Setters
    //////////////////////////

    public List<FormField> getPreviousPrompts() {
        return previousPrompts;
    }

    public void setPreviousPrompts(List<FormField> previousPrompts) {
        this.previousPrompts = previousPrompts;
    }

    public ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep currentStep) {
        this.currentStep = currentStep;
    }

    @Override
    public void initializePrompts(PCFormFieldListViewModel formFieldListViewModel) {
        // Only the first list view model is used, and prompts already present there are kept; new
        // prompts are generated only when that list is null or empty.
        List<FormField> prompts = getListViewModels().get(0).getPrompts();
        if (prompts == null || prompts.size() == 0) {
            if (currentStep == ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep.INCOME_SOURCE) {
                prompts = PersonUtils.getPersonManager().getNewSpouseIncomeSourcePrompts(Person.PersonUpdateSource.FORECAST);
            } else {
                // The info step seeds its prompts from the stored spouse when one exists,
                // otherwise from a blank new spouse.
                Person p = PersonUtils.getPersonManager().getSpousePerson(true);
                if (p == null) {
                    p = Person.newSpouse();
                }
                prompts = PersonUtils.getPersonManager().getHouseholdProfilePrompts(p, Person.PersonUpdateSource.FORECAST);
            }
        }
        formFieldListViewModel.setPrompts(prompts);
    }

    @Override
    public List<Person> getUpdatePeopleList() {
        List<Person> personUpdateList = new ArrayList<>(1);
        // A new spouse record is requested only while promptPerson is null or not a spouse; once
        // it is the saved spouse, the list is empty.
        if (promptPerson == null || !promptPerson.isSpouse()) {
            personUpdateList.add(Person.newSpouse());
        }
        return personUpdateList;
    }

    @Override
    public void onSubmit() {
        nextPreviousPrompts = new ArrayList<>();
        nextPreviousPrompts = previousPrompts == null ? (new ArrayList<>()) : (new ArrayList<>(previousPrompts));
        nextPreviousPrompts.addAll(getListViewModels().get(0).getPrompts());
        List<Person> personUpdateList = this.getUpdatePeopleList();
        // A non-null result is treated as a validation error: it is posted and no update is sent.
        String errorMessage = PersonUtils.getPersonManager().getUpdatePeople(personUpdateList, nextPreviousPrompts, this.updateSource);
        if (errorMessage != null) {
            errorMessageLiveData.postValue(errorMessage);
        } else {
            // The loading flag stays set until one of the two listener callbacks clears it.
            isLoadingLiveData.postValue(true);
            PersonManager.GetPersonsListener listener = new PersonManager.GetPersonsListener() {
                @Override
                public void onGetPersonsComplete() {
                    isLoadingLiveData.postValue(false);
                    onSubmitSuccess();
                }

                @Override
                public void onGetPersonsError(int errorCode, String errorMessage1, List<PCError> errors) {
                    isLoadingLiveData.postValue(false);
                    errorMessageLiveData.postValue(errorMessage1);
                }
            };
            PersonUtils.getPersonManager().updatePeople(personUpdateList, Person.PersonUpdateSource.sourceParamForPersonUpdate(this.updateSource, this.updateSourceStep), listener);
        }
    }

    @Override
    public void onSubmitSuccess() {
        // Re-reads the spouse after the save, so promptPerson and every prompt's personId refer to
        // the stored record that later steps edit.
        Person p = PersonUtils.getPersonManager().getSpousePerson(true);
        if (p != null) {
            promptPerson = (Person) p.clone();
            for (FormField field : getListViewModels().get(0).getPrompts()) {
                field.personId = promptPerson.id;
            }
        }

        // After the info step the controller gets the spouse id and the accumulated prompts and
        // shows the next new-spouse step; any other step ends the flow.
        if (currentStep == ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep.SPOUSE_INFO) {
            mControllerViewModel.setPersonId(promptPerson.id);
            mControllerViewModel.setPreviousPrompts(nextPreviousPrompts);
            mControllerViewModel.updateScreenForAction(ForecastEditType.EDIT_PROFILE_NEW_SPOUSE_STEP);
        } else {
            mControllerViewModel.updateScreenForAction(ForecastEditType.FINISH);
        }
    }
}
