/*
 * Models one account transaction as a mutable, serializable record with public fields. The
 * constructor sets those fields to empty strings, -1 ids and empty tag and split containers.
 * Status checks, signed and formatted amounts, date strings, search matching and a pipe-separated
 * automation tag are all derived from these fields. Every date-based result goes through date(),
 * which parses transactionDate once and caches it. updateValues and clone copy another instance's
 * state, giving each copy its own tags and splits, and four static comparators sort lists by date,
 * description, account name or signed amount.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.Html;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Transaction implements Serializable, Cloneable {
    /**
     * Key names for the transaction's properties; POSTED, PENDING, CANCELLED and REJECTED also
     * serve as the status values that isPosted, isPending, isCancelled and isRejected compare
     * against, ignoring case.
     */
    public static final String USER_TRANSACTION_ID = "userTransactionId",
            USER_ACCOUNT_ID = "userAccountId",
            ACCOUNT_NAME = "accountName",
            CATEGORY_ID = "categoryId",
            CATEGORY = "category",
            DESCRIPTION = "description",
            TRANSACTION_DATE = "transactionDate",
            MERCHANT_ID = "merchantId",
            IS_CREDIT = "isCredit",
            IS_NEW = "isNew",
            TAGS = "tags",
            AMOUNT = "amount",
            STATUS = "status",
            POSTED = "posted",
            PENDING = "pending",
            CANCELLED = "cancelled",
            REJECTED = "rejected",
            IS_FROM_PCB = "isFromPCB",
            INCLUDE_IN_CASHMANAGER = "includeInCashManager",
            SPLITS = "splits";

    public long userTransactionId;
    public long userAccountId;
    /**
     * getAutomationTag splits this on underscores and reports its parts by position.
     */
    public String accountId;
    public String accountName;
    public String referenceId;
    public long categoryId;
    public long originalCategoryId;
    public String categoryName;
    /**
     * Source string for date(); once date() has parsed it, later changes here no longer affect the
     * cached date.
     */
    public String transactionDate;
    public String transactionType;
    public String description;
    public String originalDescription;
    public String merchantId;
    public boolean isCancellable;
    public boolean isCredit;
    public boolean isEditable;
    public boolean isDuplicate;
    public boolean hasViewed;
    public String categoryType;
    public String currency;

    /**
     * Set to empty by the constructor; the status checks and getAutomationTag call methods on it,
     * so it must not be null.
     */
    public String status;

    public boolean includeInCashManager;
    /**
     * Treated as a magnitude: getFormattedAmount and SORT_AMOUNT negate it when isCredit is false.
     */
    public double amount;
    public boolean isSpending;
    public long lastRefreshed;
    /**
     * Cache of the parsed transactionDate, left null by the constructor so the first date() call
     * fills it.
     */
    public Date date;
    /**
     * Tag ids of the whole transaction; tagCount ignores these once splits is non-empty.
     */
    public PCTransactionCustomTags customTags;

    public boolean isIncome;
    public boolean isCost;
    public boolean isInterest;
    public String splitId;
    public List<PCTransactionSplit> splits;

    /**
     * Gives every reference field except date and splitId a non-null default, so the string checks
     * and tag lookups work on a fresh instance; isEditable, isCancellable, isDuplicate and amount
     * keep the Java defaults.
     */
    public Transaction() {
        userTransactionId = -1;
        userAccountId = -1;
        accountId = "";
        accountName = "";
        referenceId = "";
        categoryId = -1;
        originalCategoryId = -1;
        categoryName = "";
        transactionDate = "";
        transactionType = "";
        description = "";
        originalDescription = "";
        merchantId = "";
        isCredit = false;
        categoryType = "";
        currency = "";
        status = "";
        includeInCashManager = false;
        isSpending = false;
        lastRefreshed = 0;
        isIncome = false;
        isCost = false;
        isInterest = false;
        hasViewed = false;
        customTags = new PCTransactionCustomTags();
        splits = new ArrayList<>();
        splitId = null;
    }

    @Override
    @NonNull
    public String toString(){
        // Reuses the automation tag, so printing a transaction also performs an account lookup.
        return getAutomationTag();
    }

    /**
     * Each call decodes one more level. For example, "&amp;amp;" becomes "&amp;" on the first call
     * and "&" on the second.
     */
    public void decodeHTMLProperties(){
        description = Html.fromHtml(description).toString();
        originalDescription = Html.fromHtml(originalDescription).toString();
    }

    /**
     * Copies the source's editable state into this transaction, with strings copied into new
     * instances and tags and splits cloned. Fields not assigned here, such as the ids, amount,
     * transactionDate and the cached date, keep their current values. The source's strings,
     * customTags and splits must be non-null.
     */
    public void updateValues(Transaction transaction) {
        accountName = new String(transaction.accountName);
        categoryId = transaction.categoryId;
        originalCategoryId = transaction.originalCategoryId;
        categoryName = new String(transaction.categoryName);
        description = new String(transaction.description);
        merchantId = new String(transaction.merchantId);
        isCredit = transaction.isCredit;
        isEditable = transaction.isEditable;
        isCancellable = transaction.isCancellable;
        categoryType = new String(transaction.categoryType);
        includeInCashManager = transaction.includeInCashManager;
        isSpending = transaction.isSpending;
        lastRefreshed = transaction.lastRefreshed;
        customTags = transaction.customTags.clone();
        isDuplicate = transaction.isDuplicate;
        hasViewed = transaction.hasViewed;
        transactionType = new String(transaction.transactionType);
        referenceId = new String(transaction.referenceId);
        status = new String(transaction.status);
        // Presized to the source's count and filled with clones, so the two transactions hold
        // separate split lists and split objects.
        splits = new ArrayList<>(transaction.splits.size());
        for (PCTransactionSplit split : transaction.splits) {
            splits.add(split.clone());
        }
    }

    @Override
    @NonNull
    public Transaction clone() {
        // Starting from a constructed instance means a field the copy step leaves alone keeps its
        // constructor default rather than null.
        Transaction cloned = new Transaction();

        ModelUtils.cloneModelFromFields(this, cloned, this.getClass().getDeclaredFields(), new ModelUtils.CloneModelFromUnhandledFieldDelegate() {
            @Override
            public void onCloneModelFromUnhandledField(Object fromModel, Object toModel, Field field) {
                try {
                    Object fromModelValue = field.get(fromModel);
                    // A null source value is skipped, leaving the target's constructor default in
                    // place, such as an empty tag container.
                    if(fromModelValue == null){
                        return;
                    }
                    if (field.getType().equals(PCTransactionCustomTags.class)) {
                        field.set(toModel, ((PCTransactionCustomTags) fromModelValue).clone());
                    } else if (fromModelValue == splits) {
                        List<PCTransactionSplit> transactionSplits = new ArrayList<>();
                        for (PCTransactionSplit split : splits) {
                            transactionSplits.add(split.clone());
                        }
                        field.set(toModel, transactionSplits);
                    }
                } catch (IllegalAccessException e) {
                    // A failed field access is only printed, so the clone is returned with that
                    // field at its default.
                    e.printStackTrace();
                }
            }
        });

        return cloned;
    }

    public boolean isPosted() {
        return status.equalsIgnoreCase(POSTED);
    }

    public boolean isPending() {
        return status.equalsIgnoreCase(PENDING);
    }

    public boolean isCancelled() {
        return status.equalsIgnoreCase(CANCELLED);
    }

    public boolean isRejected() {
        return status.equalsIgnoreCase(REJECTED);
    }

    /**
     * The first call parses transactionDate and caches it; the formatted-date methods and
     * SORT_DATE all read the date through here.
     */
    public Date date() {
        if (date == null) {
            date = DateUtils.convertDefaultStringFormatToDate(transactionDate);
        }
        return date;
    }

    /**
     * Debits come back negative: an amount of 12.5 with isCredit false is formatted from -12.5.
     */
    public String getFormattedAmount(boolean includeCurrency, int decimalPlaces) {
        double amountValue = amount;

        if (!isCredit) {
            amountValue = -amountValue;
        }

        return FormatNumberUtils.formatCurrency(amountValue, includeCurrency, false, decimalPlaces);
    }

    public String getFormattedDate() {
        return DateUtils.convertDateToDateHeader(date());
    }

    public String getFormattedDateForTransactions() {
        return DateUtils.convertDateToFormattedString(date(), "M/d/yyyy", true);
    }

    public String getFormattedDateForRecentTransactions() {
        return DateUtils.convertDateToFormattedString(date(), "MMMM d", true);
    }

    /**
     * Returns true as soon as one test passes. The tests run in order: same calendar day as
     * searchDate when one is given, then the category, description and amount text checks. Last
     * comes each custom tag's name, resolved through the transaction manager.
     */
    public boolean matchesSearch(String filterText, Date searchDate, float searchAmount) {
        if (searchDate != null && DateUtils.isSameDay(searchDate, date())) {
            return true;
        }
        boolean matchesAmount = searchAmount == Float.NaN || amount == searchAmount;

        boolean matchesText = categoryName.toLowerCase().contains(filterText) ||
                description.toLowerCase().contains(filterText) ||
                Double.toString(amount).contains(filterText) ||
                matchesAmount;

        if(matchesText){
            return true;
        }

        // Tag ids are resolved through the app-wide manager, and ids it returns no tag for are
        // skipped.
        TransactionManager transactionManager = TransactionManager.getInstance(ApplicationUtils.getApplicationContext());
        for (Long tagId : customTags.getAllTags()) {
            PCTransactionTag tag = transactionManager.getTransactionTag(tagId);
            if(tag != null && tag.tagName.toLowerCase().contains(filterText.toLowerCase().trim())){
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a pipe-separated summary of the transaction's fields. The account's productType is
     * appended when an account is found. For an accountId of "x_y_z", the second and third fields
     * are "z" and "y", and any missing part is written as empty.
     */
    public String getAutomationTag(){
        // Parts are taken by position after splitting on underscores, and index 2 is written
        // before index 1.
        String[] splitIds = accountId.split("_");
        String tag = "transactionId:" + userTransactionId + "|" +       // Transaction ID
                (splitIds.length > 2 ? splitIds[2] : "") + "|" +
                (splitIds.length > 1 ? splitIds[1] : "") + "|" +
                status.toUpperCase() + "|" +                                  // Status
                (isEditable ? "EDITABLE" : "UNEDITABLE")   + "|" +                                                 // Editable
                ((isCredit) ? "CREDIT" : "DEBIT") +"|"+                                                 // isCredit
                String.format(Locale.US,"%.2f", amount)   + "|" +                // Amount
                (includeInCashManager ? "INCLUDE_IN_CASHFLOW" : "EXCLUDE_IN_CASHFLOW") + "|" +
                (isDuplicate ? "DUPLICATE" : "")+ "|" +
                transactionDate + "|categoryId:" + 	categoryId + "|" +
                (isSpending ? "INCLUDE_IN_BUDGETING" : "EXCLUDE_IN_BUDGETING");

        // When no account is found for userAccountId, the tag ends with the budgeting field.
        Account account = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(userAccountId);
        if (account != null) {
            // ACCOUNT_TYPE
            tag += "|" + account.productType;
        }

        return tag;
    }

    /**
     * Counts distinct tag ids. Without splits these are the transaction's own tags; otherwise they
     * are the union over all splits, ignoring customTags. Splits tagged {1,2} and {2,3} give 3.
     */
    public int tagCount(){
        if(splits.isEmpty()) {
            return customTags.getAllTags().size();
        }

        Set<Long> tags = new HashSet<>();
        for (PCTransactionSplit split : splits) {
            tags.addAll(split.customTags.getAllTags());
        }
        return tags.size();
    }

    /**
     * Orders by ascending date and breaks ties by description, ignoring case; each transaction's
     * date() must be non-null for compareTo to work.
     */
    public static Comparator<Transaction> SORT_DATE = new Comparator<Transaction>() {
        @Override
        public int compare(Transaction transaction1, Transaction transaction2) {
            int compare = transaction1.date().compareTo(transaction2.date());
            if (compare == 0) {
                compare = transaction1.description.compareToIgnoreCase(transaction2.description);
            }
            return compare;
        }
    };

    /**
     * Orders alphabetically by description through the shared case-insensitive string comparison.
     */
    public static Comparator<Transaction> SORT_DESCRIPTION = new Comparator<Transaction>() {
        @Override
        public int compare(Transaction transaction1, Transaction transaction2) {
            return StringUtils.compareStringsIgnoreCase(transaction1.description, transaction2.description);
        }
    };

    /**
     * Orders alphabetically by account name through the same case-insensitive comparison.
     */
    public static Comparator<Transaction> SORT_ACCOUNT = new Comparator<Transaction>() {
        @Override
        public int compare(Transaction transaction1, Transaction transaction2) {
            return StringUtils.compareStringsIgnoreCase(transaction1.accountName, transaction2.accountName);
        }
    };

    /**
     * Orders by signed amount with debits negated: a debit of 20 (-20) sorts before a credit of 5,
     * which sorts before a credit of 30.
     */
    public static Comparator<Transaction> SORT_AMOUNT = new Comparator<Transaction>() {
        @Override
        public int compare(Transaction transaction1, Transaction transaction2) {
            double amount1 = transaction1.amount;
            if (!transaction1.isCredit) {
                amount1 = -amount1;
            }
            double amount2 = transaction2.amount;
            if (!transaction2.isCredit) {
                amount2 = -amount2;
            }
            return Double.compare(amount1, amount2);
        }
    };
}
