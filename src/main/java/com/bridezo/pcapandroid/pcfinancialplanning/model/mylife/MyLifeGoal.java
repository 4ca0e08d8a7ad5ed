/*
 * Models one income or expense goal of a retirement plan and converts it to and from editable form
 * prompts. The goal holds a category key, start age, duration, yearly amount, tax and inflation
 * flags and a nested attributes object. getEditPromptsWithCurrentAge builds FormField lists whose
 * part ids name the goal's own fields, such as "annualAmount", "startAge", "duration",
 * "additionalAttributes.x" or "Annual Savings.x". After the user edits those prompts,
 * updateValuesWithPrompts checks the same ids and writes the values back, returning an error
 * string or null. getJsonString then serializes the goal, and static helpers classify category
 * keys against the two nested enums for prompts, list-cell text and sorting.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.person.DateInfo;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.model.person.PersonAccount;
import com.bridezo.pcapandroid.core.model.person.SocialSecurityIncomeData;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSavingCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSpendingGoalCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.InvestableAssetsInfoCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.PCEPGoalContributionViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastEditGoalListViewModel;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The fields are public and mutable, and clone, getJsonString and updateValuesWithPrompts all
 * reach them by reflection. Renaming a field therefore changes its JSON key. Renaming an attribute
 * field breaks the dotted prompt ids that name it.
 */
public class MyLifeGoal implements Serializable, Cloneable {
    /**
     * createNewGoal fills this with "goalKey_" plus the current epoch milliseconds.
     * getAutomationIdentifier joins it with the category key.
     */
    public String goalKey = null;
    public String goalName = null;
    /**
     * Holds an enum constant name such as "PENSION_INCOME" or "VACATION". Every classification
     * helper compares it by exact, case-sensitive string equality.
     */
    public String goalCategoryKey = null;
    public String goalCategory = null;
    public String goalDescription = null;
    /**
     * -1 marks an age that has not been set. Every start-age prompt shows an empty box for any
     * value of 0 or below.
     */
    public int startAge = -1;
    /**
     * A duration in years. null means every year for life, 1 means once, a value above 1 means
     * yearly for that many years, and -1 is the case tested by isNonOptionalYearlyEvent.
     */
    public Integer duration = null;
    /**
     * Always a yearly figure. Retirement-spending prompts show it divided by 12, and the update
     * path multiplies the monthly entry back by 12.
     */
    public Double annualAmount = null;
    /**
     * null means the category default: before taxes for most tax-related goals, and after taxes
     * for inheritance and property sale (see isAfterTaxDefault).
     */
    public Boolean isPreTax = null;
    /**
     * null means the category default: annuity and pension default to no inflation adjustment, and
     * other inflation-related goals default to adjusted.
     */
    public Boolean isNotCOLA = null;
    /**
     * Holds GOAL_TYPE_INCOME or GOAL_TYPE_EXPENSE. isIncomeGoal checks only for the income string.
     */
    public String goalType = null;
    /**
     * "CALCULATED" means the amount comes from the dashboard value rather than from user input.
     * isAnnualAmountCalculated tests for exactly that string.
     */
    public String annualAmountPreference = null;

    public static final String GOAL_CATEGORY_KEY = "goalCategoryKey";
    public static final String GOAL_KEY = "goalKey";
    public static final String DURATION = "duration";
    /**
     * Serves as the dropdown option id for "every year". getJsonString also writes it, unquoted,
     * for a null duration, where it becomes the JSON null literal.
     */
    public static final String DURATION_EVERY_YEAR = "null";
    /**
     * Option id for a goal that happens once; it maps to a duration of 1.
     */
    public static final String DURATION_ONCE = "1";
    public static final String START_AGE = "startAge";
    public static final String ANNUAL_AMOUNT = "annualAmount";
    /**
     * Id of the checkbox where checked means adjusted for inflation. updateValuesWithPrompts
     * stores its inverse into isNotCOLA.
     */
    public static final String IS_COLA = "isCOLA";
    /**
     * Id of the checkbox shown for annuity and pension, where checked means not adjusted for
     * inflation.
     */
    public static final String IS_NOT_COLA = "isNotCOLA";
    public static final String GOAL_TYPE_INCOME = "INCOME";
    public static final String GOAL_TYPE_EXPENSE = "EXPENSE";
    public static final String ANNUAL_AMOUNT_PREFERENCE = "annualAmountPreference";
    /**
     * Root segment of dotted prompt ids that updateValuesWithPrompts routes to reflection on the
     * attributes object. getJsonString also uses it to recognise the attributes field.
     */
    public static final String ADDITIONAL_ATTRIBUTES = "additionalAttributes";

    /**
     * The EP_PROMPT_ID values below are matched as whole-id root keys in updateValuesWithPrompts.
     * accountSelection is handled only when its part lists valid values.
     */
    public static final String EP_PROMPT_ID_ACCOUNT_SELECTION = "accountSelection";
    public static final String EP_PROMPT_ID_EDUCATION_TYPE = "educationType";
    public static final String EP_PROMPT_ID_RELATIONSHIP = "relationship";
    public static final String EP_PROMPT_ID_BIRTH_YEAR = "birthYear";
    public static final String EP_PROMPT_ID_NAME = "name";
    public static final String EP_PROMPT_ID_NEW_PERSON = "New Person";
    public static final String EP_PROMPT_ID_PERSON_ID = "studentId";
    public static final String EP_PROMPT_ID_AMOUNT_SAVED = "amountSaved";
    public static final String EP_PROMPT_ID_AMOUNT_TO_COVER = "amountToCover";
    public static final String EP_PROMPT_ID_DESCRIPTION = "description";

    public static final String EP_PERSON_ID = "personID";
    public static final String EP_COLLEGE_PLANNER = "collegePlanner";

    public static final String EP_EDUCATION_GOAL = "educationGoal";

    /**
     * When missing, the prompt builders and updateValuesWithPrompts create it. getJsonString
     * embeds it through its own getJsonString.
     */
    public MyLifeGoalAdditionalAttributes additionalAttributes = null;

    /**
     * A cache parsed from additionalAttributes.ssBenefitByStartAge by setSSBenefitByStartAge and
     * read by getSSBenefitByStartAge. getJsonString never writes it.
     */
    public Map<Integer, Double> ssBenefitByStartAgeMap = null;

    /**
     * personId and planId are plain Strings, so getJsonString writes them as quoted Gson strings
     * whenever they are non-null.
     */
    public String personId;
    public String planId;

    /**
     * The name, birth-year and relationship prompts in updateValuesWithPrompts write into this
     * Person, so setPerson must run before those prompts are processed. getJsonString skips any
     * Person value.
     */
    public Person person = null;

