/*
 * Holds one household member's profile as public fields and turns it into change requests and
 * editable form fields. Callers can clone a person, edit the copy, and pass it to getUpdateParams
 * on the original. That method writes each changed field into one JSON object and puts it in a
 * parameter map. The prompt builders map fields to FormField and FormFieldPart objects whose part
 * ids match the JSON keys or dotted paths such as "birthday.year". Their limits, labels and
 * editability depend on FlavorUtils.isPC(), isEnrolled and the relationship. Static id lists and
 * their label lists are kept in the same order, so a list position maps an id to its label.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSavingCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSpendingCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSpendingGoalCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.InvestableAssetsInfoCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.NetworthCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A member of the user's household and the form prompts used to edit the profile.
 */

public class Person implements Serializable, Cloneable {
    /**
     * Only ids above this value count as saved in exists(), so both 0 and the field default of -1
     * mean the person has no stored record yet.
     */
    public static final int INVALID_PERSON_ID = 0;
    /**
     * Many of these keys serve both as JSON keys in getUpdateParams and as FormFieldPart ids or id
     * prefixes in the prompt builders, so renaming one changes both the request and the form id.
     */
    public static final String TAXFILING_STATUS = "taxFilingStatus";
    public static final String NUM_OF_DEPENDENTS = "numOfDependents";
    /**
     * Risk tolerance ids, listed in RISKTOLERANCE_IDS in the same order as the labels from
     * riskToleranceValues and the texts from riskToleranceDescriptions.
     */
    public static final String RISKTOLERANCE_NO_RISK = "NO_RISK";
    public static final String RISKTOLERANCE_LOW_RISK = "LOW_RISK";
    public static final String RISKTOLERANCE_SOME_RISK = "SOME_RISK";
    public static final String RISKTOLERANCE_MEDIUM_RISK = "MEDIUM_RISK";
    public static final String RISKTOLERANCE_HIGH_RISK = "HIGH_RISK";
    public static final String MARITAL_STATUS = "maritalStatus";
    public static final String EMPLOYMENT_STATUS = "employmentStatus";
    public static final String EMPLOYER_NAME = "employerName";
    public static final String OCCUPATION = "occupation";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String PHONE = "phone";
    public static final String HOME_PHONE = "homePhone";
    public static final String INTERNATIONAL_PHONE = "internationalPhone";
    public static final String AGE = "age";
    public static final String RETIREMENT_AGE = "retirementAge";
    public static final String LIFE_EXPECTANCY = "lifeExpectancy";
    public static final String BIRTHDAY = "birthday";
    public static final String NAME = "name";
    public static final String RELATIONSHIP = "relationship";
    public static final String PRIMARY_PORTFOLIO_GOAL = "primaryPortfolioGoal";
    public static final String USER_RISK_TOLERANCE = "userRiskTolerance";
    public static final String SECOND_PERSON_CONTRIBUTING = "secondPersonContributing";
    public static final String INVESTMENT_GOAL = "investmentGoal";
    public static final String SPONSOR = "sponsor";
    public static final String INVESTABLEASSETS = "investableAssets";
    public static final String NETWORTH = "networth";
    public static final String INCOME = "income";
    public static final String USER_CONTEXT_PROFILE = "userContextProfile";
    public static final String IS_UMB_CIP_CONSENTED = "isUmbCipConsented";
    public static final String PERSON = "person";
    public static final String PERSON_NAME = "name";
    public static final String PERSON_ROLE = "personRole";
    public static final String PERSON_ID = "personId";
    public static final String ANNUAL_SPENDING_GOAL = "annualSpendingGoal";
    public static final String ANNUAL_SPENDING = "annualSpending";
    public static final String ANNUAL_SAVING = "annualSavings";
    public static final String PENSION_INCOME = "pensionIncome";
    public static final String USER_INPUT_PENSION_INCOME = "userInputIncome";
    public static final String SOCIAL_SECURITY_INCOME = "socialSecurityIncome";
    public static final String HAS_STOCK_COMPENSATION = "hasStockCompensation";
    public static final String NOTES_FOR_ADVISOR = "notesForAdvisor";
    public static final String ADDRESS = "address";
    public static final String MAILING_ADDRESS = "mailingAddress";
    public static final String CITIZENSHIP_STATUS = "citizenshipStatus";
    public static final String US_CITIZEN_SINCE_YEAR = "usCitizenSinceYear";
    public static final String COUNTRY_OF_BIRTH = "countryOfBirth";
    public static final String GOVERNMENT_ID_TYPE = "governmentIdType";
    public static final String GOVERNMENT_IDS = "governmentIds";
    public static final String SSN = "ssn";
    public static final String PATRIOT_ACT_GOVT_OFFICIAL = "patriotActGovtOfficial";
    public static final String PATRIOT_ACT_ASSOCIATION = "patriotActAssociation";

    /**
     * Age limits for the prompts. AGE_MAX caps ages and birth years only when no positive life
     * expectancy is known, and AGE_MIN also lowers the latest allowed birth year, so a user must
     * be at least 18.
     */
    public static final int RETIREMENT_AGE_MIN = 18;
    public static final int RETIREMENT_AGE_MAX = 92;
    public static final int AGE_MIN = 18;
    public static final int AGE_MAX = 125;
    /**
     * Default ceiling for retirement age and the offset added to a current age when
     * FlavorUtils.isPC() is false; getEmpowerMaxRetirementAge shows the numbers.
     */
    public static final int EMPOWER_DEFAULT_RETIREMENT_AGE_MAX = 85;
    public static final int EMPOWER_MAX_RETIREMENT_AGE_OFFSET = 6;

    /**
     * Portfolio goal ids. A position in PRIMARY_PORTFOLIO_GOAL_IDS matches the same position in
     * primaryPortfolioGoalValues, not the order of these declarations.
     */
    public static final String PRIMARYPORTFOLIO_GOAL_CAPITAL_PRESERVATION = "CAPITAL_PRESERVATION";
    public static final String PRIMARYPORTFOLIO_GOAL_LONG_TERM_GROWTH_FOR_RETIREMENT = "LONG_TERM_GROWTH_FOR_RETIREMENT";
    public static final String PRIMARYPORTFOLIO_GOAL_HEIRS_OR_CHARITY = "NO_RISK";
    public static final String PRIMARYPORTFOLIO_GOAL_MODERATE_GROWTH = "MODERATE_GROWTH";
    public static final String PRIMARYPORTFOLIO_GOAL_AGGRESSIVE_GROWTH = "AGGRESSIVE_GROWTH";
    public static final String PRIMARYPORTFOLIO_GOAL_RETIREMENT_INCOME = "RETIREMENT_INCOME";
    public static final String PRIMARYPORTFOLIO_GOAL_GROWTH_ABOVE_INFLATION = "GROWTH_ABOVE_INFLATION";
    public static final String PRIMARYPORTFOLIO_GOAL_UPCOMING_EXPENSE = "UPCOMING_EXPENSE";
    public static final String PRIMARYPORTFOLIO_GOAL_OTHER = "OTHER";

    public static final String INVESTABLEASSETS_RANGE = "investableAssetsRange";

    /**
     * Marital status ids; isMarried only compares against MARITAL_STATUS_MARRIED, so the other
     * three all count as not married.
     */
    public static final String MARITAL_STATUS_SINGLE = "SINGLE";
    public static final String MARITAL_STATUS_MARRIED = "MARRIED";
    public static final String MARITAL_STATUS_DIVORCED = "DIVORCED";
    public static final String MARITAL_STATUS_WIDOWED = "WIDOWED";

    /**
     * Null means nothing chosen yet. The prompts then show an empty value, and getUpdateParams
     * sends these fields only when the edited copy holds a non-empty one.
     */
    public String maritalStatus = null;
    public String userRiskTolerance = null;
    public String primaryPortfolioGoal = null;

    /**
     * Starts non-null because getUpdateParams calls equals on both this and the edited copy's
     * investableAssets without a null check.
     */
    public InvestableAssetsInfoCalculatedOrUserValue investableAssets = new InvestableAssetsInfoCalculatedOrUserValue();
    public String investableAssetsRange = "";

    /**
     * Stays -1 until the person is stored, which keeps exists() false; getUpdateParams adds
     * PERSON_ID only when the edited copy exists.
     */
    public long id = -1;
    public long spouseId = -1;
    /**
     * An empty relationship makes isSelf, isSpouse and isChild all false, so the person is treated
     * as another household member in prompts and updates.
     */
    public String relationship = "";
    public NameInfo name = new NameInfo();
    public String emailAddress = "";
    public String phone = "";
    public String homePhone = "";
    /**
     * Null means no international number. isInternationalPhoneChanged only reports a change when
     * the edited copy has one, so going back to null writes no entry.
     */
    public InternationalPhone internationalPhone = null;
    public Address address = new Address();
    public Address mailingAddress = new Address();
    public DateInfo birthday = new DateInfo();
    /**
     * Null means no income data; getUpdateParams writes income only when the edited copy holds a
     * value.
     */
    public IncomeValue income = null;
    public AnnualSpendingGoalCalculatedOrUserValue annualSpendingGoal = new AnnualSpendingGoalCalculatedOrUserValue();
    public AnnualSpendingCalculatedOrUserValue annualSpending = new AnnualSpendingCalculatedOrUserValue();
    public AnnualSavingCalculatedOrUserValue annualSavings = new AnnualSavingCalculatedOrUserValue();
    public NetworthCalculatedOrUserValue networth = new NetworthCalculatedOrUserValue();
    /**
     * Boxed so that "no pension" is distinct from 0.0; getUpdateParams can send an explicit null
     * when the edited copy clears it.
     */
    public Double pensionIncome = null;
    public SocialSecurityIncomeData socialSecurityIncome = new SocialSecurityIncomeData();
    public String hasStockCompensation = null;
    public boolean secondPersonContributing = false;
    /**
     * 0 means unknown; because it is below AGE_MIN, getAgePrompt shows an empty value instead of
     * 0.
     */
    public int age = 0;
    public int retirementAge = 0;
    /**
     * 0 means unknown. The age, birth year and retirement age prompts then fall back to AGE_MAX or
     * RETIREMENT_AGE_MAX instead of this value.
     */
    public int lifeExpectancy = 0;
    public TargetPortfolio recommendedTargetPortfolio = null;
    public boolean targetPortfolioDetermined = false;
    public String taxFilingStatus = null;
    /**
     * Nullable count; getUpdateParams checks it with ModelUtils.isNumberValid before comparing it
     * or sending it.
     */
    public Integer numOfDependents = null;
    public boolean isRetired = false;
    public NotesForAdvisor notesForAdvisor = null;

    public String citizenshipStatus = null;
    public int usCitizenSinceYear = 0;
    public String countryOfBirth = null;
    public String governmentIdType = null;
    public ArrayList<GovernmentIdentification> governmentIds = new ArrayList<>();

    public SocialSecurityNumber ssn = new SocialSecurityNumber();

    public Boolean isUmbCipConsented = false;
    public Boolean patriotActGovtOfficial = null;
    public PatriotActAssociation patriotActAssociation = new PatriotActAssociation();

    public String employmentStatus = null;
    public String employerName = null;
    public String occupation = null;

