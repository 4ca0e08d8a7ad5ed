/*
 * Drives the student and education-type step of the education goal flow. init either creates a new
 * education goal from the what-if forecast profile or loads the existing goal by key, then builds
 * a single prompt group. With no key that group is a student picker and an education-type picker;
 * with a key it is the person-info list. updatePersonInfoPrompts rebuilds the list for a chosen
 * student, adding name, birth year and relationship prompts when the student is new or incomplete.
 * onSubmit writes the person and prompt values into the goal, saves the person, stores the goal in
 * the controller's shared arguments and moves to goal funding; removeGoal deletes the goal and
 * moves to NONE.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.util.ForecastUtils;

import java.util.ArrayList;
import java.util.List;

public class EPSelectPersonCoordinatorViewModel extends PCFormFieldListCoordinatorViewModel {
    private EducationGoalDetailControllerViewModel controllerViewModel;
    private MyLifeGoal educationGoal;
    /**
     * The primary footer title is null until this flag is set to true.
     */
    private boolean shouldShowNextButton = false;
    private String myLifeGoalKey;
    /**
     * Cached prompt list: built once by createPersonSelectionPromptsList and replaced by
     * updatePersonInfoPrompts.
     */
    private List<FormField> promptsList;
    private boolean isLegacy = false;
    private boolean isEditFlow = false;
    /**
     * Holds a clone of the chosen household person, or null; it is reset on each person-info
     * rebuild and read by onSubmit.
     */
    private Person person = null;

    public boolean isShouldShowNextButton() {
        return shouldShowNextButton;
    }

    public void setShouldShowNextButton(boolean shouldShowNextButton) {
        this.shouldShowNextButton = shouldShowNextButton;
    }

    public String getMyLifeGoalKey() {
        return myLifeGoalKey;
    }

    public void setMyLifeGoalKey(String myLifeGoalKey) {
        this.myLifeGoalKey = myLifeGoalKey;
    }

    public boolean isLegacy() {
        return isLegacy;
    }

    public void setLegacy(boolean legacy) {
        isLegacy = legacy;
    }

    public boolean isEditFlow() {
        return isEditFlow;
    }

    public void setEditFlow(boolean editFlow) {
        isEditFlow = editFlow;
    }

    public void setControllerViewModel(EducationGoalDetailControllerViewModel educationGoalDetailControllerViewModel) {
        this.controllerViewModel = educationGoalDetailControllerViewModel;
    }

    public void init() {
        // A null or empty key means a new goal is being created rather than an existing one
        // edited.
        if (TextUtils.isEmpty(getMyLifeGoalKey())) {
            MyLifeProfile myLifeProfile = ForecastUtils.getForecastManager().getMyLifeData().whatIf;
            educationGoal = MyLifeGoal.createNewGoal(false,
                    MyLifeGoal.MyLifeGoalSpending.EDUCATION.name(), myLifeProfile.age, myLifeProfile.retirementAge);
            // Left blank so the start-age prompt has no prefilled age for a new goal.
            educationGoal.additionalAttributes.studentSchoolStartAge = "";
            educationGoal.additionalAttributes.version = "2";
        } else {
            loadExistingGoal();
        }
        // Runs on both paths; on the existing-goal path the load callback builds the list again
        // once the goal is set.
        setListViewModels(initializePrompts());
    }

    private void loadExistingGoal() {
        isLoadingLiveData.setValue(true);
        EducationPlannerManager.getInstance().getLifeGoalByKey(getMyLifeGoalKey(), new EducationPlannerManager.GetEducationGoalListener() {
            @Override
            public void onGetEducationGoalComplete(MyLifeGoal lifeGoal) {
                educationGoal = lifeGoal;
                // Both new and loaded goals are marked version "2".
                educationGoal.additionalAttributes.version = "2";
                isLoadingLiveData.setValue(false);
                setListViewModels(initializePrompts());
            }

            @Override
            public void onGetEducationGoalError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.setValue(false);
                // Errors are posted and the goal stays as it was before the load.
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    public List<PCFormFieldListViewModel> initializePrompts() {
        List<PCFormFieldListViewModel> groupList = new ArrayList<>();
        PCFormFieldListViewModel viewModel = new PCFormFieldListViewModel();
        // With a goal key, the person-info list is built with a null person id, so it has no name,
        // birth year or relationship prompts: only student, education type, start age and
        // duration.
        List<FormField> prompts = !TextUtils.isEmpty(myLifeGoalKey) ? new ArrayList<>(createPersonInfoPromptsList(null)) : new ArrayList<>(createPersonSelectionPromptsList());
        // This is the only group; other methods reach it as element 0 of the list view models.
        viewModel.setGroupId(0);
        viewModel.setIsSubList(false);
        viewModel.setShowHeader(false);
        viewModel.setPrompts(prompts);
        groupList.add(viewModel);
        return groupList;
    }

    @Nullable
    @Override
    public String getTitle() {
        if (TextUtils.isEmpty(getMyLifeGoalKey())) {
            return StringUtils.getResourceString(R.string.education_plan_person_info_title);
        } else {
            return StringUtils.getResourceString(R.string.education_plan_person_info_edit_title);
        }
    }

    @Nullable
    @Override
    public String getGroupListFooterPrimaryTitle() {
        return shouldShowNextButton ? StringUtils.getResourceString(R.string.btn_next) : null;
    }

    @Nullable
    @Override
    public String getGroupListFooterSecondaryTitle() {
        if (isEditFlow()) {
            return StringUtils.getResourceString(R.string.btn_remove);
        }
        return null;
    }

    private List<FormField> createPersonSelectionPromptsList() {
        // Built once and then reused, so repeated calls return the same list until
        // updatePersonInfoPrompts replaces it.
        if (promptsList == null) {
            promptsList = new ArrayList<>();
            promptsList.add(getStudentPrompt());
            promptsList.add(getEducationTypePrompt());
        }
        return promptsList;
    }

    private FormField getStudentPrompt() {
        // Reuses an existing prompt that holds a "studentId" part from the first group, so the
        // student already picked survives a rebuild; a fresh prompt is built only when none is
        // found.
        if (getListViewModels() != null) {
            for (FormField prompt : getListViewModels().get(0).getModifiedPrompts()) {
                for (FormFieldPart part : prompt.parts) {
                    if (part.id.equals("studentId")) {
                        return prompt;
                    }
                }
            }
        }

        FormField studentPrompt = new FormField();
        studentPrompt.label = StringUtils.getResourceString(R.string.education_plan_person_info_prompt_student);

        FormFieldPart nameFormFieldPart = new FormFieldPart();
        nameFormFieldPart.id = "studentId";
        nameFormFieldPart.type = "OPTIONS";
        nameFormFieldPart.placeholderValue = StringUtils.getResourceString(R.string.education_plan_person_info_prompt_student_placeholder);
        nameFormFieldPart.isOptional = false;
        List<String> personOptions = new ArrayList<>();
        List<String> personValues = new ArrayList<>();
        // Ids and labels are added in step, so each person's id and display text share the same
        // index.
        for (Person person : PersonUtils.getPersonManager().getHouseholdPersons()) {
            personOptions.add(Long.toString(person.id));
            if (person.relationship != null && !person.relationship.isEmpty()) {
                personValues.add(StringUtils.getResourceString(R.string.education_plan_person_info_relationship_option, person.name.fullName(), StringUtils.capitalizedString(person.relationship)));
            } else {
                personValues.add(StringUtils.getResourceString(R.string.education_plan_person_info_no_relationship_option, person.name.fullName()));
            }
        }

        // This sentinel is appended last, as both id and label; createPersonInfoPromptsList
        // compares against the same string to detect a new student.
        String newPersonId = "New Person";
        personOptions.add(newPersonId);
        personValues.add(newPersonId);

        nameFormFieldPart.validIds = personOptions;
        nameFormFieldPart.validValues = personValues;

        // In the edit flow of a non-legacy goal, the student is fixed to the goal's person and
        // cannot be changed.
        if (isEditFlow() && !isLegacy && educationGoal != null) {
            nameFormFieldPart.value = educationGoal.personId;
            nameFormFieldPart.isEnabled = false;
        }

        studentPrompt.parts.add(nameFormFieldPart);

        return studentPrompt;
    }

    private FormField getEducationTypePrompt() {
        if (getListViewModels() != null) {
            for (FormField prompt : getListViewModels().get(0).getModifiedPrompts()) {
                for (FormFieldPart part : prompt.parts) {
                    if (part.id.equals("educationType")) {
                        return prompt;
                    }
                }
            }
        }

        FormField educationTypePrompt = new FormField();
        educationTypePrompt.label = StringUtils.getResourceString(R.string.form_question_educationtype);

        FormFieldPart educationTypeFormFieldPart = new FormFieldPart();
        educationTypeFormFieldPart.id = "educationType";
        educationTypeFormFieldPart.type = "OPTIONS";
        educationTypeFormFieldPart.isOptional = false;
        educationTypeFormFieldPart.validIds = CollegePlannerProfile.EDUCATIONTYPE_IDS;
        educationTypeFormFieldPart.validValues = CollegePlannerProfile.educationTypeValues();
        // The same lock applies here; otherwise a freshly built prompt defaults to
        // "HIGHER_EDUCATION", while a reused prompt keeps its current value.
        if (isEditFlow() && !isLegacy && educationGoal != null) {
            educationTypeFormFieldPart.value = educationGoal.additionalAttributes.educationType;
            educationTypeFormFieldPart.isEnabled = false;
        } else {
            educationTypeFormFieldPart.value = "HIGHER_EDUCATION";
        }

        educationTypePrompt.parts.add(educationTypeFormFieldPart);
        return educationTypePrompt;
    }

    private List<FormField> createPersonInfoPromptsList(String personId) {
        List<FormField> promptsList = new ArrayList<>();
        promptsList.add(getStudentPrompt());
        // Reset on every rebuild so an earlier selection cannot carry into onSubmit.
        person = null;
        boolean isNewPerson = "New Person".equals(personId);
        if (!isNewPerson && !TextUtils.isEmpty(personId)) {
            // Works on a clone rather than the manager's instance; a person id that is neither
            // empty nor "New Person" must parse as a long.
            person = (Person) PersonUtils.getPersonManager().getPeoplePersonWithId(Long.parseLong(personId)).clone();
        }

        // Person details are asked for a new person or a selected person with incomplete data
        if (isNewPerson || (person != null && !isValidPerson(person))) {
            // Name
            FormField namePrompt = new FormField();
            namePrompt.label = StringUtils.getResourceString(R.string.education_plan_person_info_prompt_name);

            FormFieldPart nameFormFieldPart = new FormFieldPart();
            nameFormFieldPart.id = "name";
            nameFormFieldPart.type = "TEXT";
            // Only the first name is prefilled; for a new student the field starts empty.
            nameFormFieldPart.value = person != null && person.name != null ? person.name.firstName : "";
            namePrompt.parts.add(nameFormFieldPart);
            promptsList.add(namePrompt);

            // Birth Year
            FormField birthYear = new FormField();
            birthYear.label = StringUtils.getResourceString(R.string.form_question_birthyear);

            FormFieldPart formFieldPart = new FormFieldPart();
            formFieldPart.id = "birthYear";
            formFieldPart.type = "TEXT";
            formFieldPart.placeholderValue = StringUtils.getResourceString(R.string.form_value_placeholder_date_year);
            formFieldPart.minValue = 1900;
            formFieldPart.maxValue = 999999999;
            formFieldPart.characterSet = "NUMERIC";
            if (person != null) {
                // The selected person's birth year wins; otherwise the goal's stored student birth
                // year is used.
                formFieldPart.value = person.birthday.year;
            } else if (educationGoal != null) {
                formFieldPart.value = educationGoal.additionalAttributes.studentBirthYear;
            }

            birthYear.parts.add(formFieldPart);
            promptsList.add(birthYear);

            // Relationship
            FormField relationship = new FormField();
            relationship.label = StringUtils.getResourceString(R.string.education_plan_person_info_prompt_relationship);

            FormFieldPart relationshipFormFieldPart = new FormFieldPart();
            relationshipFormFieldPart.id = "relationship";
            relationshipFormFieldPart.type = "OPTIONS";
            List<String> relationshipIds = Person.relationshipIds();
            // SELF and CHILD are not offered, so an incomplete child record must be given a
            // different relationship before isValidPerson accepts it.
            relationshipIds.remove("SELF");
            relationshipIds.remove("CHILD");
            relationshipFormFieldPart.validIds = relationshipIds;
            relationshipFormFieldPart.validValues = Person.relationshipValues(relationshipIds);
            if (person != null) {
                // A CHILD relationship is shown as empty because CHILD is not among the choices.
                relationshipFormFieldPart.value = !"CHILD".equals(person.relationship) ? person.relationship : "";
            }
            relationship.parts.add(relationshipFormFieldPart);
            promptsList.add(relationship);
        }

        // Education Type
        FormField educationTypePrompt = getEducationTypePrompt();
        promptsList.add(educationTypePrompt);

        // Age When School Starts
        FormField agePrompt = new FormField();
        agePrompt.label = StringUtils.getResourceString(R.string.age_when_school_starts);
        FormFieldPart agePart = new FormFieldPart();
        agePart.id = "startAge";
        agePart.type = "TEXT";
        // The minimum is 1 for a new person or whenever a goal exists. Otherwise it is the
        // selected person's current age, so a 10-year-old cannot start school below 10. With no
        // student chosen yet it is also 1.
        String studentId = getStudentPrompt().parts.get(0).value;
        agePart.minValue = isNewPerson || educationGoal != null || TextUtils.isEmpty(studentId) ? 1 : PersonUtils.getPersonManager().getPeoplePersonWithId(Long.parseLong(studentId)).age;
        agePart.maxValue = 125;
        agePart.formatPrecision = 0;
        agePart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        agePart.characterSet = "NUMERIC";
        if (educationGoal != null) {
            agePart.value = educationGoal.additionalAttributes.studentSchoolStartAge;
        }
        agePrompt.parts.add(agePart);
        promptsList.add(agePrompt);

        // How Many Years of School
        FormField yearsPrompt = new FormField();
        yearsPrompt.label = StringUtils.getResourceString(R.string.how_many_years_of_school);
        FormFieldPart yearsPart = new FormFieldPart();
        yearsPart.id = "duration";
        yearsPart.type = "TEXT";
        yearsPart.minValue = 1;
        yearsPart.maxValue = 125;
        yearsPart.formatPrecision = 0;
        yearsPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        yearsPart.characterSet = "NUMERIC";
        // Prefilled from the goal's duration only when one is set; otherwise the field starts
        // empty.
        if (educationGoal != null && educationGoal.duration != null) {
            yearsPart.value = educationGoal.duration.toString();
        }
        yearsPrompt.parts.add(yearsPart);
        promptsList.add(yearsPrompt);
        return promptsList;
    }

    public boolean isValidPerson(Person person) {
        // A missing birthday, or a birth year of 1900 or earlier, makes the person incomplete; for
        // example, birth year 2012 with relationship CHILD still fails on the relationship check
        // below.
        if (person == null || person.birthday == null || person.birthday.year() <= 1900) {
            return false;
        }

        return !TextUtils.isEmpty(person.relationship) && !"CHILD".equals(person.relationship);
    }

    public void updatePersonInfoPrompts(String personId) {
        // Replaces the cached list as well, so createPersonSelectionPromptsList returns this list
        // from now on.
        promptsList = createPersonInfoPromptsList(personId);
        getListViewModels().get(0).setPrompts(promptsList);
        // Tells observers the group changed so the screen redraws with the new prompts.
        groupListChangedLiveData.postValue(true);
    }

    @Override
    public void onSubmit() {
        super.onSubmit();
        if (educationGoal == null) {
            return;
        }

        // No person was selected or one is new, so a blank Person is built and filled from the
        // prompts.
        if (person == null) {
            person = new Person();
        }
        educationGoal.setPerson(person);
        educationGoal.personId = String.valueOf(person.id);
        // Copies the person's current birth year into the goal before the prompt values are
        // applied.
        educationGoal.additionalAttributes.studentBirthYear = person.birthday.year;

        // A non-null result is an error message; submission stops before any person is saved.
        String errorMessage = educationGoal.updateValuesWithPrompts(getListViewModels().get(0).getPrompts(), PersonUtils.getPersonManager().getMainPerson().isRetired);
        if (errorMessage != null) {
            errorMessageLiveData.postValue(errorMessage);
            return;
        }

        isLoadingLiveData.postValue(true);
        PersonUtils.getPersonManager().updatePersonWithPerson(educationGoal.getPerson(), Person.PersonUpdateSource.sourceParamForPersonUpdate(Person.PersonUpdateSource.FORECAST, -1), false, new PersonManager.UpdatePersonListener() {
            @Override
            public void onUpdatePersonComplete(@Nullable Person serviceReturnPerson) {
                // The returned person replaces the local one and its id becomes the goal's
                // personId; with a null return the locally built person is kept.
                if (serviceReturnPerson != null) {
                    educationGoal.setPerson(serviceReturnPerson);
                    educationGoal.personId = String.valueOf(serviceReturnPerson.id);
                    person = serviceReturnPerson;
                }
                // The goal-funding screen reads the goal back from this "educationGoal" argument
                // in its readArguments.
                controllerViewModel.getSharedArguments().putSerializable("educationGoal", educationGoal);
                if (controllerViewModel.getPersonAccounts() != null) {
                    // Clears any account selection made earlier so the funding step starts without
                    // it.
                    controllerViewModel.getPersonAccounts().clear();
                }
                isLoadingLiveData.postValue(false);
                controllerViewModel.updateScreenForAction(EducationGoalDetailType.GOAL_FUNDING);
            }

            @Override
            public void onUpdatePersonError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    public void removeGoal() {
        // Nothing is removed when no goal exists.
        if (educationGoal == null) {
            return;
        }
        isLoadingLiveData.postValue(true);
        EducationPlannerManager.getInstance().removeMyLifeGoal(educationGoal.goalKey, new EducationPlannerManager.SaveCollegePlannerListener() {
            @Override
            public void onSaveCollegePlannerComplete() {
                isLoadingLiveData.postValue(false);
                // After a successful removal the controller is sent to NONE, leaving the goal
                // screens.
                controllerViewModel.updateScreenForAction(EducationGoalDetailType.NONE);
            }

            @Override
            public void onSaveCollegePlannerError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }
}