    @Override
    public Object clone() {
        MyLifeGoal clone = new MyLifeGoal();
        // ModelUtils copies the declared fields. For fields it reports as unhandled, the delegate
        // sets the copy's additionalAttributes to the value returned by clone() on the source's
        // attributes, not to the source reference.
        ModelUtils.cloneModelFromFields(this, clone, MyLifeGoal.class.getDeclaredFields(), new ModelUtils.CloneModelFromUnhandledFieldDelegate() {
            @Override
            public void onCloneModelFromUnhandledField(Object fromObject, Object toObject, Field field) {
                try {
                    if (field.getType().equals(MyLifeGoalAdditionalAttributes.class)) {
                        field.set(toObject, ((MyLifeGoalAdditionalAttributes) field.get(fromObject)).clone());
                    }
                } catch (IllegalAccessException e) {
                    // An access failure is only printed, and that field keeps whatever value the
                    // copy already had.
                    e.printStackTrace();
                }
            }
        });
        return clone;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * Income goals get the positive color and expenses the negative one.
     * getGoalCellDescriptionParts uses this for the cell tint.
     */
    public static int goalTypeTint(boolean isIncome) {
        return isIncome ? PCColors.POSITIVE_COLOR : PCColors.NEGATIVE_COLOR;
    }

    /**
     * Each nativeInt adds 1 to the previous constant's value, starting at 0, so it always equals
     * ordinal(); for example ANNUITY_INCOME is 3. The constant names are the category key strings
     * matched by isIncomeType.
     */
    public enum MyLifeGoalIncome {
        ANNUAL_SAVINGS(0),
        SOCIAL_SECURITY_INCOME(ANNUAL_SAVINGS.nativeInt + 1),
        SPOUSE_SOCIAL_SECURITY_INCOME(SOCIAL_SECURITY_INCOME.nativeInt + 1),
        ANNUITY_INCOME(SPOUSE_SOCIAL_SECURITY_INCOME.nativeInt + 1),
        INHERITANCE(ANNUITY_INCOME.nativeInt + 1),
        PENSION_INCOME(INHERITANCE.nativeInt + 1),
        RENTAL_INCOME(PENSION_INCOME.nativeInt + 1),
        PROPERTY_SALE(RENTAL_INCOME.nativeInt + 1),
        WORK_INCOME(PROPERTY_SALE.nativeInt + 1),
        OTHER_INCOME(WORK_INCOME.nativeInt + 1);

        /**
         * totalNumberOfGoals counts from this constant through OTHER_INCOME. ANNUAL_SAVINGS and
         * the two Social Security categories lie before it.
         */
        public static MyLifeGoalIncome validStartForNewGoal() {
            return MyLifeGoalIncome.ANNUITY_INCOME;
        }

        MyLifeGoalIncome(int val) {
            nativeInt = val;
        }

        public final int nativeInt;
    }

    /**
     * As with the income enum, nativeInt equals ordinal(); for example EDUCATION is 3. The
     * constant names are the keys matched by isSpendingType.
     */
    public enum MyLifeGoalSpending {
        RETIREMENT_SPENDING(0),
        CHARITY_GIFT(RETIREMENT_SPENDING.nativeInt + 1),
        DEPENDENT_SUPPORT(CHARITY_GIFT.nativeInt + 1),
        EDUCATION(DEPENDENT_SUPPORT.nativeInt + 1),
        HEALTH_CARE(EDUCATION.nativeInt + 1),
        HOME_PURCHASE(HEALTH_CARE.nativeInt + 1),
        RENOVATION(HOME_PURCHASE.nativeInt + 1),
        VACATION(RENOVATION.nativeInt + 1),
        VEHICLE(VACATION.nativeInt + 1),
        WEDDING(VEHICLE.nativeInt + 1),
        OTHER_EXPENSE(WEDDING.nativeInt + 1);

        /**
         * totalNumberOfGoals counts from CHARITY_GIFT onward, and only RETIREMENT_SPENDING lies
         * before it.
         */
        public static MyLifeGoalSpending validStartForNewGoal() {
            return MyLifeGoalSpending.CHARITY_GIFT;
        }

        MyLifeGoalSpending(int val) {
            nativeInt = val;
        }

        public final int nativeInt;
    }

    /**
     * Counts categories by ordinals from validStartForNewGoal through the last constant. Income
     * gives 9 + 1 − 3 = 7, and spending gives 10 + 1 − 1 = 10. A constant added after OTHER_INCOME
     * or OTHER_EXPENSE falls outside this count.
     */
    public static int totalNumberOfGoals(boolean isIncome) {
        return isIncome
                ? MyLifeGoalIncome.OTHER_INCOME.ordinal() + 1 - MyLifeGoalIncome.validStartForNewGoal().ordinal()
                : MyLifeGoalSpending.OTHER_EXPENSE.ordinal() + 1 - MyLifeGoalSpending.validStartForNewGoal().ordinal();
    }

    /**
     * toString of these enums is the constant name, so the key must read, for example,
     * "RENTAL_INCOME". A null key returns false instead of throwing.
     */
    public static boolean isIncomeType(MyLifeGoalIncome compareTo, String categoryKey) {
        return categoryKey != null && categoryKey.equals(compareTo.toString());
    }

    public static boolean isSpendingType(MyLifeGoalSpending compareTo, String categoryKey) {
        return categoryKey != null && categoryKey.equals(compareTo.toString());
    }

    /**
     * Only the exact string "INCOME" counts. null, empty or "EXPENSE" give false.
     */
    public boolean isIncomeGoal() {
        return !TextUtils.isEmpty(goalType) && goalType.equals(GOAL_TYPE_INCOME);
    }

    /**
     * True for both the user's and the spouse's Social Security categories. These get their own
     * prompt set and are never removable.
     */
    public static boolean isSocialSecurityGoal(String categoryKey) {
        return isIncomeType(MyLifeGoalIncome.SOCIAL_SECURITY_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, categoryKey);
    }

    /**
     * A null or unknown category key fails all three tests, so it counts as removable.
     */
    public static boolean isRemoveableGoal(String categoryKey) {
        return !isIncomeType(MyLifeGoalIncome.ANNUAL_SAVINGS, categoryKey)
                && !isSpendingType(MyLifeGoalSpending.RETIREMENT_SPENDING, categoryKey)
                && !isSocialSecurityGoal(categoryKey);
    }

    public static boolean hasEditableDescription(String categoryKey) {
        return isRemoveableGoal(categoryKey); // same goals as the removeable ones
    }

    /**
     * Only the spouse's Social Security category; the list cell then titles it with the spouse's
     * name.
     */
    public static boolean isSpouseGoal(String categoryKey) {
        return isIncomeType(MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, categoryKey);
    }

    /**
     * A null or empty preference counts as user input.
     */
    public boolean isAnnualAmountCalculated() {
        return !TextUtils.isEmpty(annualAmountPreference) ? annualAmountPreference.equals("CALCULATED") : false;
    }


    /**
     * True for income goals other than annual savings and both Social Security kinds: annuity,
     * inheritance, pension, rental, property sale, work and other income. Only these get the
     * before/after-tax option in the prompts and the tax note in list cells.
     */
    public boolean isTaxRelatedGoal() {
        return this.isIncomeGoal()
               && !this.isIncomeType(MyLifeGoalIncome.ANNUAL_SAVINGS, this.goalCategoryKey)
               && !this.isIncomeType(MyLifeGoalIncome.SOCIAL_SECURITY_INCOME, this.goalCategoryKey)
               && !this.isIncomeType(MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, this.goalCategoryKey);
    }

    /**
     * For these two categories the tax option defaults to after taxes. For every other tax-related
     * goal it defaults to before taxes.
     */
    public boolean isAfterTaxDefault() {
        return this.isIncomeType(MyLifeGoalIncome.INHERITANCE, this.goalCategoryKey)
                || this.isIncomeType(MyLifeGoalIncome.PROPERTY_SALE, this.goalCategoryKey);
    }

    /**
     * Every tax-related goal except property sale gets the inflation checkbox and may get the
     * inflation note in its cell.
     */
    public boolean isCOLARelatedGoal() {
        return this.isTaxRelatedGoal()
                && !this.isIncomeType(MyLifeGoalIncome.PROPERTY_SALE, this.goalCategoryKey);
    }

    /**
     * For annuity and pension the checkbox is the "not adjusted" variant and defaults to checked.
     */
    public boolean isNotCOLADefault() {
        return this.isIncomeType(MyLifeGoalIncome.ANNUITY_INCOME, this.goalCategoryKey)
            || this.isIncomeType(MyLifeGoalIncome.PENSION_INCOME, this.goalCategoryKey);
    }

    /**
     * Home purchase and vehicle are entered as a down payment, and their cell shows the
     * down-payment wording.
     */
    public static boolean isDownPaymentGoal(String categoryKey) {
        return isSpendingType(MyLifeGoalSpending.HOME_PURCHASE, categoryKey)
                || isSpendingType(MyLifeGoalSpending.VEHICLE, categoryKey);
    }

    /**
     * These goals always happen once. They get no frequency dropdown and no duration box, and
     * getJsonString writes "1" for their null duration.
     */
    public static boolean isSingleAmountGoal(String categoryKey) {
        return isIncomeType(MyLifeGoalIncome.PROPERTY_SALE, categoryKey)
                || isSpendingType(MyLifeGoalSpending.RENOVATION, categoryKey)
                || isSpendingType(MyLifeGoalSpending.WEDDING, categoryKey)
                || isDownPaymentGoal(categoryKey);
    }

    /**
     * Work income always runs for a set number of years. It gets a duration box but no frequency
     * dropdown.
     */
    public static boolean isOptionalLimitedYearlyGoal(String categoryKey) {
        return isIncomeType(MyLifeGoalIncome.WORK_INCOME, categoryKey);
    }

    /**
     * For these categories the frequency dropdown adds a "once" option to "every year" and "yearly
     * for set years".
     */
    public static boolean isOptionalSingleAmountGoal(String categoryKey) {
        return isIncomeType(MyLifeGoalIncome.ANNUITY_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.INHERITANCE, categoryKey)
                || isIncomeType(MyLifeGoalIncome.PENSION_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.RENTAL_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.OTHER_INCOME, categoryKey)
                || isSpendingType(MyLifeGoalSpending.CHARITY_GIFT, categoryKey)
                || isSpendingType(MyLifeGoalSpending.DEPENDENT_SUPPORT, categoryKey)
                || isSpendingType(MyLifeGoalSpending.HEALTH_CARE, categoryKey)
                || isSpendingType(MyLifeGoalSpending.VACATION, categoryKey)
                || isSpendingType(MyLifeGoalSpending.OTHER_EXPENSE, categoryKey);
    }

    /**
     * True only for a duration of exactly 1, that is, the user picked "once".
     */
    public boolean selectedOptionalSingleAmount() {
        return (duration != null && (duration == 1));
    }

    /**
     * True for null (every year) or more than one year. Durations of 1 and -1 both give false.
     */
    public boolean isOptionalYearlyEvent() {
        return (duration == null) || duration > 1;
    }

    /**
     * Unlike isOptionalYearlyEvent, this excludes null, so it is only the set-number-of-years
     * case.
     */
    public boolean isOptionalLimitedYearlyEvent() {
        return (duration != null) && duration > 1;
    }

    /**
     * Only a duration of -1 matches.
     */
    public boolean isNonOptionalYearlyEvent() {
        return (duration != null) && duration == -1;
    }

    public static boolean isEducationGoal(String categoryKey) {
        return isSpendingType(MyLifeGoalSpending.EDUCATION, categoryKey);
    }

    // Return false if start age is greater than max age - no end age should be included beyond max age
    public boolean isValidForStartingAge(int minAge, int maxAge) {
        // Example with minAge 40 and maxAge 90: startAge 95 always fails. startAge 35 with
        // duration 1 fails because it starts early and does not repeat. startAge 35 with a null
        // duration passes, because a lifelong goal still runs inside the range. A null duration
        // short-circuits at isOptionalYearlyEvent before the addition is reached.
        return (startAge <= maxAge)
                && (startAge >= minAge
                || (isNonOptionalYearlyEvent()
                || isOptionalYearlyEvent()
                || (isOptionalLimitedYearlyEvent() && (startAge + duration >= minAge))));
    }

    public String shortGoalDescription() {
        String shortDescription;
        // Annual savings, retirement spending and Social Security descriptions are shortened,
        // while editable descriptions are returned as stored. goalDescription must be non-null on
        // the shortening path because split is called on it.
        if (!hasEditableDescription(goalCategoryKey)) {
            // Drop the generic words from the description
            boolean isFirst = true;
            String[] splitWords = goalDescription.split(" ");
            StringBuilder builder = new StringBuilder();
            for (String word : splitWords) {
                String lcWord = word.toLowerCase();
                // The filter is case-insensitive. For example, "Annual Savings Goal" becomes
                // "Savings" and "Retirement Spending" becomes "Retirement".
                if (!lcWord.equals("annual") && !lcWord.equals("goal") && !lcWord.equals("income") && !lcWord.equals("spending")) {
                    // isFirst keeps a leading space off the result even when the original first
                    // word was dropped.
                    if (isFirst) {
                        builder.append(word);
                        isFirst = false;
                    } else {
                        builder.append(" " + word);
                    }
                }
            }
            shortDescription = builder.toString();
        } else {
            shortDescription = goalDescription;
        }

        return shortDescription;
    }

    /**
     * Goals in these categories are created starting no earlier than retirement age.
     */
    public static boolean startAgeDefaultsToRetirementAge(String categoryKey) {
        return isIncomeType(MyLifeGoalIncome.SOCIAL_SECURITY_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.ANNUITY_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.PENSION_INCOME, categoryKey)
                || isIncomeType(MyLifeGoalIncome.WORK_INCOME, categoryKey);
    }

    public static MyLifeGoal createNewGoal(boolean isIncomeGoal, String categoryKey, int defaultStartAge, int retirementAge) {
        Context context = ApplicationUtils.getApplicationContext();

        MyLifeGoal newGoal = new MyLifeGoal();
        // Two goals created in the same millisecond receive the same key.
        newGoal.goalKey = "goalKey_" + (new Date()).getTime();
        String goalNameLocalized;
        // Looks up a string resource named from the goal type and the lower-cased key. For
        // example, an expense "VACATION" looks for "goal_spending_vacation". getIdentifier returns
        // 0 when no such resource exists, and name and description are then empty.
        int resourceId = context.getResources().getIdentifier((isIncomeGoal ? "goal_income_" : "goal_spending_") + categoryKey.toLowerCase(Locale.US), "string", context.getPackageName());
        if (resourceId > 0) {
            goalNameLocalized = context.getString(resourceId);
        } else {
            goalNameLocalized = "";
        }
        newGoal.goalName = goalNameLocalized;
        newGoal.goalDescription = goalNameLocalized;

        newGoal.goalType = isIncomeGoal ? MyLifeGoal.GOAL_TYPE_INCOME : MyLifeGoal.GOAL_TYPE_EXPENSE;
        newGoal.goalCategoryKey = categoryKey;

        // Example: retirementAge 67 and defaultStartAge 45 give 67 for pension income, while a
        // vacation keeps 45. Math.max keeps a default that is already past retirement age.
        if (startAgeDefaultsToRetirementAge(categoryKey)) {
            newGoal.startAge = Math.max(retirementAge, defaultStartAge);
        } else {
            newGoal.startAge = defaultStartAge;
        }

        // Education goals start with an empty birth year and a school start age of "18", the same
        // default the education prompts restore.
        if (isEducationGoal(categoryKey)) {
            newGoal.additionalAttributes = new MyLifeGoalAdditionalAttributes();
            newGoal.additionalAttributes.studentBirthYear = "";
            newGoal.additionalAttributes.studentSchoolStartAge = "18";
        }

        return newGoal;
    }

    /**
     * Returns one or two list view models. The first always holds the general prompts. A second is
     * added only for annual savings with yearly contributions shown, holding the contribution
     * fields and the savings increase rate. The prompts depend on the category branch: annual
     * savings, Social Security, retirement spending, or any other goal. Missing attributes are
     * written onto this goal as defaults while building, so updateValuesWithPrompts later starts
     * from those defaults.
     */
    public List<PCFormFieldListViewModel> getEditPromptsWithCurrentAge(long ownerPersonId, int currentAge, int retirementAge, int empowerRetirementAge, InvestableAssetsInfoCalculatedOrUserValue investableAssets, AnnualSavingCalculatedOrUserValue annualSavingsCalculatedValue, AnnualSpendingGoalCalculatedOrUserValue annualSpendingGoalCalculatedValue, String spouseName, int spouseCurrentAge, int spouseRetirementAge, boolean isEmpowerClient, boolean showYearlySavingsContributions) {
        List<FormField> prompts = new ArrayList<>();
        List<FormField> savingsPrompts = null;

        PCFormFieldListViewModel generalInfoViewModel = new ForecastEditGoalListViewModel();
        generalInfoViewModel.setIsSubList(false);

        // The list header appears only for a delegate user editing retirement spending.
        generalInfoViewModel.setShowHeader(PersonUtils.getPersonManager().isDelegate() && isSpendingType(MyLifeGoalSpending.RETIREMENT_SPENDING, goalCategoryKey));
        PCFormFieldListViewModel contributionsViewModel = null;
        // Annual savings always asks for investable assets. Unless the household is retired, it
        // then asks for either yearly contributions or one annual savings amount, followed by the
        // savings increase rate.
        if (isIncomeType(MyLifeGoalIncome.ANNUAL_SAVINGS, goalCategoryKey)) {
            // Special case, more than one prompt
            if (additionalAttributes == null) {
                // The rest of this branch and getYearlySavingsContributionsPrompts read attribute
                // fields directly, so the object must exist first.
                additionalAttributes = new MyLifeGoalAdditionalAttributes();
            }

            // Add the INVESTIBLE ASSETS prompts
            FormField formField2 = new FormField();
            formField2.personId = ownerPersonId;
            formField2.isRequired = true;
            formField2.label = StringUtils.getResourceString(R.string.form_question_investableassets);
            formField2.informationalText = StringUtils.getResourceString(R.string.form_info_investableassets);

            // The "use dashboard" checkbox appears when a PC build can use dashboard data for
            // investable assets, or when the stored preference is already "CALCULATED", so an
            // earlier choice stays visible.
            boolean displayUseDashboard = (PCCoreUtils.isPC() && investableAssets != null && investableAssets.canUseDashboardData())
                    || (!TextUtils.isEmpty(additionalAttributes.investibleAssetPreference) && additionalAttributes.investibleAssetPreference.equals("CALCULATED"));
            formField2.setDisplayUseDashboard(displayUseDashboard);
            // With a calculated preference, the dashboard value is the stored amount string, where
            // empty means 0. Otherwise it is the latest calculated investable assets, or 0.0 when
            // that is missing.
            if (!TextUtils.isEmpty(additionalAttributes.investibleAssetPreference) && additionalAttributes.investibleAssetPreference.equals("CALCULATED") && additionalAttributes.investibleAssetAmount != null && additionalAttributes.investibleAssetAmount instanceof String) {
                formField2.dashboardValue = TextUtils.isEmpty(additionalAttributes.investibleAssetAmount) ? 0 : Double.valueOf(additionalAttributes.investibleAssetAmount);
            } else {
                formField2.dashboardValue = (investableAssets == null || investableAssets.getCalculatedValue() == null) ? 0.0 : investableAssets.getCalculatedValue();
            }

            FormFieldPart part2 = new FormFieldPart();
            // updateValuesWithPrompts splits this dotted id and uses reflection to set the
            // attribute field of the same name.
            part2.id = "additionalAttributes.investibleAssetAmount";
            part2.type = "TEXT";
            // A missing amount becomes "0" on the goal itself, not only in the prompt.
            if (additionalAttributes.investibleAssetAmount == null || !(additionalAttributes.investibleAssetAmount instanceof String)) {
                additionalAttributes.investibleAssetAmount = "0";
            }
            part2.formatPrecision = 0;
            // The stored string is parsed and reformatted as currency with no decimal places for
            // display.
            part2.value = FormatNumberUtils.formatCurrency(FormatNumberUtils.getNumberFromString(additionalAttributes.investibleAssetAmount), false, false, false, part2.formatPrecision);
            part2.characterSet = "NUMERIC";
            part2.minValue = 0;
            // 9.99999999E08 is 999,999,999, the upper bound used for dollar entries throughout
            // these prompts.
            part2.maxValue = 9.99999999E08;
            part2.formatSymbol = "$";
            part2.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            formField2.parts.add(part2);

            // The checkbox part carries the preference string. On save, "CALCULATED" makes
            // updateValuesWithPrompts copy the field's dashboard value into the amount.
            if (displayUseDashboard) {
                FormFieldPart part2b = new FormFieldPart();
                part2b.id = "additionalAttributes.investibleAssetPreference";
                part2b.type = "CHECKBOX";
                part2b.value = additionalAttributes.investibleAssetPreference;
                formField2.parts.add(part2b);
            }
            prompts.add(formField2);

            // The household counts as retired only if the user and, when a spouse exists, the
            // spouse have both reached retirement age. A user aged 70 retiring at 67 with a spouse
            // aged 60 retiring at 65 counts as not retired, so the savings prompts still appear.
            boolean isRetired = currentAge >= retirementAge;
            if (isRetired && spouseName != null) {
                isRetired = spouseCurrentAge >= spouseRetirementAge;
            }

            if (!isRetired) {
                // Yearly contributions replace the single annual-amount prompt and go into a
                // separate sub-list instead of the general prompts.
                if (showYearlySavingsContributions) {
                    savingsPrompts = getYearlySavingsContributionsPrompts();
                } else {
                    FormField formField0 = new FormField();
                    formField0.personId = ownerPersonId;
                    formField0.isRequired = true;
                    formField0.label = StringUtils.getResourceString(R.string.form_question_annualsavings);
                    formField0.informationalText = StringUtils.getResourceString(R.string.form_info_annualsavings);
                    formField0.checkboxDescription = StringUtils.getResourceString(R.string.form_dashboard_annualsavings);

                    // Same rule as for investable assets: the checkbox appears if the calculated
                    // savings can be used or the preference is already calculated.
                    boolean allowDashboardSavings = (annualSavingsCalculatedValue != null && annualSavingsCalculatedValue.canUseDashboardData()) || isAnnualAmountCalculated();
                    formField0.setDisplayUseDashboard(allowDashboardSavings);
                    if (isAnnualAmountCalculated() && annualAmount != null && annualAmount instanceof Double) {
                        formField0.dashboardValue = annualAmount; // unsaved/refreshed
                    } else {
                        formField0.dashboardValue = (annualSavingsCalculatedValue == null || annualSavingsCalculatedValue.getCalculatedValue() == null) ? 0 : annualSavingsCalculatedValue.getCalculatedValue();
                    }

                    FormFieldPart part0 = new FormFieldPart();
                    part0.id = "annualAmount";
                    part0.type = "TEXT";
                    part0.formatPrecision = 0;
                    part0.value = (annualAmount != null && annualAmount instanceof Double) ? FormatNumberUtils.formatCurrency(annualAmount, false, false, false, part0.formatPrecision) : "";
                    part0.characterSet = "NUMERIC";
                    part0.minValue = 0;
                    part0.maxValue = 9.99999999E08;
                    part0.formatSymbol = "$";
                    part0.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                    formField0.parts.add(part0);

                    if (allowDashboardSavings) {
                        FormFieldPart part0b = new FormFieldPart();
                        part0b.id = ANNUAL_AMOUNT_PREFERENCE;
                        part0b.type = "CHECKBOX";
                        part0b.value = annualAmountPreference;
                        formField0.parts.add(part0b);
                    }
                    prompts.add(formField0);
                }

                FormField formField1 = new FormField();
                formField1.personId = ownerPersonId;
                formField1.isRequired = true;
                formField1.label = StringUtils.getResourceString(R.string.form_question_savingsincreaserate);
                formField1.informationalText = StringUtils.getResourceString(R.string.form_info_savingsincreaserate);

                FormFieldPart part1 = new FormFieldPart();
                part1.id = "additionalAttributes.savingsIncreaseRate";
                part1.type = "SLIDER";
                // A missing rate becomes "0" on the goal. The slider runs from 0 to 10 percent in
                // steps of 0.5, shown with one decimal.
                if (additionalAttributes.savingsIncreaseRate == null || !(additionalAttributes.savingsIncreaseRate instanceof String)) {
                    additionalAttributes.savingsIncreaseRate = "0";
                }
                part1.value = additionalAttributes.savingsIncreaseRate;
                part1.characterSet = "NUMERIC";
                part1.minValue = 0;
                part1.maxValue = 10;
                part1.incrementValue = 0.5f;
                part1.formatSymbol = "%";
                part1.formatPrecision = 1;
                formField1.parts.add(part1);

                // With a contributions list, the increase rate joins that sub-list after the
                // contribution fields. The sub-list gets group 0 and no header or footer.
                // Otherwise the rate stays with the general prompts.
                if (savingsPrompts != null) {
                    savingsPrompts.add(formField1);
                    contributionsViewModel = new PCEditableFormFieldListViewModel();
                    contributionsViewModel.setGroupId(0);
                    contributionsViewModel.setIsSubList(true);
                    contributionsViewModel.setPrompts(savingsPrompts);
                    contributionsViewModel.setShowHeader(false);
                    contributionsViewModel.setShowFooter(false);
                } else {
                    prompts.add(formField1);
                }
            }
        } else if (isSocialSecurityGoal(goalCategoryKey)) {
            // Social Security uses shared prompt definitions whose ids
            // getSocialSecurityGoalPrompts remaps onto this goal's fields.
            prompts.addAll(getSocialSecurityGoalPrompts(ownerPersonId, isEmpowerClient));
        } else if (isSpendingType(MyLifeGoalSpending.RETIREMENT_SPENDING, goalCategoryKey)) {
            // Add an extra prompt for "Retirement Age"

            if (additionalAttributes == null) {
                // The spouse retirement age, decrease rate and minimum spending parts below read
                // and seed attribute fields, so the object must exist.
                additionalAttributes = new MyLifeGoalAdditionalAttributes();
            }

            FormField formField0 = new FormField();
            formField0.personId = ownerPersonId;
            formField0.isRequired = true;
            formField0.label = StringUtils.getResourceString(R.string.form_question_retirementage);

            FormFieldPart part0 = new FormFieldPart();
            // The retirement-age prompt edits the goal's own startAge, so for this category
            // startAge is the retirement age.
            part0.id = "startAge";
            part0.type = "TEXT";
            part0.characterSet = "NUMERIC";
            part0.value = (startAge > 0 ? Integer.toString(startAge) : "");
            // The minimum is 18. On PC the maximum is empowerRetirementAge when positive, else 92;
            // other builds compute it through Person.getEmpowerMaxRetirementAge.
            part0.minValue = 18;
            if (PCCoreUtils.isPC()) {
                if(empowerRetirementAge > 0){
                    part0.maxValue = empowerRetirementAge;
                }
                else
                    part0.maxValue = 92;
            }
            else{
                part0.maxValue = Person.getEmpowerMaxRetirementAge(currentAge, empowerRetirementAge);
            }
            part0.formatPrecision = 0;
            part0.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            // With a spouse, the field holds two age parts footed with "you" and the spouse's
            // name.
            if (spouseName != null) {
                part0.footer = StringUtils.getResourceString(R.string.you);
            }
            formField0.parts.add(part0);

            if (spouseName != null) {
                FormFieldPart part0b = new FormFieldPart();
                part0b.id = "additionalAttributes.spouseRetirementAge";
                part0b.type = "TEXT";
                part0b.characterSet = "NUMERIC";
                if (additionalAttributes.spouseRetirementAge == null || !(additionalAttributes.spouseRetirementAge instanceof String)) {
                    // A missing spouse age is seeded from the spouseRetirementAge argument and
                    // saved on the goal.
                    additionalAttributes.spouseRetirementAge = Integer.toString(spouseRetirementAge);
                }
                part0b.value = additionalAttributes.spouseRetirementAge;
                part0b.minValue = 18;
                // The spouse's maximum is 92 on PC; otherwise it is computed from the spouse's
                // current age with 0 as the second argument.
                part0b.maxValue = (PCCoreUtils.isPC() ? 92 : Person.getEmpowerMaxRetirementAge(spouseCurrentAge, 0));
                part0b.formatPrecision = 0;
                part0b.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                part0b.footer = spouseName;
                formField0.parts.add(part0b);
            }
            prompts.add(formField0);
            
  		  // form field for retirement spending data
             FormField formField2 = new FormField();
             formField2.personId = ownerPersonId;
             formField2.isRequired = true;
             formField2.label = StringUtils.getResourceString(R.string.form_question_monthlyspendinggoalretired);
             formField2.informationalText = StringUtils.getResourceString(R.string.form_info_monthlyspendinggoal);
             formField2.checkboxDescription = StringUtils.getResourceString(R.string.form_dashboard_monthlyspendinggoal);
             
             // Same dashboard rule as the other amounts: shown when the calculated spending can be
             // used or the preference is already calculated.
             boolean displayUseDashboard = (annualSpendingGoalCalculatedValue != null && annualSpendingGoalCalculatedValue.canUseDashboardData())  || isAnnualAmountCalculated();
             formField2.setDisplayUseDashboard(displayUseDashboard);
             if (isAnnualAmountCalculated() && annualAmount != null && annualAmount instanceof Double) {
                 formField2.dashboardValue = annualAmount / 12; // unsaved/refreshed
             } else {
                 // The prompt works in monthly values, so the calculated yearly spending is
                 // divided by 12, with 0 when no value exists.
                 formField2.dashboardValue = (annualSpendingGoalCalculatedValue == null || annualSpendingGoalCalculatedValue.getCalculatedValue() == null) ? 0 : annualSpendingGoalCalculatedValue.getCalculatedValue() / 12;
             }
             
             FormFieldPart part2 = new FormFieldPart();
             part2.id = "annualAmount";
             part2.type = "TEXT";
             part2.formatSymbol = "$";
             part2.formatPrecision = 0;
             // Shows the monthly amount. For example, annualAmount 60000 appears as 5,000, with a
             // footer giving the 60,000 yearly figure; saving multiplies the entry by 12 again.
             part2.value = (annualAmount != null && annualAmount instanceof Double) ? FormatNumberUtils.formatCurrency(annualAmount / 12, false, false, false, part2.formatPrecision) : "";
             if (annualAmount != null && annualAmount instanceof Double) {
                 part2.footer = StringUtils.getResourceString(R.string.equals_x_per_year, FormatNumberUtils.formatCurrency(annualAmount, true, false, part2.formatPrecision));
             }
             part2.characterSet = "NUMERIC";
             part2.minValue = 0;
             // The monthly cap of 99,999 is about 1.2 million a year.
             part2.maxValue = 99999.0;
             part2.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
             formField2.parts.add(part2);

             // The checkbox follows the amount part in this field, so on save a "CALCULATED"
             // preference overrides any typed amount.
             if (displayUseDashboard) {
                 FormFieldPart part2b = new FormFieldPart();
                 part2b.id = ANNUAL_AMOUNT_PREFERENCE;
                 part2b.type = "CHECKBOX";
                 part2b.value = annualAmountPreference;
                 formField2.parts.add(part2b);
             }
             prompts.add(formField2);
             
             // Then show an extra prompt for "Retirement Spending Reduction Rate"
             FormField formField1 = new FormField();
             formField1.personId = ownerPersonId;
             formField1.isRequired = true;
             formField1.label = StringUtils.getResourceString(R.string.form_question_spendingdecreaserate);
             formField1.informationalText = StringUtils.getResourceString(R.string.form_info_spendingdecreaserate);
             
             FormFieldPart part1 = new FormFieldPart();
             part1.id = "additionalAttributes.spendingDecreaseRate";
             part1.type = "SLIDER";
             // A missing or empty decrease rate becomes "1" on the goal, which also lets the Float
             // parse further down succeed.
             if (additionalAttributes.spendingDecreaseRate == null || !(additionalAttributes.spendingDecreaseRate instanceof String) || additionalAttributes.spendingDecreaseRate.isEmpty()) {
                 additionalAttributes.spendingDecreaseRate = "1";
             }
             
             part1.value = additionalAttributes.spendingDecreaseRate;
             part1.characterSet = "NUMERIC";
             part1.maxValue = 0;
             // The slider tops out at 5 percent in steps of 0.5.
             part1.maxValue = 5;
             part1.incrementValue = 0.5f;
             part1.formatSymbol = "%";
             part1.formatPrecision = 1;
             formField1.parts.add(part1);
             prompts.add(formField1);

            FormField formField3 = new FormField();
            formField3.personId = ownerPersonId;
            // This field is required only when the decrease rate is above zero.
            // updateValuesWithPrompts reads only required fields, so with a rate of 0 any minimum
            // entered is not saved.
            formField3.isRequired = Float.valueOf(additionalAttributes.spendingDecreaseRate) > 0;
            formField3.label = StringUtils.getResourceString(R.string.form_question_minannualspendingamount);

            FormFieldPart part3 = new FormFieldPart();
            part3.id = "additionalAttributes.minAnnualSpendingAmount";
            part3.type = "TEXT";
            // "25000" is only a display default; it reaches the attributes only when this prompt
            // is saved.
            part3.value = (additionalAttributes.minAnnualSpendingAmount != null && additionalAttributes.minAnnualSpendingAmount instanceof String) ? additionalAttributes.minAnnualSpendingAmount : "25000";
            part3.characterSet = "NUMERIC";
            part3.formatSymbol = "$";
            part3.formatPrecision = 0;
            part3.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            part3.minValue = 0;
            // The minimum cannot exceed the current annual spending amount. With no amount, the
            // general 999,999,999 cap applies.
            part3.maxValue = (annualAmount != null && annualAmount instanceof Double) ? annualAmount : 9.99999999E08;
            formField3.parts.add(part3);
            prompts.add(formField3);
        } else {
            // Add the DESCRIPTION prompt?
            if (hasEditableDescription(goalCategoryKey)) {
                // Only removable goals show a description prompt, limited to 1 to 40 characters.
                FormField formField = new FormField();
                formField.personId = ownerPersonId;
                formField.label = StringUtils.getResourceString(R.string.description);

                FormFieldPart part = new FormFieldPart();
                part.id = "goalDescription";
                part.type = "TEXT";
                part.value = goalDescription;
                part.minLength = 1;
                part.maxLength = 40;
                part.isEnabled = true;
                formField.parts.add(part);
                prompts.add(formField);
            }

            // Add the AMOUNT prompt
            boolean isTaxRelated = this.isTaxRelatedGoal();
            // This single field holds the amount and, depending on category, the tax option and
            // the inflation checkbox.
            FormField formField0 = new FormField();
            formField0.personId = ownerPersonId;

            // The label reads down payment for home and vehicle, amount for other one-time goals,
            // and amount per year for everything else.
            String label = MyLifeGoal.isDownPaymentGoal(goalCategoryKey) ? StringUtils.getResourceString(R.string.down_payment) :
                           MyLifeGoal.isSingleAmountGoal(goalCategoryKey) ? StringUtils.getResourceString(R.string.amount) : StringUtils.getResourceString(R.string.amount_per_year);

            if (isSpendingType(MyLifeGoalSpending.HOME_PURCHASE, goalCategoryKey)) {
                formField0.informationalText = StringUtils.getResourceString(R.string.form_info_home_down_payment);
            } else if (isSpendingType(MyLifeGoalSpending.VEHICLE, goalCategoryKey)) {
                formField0.informationalText = StringUtils.getResourceString(R.string.form_info_vehicle_down_payment);
            }

            FormFieldPart part = new FormFieldPart();
            part.id = "annualAmount";
            part.type = "TEXT";
            part.minValue = 0;
            part.formatPrecision = 0;
            part.value = (annualAmount != null && annualAmount instanceof Double) ? FormatNumberUtils.formatCurrency(annualAmount, false, false, false, part.formatPrecision) : "";
            part.maxValue = 9.99999999E08;
            part.characterSet = "NUMERIC";
            part.formatSymbol = "$";
            part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            formField0.parts.add(part);

            // The option ids "true" and "false" pair with the before-taxes and after-taxes labels.
            // On save, Boolean.valueOf turns the chosen id back into isPreTax.
            if (isTaxRelated) {
                FormFieldPart parts0b = new FormFieldPart();
                parts0b.id = "isPreTax";
                parts0b.type = "OPTIONS";
				parts0b.validIds = Arrays.asList("true","false");
                parts0b.validValues = Arrays.asList(StringUtils.getResourceString(R.string.before_taxes), StringUtils.getResourceString(R.string.after_taxes));
                // After-tax-default goals select "true" only when isPreTax is explicitly true.
                // Other goals select "false" only when isPreTax is explicitly false. A null value
                // therefore picks the category default.
                if (this.isAfterTaxDefault()) {
                    parts0b.value = (isPreTax != null && isPreTax instanceof Boolean && isPreTax) ? "true" : "false";
                } else {
                    parts0b.value = (isPreTax != null && (!(isPreTax instanceof Boolean) || !isPreTax)) ? "false" : "true";
                }
                parts0b.isEnabled = true;
                formField0.parts.add(parts0b);
            }

            if (this.isCOLARelatedGoal()) {
                FormFieldPart part1 = new FormFieldPart();
                boolean isFinalSetting = false;
                part1.type = "CHECKBOX";
                // Annuity and pension show an isNotCOLA box that is checked unless isNotCOLA is
                // explicitly false. Other goals show an isCOLA box that is checked unless
                // isNotCOLA is explicitly true.
                if (this.isNotCOLADefault()) {
                    part1.id = IS_NOT_COLA;
                    isFinalSetting = isNotCOLA != null && (!(isNotCOLA instanceof Boolean) || !isNotCOLA);
                    part1.value = isFinalSetting ? "false" : "true";
                    formField0.checkboxDescription = StringUtils.getResourceString(R.string.is_not_cola);

                } else {
                    part1.id = IS_COLA;
                    isFinalSetting = isNotCOLA == null || (isNotCOLA instanceof Boolean && !isNotCOLA);
                    part1.value = isFinalSetting ? "true" : "false";
                    formField0.checkboxDescription = StringUtils.getResourceString(R.string.is_cola);
                }
                if (isTaxRelated) {
                    // In both branches, a false isFinalSetting means the amount is not adjusted
                    // for inflation. Such an amount starting after the current age is labelled in
                    // future dollars, and every other case in today's dollars.
                    part.footer = StringUtils.getResourceString(startAge > currentAge && !isFinalSetting ? R.string.in_future_dollars : R.string.in_todays_dollars);
                }

                // grey out if "Does not repeat" is selected
                formField0.setColaDisplayStatus(duration != null && duration instanceof Integer && duration <= 1 ? FormField.COLADisplayStatus.IRRELEVANT : FormField.COLADisplayStatus.VALID);

                part1.isEnabled = true;
                formField0.parts.add(part1);
            }
            formField0.label = label;
            prompts.add(formField0);

            //EP Prompts to collect additional data for 'Education' goal
            if (isSpendingType(MyLifeGoalSpending.EDUCATION, goalCategoryKey)) {
                // The three education prompts below read and seed attribute fields, so the object
                // must exist.
                if (additionalAttributes == null) {
                    additionalAttributes = new MyLifeGoalAdditionalAttributes();
                }

                FormField formField1 = new FormField();
                formField1.personId = ownerPersonId;
                formField1.label = StringUtils.getResourceString(R.string.student_birth_year);

                FormFieldPart part1 = new FormFieldPart();
                part1.id = "additionalAttributes.studentBirthYear";
                part1.type = "TEXT";
                // A missing birth year becomes "". On save, an empty year is rejected with the
                // range error.
                if (additionalAttributes.studentBirthYear == null || !(additionalAttributes.studentBirthYear instanceof String)) {
                    additionalAttributes.studentBirthYear = "";
                }
                part1.value = additionalAttributes.studentBirthYear;
                part1.characterSet = "NUMERIC";
                part1.minValue = 1900;
                part1.maxValue = DateUtils.getCalendar(false).get(Calendar.YEAR) - currentAge + empowerRetirementAge;
                part1.formatPrecision = 0;
                part1.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                formField1.parts.add(part1);
                prompts.add(formField1);

                FormField formField2 = new FormField();
                formField2.personId = ownerPersonId;
                formField2.label = StringUtils.getResourceString(R.string.age_when_school_starts);

                FormFieldPart part2 = new FormFieldPart();
                part2.id = "additionalAttributes.studentSchoolStartAge";
                part2.type = "TEXT";
                // A missing or empty school start age becomes "18", accepted from 1 to 125.
                if (additionalAttributes.studentSchoolStartAge == null || !(additionalAttributes.studentSchoolStartAge instanceof String) || additionalAttributes.studentSchoolStartAge.isEmpty()) {
                    additionalAttributes.studentSchoolStartAge = "18";
                }

                part2.value = additionalAttributes.studentSchoolStartAge;
                part2.minValue = 1;
                part2.maxValue = 125;
                part2.formatPrecision = 0;
                part2.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                part2.characterSet = "NUMERIC";
                formField2.parts.add(part2);
                prompts.add(formField2);

                FormField formField3 = new FormField();
                formField3.personId = ownerPersonId;
                formField3.label = StringUtils.getResourceString(R.string.how_many_years_of_school);

                FormFieldPart part3 = new FormFieldPart();
                part3.id = "duration";
                part3.type = "TEXT";
                // A missing duration is set to 4 years on the goal itself before it is shown.
                if (duration == null || !(duration instanceof Integer)) {
                    duration = 4;
                }

                part3.value = Integer.toString(duration);
                part3.minValue = 1;
                part3.maxValue = 125;
                part3.formatPrecision = 0;
                part3.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                part3.characterSet = "NUMERIC";
                formField3.parts.add(part3);
                prompts.add(formField3);
            } else {
                // Add the END AGE prompt might be limited to a number of years
                boolean isSingleAmount = MyLifeGoal.isSingleAmountGoal(goalCategoryKey);
                boolean isLimitedYearsGoal = MyLifeGoal.isOptionalLimitedYearlyGoal(goalCategoryKey);
                // The frequency dropdown appears only for goals that are neither one-time nor work
                // income.
                if (!isSingleAmount && !isLimitedYearsGoal) {
                    boolean isOptionalSingleAmount = MyLifeGoal.isOptionalSingleAmountGoal(goalCategoryKey);

                    FormField formField2 = new FormField();
                    formField2.personId = ownerPersonId;
                    formField2.label = StringUtils.getResourceString(R.string.frequency);

                    FormFieldPart part2 = new FormFieldPart();
                    part2.id = DURATION;
                    part2.type = "OPTIONS";
                    // Maps the duration to an option id: 1 gives "1" (once), any other number
                    // gives "" (set number of years), and null gives "null" (every year).
                    if (duration != null && duration instanceof Integer) {
                        if (duration == 1) {
                            part2.value = "1"; // Repeat once
                        } else {
                            part2.value = ""; // ask for duration
                        }
                    } else {
                        part2.value = DURATION_EVERY_YEAR; // every year is the default
                    }
                    part2.placeholderValue = StringUtils.getResourceString(R.string.select_type);
                    // Only optional single-amount categories get "once". validValues and validIds
                    // are parallel lists, so their order must match.
                    if (isOptionalSingleAmount) {
                        part2.validValues = Arrays.asList(StringUtils.getResourceString(R.string.once), StringUtils.getResourceString(R.string.every_year), StringUtils.getResourceString(R.string.yearly_for_set_years));
                        part2.validIds = Arrays.asList(DURATION_ONCE, DURATION_EVERY_YEAR, "");
						
                    } else {
                        part2.validValues = Arrays.asList(StringUtils.getResourceString(R.string.every_year), StringUtils.getResourceString(R.string.yearly_for_set_years));
                        part2.validIds = Arrays.asList(DURATION_EVERY_YEAR, "");
                    }
                    formField2.parts.add(part2);
                    prompts.add(formField2);
                }

                FormField formField4 = new FormField();
                formField4.personId = ownerPersonId;
                // Sets how the start-age field presents duration. It is once for down payments,
                // one-time goals and a chosen "once"; set years for work income or a limited
                // duration; for life for a null duration. A duration of -1 outside work income
                // matches none of these and leaves startAgeDuration unset.
                if (isDownPaymentGoal(goalCategoryKey)) {
                    formField4.startAgeDuration = FormField.StartAgeDuration.ONCE;
                    formField4.label = StringUtils.getResourceString(R.string.when_will_you_purchase);
                } else if (isSingleAmount) {
                    formField4.startAgeDuration = FormField.StartAgeDuration.ONCE;
                    formField4.label = StringUtils.getResourceString(R.string.when_will_this_happen);
                } else {
                    if (selectedOptionalSingleAmount()) {
                        formField4.startAgeDuration = FormField.StartAgeDuration.ONCE;
                    } else if (isLimitedYearsGoal || isOptionalLimitedYearlyEvent()) {
                        formField4.startAgeDuration = FormField.StartAgeDuration.FOR_SET_NUMBER_OF_YEARS;
                    } else if (isOptionalYearlyEvent()) {
                        formField4.startAgeDuration = FormField.StartAgeDuration.FOR_LIFE;
                    }
                    formField4.label = StringUtils.getResourceString(R.string.when_will_this_start);
                }

                FormFieldPart part0 = new FormFieldPart();
                part0.id = START_AGE;
                part0.name = formField4.label;
                part0.type = "TEXT";
                part0.value = (startAge > 0 ? Integer.toString(startAge) : "");
                // The minimum is the current age. The maximum is empowerRetirementAge when
                // positive, else 125.
                part0.minValue = currentAge;
                if (empowerRetirementAge > 0) {
                    part0.maxValue = empowerRetirementAge;
                } else {
                    part0.maxValue = 125;
                }
                part0.formatPrecision = 0;
                part0.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                part0.characterSet = "NUMERIC";

				// The footer places the start in a calendar year. In calendar year Y, current age
				// 40 and start 45 give the five-years-from-now text with Y + 5. Start 39 gives the
				// one-year-ago text with Y − 1. Equal ages get no footer.
				int yearsFromNow = startAge - currentAge;
                if (yearsFromNow<0) {
					 if (yearsFromNow==-1) {
						part0.footer = StringUtils.getResourceString(R.string.one_year_ago_in_x, DateUtils.getCalendar(false).get(Calendar.YEAR)+yearsFromNow);
					 } else {
						part0.footer = StringUtils.getResourceString(R.string.x_years_ago_in_x, Math.abs(yearsFromNow), DateUtils.getCalendar(false).get(Calendar.YEAR)+yearsFromNow);
					 }
                } else if (yearsFromNow>0){
					if (yearsFromNow==1) {
						part0.footer = StringUtils.getResourceString(R.string.one_year_from_now_in_x, DateUtils.getCalendar(false).get(Calendar.YEAR)+yearsFromNow);
					 } else {
						part0.footer = StringUtils.getResourceString(R.string.x_years_from_now_in_x, yearsFromNow, DateUtils.getCalendar(false).get(Calendar.YEAR)+yearsFromNow);
					 } 
				}
                formField4.parts.add(part0);
                prompts.add(formField4);


                // Every goal that is not one-time gets a duration text part in the same field. It
                // is empty whenever duration is null, work income included.
                if (!isSingleAmount) {
                    FormFieldPart part5 = new FormFieldPart();
                    part5.id = DURATION;
                    part5.type = "TEXT";
                    if (duration != null && duration instanceof Integer) {
                        part5.value = Integer.toString(duration);
                    } else if (isLimitedYearsGoal) {
                        part5.value = "";
                    } else {
                        part5.value = "";
                    }
                    part5.minValue = 1;
                    part5.maxValue = 99;
                    part5.formatPrecision = 0;
                    part5.autoCapitalizationType = part0.autoCapitalizationType;
                    part5.characterSet = "NUMERIC";
                    part5.isEnabled = true;
                    formField4.parts.add(part5);
                }
            }
        }

        // The general list always holds every prompt built above, whichever branch ran.
        generalInfoViewModel.setPrompts(prompts);

        List<PCFormFieldListViewModel> listViewModels = new ArrayList<>();
        listViewModels.add(generalInfoViewModel);

        // The contributions list is added only when it holds prompts, so outside yearly savings
        // contributions the result has one element.
        if (contributionsViewModel != null && contributionsViewModel.getPrompts() != null && !contributionsViewModel.getPrompts().isEmpty()) {
            listViewModels.add(contributionsViewModel);
        }

        return listViewModels;
    }

    /**
     * additionalAttributes must be non-null, which the annual-savings branch guarantees before
     * calling. Ids carry the "Annual Savings." prefix that updateValuesWithPrompts routes to its
     * contributions switch. The two in-plan amounts are disabled display parts; only the outside
     * contribution can be edited.
     */
    public List<FormField> getYearlySavingsContributionsPrompts() {
        List<FormField> savingsFormFields = new ArrayList<>();

        //In plan contributions
        FormField formField0 = new FormField();

        FormFieldPart part0a = new FormFieldPart();
        part0a.name = StringUtils.getResourceString(R.string.empower_form_in_plan_contributions);
        part0a.type = "TEXT";
        part0a.id = String.format("%s.%s", "Annual Savings", "annualSavingsEmployeeContribution");
        part0a.characterSet = "NUMERIC";
        part0a.minValue = 0;
        part0a.maxValue = 9.99999999E08;
        part0a.formatSymbol = "$";
        part0a.formatPrecision = 0;
        part0a.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part0a.isEnabled = false;
        // Stored amounts are parsed with Double.parseDouble, so they must be plain number text.
        // Empty ones leave the part value unset.
        if (!TextUtils.isEmpty(additionalAttributes.savingsInPlanEmployeeContribution)) {
            part0a.value = FormatNumberUtils.formatCurrency(Double.parseDouble(additionalAttributes.savingsInPlanEmployeeContribution), false, false, false, part0a.formatPrecision);
        }
        formField0.parts.add(part0a);


        FormFieldPart part0b = new FormFieldPart();
        part0b.name = StringUtils.getResourceString(R.string.empower_form_employer_contributions);
        part0b.type = "TEXT";
        part0b.id = String.format("%s.%s", "Annual Savings", "annualSavingsEmployerContribution");
        part0b.characterSet = "NUMERIC";
        part0b.minValue = 0;
        part0b.maxValue = 9.99999999E08;
        part0b.formatSymbol = "$";
        part0b.formatPrecision = 0;
        part0b.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part0b.isEnabled = false;
        if (!TextUtils.isEmpty(additionalAttributes.savingsInPlanEmployerMatch)) {
            part0b.value = FormatNumberUtils.formatCurrency(Double.parseDouble(additionalAttributes.savingsInPlanEmployerMatch), false, false, false, part0b.formatPrecision);
        }
        formField0.parts.add(part0b );

        savingsFormFields.add(formField0);

        //Outside contributions
        FormField formField1 = new FormField();
        // The outside-contribution field gets a label, while the in-plan field above is titled
        // only through its parts' names.
        formField1.label = StringUtils.getResourceString( R.string.empower_form_outside_contributions);

        FormFieldPart part1a = new FormFieldPart();
        part1a.type = "TEXT";
        part1a.id = String.format("%s.%s", "Annual Savings", "savingsOutsideValue");
        part1a.characterSet = "NUMERIC";
        part1a.minValue = 0;
        part1a.maxValue = 9.99999999E08;
        part1a.formatSymbol = "$";
        part1a.formatPrecision = 0;
        part1a.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part1a.isEnabled = true;
        if (!TextUtils.isEmpty(additionalAttributes.savingsOutsideValue)) {
            part1a.value = FormatNumberUtils.formatCurrency(Double.parseDouble(additionalAttributes.savingsOutsideValue), false, false, false, part1a.formatPrecision);
        }
        formField1.parts.add(part1a);

        savingsFormFields.add(formField1);

        return savingsFormFields;
    }

    public List<FormField> getSocialSecurityGoalPrompts(long ownerPersonId, boolean isEmpowerClient) {
        // The benefits-table variant of the shared prompts is requested only for Empower clients
        // whose goal stores a table. The loop then renames the matching part ids to annualAmount,
        // annualAmountPreference and startAge, so updateValuesWithPrompts writes into this goal.
        boolean hasSSBenefitsByStartAge = isEmpowerClient && (additionalAttributes != null && additionalAttributes.ssBenefitByStartAge != null);
        List<FormField> prompts = SocialSecurityIncomeData.getPrompts(null, hasSSBenefitsByStartAge);
        for (FormField field : prompts) {
            field.personId = ownerPersonId;

            for (FormFieldPart part : field.parts) {
                // Matching uses contains, so any id holding "socialSecurityAmount" is remapped to
                // the goal's amount.
                if (part.id.contains("socialSecurityAmount")) {
                    part.id = ANNUAL_AMOUNT;
                    part.value = annualAmount != null ? FormatNumberUtils.formatCurrency(annualAmount, false, false, false, part.formatPrecision) : "";
                } else if (part.id.contains(ANNUAL_AMOUNT_PREFERENCE)) {
                    part.id = ANNUAL_AMOUNT_PREFERENCE;
                    part.value = annualAmountPreference;
                    // The dashboard value starts as the stored amount. It is then replaced by the
                    // table's benefit for the current startAge when a table exists and lists that
                    // age. The call also refreshes ssBenefitByStartAgeMap for later
                    // getSSBenefitByStartAge calls.
                    if (annualAmount != null) {
                        field.dashboardValue = annualAmount;
                    }

                    if (additionalAttributes != null && additionalAttributes.ssBenefitByStartAge != null) {
                        Double ssAmount = setSSBenefitByStartAge();

                        if (ssAmount != null) {
                            field.dashboardValue = ssAmount;
                        }
                    }
                } else if (part.id.contains("socialSecurityStartAge")) {
                    // The start-age part is shown empty when startAge is 0 or below, matching the
                    // other start-age prompts.
                    part.id = START_AGE;
                    part.value = startAge > 0 ? Integer.toString(startAge) : "";
                }
            }
        }

        return prompts;
    }

    /**
     * When a benefits table is stored, the map is replaced by a fresh parse of the stored JSON. The Integer
     * key type makes Gson read the string keys as ages. Returns the benefit for the current start
     * age, or null if that age is missing. Returns 0.0 when no table is stored.
     */
    public Double setSSBenefitByStartAge() {
        if (additionalAttributes != null && additionalAttributes.ssBenefitByStartAge != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<Integer, Double>>() {
            }.getType();
            ssBenefitByStartAgeMap = gson.fromJson(additionalAttributes.ssBenefitByStartAge, type);

            return ssBenefitByStartAgeMap.get(startAge);
        }
        return 0.0;
    }

    public Double getSSBenefitByStartAge(Integer startAge) {
        // Reads only the cached map, so it returns 0.0 until setSSBenefitByStartAge has parsed a
        // table, and 0.0 for ages the table lacks.
        if (ssBenefitByStartAgeMap != null && ssBenefitByStartAgeMap.containsKey(startAge)) {
            return ssBenefitByStartAgeMap.get(startAge);
        }

        return 0.0;
    }

    // Returns NULL if there is no issue, otherwise an error for the form
    public String updateValuesWithPrompts(List<FormField> prompts, boolean isEmpowerClient) {
        // Passes no connected accounts and a total of 0, so an amount-saved prompt takes the
        // user-input path.
        return updateValuesWithPrompts(prompts, isEmpowerClient, null, 0);
    }

    // Returns NULL if there is no issue, otherwise an error for the form
    public String updateValuesWithPrompts(List<FormField> prompts, boolean isEmpowerClient, List<PersonAccount> connectedExternalAccounts, double totalValue) {
        // Records that a frequency dropdown already set the duration, so a later duration text box
        // in the same pass is ignored. The dropdown field precedes the text box in the prompt
        // order built above.
        boolean foundDuration = false;
        // Only required fields are read. The first failing check returns its message at once, and
        // values from parts processed before it stay written on this goal.
        for (FormField field : prompts) {
            if (field.isRequired) {
                for (FormFieldPart part : field.parts) {
                    // Ids are split on a literal dot. "additionalAttributes.spendingDecreaseRate"
                    // gives root "additionalAttributes" and key "spendingDecreaseRate", while an
                    // id with no dot uses the whole id as root.
                    String[] idParts = part.id.split(Pattern.quote("."));
                    String rootKey = idParts[0];
                    if (idParts.length > 1) {
                        if (rootKey.equals(ADDITIONAL_ATTRIBUTES)) {
                            String attrKey = idParts[1];
                            boolean usesDashboardValues;
                            if (additionalAttributes == null) {
                                additionalAttributes = new MyLifeGoalAdditionalAttributes();
                            }

                            if (attrKey.equals("studentBirthYear")) {
                                // The year must lie within the part's minimum and maximum. An
                                // empty value and an out-of-range value return the same formatted
                                // message. Integer.valueOf expects plain digits here.
                                String birthYearError = StringUtils.getResourceString(R.string.form_error_age, (int)part.minValue, (int)part.maxValue);
                                if (TextUtils.isEmpty(part.value)) {
                                    return birthYearError;
                                } else {
                                    int number = Integer.valueOf(part.value);
                                    if ((number < part.minValue) || (number > part.maxValue)) {
                                        return birthYearError;
                                    }
                                }
                            } else if (attrKey.equals("minAnnualSpendingAmount")) {

                                String minAnnualSpendingAmountError;

                                // Empower clients get the retired wording. Both messages show the
                                // bounds as whole-dollar currency.
                                if(isEmpowerClient) {
                                    minAnnualSpendingAmountError = StringUtils.getResourceString(R.string.form_error_minannualspendingamountretired,
                                            FormatNumberUtils.formatCurrency(part.minValue, true, false,0),
                                            FormatNumberUtils.formatCurrency(part.maxValue, true, false, 0));
                                }
                                else {
                                    minAnnualSpendingAmountError = StringUtils.getResourceString(R.string.form_error_minannualspendingamount,
                                            FormatNumberUtils.formatCurrency(part.minValue, true, false,0),
                                            FormatNumberUtils.formatCurrency(part.maxValue, true, false, 0));
                                }

                                if (TextUtils.isEmpty(part.value)) {
                                    return minAnnualSpendingAmountError;
                                } else {
                                    double inputVal = FormatNumberUtils.getNumberFromString(part.value);

                                    if ((inputVal < part.minValue) || (inputVal > part.maxValue)) {
                                        return minAnnualSpendingAmountError;
                                    }
                                }
                            }

                            // Sets the attribute field whose name equals the key to the raw part
                            // string. A key with no such field, or a field that does not take a
                            // String, throws; the exception is only printed and the loop
                            // continues.
                            try {
                                Field adField = MyLifeGoalAdditionalAttributes.class.getDeclaredField(attrKey);
                                adField.set(additionalAttributes, part.value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // When the investable-asset checkbox reads "CALCULATED", the stored
                            // amount becomes the field's dashboard value formatted with no
                            // decimals. Because that checkbox follows the amount part, it
                            // overwrites what the typed part set.
                            usesDashboardValues = attrKey.equals("investibleAssetPreference") && part.value.equals("CALCULATED");
                            if (usesDashboardValues) {
                                additionalAttributes.investibleAssetAmount = FormatNumberUtils.formatCurrency(field.dashboardValue, false, false, false, 0);
                            }
                        } else if (rootKey.equals("Annual Savings")) {
                            // Each contribution must be non-empty and within the part's bounds;
                            // the message shows the bounds as whole dollars.
                            String annualSavingsError = StringUtils.getResourceString(R.string.form_error_annualsavings, FormatNumberUtils.formatCurrency((int) part.minValue, true, false, 0), FormatNumberUtils.formatCurrency((int) part.maxValue, true, false, 0));
                            if (TextUtils.isEmpty(part.value)) {
                                return annualSavingsError;
                            } else {
                                double inputVal = FormatNumberUtils.getNumberFromString(part.value);
                                if (inputVal < part.minValue) {
                                    return annualSavingsError;
                                }

                                if (inputVal > part.maxValue) {
                                    return annualSavingsError;
                                }
                            }

                            // The second id segment picks which attribute receives the formatted
                            // input text. A segment outside the three cases is checked but not
                            // stored.
                            String savingsPart = idParts[1];
                            switch (savingsPart) {
                                case "annualSavingsEmployeeContribution": {
                                    additionalAttributes.savingsInPlanEmployeeContribution = part.value;
                                    break;
                                }
                                case "annualSavingsEmployerContribution": {
                                    additionalAttributes.savingsInPlanEmployerMatch = part.value;
                                    break;
                                }

                                case "savingsOutsideValue": {
                                    additionalAttributes.savingsOutsideValue = part.value;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (rootKey.equals("annualAmount")) {
                            if (TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.form_error_amount);
                            }

                            // The entry is parsed from display text, so grouped or symbol-bearing
                            // input goes through FormatNumberUtils rather than Double.parseDouble.
                            double number = FormatNumberUtils.getNumberFromString(part.value);

                            if (number < part.minValue) {
                                return StringUtils.getResourceString(R.string.form_error_amount_low, (int) part.minValue);
                            }

                            if (number > part.maxValue) {
                                return StringUtils.getResourceString(R.string.form_error_amount_high, (int) part.maxValue);
                            }

                            // Retirement spending expects monthly amount, but keeps it's values from MyLifeGoals
                            if (isSpendingType(MyLifeGoalSpending.RETIREMENT_SPENDING, goalCategoryKey)) {
                                // For example, a monthly entry of 5,000 stores 60000.
                                annualAmount = FormatNumberUtils.getNumberFromString(part.value) * 12;
                            } else {
                                annualAmount = FormatNumberUtils.getNumberFromString(part.value);

                                // If they are editing an issued, Social Security Goal, we can set SSIPending to false
                                // as they entered an amount.
                                if (isSocialSecurityGoal(goalCategoryKey)) {
                                    additionalAttributes.isSsiPending = "false";
                                }
                            }
                        } else if (rootKey.equals("isPreTax")) {
                            // Boolean.valueOf returns true only for "true", ignoring case; any
                            // other id gives false.
                            isPreTax = Boolean.valueOf(part.value); // also true/false is required
                        } else if (rootKey.equals(IS_COLA)) {
                            // The isCOLA box stores its inverse: "false" or "0" marks the amount
                            // as not adjusted for inflation.
                            isNotCOLA = part.value.equals("false") || part.value.equals("0");
                        } else if (rootKey.equals(IS_NOT_COLA)) {
                            // The isNotCOLA box is stored as given: "true" or "1" marks the amount
                            // as not adjusted for inflation.
                            isNotCOLA = part.value.equals("true") || part.value.equals("1");
                        } else if (rootKey.equals(ANNUAL_AMOUNT_PREFERENCE)) {
                            annualAmountPreference = part.value;
                            // A calculated preference replaces the amount with the field's
                            // dashboard value. For retirement spending that value is monthly,
                            // hence the factor of 12. Since the checkbox follows the amount part
                            // in its field, this replaces any typed amount.
                            if (annualAmountPreference.equals("CALCULATED")) {
                                annualAmount = field.dashboardValue;
                                if (isSpendingType(MyLifeGoalSpending.RETIREMENT_SPENDING, goalCategoryKey)) {
                                    annualAmount *= 12; // Retirement spending shows monthly values
                                }
                            }
                        } else if (rootKey.equals(START_AGE)) {
                            // For education goals with a birth year, the minimum start age rises
                            // to the student's current age. For a birth year B in calendar year Y,
                            // that is Y − B. additionalAttributes must exist for education goals
                            // here.
                            if(goalCategoryKey.equals(MyLifeGoalSpending.EDUCATION.name()) &&
                                    !TextUtils.isEmpty(additionalAttributes.studentBirthYear)){
                                part.minValue = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(additionalAttributes.studentBirthYear);
                            }
                            if (TextUtils.isEmpty(part.value)) {
                                return String.format(StringUtils.getResourceString(R.string.form_error_startage), (int) part.minValue, (int) part.maxValue);
                            }

                            int number = Integer.valueOf(part.value);

                            if ((number < part.minValue) || (number > part.maxValue)) {
                                return String.format(StringUtils.getResourceString(R.string.form_error_startage), (int) part.minValue, (int) part.maxValue);
                            }
                            // Social Security entries clear the pending flag. Education goals also
                            // copy the age into the school start age attribute.
                            startAge = Integer.valueOf(part.value);

                            if (isSocialSecurityGoal(goalCategoryKey)) {
                                // If they are editing an issued, Social Security Goal, we can set SSIPending to false
                                // as they entered an amount.
                                additionalAttributes.isSsiPending = "false";
                            } else if (isEducationGoal(goalCategoryKey)) {
                                additionalAttributes.studentSchoolStartAge = part.value;
                            }
                        } else if (rootKey.equals("goalDescription")) {
                            if (TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.form_error_description);
                            }
                            goalDescription = part.value;
                        } else if (rootKey.equals(DURATION)) {
                            // "null" clears the duration for every year. A non-empty dropdown
                            // choice is parsed. An empty dropdown choice (set years) skips to the
                            // next part with foundDuration still false, so the following text box
                            // is checked and parsed. Example: dropdown "" and box "10" give 10;
                            // dropdown "1" gives 1 and the box is ignored.
                            if (part.value.equals(DURATION_EVERY_YEAR)) {
                                duration = null;
                                foundDuration = true;
                            } else if (part.isDropDown()) {
                                if (TextUtils.isEmpty(part.value)) {
                                    continue; // silently fail
                                }
                                duration = Integer.valueOf(part.value);
                                foundDuration = true;
                            } else if (!foundDuration) {
                                if (TextUtils.isEmpty(part.value)) {
                                    return StringUtils.getResourceString(R.string.form_error_duration);
                                }

                                int number = Integer.valueOf(part.value);

                                if (number < part.minValue) {
                                    return StringUtils.getResourceString(R.string.form_error_duration_low, (int) part.minValue);
                                }

                                if (number > part.maxValue) {
                                    return StringUtils.getResourceString(R.string.form_error_duration_high, (int) part.maxValue);
                                }

                                duration = Integer.valueOf(part.value);
                            }
                        } else if (rootKey.equals(EP_PROMPT_ID_PERSON_ID)) {
                            // the student id is not stored on the goal
                        } else if (rootKey.equals(EP_PROMPT_ID_NAME)) {
                            if (TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.form_error_name);
                            }
                            // Requires a Person with a non-null name, set through setPerson before
                            // this call.
                            person.name.firstName = part.value;
                        } else if (rootKey.equals(EP_PROMPT_ID_BIRTH_YEAR)) {
                            if (TextUtils.isEmpty(part.value)) {
                                // The message for a missing birth year is the birth-year question
                                // text itself.
                                return StringUtils.getResourceString(R.string.form_question_birthyear);
                            }
                            additionalAttributes.studentBirthYear = part.value;
                            // The birth year updates both the goal attribute and a new DateInfo on
                            // the person, so only the year is set there.
                            person.birthday = new DateInfo();
                            person.birthday.year = part.value;
                        } else if (rootKey.equals(EP_PROMPT_ID_RELATIONSHIP)) {
                            if (TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.form_error_relationship);
                            }
                            person.relationship = part.value;
                        } else if (rootKey.equals(EP_PROMPT_ID_EDUCATION_TYPE)) {
                            if (TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.form_error_educationtype);
                            }
                            additionalAttributes.educationType = part.value;
                        } else if (rootKey.equals(EP_PROMPT_ID_DESCRIPTION)) {
                            if (TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.form_error_description);
                            }
                            goalDescription = part.value;
                        } else if (rootKey.equals(EP_PROMPT_ID_AMOUNT_TO_COVER)) {
                            if (TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.education_plan_amount_to_cover_error_text);
                            }
                            // Parsed with Double.parseDouble, so the amount must be plain number
                            // text.
                            annualAmount = Double.parseDouble(part.value);
                        } else if (rootKey.equals(EP_PROMPT_ID_AMOUNT_SAVED) ||
                                (rootKey.equals(EP_PROMPT_ID_ACCOUNT_SELECTION) && !part.validValues.isEmpty())) {
                            // An empty amount saved is an error, while an empty account-selection
                            // value falls through and counts as 0 on the user-input path.
                            if (rootKey.equals(EP_PROMPT_ID_AMOUNT_SAVED) && TextUtils.isEmpty(part.value)) {
                                return StringUtils.getResourceString(R.string.education_plan_amount_saved_so_far_error_text);
                            }
                            CollegePlannerProfile.CollegePlannerAccountSummary accountSummary =
                                    new CollegePlannerProfile.CollegePlannerAccountSummary();
                            // With connected accounts, their JSON is stored and the summary uses
                            // the calculated totalValue with monthly contributions. Without them,
                            // the account list is "[]" and the summary uses the entered value.
                            if (connectedExternalAccounts != null && !connectedExternalAccounts.isEmpty()) {
                                additionalAttributes.personAccounts =
                                        PersonAccount.getPersonAccountsJsonString(connectedExternalAccounts);
                                accountSummary.currentAccountValues = new CollegePlannerProfile.AnnualCollegeSavings();
                                accountSummary.currentAccountValues.calculatedValuePreference = "CALCULATED";
                                accountSummary.currentAccountValues.calculatedValue = totalValue;
                                accountSummary.contributionFrequency =
                                        PCEPGoalContributionViewModel.Companion.getFREQUENCY_MONTHLY();
                            } else {
                                additionalAttributes.personAccounts = "[]";
                                accountSummary.currentAccountValues = new CollegePlannerProfile.AnnualCollegeSavings();
                                accountSummary.currentAccountValues.calculatedValuePreference = "USER_INPUT";
                                if (TextUtils.isEmpty(part.value)) {
                                    accountSummary.currentAccountValues.userInputValue = 0;
                                } else {
                                    accountSummary.currentAccountValues.userInputValue =
                                            Double.parseDouble(part.value);
                                }
                            }
                            // The summary is kept as a JSON string inside the attributes, not as
                            // an object.
                            additionalAttributes.collegeAccountSummary =
                                    accountSummary.getJsonString();
                        }
                    }
                }
            }
        }
        return null; // Success!
    }


    public String getJsonString() {
        // Builds the JSON by hand: a fixed class marker, then one entry per instance data field
        // whose value is non-null, keyed by the field name.
        StringBuilder builder = new StringBuilder("{\"class\":\"com.bridezo.mylife.data.MyLifeGoalData\"");

        try {
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Skipping static and final fields leaves out the constants and SORT, so only
                // per-goal data is written.
                if (!Modifier.isFinal(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                    String fieldName = field.getName();
                    Object fieldValue = field.get(this);
                    // The cached benefits map and the Person object are never written.
                    if (!fieldName.equals("ssBenefitByStartAgeMap") && !(fieldValue instanceof Person)) {
                        // Replace a null duration
                        if ((fieldValue == null) && fieldName.equals(DURATION)) {
                            // A null duration becomes "1" for one-time goals and "null" otherwise.
                            // Because duration is an Integer field, these are written unquoted,
                            // giving "duration":1 or "duration":null.
                            fieldValue = isSingleAmountGoal(goalCategoryKey) ? DURATION_ONCE : DURATION_EVERY_YEAR;
                        }

                        if (fieldName.equals(ADDITIONAL_ATTRIBUTES)) {
                            // The attributes are embedded as raw nested JSON from their own
                            // getJsonString, or as an empty object when absent.
                            fieldValue = fieldValue == null ? "{}" : additionalAttributes.getJsonString();
                        }

                        if (fieldValue != null) {
                            builder.append(",");
                            // String fields go through Gson so that quotes and backslashes are
                            // escaped, and with HTML escaping disabled characters such as < and &
                            // stay literal. Other types use toString, so a Double 60000 becomes
                            // 60000.0 and a Boolean becomes true.
                            if (field.getType().equals(String.class)) {
                                builder.append("\"" + fieldName + "\":" + new GsonBuilder().disableHtmlEscaping().create().toJson(fieldValue));
                            } else {
                                builder.append("\"" + fieldName + "\":" + fieldValue);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // On a reflection failure, the entries built so far are kept and the object is still
            // closed.
            e.printStackTrace();
        }

        builder.append("}");
        return builder.toString();
    }

    /**
     * Annual savings sorts first, then goals by ascending start age. Among equal ages, retirement
     * spending, the user's Social Security and the spouse's Social Security come before the rest,
     * and other ties compare equal. For example, retirement spending at 67 precedes a pension at
     * 67, and a pension at 62 precedes both.
     */
    public static Comparator<MyLifeGoal> SORT = new Comparator<MyLifeGoal>() {
        @Override
        public int compare(MyLifeGoal o1, MyLifeGoal o2) {
            if (isIncomeType(MyLifeGoal.MyLifeGoalIncome.ANNUAL_SAVINGS, o1.goalCategoryKey)) {
                return -1;
            } else if (isIncomeType(MyLifeGoal.MyLifeGoalIncome.ANNUAL_SAVINGS, o2.goalCategoryKey)) {
                return 1;
            }

            if (o1.startAge < o2.startAge) {
                return -1;
            } else if (o1.startAge > o2.startAge) {
                return 1;
            }

            if (isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, o1.goalCategoryKey)) {
                return -1;
            } else if (isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, o2.goalCategoryKey)) {
                return 1;
            }

            if (isIncomeType(MyLifeGoal.MyLifeGoalIncome.SOCIAL_SECURITY_INCOME, o1.goalCategoryKey)) {
                return -1;
            } else if (isIncomeType(MyLifeGoal.MyLifeGoalIncome.SOCIAL_SECURITY_INCOME, o2.goalCategoryKey)) {
                return 1;
            }

            if (isIncomeType(MyLifeGoal.MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, o1.goalCategoryKey)) {
                return -1;
            } else if (isIncomeType(MyLifeGoal.MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, o2.goalCategoryKey)) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * For example, "RENTAL_INCOME" gives "ic_goals_rental_income".
     */
    public static String iconImageName(String categoryKey) {
        return "ic_goals_" + categoryKey.toLowerCase(Locale.US);
    }


    // Returns the icon name and the texts of a goal cell
    public static MyLifeGoalCellDescriptionParts getGoalCellDescriptionParts(MyLifeGoal goal, String userName, int userCurrentAge, String spouseName) {
        // Fills the cell parts: tint from the goal type, icon, shortened title and a whole-dollar
        // amount. It then adds a repetition text and a date text chosen by category, and finally
        // the tax and inflation note.
        boolean isRetirementSpending = isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, goal.goalCategoryKey);

        MyLifeGoalCellDescriptionParts parts = new MyLifeGoalCellDescriptionParts();
        parts.tint = MyLifeGoal.goalTypeTint(goal.isIncomeGoal());
        parts.iconImageName = MyLifeGoal.iconImageName(goal.goalCategoryKey);
        parts.titleString = goal.shortGoalDescription();
        // A null amount is shown as 0.
        parts.amountString = FormatNumberUtils.formatCurrency(goal.annualAmount == null ? 0 : goal.annualAmount, true, false, 0);
        if (isIncomeType(MyLifeGoalIncome.ANNUAL_SAVINGS, goal.goalCategoryKey)) {
            // The increase rate is 0 when the attributes or the rate string are missing, and its
            // text appears only for a rate above 0.
            float rate = goal.additionalAttributes != null && !TextUtils.isEmpty(goal.additionalAttributes.savingsIncreaseRate) ? Float.valueOf(goal.additionalAttributes.savingsIncreaseRate) : 0;
            if (rate > 0) {
                parts.amountRepetitionString = StringUtils.getResourceString(R.string.increased_by_x_per_year, FormatNumberUtils.formatPercent(rate, true, false, 1));
            } else {
                parts.amountRepetitionString = "";
            }

            parts.amountString = StringUtils.getResourceString(R.string.x_per_year, parts.amountString);
        } else {
            // The checks run in order, so a down payment gets the down wording and never per-year
            // wording, even though it is also a one-time goal.
            if (MyLifeGoal.isDownPaymentGoal(goal.goalCategoryKey)) {
                parts.amountRepetitionString = StringUtils.getResourceString(R.string.down);
            } else if (MyLifeGoal.isSingleAmountGoal(goal.goalCategoryKey) || goal.selectedOptionalSingleAmount()) {
                // display nothing
            } else if (goal.isNonOptionalYearlyEvent()) {
                // A duration of -1 gets per-year wording with no repetition text.
                parts.amountString = StringUtils.getResourceString(R.string.x_per_year, parts.amountString);
            } else if (goal.isOptionalYearlyEvent()) {
                // A null duration adds the for-life text. A duration above 1 adds the for-N-years
                // text, using the singular form when N is 1.
                parts.amountString = StringUtils.getResourceString(R.string.x_per_year, parts.amountString);
                if (goal.isOptionalLimitedYearlyEvent()) {
                    int duration = goal.duration;
                    if (duration == 1) {
                        parts.amountRepetitionString = StringUtils.getResourceString(R.string.for_1_year);
                    } else {
                        parts.amountRepetitionString = StringUtils.getResourceString(R.string.for_x_years, duration);
                    }
                } else if (goal.isOptionalYearlyEvent()) {
                    parts.amountRepetitionString = StringUtils.getResourceString(R.string.for_life);
                }
            }

            if (MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, goal.goalCategoryKey)) {
                parts.titleString = spouseName + "'s " + StringUtils.getResourceString(R.string.social_security);
                // The spouse's Social Security cell is titled with the spouse's name, and its date
                // text adds userCurrentAge to the goal's startAge.
                parts.dateString = StringUtils.getResourceString(R.string.in_x, userCurrentAge + goal.startAge);
            } else if (isEducationGoal(goal.goalCategoryKey)) {
                // The education date is birth year plus school start age, so birth year B with
                // start age 18 gives B + 18. A string that fails validation counts as 0. Education
                // goals must carry attributes here.
                int birthYear = ModelUtils.isStringValid(goal.additionalAttributes.studentBirthYear, false) ? Integer.valueOf(goal.additionalAttributes.studentBirthYear) : 0;
                int startAge = ModelUtils.isStringValid(goal.additionalAttributes.studentSchoolStartAge, false) ? Integer.valueOf(goal.additionalAttributes.studentSchoolStartAge) : 0;
                parts.dateString = StringUtils.getResourceString(R.string.in_x, birthYear + startAge);
            } else {
                parts.dateString = StringUtils.getResourceString(R.string.age_x, goal.startAge);
                if (isRetirementSpending) {
                    parts.amountRepetitionString = "";
                    if (goal.additionalAttributes != null) {
                        // Retirement spending appends the spouse's retirement age when a spouse
                        // name is given and the stored age is positive. An empty stored age counts
                        // as 0 and is omitted.
                        if (spouseName != null && (goal.additionalAttributes.spouseRetirementAge != null)) {
                            int spouseAge = goal.additionalAttributes.spouseRetirementAge.isEmpty() ? 0 : Integer.valueOf(goal.additionalAttributes.spouseRetirementAge);
                            if (spouseAge > 0) {
                                parts.dateString += " / " + StringUtils.getResourceString(R.string.spouse) + " " + Integer.toString(spouseAge);
                            }
                        }



                        // The reduction text appears only for a decrease rate above 0, and an
                        // empty rate counts as 0.
                        if (goal.additionalAttributes.spendingDecreaseRate != null) {
                            float rate = goal.additionalAttributes.spendingDecreaseRate.isEmpty() ? 0 : Float.valueOf(goal.additionalAttributes.spendingDecreaseRate);
                            if (rate > 0) {
                                parts.amountRepetitionString = StringUtils.getResourceString(R.string.reduced_by_x_per_year, FormatNumberUtils.formatPercent(rate, true, false, 1));
                            }
                        }
                    }
                } else if (MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.SOCIAL_SECURITY_INCOME, goal.goalCategoryKey) && !TextUtils.isEmpty(userName)) {
                    // The user's own Social Security cell is titled with the user's name when one
                    // is given; otherwise the shortened description stays.
                    parts.titleString = userName + "'s " + StringUtils.getResourceString(R.string.social_security);
                }
            }
        }

        parts.taxString = getGoalCellDescriptionTaxPart(goal);

        return parts;
    }

    public static String getGoalCellDescriptionTaxPart(MyLifeGoal goal) {
        // Returns an empty string when neither a tax note nor an inflation note applies.
        String taxString = "";
        String colaString = null;

        // Join the tax before/after and the COLA info, separated by a comma

        if (goal.isTaxRelatedGoal()) {
            // After-tax-default goals show the after-taxes note when isPreTax is null or false.
            // Other tax-related goals show it only when isPreTax is explicitly false. Before taxes
            // never produces a note.
            if (goal.isAfterTaxDefault()) {
                if (goal.isPreTax == null || (goal.isPreTax instanceof Boolean && !goal.isPreTax)) {
                    // after
                    taxString = StringUtils.getResourceString(R.string.after_taxes);
                    // Keeps the first character as given and lowercases the rest, turning an
                    // all-capitals resource into sentence case.
                    taxString = taxString.substring(0, 1) + taxString.substring(1).toLowerCase();
                }
            } else {
                if (goal.isPreTax != null && (!(goal.isPreTax instanceof Boolean) || !goal.isPreTax)) {
                    // after
                    taxString = StringUtils.getResourceString(R.string.after_taxes);
                    taxString = taxString.substring(0, 1) + taxString.substring(1).toLowerCase();
                }
            }
        }

        // The inflation note is skipped when "once" is chosen. Annuity and pension show it when
        // isNotCOLA is null or true; other goals only when it is explicitly true.
        if (goal.isCOLARelatedGoal() && !goal.selectedOptionalSingleAmount()) {
            if (goal.isNotCOLADefault()) {
                if (goal.isNotCOLA == null || (goal.isNotCOLA instanceof Boolean && goal.isNotCOLA)) {
                    colaString = StringUtils.getResourceString(R.string.not_increased_with_inflation);
                }
            } else {
                if (goal.isNotCOLA != null && (!(goal.isNotCOLA instanceof Boolean) || goal.isNotCOLA)) {
                    colaString = StringUtils.getResourceString(R.string.not_increased_with_inflation);
                }
            }
        }

        // With both notes present, the inflation note is lowercased after a comma; alone it keeps
        // its own case.
        if (!TextUtils.isEmpty(colaString)) {
            if (!TextUtils.isEmpty(taxString)) {
                taxString = taxString + ", " + colaString.toLowerCase();
            } else {
                taxString = colaString;
            }
        }

        return taxString;
    }

    public String getAutomationIdentifier() {
        // For example, "VACATION|goalKey_" followed by the creation milliseconds.
        return goalCategoryKey + "|" + goalKey;
    }
}