    public static final String RELATIONSHIP_SELF = "SELF";
    public static final String RELATIONSHIP_SPOUSE = "SPOUSE";
    public static final String RELATIONSHIP_SON = "SON";
    public static final String RELATIONSHIP_DAUGHTER = "DAUGHTER";
    public static final String RELATIONSHIP_CHILD = "CHILD";
    public static final String RELATIONSHIP_MOTHER = "MOTHER";
    public static final String RELATIONSHIP_FATHER = "FATHER";
    public static final String RELATIONSHIP_BROTHER = "BROTHER";
    public static final String RELATIONSHIP_SISTER = "SISTER";
    public static final String RELATIONSHIP_GRANDSON = "GRANDSON";
    public static final String RELATIONSHIP_GRANDDAUGHTER = "GRANDDAUGHTER";
    public static final String RELATIONSHIP_OTHER = "OTHER";

    /**
     * When true, the age, birth year and first name prompts are disabled and carry
     * PersonFlavorUtils.getUneditableMessage; in the PC flavor it also locks the date-of-birth
     * prompt.
     */
    public boolean isEnrolled = false;
    public List<EmpowerContextProfile> empowerContextProfiles = new ArrayList<>();

    // Instantiate new spouse
    static public Person newSpouse() {
        // The new spouse has id -1, so exists() is false and getUpdateParams leaves out PERSON_ID
        // until the person is saved.
        Person p = new Person();
        p.relationship = RELATIONSHIP_SPOUSE;
        return p;
    }

    // Instantiate new child
    static public Person newChild() {
        // Uses the generic CHILD id; isChild also accepts SON and DAUGHTER.
        Person p = new Person();
        p.relationship = RELATIONSHIP_CHILD;
        return p;
    }

    // Copy
    @Override
    public Object clone() {
        // Builds the copy with the constructor instead of super.clone, so any field that is null
        // or skipped in the source keeps the new object's field default. Nested values are copied
        // through their own clone or copy, and strings through new String.
        Person rp = new Person();

        rp.id = this.id;
        rp.spouseId = this.spouseId;
        // An empty relationship is not copied, so the copy keeps the default "" instead of a null.
        if (!TextUtils.isEmpty(this.relationship)) {
            rp.relationship = new String(this.relationship);
        }
        if (this.name != null) {
            rp.name = (NameInfo) this.name.clone();
        }
        if (this.emailAddress != null) {
            rp.emailAddress = new String(this.emailAddress);
        }
        if (this.phone != null) {
            rp.phone = new String(this.phone);
        }
        if (this.homePhone != null) {
            rp.homePhone = new String(this.homePhone);
        }
        if (this.internationalPhone != null) {
            rp.internationalPhone = (InternationalPhone) this.internationalPhone.clone();
        }
        if (this.address != null) {
            rp.address = (Address) this.address.clone();
        }
        if (this.mailingAddress != null) {
            rp.mailingAddress = (Address) this.mailingAddress.clone();
        }
        if (this.birthday != null) {
            rp.birthday = (DateInfo) this.birthday.clone();
        }
        if (this.income != null) {
            rp.income = this.income.copy();
        }
        if (this.annualSpendingGoal != null) {
            rp.annualSpendingGoal = this.annualSpendingGoal.copy();
        }
        if (this.annualSpending != null) {
            rp.annualSpending = this.annualSpending.copy();
        }
        if (this.annualSavings != null) {
            rp.annualSavings = this.annualSavings.copy();
        }
        if (this.networth != null) {
            rp.networth = this.networth.copy();
        }
        // Re-boxes the same numeric value so the copy has its own Double.
        if (this.pensionIncome != null) {
            rp.pensionIncome = this.pensionIncome.doubleValue();
        }
        if (this.socialSecurityIncome != null) {
            rp.socialSecurityIncome = (SocialSecurityIncomeData) this.socialSecurityIncome.clone();
        }
        if (this.userRiskTolerance != null) {
            rp.userRiskTolerance = new String(this.userRiskTolerance);
        }
        if (this.primaryPortfolioGoal != null) {
            rp.primaryPortfolioGoal = new String(this.primaryPortfolioGoal);
        }
        if (this.hasStockCompensation != null) {
            rp.hasStockCompensation = new String(this.hasStockCompensation);
        }
        rp.secondPersonContributing = this.secondPersonContributing;
        rp.age = this.age;
        rp.retirementAge = this.retirementAge;
        rp.lifeExpectancy = this.lifeExpectancy;
        rp.investableAssetsRange = new String(this.investableAssetsRange);
        if (this.investableAssets != null) {
            rp.investableAssets = this.investableAssets.copy();
        }
        if (this.recommendedTargetPortfolio != null) {
            rp.recommendedTargetPortfolio = (TargetPortfolio) this.recommendedTargetPortfolio.clone();
        }
        rp.targetPortfolioDetermined = this.targetPortfolioDetermined;
        if (this.taxFilingStatus != null) {
            rp.taxFilingStatus = new String(this.taxFilingStatus);
        }
        if (this.maritalStatus != null) {
            rp.maritalStatus = new String(this.maritalStatus);
        }
        if (this.numOfDependents != null) {
            rp.numOfDependents = this.numOfDependents.intValue();
        }
        rp.isRetired = this.isRetired;
        if (this.notesForAdvisor != null) {
            rp.notesForAdvisor = (NotesForAdvisor) this.notesForAdvisor.clone();
        }
        if (this.citizenshipStatus != null) {
            rp.citizenshipStatus = new String(this.citizenshipStatus);
        }
        rp.usCitizenSinceYear = this.usCitizenSinceYear;
        if (this.countryOfBirth != null) {
            rp.countryOfBirth = new String(this.countryOfBirth);
        }
        if (this.governmentIdType != null) {
            rp.governmentIdType = new String(this.governmentIdType);
        }
        if (this.governmentIds != null) {
            // The list is new but holds the same GovernmentIdentification objects, so a change to
            // one element shows in both persons.
            rp.governmentIds = new ArrayList<GovernmentIdentification>(this.governmentIds);
        }
        if (this.ssn != null) {
            rp.ssn = (SocialSecurityNumber) this.ssn.clone();
        }
        if (this.patriotActGovtOfficial != null) {
            rp.patriotActGovtOfficial = new Boolean(this.patriotActGovtOfficial);
        }
        if (this.isUmbCipConsented != null) {
            rp.isUmbCipConsented = new Boolean(this.isUmbCipConsented);
        }
        if (this.employmentStatus != null) {
            rp.employmentStatus = new String(this.employmentStatus);
        }
        if (this.employerName != null) {
            rp.employerName = new String(this.employerName);
        }
        if (this.occupation != null) {
            rp.occupation = new String(this.occupation);
        }
        if (this.patriotActAssociation != null) {
            // Both persons end up referring to one PatriotActAssociation object, so changes made
            // to it through either person are seen by the other.
            rp.patriotActAssociation = this.patriotActAssociation;
        }
        // The context profile list is not copied; the clone keeps the empty list from its own
        // field initialiser.
        rp.isEnrolled = this.isEnrolled;
        return rp;
    }

    /**
     * Returns a new LinkedList on each call, so a caller can add or remove entries without
     * changing the result of later calls.
     */
    public static List<String> relationshipIds() {
        return new LinkedList<>(Arrays.asList(RELATIONSHIP_SELF,
                RELATIONSHIP_SPOUSE,
                RELATIONSHIP_SON,
                RELATIONSHIP_DAUGHTER,
                RELATIONSHIP_CHILD,
                RELATIONSHIP_MOTHER,
                RELATIONSHIP_FATHER,
                RELATIONSHIP_BROTHER,
                RELATIONSHIP_SISTER,
                RELATIONSHIP_GRANDSON,
                RELATIONSHIP_GRANDDAUGHTER,
                RELATIONSHIP_OTHER));
    }

    /**
     * Looks up a string resource named "relationship_" plus the id, so "SON" looks up
     * relationship_SON. A null or empty id returns "" without touching resources.
     */
    public static String relationshipValue(String id) {
        if (!TextUtils.isEmpty(id)) {
            Context ctx = ApplicationUtils.getApplicationContext();
            String name = String.format("relationship_%s", id);
            int resourceId = ApplicationUtils.getApplicationContext().getResources().getIdentifier(name, "string", ctx.getPackageName());
            return StringUtils.getResourceString(resourceId);
        }
        return "";
    }

    /**
     * Maps each id in order through relationshipValue, so the result lines up one-to-one with the
     * ids passed in.
     */
    public static List<String> relationshipValues(List<String> ids) {
        List<String> relationships = new ArrayList<>();
        for (String id : ids) {
            relationships.add(relationshipValue(id));
        }
        return relationships;
    }

    /**
     * Call this on the stored person with the edited copy p. Each field that differs is appended
     * as "key":value, with a comma before every entry after the first. The map is written to only
     * if at least one entry was added. Example: if only age changes from 40 to 41 and retirement
     * age from 65 to 67, PERSON gets {"age":41,"retirementAge":67} and true is returned.
     */
    public boolean getUpdateParams(Person p, HashMap<String, String> params) {
        StringBuilder personDetails = new StringBuilder();
        personDetails.append("{");
        boolean updated = false;

        // Age is always compared, including a change to 0. It is the first possible entry, so it
        // never needs a leading comma.
        if (this.age != p.age) {
            personDetails.append("\"" + AGE + "\":" + p.age);
            updated = true;
        }

        // A null or empty value in p is skipped, so for this and the other string fields handled
        // this way only a non-empty value that differs from the current one is written.
        if (!TextUtils.isEmpty(p.emailAddress)) {
            if (this.emailAddress == null || !this.emailAddress.equals(p.emailAddress)) {
                if (updated) {
                    personDetails.append(",");
                }
                // The email is passed through StringUtils.stringWithQuotesAndBackspaceEncoded
                // before it is placed between quotes.
                personDetails.append("\"" + EMAIL_ADDRESS + "\":" + "\"" + StringUtils.stringWithQuotesAndBackspaceEncoded(p.emailAddress) + "\"");
                updated = true;
            }
        }

        if (!TextUtils.isEmpty(p.phone)) {
            if (this.phone == null || !this.phone.equals(p.phone)) {
                if (updated) {
                    personDetails.append(",");
                }
                // Phone numbers are sent after StringUtils.strippedPhoneNumber, but they are
                // compared in their unstripped form.
                personDetails.append("\"" + PHONE + "\":" + "\"" + StringUtils.strippedPhoneNumber(p.phone) + "\"");
                updated = true;
            }
        }

        if (!TextUtils.isEmpty(p.homePhone)) {
            if (this.homePhone == null || !this.homePhone.equals(p.homePhone)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + HOME_PHONE + "\":" + "\"" + StringUtils.strippedPhoneNumber(p.homePhone) + "\"");
                updated = true;
            }
        }

        // Written as a nested object with countryCode, callingCode and phoneNumber string members
        // taken from p.
        if (isInternationalPhoneChanged(p)) {
            if (updated) {
                personDetails.append(",");
            }
            personDetails.append("\"" + INTERNATIONAL_PHONE + "\":" + String.format("{\"countryCode\":\"%s\", \"callingCode\":\"%s\", \"phoneNumber\":\"%s\"}",
                    p.internationalPhone.countryCode, p.internationalPhone.callingCode, p.internationalPhone.phoneNumber));
            updated = true;
        }

        if (this.lifeExpectancy != p.lifeExpectancy) {
            if (updated) {
                personDetails.append(",");
            }
            personDetails.append("\"" + LIFE_EXPECTANCY + "\":" + p.lifeExpectancy);
            updated = true;
        }

