/*
 * Models one financial account as public mutable fields, with helpers that read its aggregation
 * status, format its values for display and build its edit forms. Most status questions delegate
 * to nextAction. The lastRefreshed timestamp together with nextAction decides whether an account
 * counts as never aggregated or in initial aggregation, and in those states most formatted getters
 * return empty text (null for the balance and refresh date). Edit flows are a round trip:
 * getAdditionalEditPrompts and getAccountTypeFormPrompts build FormField lists whose part ids
 * equal field names here. updateRequest then reads the edited parts back by reflection and writes
 * only changed values into a WebRequest. clone copies the fields reflectively.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.Html;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every field is public and mutable, and sentinel defaults mark unknown values: -1 for ids, 0 for
 * timestamps, NaN for optional rates and limits, and "" or null for strings.
 */
public class Account implements Serializable, Cloneable {
    /**
     * Key strings for account properties; ACCOUNTID, NAME, TICKER, TRACK_VESTED_OPTIONS,
     * STOP_VESTING_DATE, FIRM_NAME, ACCOUNT_NUMBER, ACCOUNT_TYPE and CURRENT_BALANCE serve as
     * WebRequest parameter names in updateRequest.
     */
    public static final String ACCOUNTID = "accountId";
    public static final String USERACCOUNTID = "userAccountId";
    public static final String USERSITEID = "userSiteId";
    public static final String ACCOUNT_NUMBER = "accountNumber";
    public static final String ROUTING_NUMBER = "routingNumber";
    public static final String CREDENTIALS = "credentials";
    public static final String ADDITIONAL_ATTRIBUTES = "additionalAttributes";
    public static final String EMPOWER_ATTRIBUTES = "empowerAttributes";
    /**
     * The literal text "null", used as the empty marker in composite ids built by
     * getNullUserProductIdString and getNullUserAccountIdString, and as the placeholder name in
     * getAutomationTag.
     */
    public static final String NULL = "null";
    public static final String NAME = "name";
    public static final String TICKER = "ticker";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String CURRENT_BALANCE = "currentBalance";
    public static final String FIRM_NAME = "firmName";
    public static final String AVAILABLE_CASH = "availableCash";
    public static final String CREDIT_LIMIT = "creditLimit";
    public static final String INTEREST_RATE = "interestRate";
    public static final String APR = "apr";
    public static final String TREATED_AS_MORTGAGE = "treatedAsMortgage";
    public static final String TREATED_AS_LOAN = "treatedAsLoan";
    public static final String USE_HOME_VALUATION = "useHomeValuation";
    public static final String TRACK_VESTED_OPTIONS = "trackVestedOptions";
    public static final String STOP_VESTING_DATE = "stopVestingDate";
    public static final String OWNERSHIP_TYPE = "ownershipType";
    public static final String IS_EXCLUDED_FROM_EMERGENCY_FUND = "isExcludeFromEmergencyFund";
    public static final String HAS_SPONSOR_MATCH = "hasSponsorMatch";
    public static final String CLOSED_DATE = "closedDate";
    public static final String CLOSED_COMMENT = "closedComment";
    public static final String IS_ONUS = "isOnUs";
    public static final String EMPLOYER_MATCH_LIMIT_TYPE = "employerMatchLimitType";
    public static final String MATCH_PERCENT_OF_CONTRIBUTION = "matchPercentOfContribution";
    public static final String MAX_MATCH_PERCENT_OF_SALARY = "maxMatchPercentOfSalary";
    public static final String MAX_MATCH_DOLLAR_VALUE = "maxMatchDollarValue";

    /**
     * Either of these ownership values makes getAccountOwnershipPrompts add a joint-owner prompt
     * and mark a SECONDARY owner field required.
     */
    public static final String OWNERSHIP_TYPE_JOINT = "JOINT";
    public static final String OWNERSHIP_TYPE_JOINT_TOD = "JOINT_TOD";

    public static final String EMPLOYER_MATCH_LIMIT_TYPE_PERCENT = "percent";
    public static final String EMPLOYER_MATCH_LIMIT_TYPE_DOLLAR = "dollar";

