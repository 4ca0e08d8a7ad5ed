/*
 * Holds the state of one step of the multi-step first-use forecast form and turns its submission
 * into a person update. init builds a single list view model and loads that step's prompts, so
 * every later getListViewModels().get(0) refers to it. onSubmit gathers any new spouse from
 * getUpdatePeopleList, validates through the person manager, then updates people asynchronously.
 * On success, onSubmitSuccess either moves the shared controller view model to the next step or,
 * after INCOME_SOURCES, turns off the first-use flag and dismisses. setControllerViewModel must be
 * called before a successful submit, because onSubmitSuccess uses that controller.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.BaseForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.util.ForecastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForecastFirstUseStepCoordinatorViewModel extends PCFormFieldListCoordinatorViewModel
{
    /**
     * Set to PERSONAL_INFO by the constructor; its ordinal selects the title key and, on success,
     * the next step.
     */
    private ForecastManager.ForecastFirstUseStep currentStep;
    /**
     * Stays -1 until set; it is combined with updateSource to build the update source parameter on
     * submit.
     */
    public int updateSourceStep = -1;
    private Person promptPerson;

    private int editType;
    private Person.PersonUpdateSource updateSource = Person.PersonUpdateSource.NONE;

    private ForecastEditPromptsControllerViewModel mControllerViewModel;

    /**
     * Posted true after a successful person update and false after a failed one; nothing is posted
     * when validation stops the submit.
     */
    private final MutableLiveData<Boolean> postSubmitLiveData = new MutableLiveData<>();

    public Person getPromptPerson() {
        return promptPerson;
    }

    public void setPromptPerson(Person promptPerson) {
        this.promptPerson = promptPerson;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public int getUpdateSourceStep() {
        return updateSourceStep;
    }

    public void setUpdateSourceStep(int updateSourceStep) {
        this.updateSourceStep = updateSourceStep;
    }

    public ForecastManager.ForecastFirstUseStep getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(ForecastManager.ForecastFirstUseStep currentStep) {
        this.currentStep = currentStep;
    }

    public Person.PersonUpdateSource getUpdateSource() {
        return updateSource;
    }

    public void setUpdateSource(Person.PersonUpdateSource updateSource) {
        this.updateSource = updateSource;
    }

    public void setControllerViewModel(ForecastEditPromptsControllerViewModel controllerViewModel) {
        this.mControllerViewModel = controllerViewModel;
    }

    public MutableLiveData<Boolean> getPostSubmitLiveData() {
        return postSubmitLiveData;
    }

    public ForecastFirstUseStepCoordinatorViewModel() {
        super();
        this.currentStep = ForecastManager.ForecastFirstUseStep.PERSONAL_INFO;
    }

    public void init() {
        PCFormFieldListViewModel listViewModel = new PCFormFieldListViewModel();
        listViewModel.setIsSubList(false);
        listViewModel.setShowHeader(false);
        listViewModel.setShowFooter(false);

        // The list holds exactly this one view model, which the methods below read as index 0.
        setListViewModels(Collections.singletonList(listViewModel));
        initializePrompts(listViewModel);
    }

    public void initializePrompts(PCFormFieldListViewModel listViewModel) {
        BaseForecastManager forecastManager = ForecastUtils.getForecastManager();
        // The prompts work on a clone of the main person rather than on the managed instance.
        this.promptPerson = (Person) PersonManager.getInstance().getMainPerson().clone();

        List<FormField> allPrompts = forecastManager.getRPFirstUsePrompts(currentStep);
        listViewModel.setPrompts(allPrompts);
    }

    public void refreshPrompts() {
        for (PCFormFieldListViewModel viewModel : getListViewModels()) {
            viewModel.notifyFormFieldChanged();
        }
    }

    @Nullable
    @Override
    public String getTitle() {
        int step = currentStep.ordinal();

        // The string key is built from the prefix and the step's ordinal, so each step has its own
        // title.
        return StringUtils.getDynamicStringWithPrefix("form_title_forecast", String.valueOf(step));
    }

    /**
     * Counts only prompts flagged isRequired, not all prompts; the fragment compares this count
     * before and after a marital status edit.
     */
    public int getNumPrompts() {
        PCFormFieldListViewModel listViewModel = getListViewModels().get(0);
        int count = 0;

        List<FormField> prompts = listViewModel.getPrompts();
        for (int i = 0; i < prompts.size(); i++) {
            FormField prompt = prompts.get(i);
            if (prompt.isRequired) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns at most one person: a new spouse, added only on SPOUSE_INFO when the marital status
     * part holds a married value and no spouse exists yet; in every other case the list is empty.
     */
    public List<Person> getUpdatePeopleList()
    {
        List<Person> updatePeople = new ArrayList<>(1);

        if (currentStep == ForecastManager.ForecastFirstUseStep.SPOUSE_INFO)
        {
            boolean maritalStatusReached = false;
            List<FormField> prompts = getListViewModels().get(0).getPrompts();
            // The flag stops both loops at the first part whose id is maritalStatus, so any later
            // part with that id is ignored.
            for (int i = 0; !maritalStatusReached && i < prompts.size(); i++) {
                FormField prompt = prompts.get(i);
                for (int j = 0; !maritalStatusReached && j < prompt.parts.size(); j++) {
                    FormFieldPart part = prompt.parts.get(j);
                    if (part.id.equals("maritalStatus")) {
                        if (Person.isMarried(part.value)) {
                            // Only add a spouse if one doesn't already exist.
                            Person spousePerson = PersonUtils.getPersonManager().getSpousePerson(true);
                            if (spousePerson == null) {
                                spousePerson = Person.newSpouse();
                                updatePeople.add(spousePerson);
                            }
                        }
                        maritalStatusReached = true;
                        break;
                    }
                }
            }
        }

        return updatePeople;
    }

    @Override
    public void onSubmit() {
        // Collect any new persons to create (e.g. a spouse after marital status changes)
        List<Person> updatePeople = getUpdatePeopleList();

        // Validate prompts
        List<FormField> prompts = getListViewModels().get(0).getPrompts();
        // A non-null result is treated as a validation message, and the submit ends before any
        // loading state or update is posted.
        String msg = PersonUtils.getPersonManager().getUpdatePeople(updatePeople, prompts, updateSource);
        if (msg != null) {
            // Display the error message
            errorMessageLiveData.postValue(msg);
            return;
        }

        // Both update callbacks clear this loading flag.
        isLoadingLiveData.postValue(true);

        PersonManager.getInstance().updatePeople(updatePeople, Person.PersonUpdateSource.sourceParamForPersonUpdate(updateSource, updateSourceStep), new PersonManager.GetPersonsListener() {
            @Override
            public void onGetPersonsComplete() {
                isLoadingLiveData.postValue(false);

                postSubmitLiveData.postValue(true);
                // The success value is posted before the step advances, so observers learn of the
                // success even when the screen moves on.
                onSubmitSuccess();
            }

            @Override
            public void onGetPersonsError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                postSubmitLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    public void onSubmitSuccess()
    {
        // Any step other than INCOME_SOURCES advances to the constant declared right after it. For
        // example, a step at ordinal 1 sends values[2] to the controller.
        if(currentStep != ForecastManager.ForecastFirstUseStep.INCOME_SOURCES)
        {
            ForecastManager.ForecastFirstUseStep[] values = ForecastManager.ForecastFirstUseStep.values();
            // Go to the next step
            mControllerViewModel.setCurrentStep(values[currentStep.ordinal() + 1]);
            mControllerViewModel.updateScreenForAction(ForecastEditType.FIRST_USE);
            return;
        }
        else
        {
            // In this branch the loading flag is posted true and not cleared here, while the
            // first-use experience is switched off and the controller receives FIRST_USE_DISMISS.
            isLoadingLiveData.postValue(true);

            BaseForecastManager forecastManager = ForecastUtils.getForecastManager();

            forecastManager.setShowfirstTimeForecastExperience(false);

            dismissForecastEditProfile();
        }
    }

    private void dismissForecastEditProfile() {
        mControllerViewModel.updateScreenForAction(ForecastEditType.FIRST_USE_DISMISS);
    }
}