        if (!TextUtils.isEmpty(p.maritalStatus)) {
            if (this.maritalStatus == null || !this.maritalStatus.equals(p.maritalStatus)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + MARITAL_STATUS + "\":" + "\"" + p.maritalStatus + "\"");
                updated = true;
            }
        }

        // A valid count in p is sent when the current count is invalid or differs. It is written
        // as a quoted string, for example "numOfDependents":"2".
        if (ModelUtils.isNumberValid(p.numOfDependents, true)) {
            boolean different = true;
            if (ModelUtils.isNumberValid(this.numOfDependents, true)) {
                different = !this.numOfDependents.equals(p.numOfDependents);
            }
            if (different) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + NUM_OF_DEPENDENTS + "\":" + "\"" + p.numOfDependents + "\"");
                updated = true;
            }
        }

        if (!TextUtils.isEmpty(p.primaryPortfolioGoal)) {
            if (this.primaryPortfolioGoal == null || !this.primaryPortfolioGoal.equals(p.primaryPortfolioGoal)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + PRIMARY_PORTFOLIO_GOAL + "\":" + "\"" + StringUtils.stringWithQuotesAndBackspaceEncoded(p.primaryPortfolioGoal) + "\"");
                updated = true;
            }
        }

        if (!TextUtils.isEmpty(p.userRiskTolerance)) {
            if (this.userRiskTolerance == null || !this.userRiskTolerance.equals(p.userRiskTolerance)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + USER_RISK_TOLERANCE + "\":" + "\"" + StringUtils.stringWithQuotesAndBackspaceEncoded(p.userRiskTolerance) + "\"");
                updated = true;
            }
        }

        // Here the key is passed into getJsonString instead of being written inline. Networth,
        // income, spending goal, spending and savings follow the same pattern.
        if (!this.investableAssets.equals(p.investableAssets)) {
            if (updated) {
                personDetails.append(",");
            }
            personDetails.append(p.investableAssets.getJsonString(INVESTABLEASSETS));
            updated = true;
        }

        if (this.secondPersonContributing != p.secondPersonContributing) {
            if (updated) {
                personDetails.append(",");
            }
            // The boolean is sent as the quoted text "true" or "false", not as a JSON boolean.
            personDetails.append("\"" + SECOND_PERSON_CONTRIBUTING + "\":" + "\"" + (p.secondPersonContributing ? "true" : "false") + "\"");
            updated = true;
        }

        if (this.retirementAge != p.retirementAge) {
            if (updated) {
                personDetails.append(",");
            }
            personDetails.append("\"" + RETIREMENT_AGE + "\":" + p.retirementAge);
            updated = true;
        }

        // Birthday and name are nested objects; each is written with its own getJsonString after
        // the key.
        if (p.birthday != null) {
            if (this.birthday == null || !this.birthday.equals(p.birthday)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + BIRTHDAY + "\":" + p.birthday.getJsonString());
                updated = true;
            }
        }

        if (p.name != null) {
            if (this.name == null || !this.name.equals(p.name)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + PERSON_NAME + "\":" + p.name.getJsonString());
                updated = true;
            }
        }

        if (p.networth != null) {
            if (this.networth == null || !this.networth.equals(p.networth)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append(p.networth.getJsonString(NETWORTH));
                updated = true;
            }
        }

        if (p.income != null) {
            if (this.income == null || !this.income.equals(p.income)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append(p.income.getJsonString(INCOME));
                updated = true;
            }
        }

        // Entered when either side has a pension value. Stored 1200.0 and edited null gives
        // "pensionIncome":{"userInputIncome":null}. Stored null and edited 500.0 gives the 500.0.
        // Two equal values write nothing.
        if (this.pensionIncome != null || p.pensionIncome != null) {
            if (this.pensionIncome == null || !this.pensionIncome.equals(p.pensionIncome)) {
                if (updated) {
                    personDetails.append(",");
                }
                if (p.pensionIncome != null) {
                    personDetails.append("\"" + PENSION_INCOME + "\":" + "{\"" + USER_INPUT_PENSION_INCOME + "\":" + p.pensionIncome + "}");
                } else {
                    personDetails.append("\"" + PENSION_INCOME + "\":" + "{\"" + USER_INPUT_PENSION_INCOME + "\":" + "null}");
                }
                updated = true;
            }
        }

        if (p.annualSpendingGoal != null) {
            if (this.annualSpendingGoal == null || !this.annualSpendingGoal.equals(p.annualSpendingGoal)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append(p.annualSpendingGoal.getJsonString(ANNUAL_SPENDING_GOAL));
                updated = true;
            }
        }

        if (p.annualSpending != null) {
            if (this.annualSpending == null || !this.annualSpending.equals(p.annualSpending)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append(p.annualSpending.getJsonString(ANNUAL_SPENDING));
                updated = true;
            }
        }

        // In the PC flavor savings are always sent with getJsonString. Otherwise the code picks
        // between that and getJsonStringForAnnualSavingsOutside, depending on which value the user
        // changed.
        if (p.annualSavings != null) {
            if (this.annualSavings == null || !this.annualSavings.equals(p.annualSavings)) {
                if (updated) {
                    personDetails.append(",");
                }
                if (FlavorUtils.isPC()) {
                    personDetails.append(p.annualSavings.getJsonString(ANNUAL_SAVING));
                }

                // Check for value changes
                else {
                    // Becomes true when p has a user-entered outside savings value that is new or
                    // differs from the stored one, or when the stored person has no annualSavings
                    // at all.
                    boolean isOutsideAnnualSavingsValueTrue = false;

                    // Check if a value was edited and changed from the outside value
                    if(p.annualSavings.userInputAnnualSavingsOutsideValue != null) {
                        if(this.annualSavings != null) {
                            isOutsideAnnualSavingsValueTrue = this.annualSavings.userInputAnnualSavingsOutsideValue == null || !p.annualSavings.userInputAnnualSavingsOutsideValue.equals(this.annualSavings.userInputAnnualSavingsOutsideValue);
                        }
                        else {
                            isOutsideAnnualSavingsValueTrue = true;
                        }
                    }

                    // Check if we are using the outside value.
                    if(!isOutsideAnnualSavingsValueTrue) {
                        // The aggregated outside value exists
                        if(p.annualSavings.aggregatedOutsideValue != null) {

                            // With an aggregated outside value present, switching from a
                            // non-calculated stored value to a calculated edited one uses the
                            // outside form; every other combination uses the plain form.
                            if(this.annualSavings != null && !this.annualSavings.isCalculated() && p.annualSavings.isCalculated()) {
                                personDetails.append(p.annualSavings.getJsonStringForAnnualSavingsOutside(ANNUAL_SAVING));
                            }
                            else {
                                personDetails.append(p.annualSavings.getJsonString(ANNUAL_SAVING));

                            }
                        }

                        // All other outside values or calculated values
                        else {
                            personDetails.append(p.annualSavings.getJsonString(ANNUAL_SAVING));
                        }
                    }

                    // The outside value or calculated and user input values
                    else {
                        // The user edited the outside value itself, so the outside form of the
                        // JSON is sent.
                        personDetails.append(p.annualSavings.getJsonStringForAnnualSavingsOutside(ANNUAL_SAVING));
                    }
                }

                updated = true;
            }
        }

        // The JSON is built before the comma is written. A null result writes nothing and leaves
        // the updated flag as it was, even though the two values differ.
        if (p.socialSecurityIncome != null) {
            if (this.socialSecurityIncome == null || !this.socialSecurityIncome.equals(p.socialSecurityIncome)) {
                String socialSecurityParams = p.socialSecurityIncome.getJsonString();
                if (socialSecurityParams != null) {
                    if (updated) {
                        personDetails.append(",");
                    }
                    personDetails.append("\"" + SOCIAL_SECURITY_INCOME + "\":" + socialSecurityParams);
                    updated = true;
                }
            }
        }

        // Works like the pension check. An edited null while the stored value is set still writes
        // an entry, with null concatenated into the quoted text.
        if (this.hasStockCompensation != null || p.hasStockCompensation != null) {
            if (this.hasStockCompensation == null || !this.hasStockCompensation.equals(p.hasStockCompensation)) {
                if (updated) {
                    personDetails.append(",");
                }
                if (p.hasStockCompensation != null) {
                    personDetails.append("\"" + HAS_STOCK_COMPENSATION + "\":" + "\"" + p.hasStockCompensation + "\"");
                } else {
                    personDetails.append("\"" + HAS_STOCK_COMPENSATION + "\":" + "\"" + null + "\"");
                }
                updated = true;
            }
        }

        if (p.notesForAdvisor != null) {
            if (this.notesForAdvisor == null || !this.notesForAdvisor.equals(p.notesForAdvisor)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + NOTES_FOR_ADVISOR + "\":" + p.notesForAdvisor.getJsonString());
                updated = true;
            }
        }

        if (p.address != null) {
            if (this.address == null || !this.address.equals(p.address)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + ADDRESS + "\":" + p.address.getJsonString());
                updated = true;
            }
        }

        // Handle when mailing address is removed or when mailing address is set/updated
        if (mailingAddress != null && p.mailingAddress == null) {
            if (updated) {

                personDetails.append(",");
            }
            personDetails.append(String.format("\"%s\":null", MAILING_ADDRESS));
            updated = true;
        } else if (p.mailingAddress != null) {
            if (mailingAddress == null || !mailingAddress.equals(p.mailingAddress)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append(String.format("\"%s\":%s", MAILING_ADDRESS, p.mailingAddress.getJsonString()));
                updated = true;
            }
        }

        if (p.taxFilingStatus != null) {
            if (this.taxFilingStatus == null || !this.taxFilingStatus.equals(p.taxFilingStatus)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append("\"" + TAXFILING_STATUS + "\":" + "\"" + p.taxFilingStatus + "\"");
                updated = true;
            }
        }
        // Flavor-specific fields are appended here. The helper gets the current flag so it can
        // place commas, and returns the new flag. It must run after the entries above and before
        // the relationship.
        updated = PersonFlavorUtils.getUpdateParams(this, p, updated, personDetails);

        // The primary user's relationship is never sent; the check uses this person's
        // relationship, not the copy's.
        if (!isSelf() && !TextUtils.isEmpty(p.relationship)) {
            if (this.relationship == null || !this.relationship.equals(p.relationship)) {
                if (updated) {
                    personDetails.append(",");
                }
                personDetails.append(String.format("\"%s\":\"%s\"", RELATIONSHIP, p.relationship));
                updated = true;
            }
        }

        // The closing brace and the map entries are added only when something was written.
        // PERSON_ID takes this object's id, but only if the copy exists. Anyone other than self is
        // also sent with PERSON_ROLE "OTHER".
        if (updated) {
            personDetails.append("}");
            if (p.exists()) {
                params.put(PERSON_ID, Long.toString(id));
            }
            params.put(PERSON, personDetails.toString());

            if (!isSelf()) {
                params.put(PERSON_ROLE, "OTHER");
            }
            return true;
        }
        return false;
    }

    /**
     * Reports a change only when p has an international phone and this one is missing or not equal
     * to it; a null in p always gives false.
     */
    public final boolean isInternationalPhoneChanged(Person p){

        if(p.internationalPhone != null) {
            if(this.internationalPhone == null){
                return true;
            }
            return !this.internationalPhone.equals(p.internationalPhone);
        }
        return false;
    }

    /**
     * True only for stored ids, meaning values above INVALID_PERSON_ID; the default -1 and 0 both
     * give false.
     */
    public boolean exists() {
        return id > INVALID_PERSON_ID;
    }

    // Is this person the primary user?
    public boolean isSelf() {
        return !TextUtils.isEmpty(relationship) && relationship.equals(RELATIONSHIP_SELF);
    }

    // Is this person the spouse?
    public boolean isSpouse() {
        return !TextUtils.isEmpty(relationship) && relationship.equals(RELATIONSHIP_SPOUSE);
    }

    // Is this person a child?
    public boolean isChild() {
        // SON, DAUGHTER and the generic CHILD all count as a child; GRANDSON and GRANDDAUGHTER do
        // not.
        return !TextUtils.isEmpty(relationship) && ((relationship.equals(RELATIONSHIP_CHILD)) ||
                (relationship.equals(RELATIONSHIP_DAUGHTER)) ||
                (relationship.equals(RELATIONSHIP_SON)));
    }

    /**
     * Turns a dropdown position into a risk id; position 3 gives MEDIUM_RISK, and -1 or 5 gives
     * "".
     */
    public static String riskToleranceIdValue(int position) {
        if (position < 0 || position >= RISKTOLERANCE_IDS.size()) {
            return "";
        }
        return RISKTOLERANCE_IDS.get(position);
    }


    /**
     * Labels in the order of RISKTOLERANCE_IDS; a new call re-reads the resource strings each
     * time.
     */
    public static List<String> riskToleranceValues() {
        return Arrays.asList(StringUtils.getResourceString(R.string.risktolerance_no_risk),
                StringUtils.getResourceString(R.string.risktolerance_low_risk),
                StringUtils.getResourceString(R.string.risktolerance_some_risk),
                StringUtils.getResourceString(R.string.risktolerance_medium_risk),
                StringUtils.getResourceString(R.string.risktolerance_high_risk));
    }


    public static List<String> riskToleranceDescriptions() {
        return Arrays.asList(StringUtils.getResourceString(R.string.description_risktolerance_no_risk),
                StringUtils.getResourceString(R.string.description_risktolerance_low_risk),
                StringUtils.getResourceString(R.string.description_risktolerance_some_risk),
                StringUtils.getResourceString(R.string.description_risktolerance_medium_risk),
                StringUtils.getResourceString(R.string.description_risktolerance_high_risk));
    }


    /**
     * The same order as the label and description lists; riskToleranceIndex and the risk prompt
     * rely on this match.
     */
    public static final List<String> RISKTOLERANCE_IDS =
            Arrays.asList(RISKTOLERANCE_NO_RISK,
                    RISKTOLERANCE_LOW_RISK,
                    RISKTOLERANCE_SOME_RISK,
                    RISKTOLERANCE_MEDIUM_RISK,
                    RISKTOLERANCE_HIGH_RISK);

    /**
     * "MEDIUM_RISK" gives 3. An empty value gives -1, and so does an id that is not in the list,
     * through indexOf.
     */
    public int riskToleranceIndex() {
        return TextUtils.isEmpty(userRiskTolerance) ? -1 : RISKTOLERANCE_IDS.indexOf(userRiskTolerance);
    }

    /**
     * Builds a resource name from the lowercased id, so "HIGH_RISK" looks up
     * risktolerance_high_risk. getIdentifier returns 0 when no such resource exists, and this
     * returns "" in that case.
     */
    public String riskToleranceDisplayValue(Context ctx) {
        if (TextUtils.isEmpty(userRiskTolerance))
            return "";
        int id = ctx.getResources().getIdentifier("risktolerance_" + userRiskTolerance.toLowerCase(Locale.US), "string", ctx.getPackageName());
        return (id > 0) ? ctx.getString(id) : "";
    }

    /**
     * Label by position in riskToleranceValues; an index outside 0 to 4 gives "".
     */
    public static String riskToleranceDisplayValue(int index) {
        List<String> values = riskToleranceValues();
        return (index >= 0 && index < values.size()) ? values.get(index) : "";
    }


    /**
     * Position to goal id through PRIMARY_PORTFOLIO_GOAL_IDS; an out-of-range position gives "".
     */
    public static String primaryPortfolioGoalIdValue(int position) {
        if (position < 0 || position >= PRIMARY_PORTFOLIO_GOAL_IDS.size()) {
            return "";
        }
        return PRIMARY_PORTFOLIO_GOAL_IDS.get(position);
    }


    /**
     * The label order must match PRIMARY_PORTFOLIO_GOAL_IDS position by position.
     */
    public static List<String> primaryPortfolioGoalValues() {
        return Arrays.asList(StringUtils.getResourceString(R.string.primary_portfolio_goal_long_term_growth_for_retirement),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_retirement_income),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_capital_preservation),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_growth_above_inflation),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_moderate_growth),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_aggressive_growth),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_upcoming_expense),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_no_risk),
                StringUtils.getResourceString(R.string.primary_portfolio_goal_other));
    }


    public static final List<String> PRIMARY_PORTFOLIO_GOAL_IDS = Arrays.asList(
            PRIMARYPORTFOLIO_GOAL_LONG_TERM_GROWTH_FOR_RETIREMENT,
            PRIMARYPORTFOLIO_GOAL_RETIREMENT_INCOME,
            PRIMARYPORTFOLIO_GOAL_CAPITAL_PRESERVATION,
            PRIMARYPORTFOLIO_GOAL_GROWTH_ABOVE_INFLATION,
            PRIMARYPORTFOLIO_GOAL_MODERATE_GROWTH,
            PRIMARYPORTFOLIO_GOAL_AGGRESSIVE_GROWTH,
            PRIMARYPORTFOLIO_GOAL_UPCOMING_EXPENSE,
            PRIMARYPORTFOLIO_GOAL_HEIRS_OR_CHARITY,
            PRIMARYPORTFOLIO_GOAL_OTHER);


    /**
     * For self and spouse the answer comes from maritalStatus, where null or invalid counts as not
     * married. Any other relationship, including an empty one, returns true, so the tax-filing
     * part offers them the married statuses.
     */
    public boolean isMarried() {
        if (isSelf() || isSpouse()) {
            return ModelUtils.isStringValid(maritalStatus, false) ? maritalStatus.equals(MARITAL_STATUS_MARRIED) : false;
        }
        return true;
    }

    /**
     * Static version used while a form is being edited, before the chosen marital status is saved
     * on a person.
     */
    static public boolean isMarried(String maritalStatus) {
        return ModelUtils.isStringValid(maritalStatus, false) ? maritalStatus.equals(MARITAL_STATUS_MARRIED) : false;
    }

    static public List<String> maritalStatusValues() {
        return Arrays.asList(StringUtils.getResourceString(R.string.marital_status_single),
                StringUtils.getResourceString(R.string.marital_status_married),
                StringUtils.getResourceString(R.string.marital_status_divorced),
                StringUtils.getResourceString(R.string.marital_status_widowed));
    }

    static public final List<String> MARITAL_STATUS_IDS =
            Arrays.asList(MARITAL_STATUS_SINGLE,
                                MARITAL_STATUS_MARRIED,
                                MARITAL_STATUS_DIVORCED,
                                MARITAL_STATUS_WIDOWED);
    /**
     * Tax filing ids, split into a married list and a single list; HEAD_OF_HOUSEHOLD appears in
     * both.
     */
    public static final String TAXFILING_STATUS_SINGLE = "SINGLE";
    public static final String TAXFILING_STATUS_MARRIED_FILING_JOINTLY = "MARRIED_FILING_JOINTLY";
    public static final String TAXFILING_STATUS_MARRIED_FILING_SEPARATELY = "MARRIED_FILING_SEPARATELY";
    public static final String TAXFILING_STATUS_HEAD_OF_HOUSEHOLD = "HEAD_OF_HOUSEHOLD";
    public static final String TAXFILING_STATUS_QUALIFYING_WIDOW_WITH_DEPENDENT_CHILD = "QUALIFYING_WIDOW_WITH_DEPENDENT_CHILD";
    static public final List<String> TAXFILING_STATUS_MARRIED_IDS =
            Arrays.asList(TAXFILING_STATUS_MARRIED_FILING_JOINTLY,
                                TAXFILING_STATUS_MARRIED_FILING_SEPARATELY,
                                TAXFILING_STATUS_HEAD_OF_HOUSEHOLD);
    static public final List<String> TAXFILING_STATUS_SINGLE_IDS =
            Arrays.asList(TAXFILING_STATUS_SINGLE,
                                TAXFILING_STATUS_HEAD_OF_HOUSEHOLD,
                                TAXFILING_STATUS_QUALIFYING_WIDOW_WITH_DEPENDENT_CHILD);
    /**
     * Labels in the same order as TAXFILING_STATUS_MARRIED_IDS.
     */
    static public List<String> getTaxfilingStatusMarriedValues() {
        return Arrays.asList(StringUtils.getResourceString(R.string.taxfiling_status_married_filing_jointly),
                StringUtils.getResourceString(R.string.taxfiling_status_married_filing_separately),
                StringUtils.getResourceString(R.string.taxfiling_status_head_of_household));
    }
    /**
     * Labels in the same order as TAXFILING_STATUS_SINGLE_IDS.
     */
    static public List<String> getTaxfilingStatusSingleValues() {
        return Arrays.asList(StringUtils.getResourceString(R.string.taxfiling_status_single),
                StringUtils.getResourceString(R.string.taxfiling_status_head_of_household),
                StringUtils.getResourceString(R.string.taxfiling_status_qualifying_widow_with_dependent_child));
    }

    /**
     * Employment ids; getEmploymentStatusValues derives each label from the prefix
     * form_value_employmentstatus_ plus the id, in this order.
     */
    static public final List <String> EMPLOYMENT_STATUS_IDS =
            Arrays.asList("EMPLOYED", "SELF_EMPLOYED", "RETIRED", "NOT_EMPLOYED", "HOME_MAKER", "STUDENT");
    /**
     * Returns the shared list from Arrays.asList, which is fixed in size, so callers cannot add or
     * remove entries.
     */
    static public List<String> getEmploymentStatusIds() {
        return EMPLOYMENT_STATUS_IDS;
    }
    static public List<String> getEmploymentStatusValues() {
        return StringUtils.getDynamicStringsWithPrefix("form_value_employmentstatus_", EMPLOYMENT_STATUS_IDS, true);
    }

    public boolean isValidCurrentAge(int currentAge) {
        return isValidCurrentAge(currentAge, this.lifeExpectancy);
    }

    /**
     * Ages below 18 fail. With a positive life expectancy the ceiling is that value, otherwise
     * 125. So age 30 with life expectancy 90 passes, age 95 with 90 fails, and age 130 with 0
     * fails.
     */
    static public boolean isValidCurrentAge(int currentAge, int lifeExpectancy) {
        if (currentAge < AGE_MIN) {
            return false;
        }
        if (lifeExpectancy > 0) {
            if (currentAge > lifeExpectancy) {
                return false;
            }
        }
        else if (currentAge > AGE_MAX) {
            return false;
        }
        return true;
    }

    /**
     * The match ignores case and also counts SELF_EMPLOYED, so "self_employed" returns true here.
     */
    static public boolean isEmployed(String employmentStatus) {
        return (!TextUtils.isEmpty(employmentStatus) && employmentStatus.equalsIgnoreCase("EMPLOYED")) ||
                isSelfEmployed(employmentStatus);

    }

    public boolean isEmployed() {
        return isEmployed(employmentStatus);
    }

    static public boolean isSelfEmployed(String employmentStatus) {
        return !TextUtils.isEmpty(employmentStatus) && employmentStatus.equalsIgnoreCase("SELF_EMPLOYED");
    }

    public boolean isSelfEmployed() {
        return isSelfEmployed(employmentStatus);
    }

    /**
     * employmentStatus must not be null, because a switch on a null String throws
     * NullPointerException. ACTIVE and TERMINATED have labels even though EMPLOYMENT_STATUS_IDS
     * does not list them, and any other value returns "".
     */
    public static String getEmploymentStatusString(String employmentStatus){
        switch(employmentStatus){
            case "ACTIVE":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_active);
            case "EMPLOYED":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_employed);
            case "SELF_EMPLOYED":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_self_employed);
            case "RETIRED":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_retired);
            case "NOT_EMPLOYED":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_not_employed);
            case "HOME_MAKER":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_home_maker);
            case "STUDENT":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_student);
            case "TERMINATED":
                return StringUtils.getResourceString(R.string.form_value_employmentstatus_terminated);
            default:
                return "";
        }
    }

    /**
     * Sets only part.name, not prompt.label. getWelcomeIGPrompts uses just this part and appends
     * it to the first-name field.
     */
    public FormField getAgePrompt() {
        FormField prompt = new FormField();
        prompt.personId = this.id;
        prompt.isRequired = true;

        FormFieldPart part = new FormFieldPart();
        part.id = AGE;
        part.name = StringUtils.getResourceString(R.string.form_question_age);
        part.type = "TEXT";
        part.characterSet = "NUMERIC";

        part.minValue = AGE_MIN;
        // The life expectancy becomes the ceiling only when a birth year is also known. For
        // example, life expectancy 90 allows ages 18 to 90; without a birth year the range is 18
        // to 125.
        if ((this.birthday != null) && (this.birthday.year() > 0) && (this.lifeExpectancy > 0)) {
            part.maxValue = this.lifeExpectancy;
        } else {
            part.maxValue = AGE_MAX;
        }

        // An age outside the range, including the unset 0, shows an empty value, so the user is
        // prompted instead of seeing 0.
        part.value = (this.age >= part.minValue) && (this.age <= part.maxValue) ? Integer.toString(this.age) : "";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;

        // Enrolled persons see the field disabled, with the shared uneditable message.
        if(isEnrolled){
            part.isEnabled = false;
            part.informationalText = PersonFlavorUtils.getUneditableMessage();
        }
        prompt.parts.add(part);

        return prompt;
    }

    /**
     * Uses the part id "birthday.year", the same key that updateMaxRetirementAge looks for.
     */
    public FormField getBirthYearPrompt() {
        FormField prompt = new FormField();
        prompt.personId = this.id;
        prompt.isRequired = true;
        prompt.label = StringUtils.getResourceString(R.string.form_question_birthyear);
        FormFieldPart part = new FormFieldPart();
        part.id = "birthday.year";
        part.name = prompt.label;

        if(isEnrolled){
            part.isEnabled = false;
            part.informationalText = PersonFlavorUtils.getUneditableMessage();
        }
        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;

        Calendar calendar = DateUtils.getCalendar(false);

        // Earliest birth year is the current year minus (life expectancy or age max)
        part.minValue = calendar.get(Calendar.YEAR);

        // The span subtracted from the current year is 125, or the life expectancy when a birth
        // year is already known. With life expectancy 90 the earliest year offered is 90 years
        // ago.
        int age = AGE_MAX;
        if ((this.birthday != null) && (this.birthday.year() > 0) && (this.lifeExpectancy > 0)) {
            age = this.lifeExpectancy;
        }

        part.minValue -= age;

        // Maximum value of the current year
        part.maxValue = calendar.get(Calendar.YEAR);

        // The user must be at least 18
        if(isSelf()){
            // Only the primary user gets the 18-year cutoff here, so the latest birth year is 18
            // years back; getDOBPrompt applies the same cutoff to a spouse too.
            part.maxValue -= AGE_MIN;
        }

        // Does the birth year exist and fall into the value range?
        part.value = ((this.birthday != null) && (this.birthday.year() >= part.minValue) && (this.birthday.year() <= part.maxValue)) ? this.birthday.year : "";

        // The existing birth year is shown only if it falls inside the computed range, otherwise
        // the field starts empty.
        prompt.parts.add(part);

        return prompt;
    }

    /**
     * Builds the single retirement-age field for the given source.
     */
    public FormField getRetirementAgePrompt(PersonUpdateSource source) {
        FormField prompt = new FormField();
        prompt.personId = id;
        // Optional only for the IG source; every other source marks the field required.
        prompt.isRequired = source != PersonUpdateSource.IG;
        if (source == PersonUpdateSource.FIRST_USE) {
            prompt.label = StringUtils.getResourceString(R.string.form_question_retirementage);
        } else if(source == PersonUpdateSource.FORECAST) {
            prompt.label = StringUtils.getResourceString(R.string.form_question_retirementage);
        } else {
            // The spouse prefix is added only for sources other than FIRST_USE and FORECAST; those
            // two always use the plain question.
            prompt.label = isSpouse() ?
                    StringUtils.getResourceString(R.string.form_question_spouse_prefix, StringUtils.getResourceString(R.string.form_question_retirementage)) :
                    StringUtils.getResourceString(R.string.form_question_retirementage);
        }

        FormFieldPart part = new FormFieldPart();
        part.id = RETIREMENT_AGE;
        part.name = prompt.label;
        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part.minValue = RETIREMENT_AGE_MIN;

        // PC flavor caps at 92, or at the life expectancy when a birth year is known. Other
        // flavors use getEmpowerMaxRetirementAge. The stored retirement age is shown only within
        // the range, so the unset 0 appears empty.
        if (FlavorUtils.isPC()) {
            part.maxValue = RETIREMENT_AGE_MAX;
            if ((this.birthday != null) && (this.birthday.year() > 0) && (this.lifeExpectancy > 0)) {
                part.maxValue = this.lifeExpectancy;
            }
        }
        else {
            part.maxValue = getEmpowerMaxRetirementAge(this.age, this.lifeExpectancy);
        }

        // Does the retirement age exist and fall into the value range?
        part.value = ((this.retirementAge >= part.minValue) && (this.retirementAge <= part.maxValue)) ? Integer.toString(this.retirementAge) : "";

        prompt.parts.add(part);

        return prompt;
    }

    /**
     * For a valid current age, returns the larger of 85 and the age plus 6. Age 82 with life
     * expectancy 95 gives 88, and age 40 gives 85. An age that fails isValidCurrentAge, such as
     * 10, gives 85.
     */
    static public int getEmpowerMaxRetirementAge(int age, int lifeExpectancy) {
        // if we have a valid age to work with
        if (Person.isValidCurrentAge(age, lifeExpectancy)) {
            return Math.max(EMPOWER_DEFAULT_RETIREMENT_AGE_MAX, age + EMPOWER_MAX_RETIREMENT_AGE_OFFSET);
        }
        return EMPOWER_DEFAULT_RETIREMENT_AGE_MAX;
    }

    /**
     * Reads the year, month and day parts from the date-of-birth field. It then raises or lowers
     * the maxValue of the retirement-age part in the other fields, so the limit follows a birth
     * date that has not been saved yet.
     */
    static public void updateMaxRetirementAge(FormField dobField, List<FormField> formFields, Person person) {
        String year = null;
        String month = null;
        String day = null;
        for (FormFieldPart part : dobField.parts) {
            if (part.id.equals("birthday.year")) {
                year = part.value;
            }
            if (part.id.equals("birthday.month")) {
                month = part.value;
            }
            if (part.id.equals("birthday.day")) {
                day = part.value;
            }
        }

        if (year != null) {
            // A result of -1 is treated as unusable, and every retirement-age limit is left
            // unchanged.
            int calculatedAge = DateUtils.calculateAge(year, month, day);

            if (calculatedAge == -1)
                return;

            for (FormField formField: formFields) {
                for (FormFieldPart part: formField.parts) {
                    if (part.id.equals(RETIREMENT_AGE)) {
                        // A null person gives life expectancy 0, so the age check inside
                        // getEmpowerMaxRetirementAge uses the 125 ceiling.
                        part.maxValue = getEmpowerMaxRetirementAge(calculatedAge, person == null ? 0 : person.lifeExpectancy);
                        // Stops at the first retirement-age part in each field; later parts with
                        // the same id in that field are not adjusted.
                        break;
                    }
                }
            }
        }
    }

    /**
     * The dropdown takes its labels, ids and descriptions from the three parallel risk tolerance
     * lists, so matching positions describe the same level.
     */
    public FormField getRiskTolerancePrompt(PersonUpdateSource source) {
        FormField prompt = new FormField();
        prompt.personId = id;
        prompt.isRequired = source != PersonUpdateSource.IG;
        prompt.label = StringUtils.getResourceString(R.string.form_question_risktolerance);
        FormFieldPart part = new FormFieldPart();
        part.id = USER_RISK_TOLERANCE;
        part.type = "OPTIONS";
        part.placeholderValue = StringUtils.getResourceString(R.string.select_type);
        part.validValues = riskToleranceValues();
        part.validIds = RISKTOLERANCE_IDS;
        if (!TextUtils.isEmpty(userRiskTolerance)) {
            part.value = userRiskTolerance;
            List<String> riskToleranceDescriptions = Person.riskToleranceDescriptions();
            int riskIndex = riskToleranceIndex();
            // The footer describes the current choice. A non-empty id missing from the list gives
            // index -1 and no footer, but the raw id still stays as the value.
            if (riskIndex >= 0) {
                part.footer = riskToleranceDescriptions.get(riskIndex);
            }
        } else {
            part.value = "";
        }

        part.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT;
        part.validDescriptions = Person.riskToleranceDescriptions();
        prompt.parts.add(part);
        return prompt;
    }

    //Creates a FormField for NetWorth that will have the "use dashboard calculation" button if the dashboard calculation can be used for it
    public FormField getNetworthPrompt() {
        // Builds one field with a currency text part, plus a checkbox part when the dashboard
        // calculation can be used.
        FormField networthPrompt = new FormField();
        networthPrompt.personId = id;
        networthPrompt.isRequired = true;
        networthPrompt.label = StringUtils.getResourceString(R.string.form_question_networth);

        // The choice to show the button is made on the FormField here; the checkbox part further
        // down is added under the same condition.
        boolean useBtn = (networth != null) && networth.canUseDashboardData();
        networthPrompt.setDisplayUseDashboard(useBtn);
        // Without a calculated networth the dashboard value falls back to 0.0.
        networthPrompt.dashboardValue = (networth != null && networth.getCalculatedValue() != null) ? this.networth.getCalculatedValue() : 0.0;

        FormFieldPart networthUserPart = new FormFieldPart();
        networthUserPart.id = "networth.USER_INPUT";
        networthUserPart.type = "TEXT";
        networthUserPart.characterSet = "NUMERIC";
        networthUserPart.formatSymbol = "$";
        networthUserPart.formatPrecision = 0;
        networthUserPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        networthUserPart.minValue = 0.0;
        // Uses precision 0, so the stored value is shown as a whole-dollar amount; without a value
        // the part is empty. this.networth is read here without the null check used above.
        networthUserPart.value = this.networth.hasValue() ? FormatNumberUtils.formatCurrency(this.networth.getValue(), false, false, false, networthUserPart.formatPrecision)
                : "";
        networthPrompt.parts.add(networthUserPart);

        // The checkbox part holds the stored calculatedValuePreference, and its id
        // "networth.calculatedValuePreference" mirrors that field's name.
        if(useBtn) {
            FormFieldPart networthPart = new FormFieldPart();
            networthPart.id = "networth.calculatedValuePreference";
            networthPart.type = "CHECKBOX";
            networthPart.value = this.networth.calculatedValuePreference;
            networthPrompt.parts.add(networthPart);
        }

        return networthPrompt;
    }

    /**
     * The income fields are built by PersonFlavorUtils, so they can differ by build flavor.
     */
    public List<FormField> getIncomePrompts(PersonUpdateSource source) {
        return PersonFlavorUtils.getIncomePrompts(this, source);
    }
    /**
     * The calculated mode is used only when the caller allows it and the stored preference is
     * exactly "CALCULATED". Every part becomes optional except for the FORECAST source.
     */
    public List<FormField> getSocialSecurityPrompts(PersonUpdateSource source, boolean allowsCalculated) {
        SocialSecurityIncomeData si = this.socialSecurityIncome;
        boolean usesCalculated = false;
        if (allowsCalculated) {
            usesCalculated = (si != null && si.annualAmountPreference != null && si.annualAmountPreference.equals("CALCULATED"));
        }

        List<FormField> formFields = SocialSecurityIncomeData.getPrompts(si, usesCalculated);

        for (FormField formField : formFields) {
            for (FormFieldPart part: formField.parts) {
                part.isOptional = source != PersonUpdateSource.FORECAST;
            }
        }

        return formFields;
    }

    /**
     * A stand-alone state dropdown with the id "address.state", filled from the residential
     * address.
     */
    public FormField getAddressStatePrompt() {
        FormField addressStatePrompt = new FormField();
        addressStatePrompt.personId = id;
        addressStatePrompt.isRequired = true;
        addressStatePrompt.label = StringUtils.getResourceString(R.string.form_question_addressstate);
        FormFieldPart addressStatePart = new FormFieldPart();
        addressStatePart.id = "address.state";
        addressStatePart.type = "OPTIONS";
        addressStatePart.placeholderValue = StringUtils.getResourceString(R.string.select);
        addressStatePart.validIds = Address.statesIncludingOutlyingAreasIds();
        addressStatePart.validValues = Address.statesIncludingOutlyingAreasValues();
        addressStatePart.value = (this.address != null && this.address.state != null) ? this.address.state : "";
        addressStatePrompt.parts.add(addressStatePart);
        return addressStatePrompt;
    }

    public FormField getTaxFilingStatusPrompt() {
        FormField taxFilingStatusPrompt = new FormField();
        taxFilingStatusPrompt.personId = id;
        taxFilingStatusPrompt.isRequired = true;
        taxFilingStatusPrompt.label = StringUtils.getResourceString(R.string.form_question_taxfilingstatus);
        taxFilingStatusPrompt.parts.add(getTaxFilingStatusFormFieldPart());
        return taxFilingStatusPrompt;
    }

    /**
     * The options depend on isMarried. A married self with stored status "SINGLE" gets the married
     * list, and since "SINGLE" is not in it the value starts as "".
     */
    public FormFieldPart getTaxFilingStatusFormFieldPart() {
        FormFieldPart taxFilingStatusPart = new FormFieldPart();
        taxFilingStatusPart.id = Person.TAXFILING_STATUS;
        taxFilingStatusPart.type = "OPTIONS";
        taxFilingStatusPart.placeholderValue = StringUtils.getResourceString(R.string.select);
        taxFilingStatusPart.validValues = isMarried() ? getTaxfilingStatusMarriedValues() : getTaxfilingStatusSingleValues();
        taxFilingStatusPart.validIds = isMarried() ? TAXFILING_STATUS_MARRIED_IDS : TAXFILING_STATUS_SINGLE_IDS;
        taxFilingStatusPart.value = (this.taxFilingStatus != null && taxFilingStatusPart.validIds.contains(this.taxFilingStatus)) ? this.taxFilingStatus : "";
        return taxFilingStatusPart;
    }

    /**
     * Used while the user changes marital status in a form. It swaps the option lists to match the
     * new value and keeps the saved status only if it is still valid. For example, a saved
     * MARRIED_FILING_JOINTLY becomes "" after switching to SINGLE.
     */
    public void updateTaxFilingStatusPromptPart(FormFieldPart taxFilingStatusPart, String maritalStatusValue) {
        boolean isMarried = Person.isMarried(maritalStatusValue);
        taxFilingStatusPart.validValues = isMarried ? getTaxfilingStatusMarriedValues() : getTaxfilingStatusSingleValues();
        taxFilingStatusPart.validIds = isMarried ? Person.TAXFILING_STATUS_MARRIED_IDS : Person.TAXFILING_STATUS_SINGLE_IDS;
        taxFilingStatusPart.value = (this.taxFilingStatus != null && taxFilingStatusPart.validIds.contains(this.taxFilingStatus)) ? this.taxFilingStatus : "";
    }

    /**
     * A null inputPerson is accepted; the field then keeps the FormField's default personId and
     * value. First names are limited to 1 to 19 characters.
     */
    static public FormField getFirstNamePrompt(Person inputPerson, PersonUpdateSource source) {
            FormField namePrompt = new FormField();
            if (inputPerson != null) {
                namePrompt.personId = inputPerson.id;
            }
            namePrompt.isRequired = (source != PersonUpdateSource.IG);
            FormFieldPart namePart = new FormFieldPart();
            namePart.id = String.format("%s.%s", PERSON_NAME, "firstName");
            namePrompt.label = StringUtils.getResourceString(R.string.form_question_firstname);
            if (inputPerson != null && inputPerson.isEnrolled) {
                namePart.isEnabled = false;
                namePart.informationalText = PersonFlavorUtils.getUneditableMessage();
            }
            namePart.name = namePrompt.label;
            namePart.type = "TEXT";
            namePart.characterSet = "ALPHANUMERIC";
            namePart.minLength = 1;
            namePart.maxLength = 19;
            if (inputPerson != null) {
                namePart.value = inputPerson.name.firstName;
            }
            namePrompt.parts.add(namePart);
            return namePrompt;
    }

    /**
     * Returns two fields: first name with a middle initial, then last name with a suffix. Unlike
     * getFirstNamePrompt, inputPerson must be non-null, because its relationship and name are read
     * directly.
     */
    static public List<FormField> getNamePrompts(Person inputPerson, PersonUpdateSource source) {
        List<FormField> results = new ArrayList<>(0);

        // First name
        FormField namePrompt = getFirstNamePrompt(inputPerson, source);
        FormFieldPart namePart = namePrompt.parts.get(0);
        namePart.name = namePrompt.label;

        // In the non-PC flavor the primary user's first name is locked. The enabled state and
        // message captured below are then copied to the middle, last and suffix parts.
        if(!FlavorUtils.isPC() && inputPerson.isSelf()) {
            namePart.isEnabled = false;
        }

        // The footer only appears on an editable name.
        namePart.footer = namePart.isEnabled ? StringUtils.getResourceString(R.string.form_footer_name) : "";

        boolean isEnabled = namePart.isEnabled;
        String killoutMessage = namePart.informationalText;

        // Middle initial
        FormFieldPart middleInitialPart = new FormFieldPart();
        middleInitialPart.id = String.format("%s.%s", PERSON_NAME, "middleInitial");
        middleInitialPart.name = StringUtils.getResourceString(R.string.form_question_middleinitial);
        middleInitialPart.isOptional = true;
        middleInitialPart.type = "TEXT";
        middleInitialPart.characterSet = "ALPHANUMERIC";
        middleInitialPart.minLength = 0;
        middleInitialPart.maxLength = 1;
        // Only the first character of the middle name is used; "James" becomes "J".
        middleInitialPart.value = !TextUtils.isEmpty(inputPerson.name.middleName) ? inputPerson.name.middleName.substring(0, 1) : "";
        if(!isEnabled) {
            middleInitialPart.isEnabled = false;
            middleInitialPart.informationalText = killoutMessage;
        }

        namePrompt.parts.add(middleInitialPart);
        results.add(namePrompt);

        // Last name
        namePrompt = new FormField();
        // The last-name field is always required, whatever the source, while first name follows
        // the IG rule.
        namePrompt.personId = inputPerson.id;
        namePrompt.isRequired = true;
        List<FormFieldPart> namePromptParts = new ArrayList<>();

        namePart = new FormFieldPart();
        namePart.id = String.format("%s.%s", PERSON_NAME, "lastName");
        namePart.name = StringUtils.getResourceString(R.string.form_question_lastname);
        namePart.type = "TEXT";
        namePart.characterSet = "ALPHANUMERIC";
        namePart.minLength = 1;
        namePart.maxLength = 26;
        namePart.value = !TextUtils.isEmpty(inputPerson.name.lastName) ? inputPerson.name.lastName : "";
        if(!isEnabled) {
            namePart.isEnabled = false;
            namePart.informationalText = killoutMessage;
        }
        namePromptParts.add(namePart);

        // Suffix
        FormFieldPart suffixPart = new FormFieldPart();
        suffixPart.id = String.format("%s.%s", PERSON_NAME, "suffix");
        suffixPart.name = StringUtils.getResourceString(R.string.form_question_suffix);
        suffixPart.isOptional = true;
        suffixPart.type = "OPTIONS";
        suffixPart.validIds = NameInfo.suffixIds();
        suffixPart.validValues = NameInfo.suffixValues();
        suffixPart.value = !TextUtils.isEmpty(inputPerson.name.suffix) ? inputPerson.name.suffix : "";
        if(!isEnabled) {
            suffixPart.isEnabled = false;
            suffixPart.informationalText = killoutMessage;
        }
        namePromptParts.add(suffixPart);

        namePrompt.parts = namePromptParts;
        results.add(namePrompt);

        return results;
    }

    /**
     * Three parts in the order month, day, year, with the ids "birthday.month", "birthday.day" and
     * "birthday.year" that updateMaxRetirementAge searches for. Editability and the message are
     * the same for all three.
     */
    public FormField getDOBPrompt() {
        FormField prompt = new FormField();

        String killoutMessage = getDOBUneditableMessage();
        boolean isEnabled = getDOBEditability();

        ArrayList<FormFieldPart> dobParts = new ArrayList<>();
        prompt.personId = id;
        prompt.label = StringUtils.getResourceString(R.string.form_question_dob);
        prompt.isRequired = false;

        // Handle month
        FormFieldPart part = new FormFieldPart();
        part.id = String.format("%s.%s", BIRTHDAY, "month");
        // Creates an empty birthday on this person when it is missing, so the reads below never
        // hit null; this changes the person as a side effect.
        if (this.birthday == null) {
            this.birthday = new DateInfo();
        }
        // A month of 0 or less shows as empty, so the placeholder appears instead.
        part.value = (this.birthday.month() > 0) ? this.birthday.month : "";
        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part.minValue = 1.0;
        part.maxValue = 12.0;
        part.maxLength = 2;
        part.placeholderValue = StringUtils.getResourceString(R.string.form_value_placeholder_date_month);
        part.isEnabled = isEnabled;
        part.informationalText = killoutMessage;

        dobParts.add(part);

        // Handle day
        part = new FormFieldPart();
        part.id = String.format("%s.%s", BIRTHDAY, "day");
        part.value = (this.birthday.day() > 0) ? this.birthday.day : "";
        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part.minValue = 1.0;
        // The range is 1 to 31 for every month; the prompt does not check which days a given month
        // has.
        part.maxValue = 31.0;
        part.maxLength = 2;
        part.placeholderValue = StringUtils.getResourceString(R.string.form_value_placeholder_date_day);
        part.isEnabled = isEnabled;
        part.informationalText = killoutMessage;

        dobParts.add(part);

        // Handle year
        part = new FormFieldPart();
        Calendar calendar = DateUtils.getCalendar(false);

        // Earliest birth year is the current year minus (life expectancy or age max)
        part.minValue = calendar.get(Calendar.YEAR);

        part.id = String.format("%s.%s", BIRTHDAY, "year");
        // The same rule as getBirthYearPrompt: 125 years back, or life-expectancy years back when
        // a birth year is already known.
        int age = AGE_MAX;
        if ((this.birthday != null) && (this.birthday.year() > 0) && (this.lifeExpectancy > 0)) {
            age = this.lifeExpectancy;
        }

        // Minimum value of the current year minus the age max or life expectancy as the case may be
        part.minValue -= age;

        // Maximum value of the current year
        part.maxValue = calendar.get(Calendar.YEAR);

        // The user and spouse must be at least 18
        if(isSelf() || isSpouse()){
            // Here both the primary user and the spouse must be born at least 18 years ago, so
            // their latest year is the current year minus 18.
            part.maxValue -= AGE_MIN;
        }
        part.maxLength = 4;

        // Does the birth year exist and fall into the value range?
        part.value = ((this.birthday != null) && (this.birthday.year() >= part.minValue) && (this.birthday.year() <= part.maxValue)) ? this.birthday.year : "";

        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part.placeholderValue = StringUtils.getResourceString(R.string.form_value_placeholder_date_year);
        part.isEnabled = isEnabled;
        part.informationalText = killoutMessage;

        dobParts.add(part);
        prompt.parts = dobParts;

        return prompt;
    }

    /**
     * This method will return information to the user about why they cannot edit
     * their personal information
     * @return the message
     */
    @Nullable
    public final String getDOBUneditableMessage() {
        // The non-PC flavor always returns the household text, even though getDOBEditability
        // reports the fields as editable there. In the PC flavor the text is returned only for
        // enrolled persons, otherwise null.
        if(!FlavorUtils.isPC()) {
            return StringUtils.getResourceString(R.string.empower_household_informational_text);
        }

        return isEnrolled ? PersonFlavorUtils.getUneditableMessage() : null;
    }

    /**
     * Editable in any non-PC build. In the PC flavor it is editable only when not enrolled, so it
     * is locked only for enrolled PC users.
     */
    public final boolean getDOBEditability() {
        boolean correctFlavor = !FlavorUtils.isPC();
        boolean enrolledUser = isEnrolled && FlavorUtils.isPC();
        return correctFlavor || !enrolledUser;
    }

    /**
     * Builds the marital status dropdown; its option set depends on the source.
     */
    public FormField getMaritalStatusPrompt(PersonUpdateSource source) {
        FormField prompt = new FormField();
        prompt.personId = id;
        prompt.label = StringUtils.getResourceString(R.string.form_question_maritalstatus);
        prompt.isRequired = source != PersonUpdateSource.IG;
        FormFieldPart part = new FormFieldPart();
        part.id = Person.MARITAL_STATUS;
        part.name = prompt.label;
        part.type = "OPTIONS";
        part.placeholderValue = StringUtils.getResourceString(R.string.select_type);
        part.value = maritalStatus;
        // In the non-PC flavor the household text is attached as informational text, but the field
        // stays enabled.
        if(!FlavorUtils.isPC()){
            part.informationalText = StringUtils.getResourceString(R.string.empower_household_informational_text);
       }
        if (!TextUtils.isEmpty(maritalStatus)) {
            part.value = maritalStatus;
        } else {
            part.value = "";
        }
        // FIRST_USE offers five labels over four ids. Both married labels map to MARRIED, so the
        // saved value is the same whichever of the two is picked.
        if (PersonUpdateSource.FIRST_USE == source) {
            part.validValues = Arrays.asList(
                        StringUtils.getResourceString(R.string.marital_status_single),
                        StringUtils.getResourceString(R.string.marital_status_married_invest_together),
                        StringUtils.getResourceString(R.string.marital_status_married_invest_separate),
                        StringUtils.getResourceString(R.string.marital_status_divorced),
                        StringUtils.getResourceString(R.string.marital_status_widowed));
            part.validIds = Arrays.asList(Person.MARITAL_STATUS_SINGLE,
                        Person.MARITAL_STATUS_MARRIED,
                        Person.MARITAL_STATUS_MARRIED,
                        Person.MARITAL_STATUS_DIVORCED,
                        Person.MARITAL_STATUS_WIDOWED);
            part.footer = StringUtils.getResourceString(R.string.form_info_welcome_ig_marital_status);
        } else {
            part.validValues = maritalStatusValues();
            part.validIds = MARITAL_STATUS_IDS;
        }

        prompt.parts.add(part);
        return prompt;
    }

    /**
     * Returns four fields in order. The first is the first name with the age part appended, then
     * retirement age, investable assets and marital status, all built with the FIRST_USE source.
     */
    public ArrayList<FormField> getWelcomeIGPrompts() {
        ArrayList<FormField> prompts = new ArrayList<>();

        PersonUpdateSource source = PersonUpdateSource.FIRST_USE;
        FormField namePrompt = getFirstNamePrompt(this, source);

        FormFieldPart namePart = namePrompt.parts.get(0);
        namePart.name = namePrompt.label;

        FormField agePrompt = getAgePrompt();
        FormFieldPart agePart = agePrompt.parts.get(0);

        namePrompt.parts.add(agePart);

        prompts.add(namePrompt);
        prompts.add(getRetirementAgePrompt(source));
        prompts.add(PersonFlavorUtils.getInvestableAssetsPrompt(this, source));
        prompts.add(getMaritalStatusPrompt(source));

        return prompts;
    }

    /**
     * Returns the first name, then the birth year with a retirement-age part appended, both using
     * the FORECAST source.
     */
    public ArrayList<FormField> getRPFirstUseYouPrompts() {
        ArrayList<FormField> prompts = new ArrayList<>();

        PersonUpdateSource source = PersonUpdateSource.FORECAST;
        FormField namePrompt = getFirstNamePrompt(this, source);

        FormField agePrompt = getBirthYearPrompt();
        // Only the part is taken from the retirement prompt; that prompt's own label and required
        // flag are dropped.
        FormFieldPart agePromptPart = getRetirementAgePrompt(source).parts.get(0);
        agePrompt.parts.add(agePromptPart);

        prompts.add(namePrompt);
        prompts.add(agePrompt);

        return prompts;
    }

    /**
     * The first field is the first name plus birth year. Address state, marital status and tax
     * filing status are added only for the primary user, and income fields are added after them.
     */
    public ArrayList<FormField> getRPProfilePrompts() {
        ArrayList<FormField> prompts = new ArrayList<>();

        PersonUpdateSource source = PersonUpdateSource.FORECAST;
        FormField namePrompt = getFirstNamePrompt(this, source);

        // Resets the label and part name to the plain first-name question.
        namePrompt.parts.get(0).name = namePrompt.label = StringUtils.getResourceString(R.string.form_question_firstname);
        FormFieldPart agePromptPart = getBirthYearPrompt().parts.get(0);
        namePrompt.parts.add(agePromptPart);
        prompts.add(namePrompt);

        if (isSelf()) {
            prompts.add(getAddressStatePrompt());
            prompts.add(getMaritalStatusPrompt(source));
            prompts.add(getTaxFilingStatusPrompt());
        }

        // Income prompts are only shown in the PC flavor
        if (PCCoreUtils.isPC()) {
            // Children and retired persons get no income fields; the flavor check just above uses
            // PCCoreUtils.isPC().
            if (!this.isChild() && !this.isRetired) {
                prompts.addAll(getIncomePrompts(source));
            }
        }

        return prompts;
    }

    /**
     * The mailing address fields include a country only in the non-PC flavor, and never show the
     * security warning.
     */
    public List<FormField> getMailingAddressPrompts() {
        boolean showCountry = !FlavorUtils.isPC();
        return getAddressPrompts(this.mailingAddress, true, showCountry, false);
    }

    /**
     * Builds the fields in order: optional country, street 1, street 2, city, then a last field
     * with state and postal code. Part ids are prefixed with "address" or "mailingAddress" to
     * match the JSON keys in getUpdateParams.
     */
    public List<FormField> getAddressPrompts(@Nullable Address address,
                                             boolean isMailing,
                                             boolean showCountry,
                                             boolean showSecurityWarning) {
        List<FormField> prompts = new ArrayList<>();

        String mailingOrResidential;
        if(isMailing){
            mailingOrResidential = MAILING_ADDRESS;
        }else{
            mailingOrResidential = ADDRESS;
        }

        FormField formField;
        FormFieldPart formPart;

        List<FormFieldPart> formParts;

        // Country
        if(showCountry) {
            formField = new FormField();
            formPart = new FormFieldPart();
            formParts = new ArrayList<>();

            formField.personId = id;
            formField.isRequired = true;
            formField.label = StringUtils.getResourceString(R.string.form_question_country);
            formPart.placeholderValue = StringUtils.getResourceString(R.string.select);
            formPart.id = String.format("%s.%s", mailingOrResidential, "country");
            formPart.type = "OPTIONS";
            formPart.validIds = Address.getCountryIds();
            formPart.validValues = Address.getCountryValues();
            formPart.value = (address != null && !TextUtils.isEmpty(address.country)) ? address.country : "";
            if (showSecurityWarning) {
                formPart.footer = StringUtils.getResourceString(R.string.form_warning_account_security);
            }
            formParts.add(formPart);
            formField.parts = formParts;
            prompts.add(formField);
        }

        // Address street 1
        formField = new FormField();
        formField.personId = id;
        formField.isRequired = true;
        // The street 1 label depends on mailing versus residential; only the residential one gets
        // the footer.
        formField.label = StringUtils.getResourceString(isMailing ? R.string.form_question_mailingaddressstreet1 : R.string.form_question_residentialaddressstreet1);
        formParts = new ArrayList<>();

        formPart = new FormFieldPart();
        formPart.id = String.format("%s.%s", mailingOrResidential, "address1");
        formPart.type = "TEXT";
        formPart.characterSet = "ALPHANUMERIC";
        formPart.minLength = 1;
        formPart.maxLength = 26;
        formPart.value = (address != null && address.address1 != null) ? address.address1 : "";
        if (!isMailing) {
            formPart.footer = StringUtils.getResourceString(R.string.form_footer_residentialaddressstreet1);
        }
        formPart.autoFillHint = "postalAddress";

        formParts.add(formPart);
        formField.parts = formParts;
        prompts.add(formField);

        // Address street 2
        formField = new FormField();
        formField.personId = id;
        // The FormField is marked required, but its single part is optional, so street 2 can be
        // left blank.
        formField.isRequired = true;
        formField.label = StringUtils.getResourceString(isMailing ? R.string.form_question_mailingaddressstreet2 : R.string.form_question_residentialaddressstreet2);
        formParts = new ArrayList<>();

        formPart = new FormFieldPart();
        formPart.id = String.format("%s.%s", mailingOrResidential, "address2");
        formPart.isOptional = true;
        formPart.type = "TEXT";
        formPart.characterSet = "ALPHANUMERIC";
        formPart.minLength = 0;
        formPart.maxLength = 26;
        formPart.value = (address != null && address.address2 != null) ? address.address2 : "";

        formParts.add(formPart);
        formField.parts = formParts;
        prompts.add(formField);

        // Address City
        formField = new FormField();
        formField.personId = id;
        formField.isRequired = true;
        formField.label = StringUtils.getResourceString(R.string.form_question_addresscity);
        formParts = new ArrayList<>();

        formPart = new FormFieldPart();
        formPart.id = String.format("%s.%s", mailingOrResidential, "city");
        formPart.type = "TEXT";
        formPart.characterSet = "ALPHANUMERIC";
        // City names must be 2 to 20 characters.
        formPart.minLength = 2;
        formPart.maxLength = 20;
        formPart.value = (address != null && address.city != null) ? address.city : "";

        formParts.add(formPart);
        formField.parts = formParts;
        prompts.add(formField);

        // Zip code & state
        formField = new FormField();
        formField.personId = id;
        formField.isRequired = true;
        formParts = new ArrayList<>();

        // The state dropdown is shown when there is no country picker or the address country is
        // "US". A non-US address that shows a country gets only a free-form postal code.
        boolean useStateInsteadOfZipCode = (!showCountry) || (address != null && "US".equals(address.country));

        // With a state part present the field label is empty, because each part carries its own
        // name.
        formField.label = useStateInsteadOfZipCode ? "" : StringUtils.getResourceString(R.string.form_question_addresszip);

        // If we should have states, add that part first (and leave you with the zip code as the last part)
        if(useStateInsteadOfZipCode){
            formPart = getStatePromptPart(address, mailingOrResidential);
            formParts.add(formPart);
        }

        formPart = new FormFieldPart();
        formPart.id = String.format("%s.%s", mailingOrResidential, "postalCode");
        formPart.name = StringUtils.getResourceString(R.string.form_question_addresszip);
        formPart.type = "TEXT";
        // US-style codes are numeric with at least 5 characters; other codes are alphanumeric with
        // no minimum.
        formPart.characterSet = useStateInsteadOfZipCode ? "NUMERIC" : "ALPHANUMERIC";
        formPart.formatPrecision = 0;
        formPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        formPart.minValue = 0;
        formPart.minLength = useStateInsteadOfZipCode ? 5 : 0;
        formPart.value = (address != null && address.postalCode != null) ? address.postalCode : "";

        if(useStateInsteadOfZipCode){
            // A stored 9-digit code such as 123456789 allows 9 characters, while any other US
            // value allows 5. Non-US codes allow 10.
            if (!TextUtils.isEmpty(formPart.value) && formPart.value.length() == 9) {
                formPart.maxLength = 9;
            } else {
                formPart.maxLength = 5;
            }
        }else{
            formPart.maxLength = 10;
        }

        formParts.add(formPart);
        formField.parts = formParts;
        prompts.add(formField);

        return prompts;
    }

    @NonNull
    public static FormFieldPart getStatePromptPart(@Nullable Address address, String mailingOrResidential) {
        FormFieldPart formPart;
        formPart = new FormFieldPart();
        formPart.id = String.format("%s.%s", mailingOrResidential, "state");
        formPart.name = StringUtils.getResourceString(R.string.form_question_addressstate);
        formPart.type = "OPTIONS";
        formPart.validIds = Address.statesIncludingOutlyingAreasIds();
        formPart.validValues = Address.statesIncludingOutlyingAreasValues();
        formPart.value = (address != null && address.state != null) ? address.state : "";
        return formPart;
    }

    /**
     * Used to get the personal info address prompts
     * @param includeMailing true if a mailing address should be returned as well
     * @return the form fields
     */
    public List<FormField> getContactInfoAddressPrompts(boolean includeMailing) {
        // Uses this person's residential address with no security warning.
        return getContactInfoAddressPrompts(this.address, includeMailing, false);
    }

    /**
     * Residential fields come first. When mailing is included they are followed by a checkbox
     * field and then the mailing fields.
     */
    public List<FormField> getContactInfoAddressPrompts(@Nullable Address residentialAddress,
                                                        boolean includeMailing,
                                                        boolean showSecurityWarning) {
        List<FormField> prompts = new ArrayList<>();

        prompts.addAll(getAddressPrompts(residentialAddress, false, !FlavorUtils.isPC(), showSecurityWarning));

        // If we should allow a different mailing address
        if(includeMailing) {
            FormField formField = new FormField();
            formField.personId = id;
            formField.isRequired = true;
            List<FormFieldPart> formParts = new ArrayList<>();

            FormFieldPart formPart = new FormFieldPart();
            formPart.id = MAILING_ADDRESS;
            formPart.type = "CHECKBOX";
            // The box starts checked ("1") only when a mailing address exists and passes
            // isValidAddress.
            boolean hasDifferentMailingAddress = (mailingAddress != null) && mailingAddress.isValidAddress();
            formPart.value = hasDifferentMailingAddress ? "1" : "0";
            formField.displayCheckbox = true;
            formField.checkboxDescription = StringUtils.getResourceString(R.string.form_question_different_mailing_address);
            formParts.add(formPart);
            formField.parts = formParts;
            prompts.add(formField);
            List<FormField> mailingAddressPrompts = getMailingAddressPrompts();
            // Without a separate mailing address the mailing fields are made optional, so the form
            // can be submitted with them empty.
            if (!hasDifferentMailingAddress) {
                for(FormField mailingAddressPrompt : mailingAddressPrompts) {
                    mailingAddressPrompt.isRequired = false;
                }
            }
            prompts.addAll(mailingAddressPrompts);

        }
        return prompts;
    }

    /**
     * A null inputPerson gives an email field with no person id or value.
     */
    public static FormField getEmailPrompt(Person inputPerson, boolean isRequired){
        FormField prompt = new FormField();
        if (inputPerson != null) {
            prompt.personId = inputPerson.id;
        }
        prompt.isRequired = isRequired;
        prompt.label = StringUtils.getResourceString(R.string.email);

        List<FormFieldPart> parts = new ArrayList<>();

        FormFieldPart emailPart = new FormFieldPart();
        emailPart.id = EMAIL_ADDRESS;
        emailPart.type = "TEXT";
        emailPart.characterSet = "ALPHANUMERIC";

        if (inputPerson != null && inputPerson.emailAddress != null) {
            emailPart.value = inputPerson.emailAddress;
        }

        emailPart.autoFillHint = "emailAddress";
        emailPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;

        parts.add(emailPart);
        prompt.parts = parts;

        return prompt;
    }

    /**
     * Chooses which stored number and part id the phone prompt uses.
     */
    public enum PhoneType {
        HOME_PHONE,
        PHONE
    }

    /**
     * Defaults to the PHONE type.
     */
    public static FormField getPhoneNumberPrompt(Person inputPerson, boolean isRequired) {
        return getPhoneNumberPrompt(inputPerson, isRequired, PhoneType.PHONE);
    }

    /**
     *
     * @param inputPerson Person we are populating the phone number field with
     * @param isRequired Is this item required to be completed?
     * @param phoneType Either a home phone or a mobile phone
     * @return Phone number prompt for this person
     */
    public static FormField getPhoneNumberPrompt(Person inputPerson, boolean isRequired, PhoneType phoneType) {

        // The label depends on flavor: the PC flavor always says mobile number, while other
        // flavors label home or mobile by phoneType.
        FormField prompt = new FormField();
        if (inputPerson != null) {
            prompt.personId = inputPerson.id;
        }

        prompt.isRequired = isRequired;
        if (FlavorUtils.isPC()) {
            prompt.label = StringUtils.getResourceString(R.string.mobile_number);
        }
        else {
            // If the phone type is a home phone type, label it for home phone usage
            prompt.label = phoneType == PhoneType.HOME_PHONE ? StringUtils.getResourceString(R.string.empower_form_question_home_phone) : StringUtils.getResourceString(R.string.empower_form_question_mobile_phone);
        }

        List<FormFieldPart> parts = new ArrayList<>();
        FormFieldPart phonePart = new FormFieldPart();
        // The part id is HOME_PHONE or PHONE, which getUpdateParams uses as the JSON key.
        phonePart.id = phoneType == PhoneType.HOME_PHONE ? HOME_PHONE : PHONE;
        phonePart.type = "TEXT";
        phonePart.characterSet = "NUMERIC";
        phonePart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        if (inputPerson != null && inputPerson.phone != null) {
            // The value is filled only when phone is non-null. In that case the home type outside
            // the PC flavor shows homePhone, and every other case shows phone.
            phonePart.value = !FlavorUtils.isPC() && phoneType == PhoneType.HOME_PHONE ? inputPerson.homePhone : inputPerson.phone;
        }

        // The autofill hint is set only on Android 8.0 (API 26, Build.VERSION_CODES.O) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            phonePart.autoFillHint = "phone";
        }

        parts.add(phonePart);
        prompt.parts = parts;

        return prompt;
    }

    /**
     * Identifies which screen a person update comes from; sourceParamForPersonUpdate turns it into
     * the request text.
     */
    public enum PersonUpdateSource {

        // This is not a valid source type and is just here to be used as a default invalid source, or "NONE"
        NONE(0),

        // First use source types
        FIRST_USE(1),

        // Settings source type
        SETTINGS(2),

        // Dashboard source type
        DASHBOARD(3),

        // FundFees source type
        FUNDFEES(4),

        // Retirement Planner source type
        FORECAST(5),

        // Strategy source type
        STRATEGY(6),

        // IC source type - same value as strategy
        IC(6),

        // IG source type
        IG(7),

        // PCB source type
        PCB(8),

        // Enrollment source type
        ENROLLMENT(9);

        /**
         * IC and STRATEGY share the value 6, so nativeInt alone cannot tell them apart; the switch
         * below works on the enum constants instead.
         */
        public final int nativeInt;
        PersonUpdateSource(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        /**
         * Maps a source to its request label. IC with icIndex 2 gives "IC2" and with -1 gives
         * "IC". NONE, DASHBOARD and any unlisted constant fall through to "".
         */
        public static String sourceParamForPersonUpdate(PersonUpdateSource src, int icIndex) {
            switch (src) {
                default:
                    return "";
                case FIRST_USE:
                    return "First Use";
                case SETTINGS:
                    return "Settings";
                case FUNDFEES:
                    return "401k";
                case FORECAST:
                    return "Forecast";
                case STRATEGY:
                    return "Strategy";
                case IC:
                    if(icIndex < 0) {
                        return "IC";
                    } else {
                        return "IC" + Integer.toString(icIndex);
                    }
                case IG:
                    return "IG Short Form";
                case PCB:
                    return "PCB";
                case ENROLLMENT:
                    return "Enrollment";
            }
        }
    }
}