    /**
     * Orders by firm name first and uses the account name as tie-breaker, both compared ignoring
     * case through StringUtils.
     */
    public static Comparator<Account> SORT_ALPHABETICAL = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            int result = StringUtils.compareStringsIgnoreCase(lhs.firmName, rhs.firmName);
            return result != 0 ? result : StringUtils.compareStringsIgnoreCase(lhs.name, rhs.name);
        }
    };
    public static Comparator<Account> SORT_ALPHABETICAL_ACCOUNT_NAME = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return StringUtils.compareStringsIgnoreCase(lhs.name, rhs.name);
        }
    };
    /**
     * Descending order: the operands are swapped, so the account with the highest fundFees comes
     * first.
     */
    public static Comparator<Account> SORT_FUND_FEES = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return Double.compare(rhs.fundFees, lhs.fundFees);
        }
    };
    /**
     * Ascending by the raw balance field, not by the sign-adjusted getBalance(), so a credit card
     * with 500 owed sorts above a bank account holding 100.
     */
    public static Comparator<Account> SORT_BALANCE = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return Double.compare(lhs.balance, rhs.balance);
        }
    };
    /**
     * interestRate defaults to NaN, and Double.compare ranks NaN above every number, so accounts
     * without a rate sort last; the same holds for the other NaN-defaulted fields compared below.
     */
    public static Comparator<Account> SORT_INTEREST_RATE = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return Double.compare(lhs.interestRate, rhs.interestRate);
        }
    };
    public static Comparator<Account> SORT_AVAILABLE_CASH = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return Double.compare(lhs.availableCash, rhs.availableCash);
        }
    };
    public static Comparator<Account> SORT_FEES_PER_YEAR = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return Double.compare(lhs.feesPerYear, rhs.feesPerYear);
        }
    };
    public static Comparator<Account> SORT_CREDIT_LIMIT = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return Double.compare(lhs.creditLimit, rhs.creditLimit);
        }
    };
    public static Comparator<Account> SORT_APR = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            return Double.compare(lhs.apr, rhs.apr);
        }
    };

    public boolean isCrypto;
    public boolean isExcludeFromEmergencyFund;
    public boolean isEsog;
    public List<FormField> formFields;

    public boolean isMarketPriced;
    public double fundFees;
    public double statementBalance;

    public boolean isOnUsRetirement;
    public boolean isPartner;

    public boolean isManualPortfolio;

    public String accountId = "";
    /**
     * Ids use -1 for unset; isValidAccountWithAccountId tests userAccountId against exactly that
     * value.
     */
    public long userAccountId = -1;
    public long userProductId = -1;
    public long productId = -1;
    public long siteId = -1;
    public long userSiteId = -1;
    public String homeUrl = "";
    public String loginUrl = "";
    public String firmName = "";
    public String originalFirmName = "";
    public String logoPath = "";
    public String ticker = "";
    public String stopVestingDate = "";
    /**
     * 0 means never refreshed; together with aggregating() it drives neverAggregated,
     * initialAggregation and hasAggregatedOnce, which in turn blank out most formatted getters.
     */
    public long lastRefreshed = 0;
    public boolean isOnUsBank;
    public boolean is401kEligible;
    public boolean isOnUs401K;
    public boolean isManual;
    /**
     * Compared against uppercase codes such as BANK or CREDIT_CARD: isProductType ignores case,
     * while the switch in getNetworthType does not.
     */
    public String productType = "";
    public String accountType = "";
    /**
     * Nullable classification strings; isRetirementAccount and isIRA null-check them, and their
     * names are the filter keys in getAccountTypeFormPrompts.
     */
    public String accountTypeGroup = null;
    public String accountTypeNew = null;
    public String accountTypeSubtype = null;
    public boolean treatedAsMortgage = false;
    public boolean treatedAsLoan = false;
    public String name = "";
    public String originalName = "";
    /**
     * Most status predicates delegate to this and return false, "" or -1 when it is null.
     */
    public AccountNextAction nextAction;
    public long createdDate = 0;
    /**
     * Filled lazily from createdDate by getCreatedDate.
     */
    public Date accountCreatedDate = null;

    public String accountNumber = "";
    public String routingNumber = "";

    /**
     * NaN means no value, and getFormattedAPY returns "" for it.
     */
    public double apy = Double.NaN;

    public boolean isLiability;
    /**
     * Stored as received; getBalance flips its sign for liability product types.
     */
    public double balance;
    public double availableBalance;
    public double principalBalance;
    public double priorBalance;
    public double currentPrice;

    /**
     * NaN until set, so the interest getters return "" and updateRequest treats any parsed number
     * as a change, because NaN never equals anything.
     */
    public double interestRate = Double.NaN;
    public double interestPaidLastYear;
    public double originalLoanAmount;
    public double payoffAmount;
    public String payoffDate = "";
    public double amountDue;
    public String billingCycle = "";
    public double financeCharges;
    public double minPaymentDue;
    public double apr = Double.NaN;

    // Credit account data
    public double currentBalance;
    /**
     * availableCredit and creditLimit start as NaN, and their getters return "" until a value
     * arrives.
     */
    public double availableCredit = Double.NaN;
    public double lastPaymentAmount;
    public String lastPaymentDate = "";
    public double creditLimit = Double.NaN;
    public String dueDate = "";


    // Bank account data
    public double availableCash = Double.NaN;
    public double feesPerYear = Double.NaN;

    // Home data
    public String propertyType = "";
    public String addressline = "";
    public String city = "";
    public String zip = "";
    public String state = "";
    public boolean useHomeValuation = false;
    /**
     * isHome turns on the send-even-if-unchanged branches and the valuation handling in
     * updateRequest.
     */
    public boolean isHome = false;

    // Vehicle data
    public String make = "";
    public String model = "";
    public String year = "";

    // Manual account data
    public String description = "";

    /**
     * Null or empty means open; isClosed tests that, and getDateClosed parses the text once into
     * dateClosed.
     */
    public String closedDate = null;
    public Date dateClosed = null;
    public String closedComment = "";
    /**
     * A positive value is one of the three conditions hasMFATimeout requires.
     */
    public int mfaTimeout = 0;
    public boolean balanceValidatedForDate = false;
    public AccountAdditionalAttributes additionalAttributes;
    public boolean isExcludeFromHousehold = false;
    public String sponsorMatchMaximized;
    public String hasSponsorMatch;
    public EmpowerAccountAttributes empowerAttributes;
    public String ownershipType;
    public String employerMatchLimitType;
    public double matchPercentOfContribution;
    public double maxMatchPercentOfSalary;
    public double maxMatchDollarValue;
    /**
     * The account's own flag; the method of the same name also requires the profile-level setting.
     */
    public boolean isRefetchTransactionEligible;
    public boolean trackVestedOptions;
    public boolean isOnUs;
    public boolean isEmpower = false;

    /**
     * Builds a new Account and copies each non-final field by reflection instead of calling
     * super.clone(). Primitives copy by value, each String becomes a new String, and Date,
     * AccountNextAction, AccountAdditionalAttributes and EmpowerAccountAttributes are copied
     * through their own clone(). Fields of other types, such as formFields, and fields that are
     * null in the source keep the new instance's defaults, so a null name in the source becomes ""
     * in the copy. Any reflection error is printed and the partly filled copy is still returned.
     */
    @Override
    public Object clone() {
        Account myClone = new Account();
        try {
            Class aCls = Account.class;
            for (Field f : aCls.getDeclaredFields()) {
                // The final check skips the static final constants; the non-final static
                // comparators pass it but match no type branch, so they are never written.
                if (f.get(this) != null && !Modifier.isFinal(f.getModifiers())) {
                    if (f.getType().isPrimitive()) {
                        f.set(myClone, f.get(this));
                    } else if (f.getType().equals(String.class)) {
                        f.set(myClone, new String((String) f.get(this)));
                    } else if (f.getType().equals(Date.class)) {
                        f.set(myClone, ((Date) f.get(this)).clone());
                    } else if (f.getType().equals(AccountNextAction.class)) {
                        f.set(myClone, ((AccountNextAction) f.get(this)).clone());
                    } else if (f.getType().equals(AccountAdditionalAttributes.class)) {
                        f.set(myClone, ((AccountAdditionalAttributes)f.get(this)).clone());
                    } else if (f.getType().equals(EmpowerAccountAttributes.class)) {
                        f.set(myClone, ((EmpowerAccountAttributes) f.get(this)).clone());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myClone;
    }

    /**
     * Decode escaped HTML characters
     */
    public void decodeHTMLProperties() {
        // Html.fromHtml turns entities such as "&amp;" back into "&" for the four display names;
        // other fields stay as received.
        name = Html.fromHtml(name).toString();
        originalName = Html.fromHtml(originalName).toString();
        firmName = Html.fromHtml(firmName).toString();
        originalFirmName = Html.fromHtml(originalFirmName).toString();
    }

    /**
     * Takes the third "_"-separated piece as the numeric id: "7_12_345" gives 345, while
     * "7_12_null" or "7_12" (fewer than three pieces) give -1. A non-numeric third piece makes
     * Long.parseLong throw NumberFormatException.
     */
    static public long getUserAccountId(String accountId) {
        String[] splitArray = accountId.split("_");
        String userAccountIdString = splitArray.length > 2 ? splitArray[2] : NULL;
        return userAccountIdString.equals(NULL) ? -1 : Long.parseLong(userAccountIdString);
    }

    /**
     * With userSiteId 7 this yields "7_null_null", which getUserAccountId maps back to -1.
     */
    public String getNullUserProductIdString() {
        return Long.toString(userSiteId) + "_null_null";
    }

    /**
     * Same pattern with the product id filled in: userSiteId 7 and userProductId 12 give
     * "7_12_null".
     */
    public String getNullUserAccountIdString() {
        return Long.toString(userSiteId) + "_" + Long.toString(userProductId) + "_null";
    }

    /**
     * Only -1 counts as missing; any other value, including 0, is treated as present.
     */
    public boolean isValidAccountWithAccountId() {
        return userAccountId != -1;
    }

    /**
     * Case-insensitive, so "bank" matches "BANK"; productType must not be null.
     */
    public boolean isProductType(String type) {
        return productType.compareToIgnoreCase(type) == 0;
    }

    public boolean isInvestment() {
        return isProductType("INVESTMENT");
    }
    public boolean isBank() {
        return isProductType("BANK");
    }
    /**
     * CREDIT_CARD is matched ignoring case through isProductType, while MORTGAGE and LOAN use
     * equals and so need exact uppercase.
     */
    public boolean isDebt() {
        return isProductType("CREDIT_CARD") || productType.equals("MORTGAGE") || productType.equals("LOAN");
    }

    /**
     * Maps a productType code to its NetworthType; a null account or any unlisted code falls back
     * to NETWORTH, and the string switch is case-sensitive.
     */
    public static NetworthType getNetworthType(Account account) {
        if(account == null) {
            return NetworthType.NETWORTH;
        }
        switch(account.productType) {
            case "CREDIT_CARD":
                return NetworthType.CREDIT;
            case "INVESTMENT":
                return NetworthType.INVESTMENT;
            case "BANK":
                return NetworthType.CASH;
            case "EMPOWER_ACCOUNTS":
                return NetworthType.EMPOWER;
            case "MORTGAGE":
                return NetworthType.MORTGAGE;
            case "LOAN":
                return NetworthType.LOAN;
            case "OTHER_LIABILITIES":
                return NetworthType.OTHER_LIABILITIES;
            case "OTHER_ASSETS":
                return NetworthType.OTHER_ASSETS;
            default:
                return NetworthType.NETWORTH;
        }
    }

    /**
     * Picks the label shown for an account. With an error, PCB finish-setup shows only the status
     * message. PCB fund-account shows "name: message", e.g. "Savings: " plus the message, or just
     * the message when the name is empty. Other errors show the name, or the message when the name
     * is empty. Without an error, accounts in initial aggregation or never aggregated show the
     * status message and all others show the name.
     */
    public String getNameOrErrorStatus() {
        if (hasError()) {
            if (isPCBFinishSetup()) {
                return getErrorStatusMessage();
            } else if (isPCBFundAccount()) {
                String cta = getErrorStatusMessage();
                return !TextUtils.isEmpty(name) ? String.format(Locale.US, "%s: %s", name, getErrorStatusMessage()) : cta;
            } else {
                return name.isEmpty() ? getErrorStatusMessage() : name;
            }
        } else if (initialAggregation() || neverAggregated()) {
            return getErrorStatusMessage();
        } else {
            return name;
        }
    }

    /**
     * For liability types the balance is negated, so 250 on a credit card reads -250. The zero
     * check keeps a zero balance from becoming -0.0. Every other type returns the balance
     * unchanged.
     */
    public double getBalance() {
        switch (ProductType.getProductType(this)) {
            case Credit_Cards:
            case Mortgage:
            case Loan:
            case Other_Liabilities:
                return balance != 0 ? -balance : 0;
        }
        return balance;
    }

    /**
     * Returns null rather than "" before the first refresh or during initial aggregation, so
     * callers must handle null; otherwise formats the sign-adjusted getBalance().
     */
    public String getFormattedBalance(boolean includeCurrencySymbol, boolean omitPlusSign, int decimalPlaces) {
        if (neverAggregated()) return null;
        if (initialAggregation()) return null;
        return FormatNumberUtils.formatCurrency(getBalance(), includeCurrencySymbol,false, omitPlusSign, decimalPlaces);
    }

    /**
     * No aggregation check here: it formats getBalance() with two decimals, no currency symbol and
     * no plus-sign handling in every state.
     */
    public String getUnformattedBalance() {
        return FormatNumberUtils.formatCurrency(getBalance(),false,false,false,2);
    }

    /**
     * Null in the same two states as getFormattedBalance; otherwise lastRefreshed goes straight to
     * DateUtils.
     */
    public String getFormattedLastRefreshedDate(boolean includeTimeToday) {
        if (neverAggregated()) return null;
        if (initialAggregation()) return null;
        return DateUtils.convertDateToDateOrTimeString(lastRefreshed, includeTimeToday);
    }

    /**
     * Converts createdDate, read as milliseconds as Date(long) expects, once and caches it. The
     * result stays null while createdDate is 0 or negative, and later changes to createdDate do
     * not reach a date already cached.
     */
    public Date getCreatedDate() {
        if (accountCreatedDate == null && createdDate > 0) {
            accountCreatedDate = new Date(createdDate);
        }
        return accountCreatedDate;
    }

    /**
     * Formats createdDate directly, without the positive check that getCreatedDate applies.
     */
    public String getFormattedCreatedDate() {
        return DateUtils.convertDateToDateOrTimeString(createdDate);
    }

    /**
     * The formatted getters below share one guard: they return "" before the first refresh or
     * during initial aggregation, and fields that default to NaN also give "" until set.
     */
    public String getFormattedAvailableBalance(boolean includeCurrencySymbol, int decimalPlaces) {
        if ( (neverAggregated()) || (initialAggregation()) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(availableBalance, includeCurrencySymbol, false, true, decimalPlaces);
        }
    }

    public String getFormattedPriorBalance(boolean includeCurrencySymbol, int decimalPlaces) {
        if ( (neverAggregated()) || (initialAggregation()) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(priorBalance, includeCurrencySymbol, false, true, decimalPlaces);
        }
    }

    /**
     * The unformatted variants use two decimals, no currency symbol and no plus-sign omission.
     * getAdditionalEditPrompts uses some of them to prefill edit fields that updateRequest later
     * parses back.
     */
    public String getUnformattedAvailableCash() {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(availableCash)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(availableCash,false,false,false,2);
        }
    }

    public String getFormattedAvailableCash(boolean includeCurrencySymbol, int decimalPlaces) {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(availableCash)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(availableCash, includeCurrencySymbol, false, true, decimalPlaces);
        }
    }

    public String getFormattedAvailableCredit(boolean includeCurrencySymbol, int decimalPlaces) {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(availableCredit)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(availableCredit, includeCurrencySymbol, false, true, decimalPlaces);
        }
    }

    /**
     * Rates use three decimals and no percent sign here; getFormattedInterestRate adds the sign on
     * request.
     */
    public String getUnformattedInterestRate() {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(interestRate)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatPercent(interestRate,false,false,3);
        }
    }

    public String getFormattedInterestRate(boolean appendPercent) {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(interestRate)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatPercent(interestRate, appendPercent, false, 3);
        }
    }

    public String getUnformattedCreditLimit() {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(creditLimit)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(creditLimit,false,false,false,2);
        }
    }

    public String getFormattedCreditLimit(boolean includeCurrencySymbol, int decimalPlaces) {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(creditLimit)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(creditLimit,includeCurrencySymbol,false,true,decimalPlaces);
        }
    }

    public String getUnformattedAPR() {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(apr)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatPercent(apr,false,false,3);
        }
    }

    public String getFormattedAPR(boolean appendPercent) {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(apr)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatPercent(apr, appendPercent, false, 3);
        }
    }

    public String getUnformattedFeesPerYear() {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(feesPerYear)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(feesPerYear,false,false,false,2);
        }
    }

    public String getFormattedFeesPerYear(boolean includeCurrencySymbol, int decimalPlaces) {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(feesPerYear)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatCurrency(feesPerYear,includeCurrencySymbol,false,true,decimalPlaces);
        }
    }

    /**
     * No aggregation or NaN guard; always four decimals.
     */
    public String getFormattedCurrentPrice(boolean includeCurrencySymbol) {
        return FormatNumberUtils.formatCurrency(currentPrice,includeCurrencySymbol,false,false,4);
    }

    /**
     * Unlike the other percent getters, the sign is always appended and two decimals are used
     * instead of three.
     */
    public String getFormattedAPY() {
        if ( (neverAggregated()) || (initialAggregation()) || (Double.isNaN(apy)) ) {
            return "";
        } else {
            return FormatNumberUtils.formatPercent(apy, true, false, 2);
        }
    }

    /**
     * Two null actions count as equal and one null as different; otherwise only the action strings
     * are compared.
     */
    public boolean isNextActionEqual(AccountNextAction other) {
        if (nextAction == null || other == null) {
            return nextAction == null && other == null;
        }
        return (nextAction.action.equals(other.action));
    }

    /**
     * Parses closedDate on the first call for a closed account and caches the result in
     * dateClosed; later edits to closedDate do not refresh the cache.
     */
    public Date getDateClosed() {
        if (dateClosed == null && isClosed()) {
            dateClosed = DateUtils.convertDefaultStringFormatToDate(closedDate);
        }
        return dateClosed;
    }

    /**
     * Empty text counts as open, the same as null.
     */
    public boolean isClosed() {
        return (closedDate != null && !closedDate.isEmpty());
    }

    public String getFormattedClosedDate() {
        return isClosed() ? DateUtils.defaultFormattedStringFromDate(getDateClosed()) : "";
    }

    /**
     * Yields "closed " followed by the default-format date for closed accounts and "" for open
     * ones.
     */
    public String getClosedString() {
        return isClosed() ? "closed " + DateUtils.defaultFormattedStringFromDate(getDateClosed()) : "";
    }

    public boolean aggregating() {
        return nextAction != null && nextAction.isAggregating();
    }

    /**
     * Needs all three: never refreshed, currently aggregating and no error. An account with
     * lastRefreshed 0 that is aggregating but has an error is neither this state nor
     * neverAggregated.
     */
    public boolean initialAggregation() {
        return lastRefreshed == 0 && !hasError() && aggregating();
    }

    /**
     * Never refreshed and not aggregating; once aggregation starts this turns false even before
     * lastRefreshed is set.
     */
    public boolean neverAggregated() {
        return !aggregating() && lastRefreshed == 0;
    }

    /**
     * Any positive lastRefreshed counts; this is not the exact opposite of neverAggregated, which
     * also needs !aggregating().
     */
    public boolean hasAggregatedOnce() {
        return lastRefreshed > 0;
    }

    /**
     * True when any one of the listed nextAction states holds; each check is null-safe on
     * nextAction.
     */
    public boolean hasErrorClientCanResolve() {
        return needsMoreInfo() || shouldInitiateRefresh() || hasVisitSiteError() || hasClosedAccountSuggestion() || isPCBFinishSetup() || isPCBSubmitted() || isPCBInReview() || isPCBInManualReview() || isPCBFailed() || isPCBBlocked() || isPCBFundAccount() || isMigrateOauth() || isOauthReconnect();
    }

    public boolean noActionRequired() {
        return nextAction != null && nextAction.noActionRequired();
    }

    /**
     * A closed account never reports an error even if nextAction holds one, so
     * getNameOrErrorStatus, initialAggregation, hasMFATimeout and getAutomationTag all treat it as
     * error-free.
     */
    public boolean hasError() {
        return nextAction != null && nextAction.hasError() && !isClosed();
    }

    public boolean shouldInitiateRefresh() {
        return nextAction != null && nextAction.initiateRefresh();
    }

    public boolean needsMoreInfo() {
        return nextAction != null && nextAction.needsMoreInfo();
    }

    public boolean isBlocked() {
        return nextAction != null && nextAction.isBlocked();
    }

    public boolean hasVisitSiteError() {
        return nextAction != null && nextAction.visitSite();
    }

    /**
     * Requires both the visit-site state and at least one prompt from getPrompts(false).
     */
    public boolean hasVisitSiteErrorPrompts() {
        return hasVisitSiteError() && hasPrompts();
    }

    public boolean hasOTPRefresh() {
        return nextAction != null && nextAction.hasOTPRefresh();
    }

    public boolean hasClosedAccountSuggestion() {
        return nextAction != null && nextAction.hasClosedAccountSuggestion();
    }

    public boolean isPCBSubmitted() {
        return nextAction != null && nextAction.isPCBSubmitted();
    }

    public boolean isPCBFinishSetup() {
        return nextAction != null && nextAction.isPCBFinishSetup();
    }

    public boolean isPCBFundAccount() {
        return nextAction != null && nextAction.isPCBFundAccount();
    }

    public boolean isPCBBlocked() {
        return nextAction != null && nextAction.isPCBBlocked();
    }

    public boolean isPCBInReview() {
        return nextAction != null && nextAction.isPCBInReview();
    }

    public boolean isPCBInManualReview() {
        return nextAction != null && nextAction.isPCBInManualReview();
    }

    public boolean isPCBFailed() {
        return nextAction != null && nextAction.isPCBFailed();
    }

    public boolean isBlackout() {
        return nextAction != null && nextAction.isBlackout();
    }

    public boolean isMigrateOauth() {
        return nextAction != null && nextAction.isMigrateOauth();
    }

    public boolean isOauthReconnect() {
        return nextAction != null && nextAction.isOauthReconnect();
    }

    /**
     * A null or empty group is false; otherwise the group is matched ignoring case.
     */
    public boolean isRetirementAccount() {
        return !TextUtils.isEmpty(accountTypeGroup) && accountTypeGroup.equalsIgnoreCase("RETIREMENT");
    }

    public boolean isIRA() {
        return accountTypeNew != null && accountTypeNew.equalsIgnoreCase("IRA");
    }

    /**
     * -1 when closed or without nextAction, otherwise the action's icon; getIconColor below has no
     * closed check.
     */
    public int getIconResouce() {
        if (isClosed()) return -1;
        return nextAction != null ? nextAction.getIconResouce() : -1;
    }

    public int getIconColor() {
        return nextAction != null ? nextAction.getIconColor() : -1;
    }

    public boolean displayIndicatorDot() {
        return nextAction != null && nextAction.displayIndicatorDot();
    }

    public boolean displayAggregationAnimation() {
        return nextAction != null && nextAction.displayAggregationAnimation();
    }

    public String getErrorStatusMessage() {
        return nextAction == null ? "" : nextAction.getErrorStatusMessage();
    }

    public String getErrorPopupMessage() {
        return nextAction == null ? "" : nextAction.getErrorPopupMessage();
    }

    public boolean hasPrompts() {
        List<FormField> fields = getPrompts(false);
        return fields != null && !fields.isEmpty();
    }

    /**
     * With clone false it returns nextAction's own list, so edits change the action's prompts.
     * With clone true each FormField is copied through its clone(). Without prompts it returns a
     * new empty list, never null.
     */
    public List<FormField> getPrompts(boolean clone) {
        if (nextAction != null && nextAction.prompts != null) {
            if (!clone) return nextAction.prompts;
            List<FormField> clones = new ArrayList<FormField>(nextAction.prompts.size());
            for (FormField f : nextAction.prompts) {
                clones.add((FormField) f.clone());
            }
            return clones;
        }
        return new ArrayList<FormField>();
    }

    /**
     * Returns the first non-null validation message in list order, or null when every field
     * validates or the list is null.
     */
    public String getPromptErrorMessage(List<FormField> fields) {
        if (fields == null) return null;
        for (FormField f : fields) {
            String message = f.getValidationErrorMessage();
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * Writes edited form values into request and reports whether anything changed. Each part id is
     * looked up as a declared field of Account, and unknown ids are printed and skipped. String,
     * double and boolean fields are compared with the part's text, and a differing value is added
     * under the field name. For home accounts the value is sent even when unchanged. When anything
     * changed, accountId is added, plus fallback parameters for manual accounts.
     */
    public boolean updateRequest(List<FormField> fields, WebRequest request) {
        // Starts as the current isZestimate(). For a home account, a zestimate part below
        // overwrites it with the stored value of its boolean field; this method never writes
        // account fields, so that value is the one held before the edit.
        boolean isZestimateChanged = isZestimate();
        boolean fieldsModified = false;
        for (FormField field : fields) {
            for (FormFieldPart f : field.parts) {
                Class aCls = Account.class;
                Field acctField = null;
                try {
                    acctField = aCls.getDeclaredField(f.id);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                if (acctField != null) {
                    if (acctField.getType().isAssignableFrom(String.class)) {
                        try {
                            // A field never set is null and its prompt shows "", so null counts as "".
                            String acctValue = (String) acctField.get(this);
                            if (!TextUtils.equals(acctValue == null ? "" : acctValue, f.value)) {
                                fieldsModified = true;
                                // The parameter name is the field name, which equals the part id.
                                request.setParameter(acctField.getName(), f.value);
                            }
                            //always override for Home
                            if (isHome) {
                                request.setParameter(acctField.getName(), f.value);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else if (acctField.getType().isAssignableFrom(double.class)) {
                        try {
                            // Exact double comparison: stored 3.5 against "3.50" is unchanged, but
                            // a NaN field never equals the parsed value and so always counts as
                            // changed. An empty or non-numeric value throws NumberFormatException,
                            // an IllegalArgumentException caught here, so that part sends nothing,
                            // not even the home override.
                            if (!(acctField.getDouble(this) == Double.parseDouble(f.value))) {
                                fieldsModified = true;
                                request.setParameter(acctField.getName(), f.value);
                            }
                            //always override for Home
                            if (isHome) {
                                request.setParameter(acctField.getName(), f.value);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else if (acctField.getType().isAssignableFrom(boolean.class)) {
                        try {
                            // Compared as the exact lowercase text "true" or "false", so a part
                            // value of "TRUE" counts as a change.
                            String existingValue = acctField.getBoolean(this) ? "true" : "false";
                            if (!existingValue.equals(f.value)) {
                                fieldsModified = true;
                                request.setParameter(acctField.getName(), f.value);
                            }
                            //handle zestimate value
                            if (isHome) {
                                if (f.isZestimate()) {
                                    // Takes the stored value of the field this part maps to, not
                                    // the submitted one.
                                    isZestimateChanged = acctField.getBoolean(this);
                                }
                                request.setParameter(acctField.getName(), f.value);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        //mark as dirty if zestimate is on and the account has an error
        if (isHome) {
            // Even with no edited value, a home whose valuation flag is on after the steps above
            // and that has an error returns true and gets the extra parameters.
            if (isZestimateChanged && hasError()) {
                fieldsModified = true;
            }
        }
        //add these params if any value is newly specified from what the previous value was
        if (fieldsModified) {
            // Manual accounts get context the edit may lack. Investment accounts send the name
            // plus either ticker and vesting data (isEsog) or firm name and account number. Other
            // manual accounts send productType as ACCOUNT_TYPE and the balance as CURRENT_BALANCE.
            // Each is added only when the edit did not already supply it.
            request.setParameter(ACCOUNTID, accountId);
            if (isManual) {
                if (isInvestment()) {
                    if (request.getParameter(NAME) == null) {
                        request.setParameter(NAME, name);
                    }
                    if (isEsog) {
                        if (request.getParameter(TICKER) == null && ticker != null) {
                            request.setParameter(TICKER, ticker);
                        }
                        if (request.getParameter(TRACK_VESTED_OPTIONS) == null) {
                            request.setParameter(TRACK_VESTED_OPTIONS, trackVestedOptions ? "true" : "false");
                        }
                        if (request.getParameter(STOP_VESTING_DATE) == null) {
                            // A null or empty vesting date is sent as "" rather than left out.
                            if (stopVestingDate != null && stopVestingDate.length() > 0)
                                request.setParameter(STOP_VESTING_DATE, stopVestingDate);
                            else
                                request.setParameter(STOP_VESTING_DATE, "");
                        }
                    } else {
                        if (request.getParameter(FIRM_NAME) == null) {
                            request.setParameter(FIRM_NAME, firmName);
                        }

                        if (request.getParameter(ACCOUNT_NUMBER) == null) {
                            request.setParameter(ACCOUNT_NUMBER, accountNumber);
                        }
                    }
                } else {
                    if (request.getParameter(ACCOUNT_TYPE) == null) {
                        if (productType != null && productType.length() > 0)
                            request.setParameter(ACCOUNT_TYPE, productType);
                    }

                    if (request.getParameter(CURRENT_BALANCE) == null) {
                        // Uses the raw balance field, not the sign-adjusted getBalance(),
                        // formatted to two decimals.
                        request.setParameter(CURRENT_BALANCE, FormatNumberUtils.formatCurrency(balance, false, false, false, 2));
                    }
                }
            }
        }
        return fieldsModified;
    }

    /**
     * Builds "firmName|name|STATE". For example, firm "Bank A" with an empty name and no error
     * gives "Bank A|null|OK". HAS_ERROR takes precedence over INITIAL_AGGREGATION.
     */
    public String getAutomationTag() {
        StringBuilder buffer = new StringBuilder(firmName);
        buffer.append("|");
        if (name != null && name.length() > 0) {
            buffer.append(name);
        } else {
            buffer.append(NULL);
        }
        buffer.append("|");
        if (hasError())
            buffer.append("HAS_ERROR");
        else if (initialAggregation())
            buffer.append("INITIAL_AGGREGATION");
        else
            buffer.append("OK");
        return buffer.toString();
    }

    /**
     * Editable only once aggregation has produced data, the account is open, and none of the on-us
     * or partner flags is set.
     */
    public boolean isEditable() {
        return !initialAggregation() && !neverAggregated() && !isOnUs && !isOnUs401K && !isOnUsBank && !isOnUsRetirement && !isPartner && !isClosed();
    }

    public boolean isZestimate() {
        return (isHome && useHomeValuation);
    }

    public boolean hasMFATimeout() {
        // hasError() already proves nextAction is non-null, so it must stay before
        // nextAction.isMFA() in this short-circuit chain.
        return (mfaTimeout > 0 && hasError() && nextAction.isMFA());
    }

    public boolean hasReportAction() {
        return nextAction != null && nextAction.hasReportAction();
    }

    public boolean hasReportedAction() {
        return nextAction != null && nextAction.hasReportedAction();
    }

    public boolean isRefetchTransactionEligible() {
        // Both the account's own flag and the profile-level setting from BaseProfileManager must
        // be true.
        return isRefetchTransactionEligible && BaseProfileManager.getInstance().isAccountTransactionRefetchEnabled();
    }

    /**
     * Returns the extra edit fields for bank, mortgage, loan and credit card accounts.
     */
    public static List<FormField> getAdditionalEditPrompts(Account account) {
        // Part ids equal Account field names so updateRequest can map edits back by reflection.
        // Values come from the unformatted getters, so NaN or not-yet-aggregated values prefill as
        // "". BANK, MORTGAGE and LOAN get one interest-rate field, CREDIT_CARD gets credit limit
        // and APR, and any other type gets an empty list.
        List<FormField> fields = new ArrayList<>();
        if(account.isProductType( "BANK") ||
                account.isProductType( "MORTGAGE") || account.isProductType( "LOAN")) {
            FormField field = new FormField();
            field.label = StringUtils.getResourceString((R.string.interest_rate));

            FormFieldPart part = new FormFieldPart();
            part.id = "interestRate";
            part.isOptional = true;
            part.type = "TEXT";
            part.characterSet = "NUMERIC";
            part.formatPrecision = 2;
            part.value = account.getUnformattedInterestRate();

            field.parts.add(part);
            fields.add(field);
        }
        else if(account.isProductType( "CREDIT_CARD")) {
            FormField field1 = new FormField();
            field1.label = StringUtils.getResourceString((R.string.credit_limit));

            FormFieldPart part1 = new FormFieldPart();
            part1.id = "creditLimit";
            part1.isOptional = true;
            part1.type = "TEXT";
            part1.characterSet = "NUMERIC";
            part1.formatPrecision = 2;
            part1.value = account.getUnformattedCreditLimit();

            field1.parts.add(part1);
            fields.add(field1);

            FormField field2 = new FormField();
            field2.label = StringUtils.getResourceString((R.string.apr));

            FormFieldPart part2 = new FormFieldPart();
            part2.id = "apr";
            part2.isOptional = true;
            part2.type = "TEXT";
            part2.characterSet = "NUMERIC";
            part2.formatPrecision = 2;
            part2.value = account.getUnformattedAPR();

            field2.parts.add(part2);
            fields.add(field2);
        }
        return fields;
    }

    public static List<FormField> getAccountTypeFormPrompts(AccountType parentType, Map<String,String> selectedFields, boolean forceUpdate, String ownershipType, String jointName, AccountTrustAttributes attributes, List<FormField> ownerships) {
        // Builds the account-type cascade through AccountType.addFormField using the three
        // classification keys. A trust-type field is added when any resulting part has the value
        // "TRUST". Ownership prompts for the type that addFormField returns are appended last.
        List<FormField> fields = new ArrayList<>();
        ArrayList<String> filterKeys = new ArrayList<>(Arrays.asList("accountTypeGroup", "accountTypeNew", "accountTypeSubtype"));
        AccountType ownerParentType = AccountType.addFormField(fields, parentType, filterKeys, selectedFields, forceUpdate);

        boolean hasTrust = false;
        // Both loops stop as soon as a part with value "TRUST" is found.
        for(int i=0; !hasTrust && i<fields.size(); ++i) {
            FormField f = fields.get(i);
            for(int j=0; !hasTrust && j<f.parts.size(); ++j) {
                FormFieldPart p = f.parts.get(j);
                if(p.value.equals("TRUST")) {
                    hasTrust = true;
                }
            }
        }

        if(hasTrust) {
            FormField field = new FormField();
            field.isRequired = true;
            field.label = StringUtils.getResourceString(R.string.form_title_trust_type);
            FormFieldPart part1 = new FormFieldPart();
            part1.id = "kindOfTrust";
            part1.isOptional = true;
            part1.type = "OPTIONS";

            part1.validIds = AccountTrustAttributes.getTrustIds();
            part1.validValues = AccountTrustAttributes.getTrustValues();

            // Preselects only when the stored kind matches one of the valid ids; otherwise the
            // part keeps its default value.
            if(attributes != null && attributes.kindOfTrust != null) {
                for (int i = 0; i < part1.validIds.size(); i++) {
                    if (part1.validIds.get(i).equals(attributes.kindOfTrust)) {
                        part1.value = part1.validIds.get(i);
                        break;
                    }
                }
            }

            FormFieldPart part2 = new FormFieldPart();
            part2.id = "kindOfTrustSecondary";
            part2.isOptional = true;
            part2.type = "OPTIONS";

            part2.validIds = AccountTrustAttributes.getSecondaryTrustIds();
            part2.validValues = AccountTrustAttributes.getSecondaryTrustValues();

            if(attributes != null && attributes.kindOfTrustSecondary != null) {
                for (int i = 0; i < part2.validIds.size(); i++) {
                    if (part2.validIds.get(i).equals(attributes.kindOfTrustSecondary)) {
                        part2.value = part2.validIds.get(i);
                        break;
                    }
                }
            }

            // Replaces the field's parts with exactly the two trust parts, primary first.
            field.parts = new ArrayList<>(Arrays.asList(part1, part2));
            fields.add(field);
        }

        fields.addAll(Account.getAccountOwnershipPrompts(ownerParentType, ownershipType, jointName, ownerships));
        return fields;
    }

    /**
     * With ownership options on parent, adds an ownership-type picker, an optional joint-owner
     * prompt, then the caller's ownerships fields with their required flags set. Without options,
     * the ownerships fields are added as all optional. The passed FormField objects are changed in
     * place and added, not copied.
     */
    public static List<FormField> getAccountOwnershipPrompts(AccountType parent, String ownershipType, String jointName, List<FormField> ownerships) {
        List<FormField> fields = new ArrayList<>();
        if(parent != null && parent.availableOwnerships != null && !parent.availableOwnerships.isEmpty()) {
            FormField ownershipField = new FormField();
            ownershipField.isRequired = true;
            ownershipField.label = StringUtils.getResourceString(R.string.form_title_ownership_type);

            FormFieldPart ownershipPart = new FormFieldPart();
            ownershipPart.id = "ownershipType";
            ownershipPart.isOptional = true;
            ownershipPart.type = "OPTIONS";

            List<String> validIds = new ArrayList<>();
            List<String> validValues = new ArrayList<>();
            for(int i=0; i<parent.availableOwnerships.size(); ++i) {
                AccountType p = parent.availableOwnerships.get(i);
                validIds.add(p.value);
                validValues.add(p.label);
            }
            ownershipPart.validIds = validIds;
            ownershipPart.validValues = validValues;

            if(ownershipType != null) {
                ownershipPart.value = ownershipType;
            }
            // With a single option the picker is shown but disabled.
            ownershipPart.isEnabled = (parent.availableOwnerships.size() > 1);
            ownershipField.parts.add(ownershipPart);
            fields.add(ownershipField);

            // JOINT and JOINT_TOD both count as joint; any other value or null does not.
            boolean isJoint = (ownershipType != null && (ownershipType.equals(OWNERSHIP_TYPE_JOINT) || ownershipType.equals(OWNERSHIP_TYPE_JOINT_TOD)));
            if(isJoint) {
                FormField jointField = AccountAdditionalAttributes.getJointAccountPrompt(jointName);
                fields.add(jointField);
            }

            for(FormField f : ownerships) {
                // Only the first part's id decides: PRIMARY is always required, SECONDARY only for
                // joint ownership, and any other id is optional. Each field therefore needs at
                // least one part.
                FormFieldPart part = f.parts.get(0);
                if(part.id.equals("PRIMARY")) {
                    f.isRequired = true;
                }
                else if(part.id.equals("SECONDARY")) {
                    f.isRequired = isJoint;
                }
                else {
                    f.isRequired = false;
                }
                fields.add(f);
            }
        }
        else {
            for(FormField f : ownerships) {
                f.isRequired = false;
                fields.add(f);
            }
        }

        return fields;
    }
}
