/*
 * Runs a JavaScript cash-flow summary routine inside one shared embedded JS context and turns its
 * output into Java summary objects. getJSTransactionSummaries evaluates the bundled script once
 * and caches its entry function, and setTransactionCategories caches the category list;
 * fetchJSTransactionSummaries needs both before it starts a FetchTransactionSummariesThread. That
 * thread filters a cloned snapshot of the transactions, converts them to JS objects, calls the
 * script while holding mJsLock, and converts the result back through the translate* methods. Those
 * methods copy JS properties onto same-named Java fields by reflection. The listener is then
 * posted to the main thread.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.PCTransactionCustomTags;
import com.bridezo.pcapandroid.core.model.PCTransactionSplit;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.CashFlowDataType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionTypeSummary;
import com.bridezo.pcapandroid.core.net.WebServiceTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.liquidplayer.javascript.JSArray;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSException;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

/**
 * Every member is static, so the context, the cached function, the categories and the lock are
 * shared by every caller in the process.
 */
public class CashFlowUtils {
    /**
     * Created lazily by getJsContext. Every JSObject, JSArray and JSValue built in this class
     * belongs to this one context, so script globals and objects persist between calls.
     */
    public static JSContext jsContext;
    /**
     * Stays null until getJSTransactionSummaries has loaded a script that exposes the entry point.
     * fetchJSTransactionSummaries refuses to run while it is null.
     */
    public static JSFunction mJsGetTransactionSummariesFunction;
    /**
     * Replaced as a whole by each setTransactionCategories call and passed by reference as the
     * "categories" parameter on every run. A fetch answers null until it has been set.
     */
    public static JSObject mJsTransactionCategories;

    // Guards use of the shared JS context across threads.
    public static final ReentrantLock mJsLock = new ReentrantLock();

    /**
     * Receives null when a precondition fails, when the script run throws, or when the result is
     * not an object. Early-precondition failures call it on the caller's thread; otherwise it runs
     * on the main thread.
     */
    public interface FetchTransactionSummariesListener {
        void onFetchTransactionSummaries(@Nullable TransactionSummaries transactionSummaries);
    }

    /**
     * Lazy initialisation without its own synchronisation; the first caller creates the context,
     * and later callers get the same instance.
     */
    public static JSContext getJsContext() {
        if (jsContext == null) {
            jsContext = new JSContext();
            // JS exceptions raised in this context are routed here and only logged with their JS
            // stack.
            jsContext.setExceptionHandler(new JSContext.IJSExceptionHandler() {
                @Override
                public void handle(JSException e) {
                    Log.e("ProcessException", e.stack());
                }
            });
        }
        return jsContext;
    }

    /**
     * Idempotent once it succeeds: a cached function makes it return at once. If the script does
     * not produce the entry point, the field stays null and the next call reads and evaluates the
     * resource again.
     */
    public static void getJSTransactionSummaries(Context context) {
        if (mJsGetTransactionSummariesFunction != null) {
            return;
        }

        // openRawResource throws Resources.NotFoundException for an unknown id rather than
        // returning null.
        InputStream fileRead = context.getResources().openRawResource(R.raw.gettransactionsummaries);
        if (fileRead != null) {
            // read the raw resource into a string
            String fileContent = WebServiceTask.Companion.convertInputStreamToStringWebEntity(fileRead).value;

            // Evaluates the script in the shared context, which also defines its globals there.
            // This can leave the field null; see loadJSCashFlowScript.
            mJsGetTransactionSummariesFunction = loadJSCashFlowScript(fileContent);

            // The stream is closed only after its content has been read and evaluated; a close
            // failure is just printed.
            try {
                fileRead.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Evaluates the text, then resolves the global GetTransactionSummaries and its member
     * getTransactionSummaries. It returns null, after logging, when the global is not an object or
     * the member is null or undefined.
     */
    @Nullable
    public static JSFunction loadJSCashFlowScript(String fileContent) {
        JSContext context = getJsContext();
        if (context == null) {
            Log.d("CashFlowUtils", "loadJSCashFlowScript null context");
            return null;
        }

        // evaluate the script in the context
        context.evaluateScript(fileContent);
        // The script must define GetTransactionSummaries as a global object; an undefined global
        // fails the isObject check.
        JSValue value = context.property("GetTransactionSummaries");
        if (!value.isObject()) {
            Log.d("CashFlowUtils", "loadJSCashFlowScript GetTransactionSummaries evaluates to non-object");
            return null;
        }
        value = value.toObject().property("getTransactionSummaries");
        if (value == null || value.isNull() || value.isUndefined()) {
            Log.d("CashFlowUtils", "loadJSCashFlowScript getTransactionSummaries evaluates to non-function");
            return null;
        }
        return value.toFunction();
    }

    /**
     * Builds a JS array of {transactionCategoryId, name} objects in the shared context. Categories
     * whose name is null or empty are skipped, because TextUtils.isEmpty covers both. Call it
     * before fetchJSTransactionSummaries, which answers null until this has run.
     */
    public static void setTransactionCategories(Vector<TransactionCategory> transactionCategories) {
        JSArray categories = new JSArray(getJsContext(),JSObject.class);
        for (int i = 0; i < transactionCategories.size(); i++) {
            TransactionCategory category = transactionCategories.get(i);
            if (TextUtils.isEmpty(category.name)) {
                continue;
            }

            // Only these two properties reach the script for each category.
            JSObject categoryObject = new JSObject(getJsContext());
            categoryObject.property("transactionCategoryId", category.transactionCategoryId);
            categoryObject.property("name", category.name);
            categories.add(categoryObject);
        }
        mJsTransactionCategories = categories;
    }

    /**
     * One background run of the summary script. The constructor takes a snapshot of the inputs;
     * run builds the parameters, calls the script under mJsLock, stores the translated result in
     * results and posts the listener.
     */
    public static class FetchTransactionSummariesThread extends Thread {
        /**
         * Written inside the locked block and read later by the posted runnable on the main
         * thread. It stays null if anything in run threw or the translation returned null.
         */
        public TransactionSummaries results;
        public final LongSparseArray<Transaction> transactions;
        public final HashSet<Long> userAccountIds;
        public final PCDateRange dateRange;
        public final EnumSet<CashFlowDataType> cashFlowDataTypes;
        public final FetchTransactionSummariesListener listener;

        public FetchTransactionSummariesThread(PCDateRange dateRange, LongSparseArray<Transaction> transactions, HashSet<Long> userAccountIds, EnumSet<CashFlowDataType> cashFlowDataTypes, FetchTransactionSummariesListener listener) {
            this.dateRange = dateRange;
            this.userAccountIds = userAccountIds;
            this.cashFlowDataTypes = cashFlowDataTypes;
            this.listener = listener;

            // The thread iterates its own LongSparseArray filled with Transaction.clone() results
            // under the same keys. Adding or removing entries in the caller's array after
            // construction therefore does not affect the run.
            this.transactions = new LongSparseArray<>(transactions.size());
            for (int i = 0; i < transactions.size(); i++) {
                long key = transactions.keyAt(i);
                this.transactions.put(key, transactions.get(key).clone());
            }
        }

        @Override
        public void run() {
            // Taken before any JS object is created. The finally below releases it even on
            // failure, so the listener is still posted afterwards.
            mJsLock.lock();
            try {

            JSObject params = new JSObject(getJsContext());
            // These two dates are sent to the script and also serve as the inclusive bounds of the
            // filter below.
            Date startDate = DateUtils.startDateFromNowForDateRange(dateRange);
            params.property("startDate", DateUtils.apiFormattedStringFromDate(startDate));
            Date endDate = DateUtils.endDateForDateRange(dateRange);
            params.property("endDate", DateUtils.apiFormattedStringFromDate(endDate));


            // True for the three month values. It is also true for any other range, except
            // YEAR_THIS and YEAR_LAST, whose start and end fall in the same month (monthsApart ==
            // 0). Example: a custom range from the 3rd to the 20th of one month gives true, while
            // YEAR_THIS gives false whatever its dates.
            boolean includeMonthly = dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.MONTH_THIS
                    || (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.MONTH_LAST)
                    || dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.MONTH_LAST_LAST
                    || ((dateRange.getDateRangeValue() != PCDateRange.DateRangeValue.YEAR_THIS)
                        && (dateRange.getDateRangeValue() != PCDateRange.DateRangeValue.YEAR_LAST)
                        && (DateUtils.monthsApart(dateRange.getStartDate(false), dateRange.getEndDate(false)) == 0));

            // A true flag asks the script for "DAY" intervals; otherwise it asks for "MONTH".
            params.property("intervalType", includeMonthly ? "DAY" : "MONTH");

            // The plain, comparison and dashboard variants of each data type all count toward the
            // same flag.
            boolean includeCashFlow = cashFlowDataTypes.contains(CashFlowDataType.CASHFLOW) || cashFlowDataTypes.contains(CashFlowDataType.CASHFLOW_COMPARISON) || cashFlowDataTypes.contains(CashFlowDataType.CASHFLOW_DASHBOARD);
            boolean includeSpending = cashFlowDataTypes.contains(CashFlowDataType.SPENDING) || cashFlowDataTypes.contains(CashFlowDataType.SPENDING_COMPARISON) || cashFlowDataTypes.contains(CashFlowDataType.SPENDING_DASHBOARD);

            int count = 0;
            JSArray transactionsJSArray = new JSArray(getJsContext(), JSObject.class);
            for (int i = 0; i < transactions.size(); i++) {
                Transaction transaction = transactions.get(transactions.keyAt(i));

                boolean isTypeMatch;
                // With both flags set, a transaction qualifies by either includeInCashManager or
                // isSpending. With neither set, nothing qualifies and the script gets an empty
                // array.
                if (includeCashFlow && includeSpending) {
                    isTypeMatch = transaction.includeInCashManager || transaction.isSpending;
                } else if (includeCashFlow) {
                    isTypeMatch = transaction.includeInCashManager;
                } else if (includeSpending) {
                    isTypeMatch = transaction.isSpending;
                } else {
                    isTypeMatch = false;
                }

                // a null account set includes every account; an empty one includes none
                boolean isAccountFiltered = !(userAccountIds != null && (userAccountIds.isEmpty() || !userAccountIds.contains(transaction.userAccountId)));

                // Both date bounds are inclusive: a transaction dated exactly startDate or exactly
                // endDate passes.
                if (isAccountFiltered && isTypeMatch && (startDate.compareTo(transaction.date()) <= 0) && (endDate.compareTo(transaction.date()) >= 0)) {
                    // Indexes by count rather than i, so rejected transactions leave no gaps in
                    // the JS array.
                    transactionsJSArray.add(count, translateTransactionToJS(transaction));
                    count++;
                }
            }
            params.property("transactions", transactionsJSArray);
            // The shared category array is passed as-is each time; the script reads it from the
            // same context.
            params.property("categories", mJsTransactionCategories);

            // Income and expense are both driven by the cash-flow flag; budgeting is driven by the
            // spending flag.
            params.property("includeIncome", includeCashFlow);
            params.property("includeExpense", includeCashFlow);
            params.property("includeBudgeting", includeSpending);

            // Either dashboard type turns off aggregates and their transactions; any set without a
            // dashboard type asks for them.
            boolean includeAggregates = !cashFlowDataTypes.contains(CashFlowDataType.CASHFLOW_DASHBOARD) && !cashFlowDataTypes.contains(CashFlowDataType.SPENDING_DASHBOARD);
            params.property("includeAggregates", includeAggregates);
            params.property("includeAggregateTransactions", includeAggregates);

            // Same rule as includeAggregates: dashboard types skip the per-category summaries.
            boolean includeCategories = !cashFlowDataTypes.contains(CashFlowDataType.CASHFLOW_DASHBOARD) && !cashFlowDataTypes.contains(CashFlowDataType.SPENDING_DASHBOARD);
            params.property("includeCategories", includeCategories);
            // Per-category transaction lists are never requested; transactions come back only
            // inside aggregates.
            params.property("includeCategoryTransactions", false);
            params.property("includeCategoryAggregates", includeCategories);
            params.property("includeCategoryAggregateTransactions", includeCategories);

            // Only the plain SPENDING type asks for merchants; the comparison and dashboard
            // variants do not.
            boolean includeMerchants = cashFlowDataTypes.contains(CashFlowDataType.SPENDING);
            params.property("includeMerchants", includeMerchants);
            params.property("includeMerchantTransactions", false);
            params.property("includeMerchantAggregates", includeMerchants);
            params.property("includeMerchantAggregateTransactions", includeMerchants);

            // Runs synchronously on this background thread. Anything thrown here or during
            // translation is logged by the catch below, and results keeps its prior value.
            JSValue result = mJsGetTransactionSummariesFunction.call(getJsContext(), params);

            // Translation stays inside the locked block because reading the returned JSValue tree
            // uses the shared context as well.
            TransactionSummaries transactionSummaries = translateJSValueToTransactionSummaries(result);
            results = transactionSummaries;
            } catch (Exception e) {
                Log.w("CashFlowUtils", "ERROR: FetchTransactionSummariesThread " + e.getMessage(), e);
            } finally {
                mJsLock.unlock();
            }

            // delegate onComplete to be fired on main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posted on every path, success or failure; the lambda reads results when it runs on
            // the main thread.
            mainHandler.post(() -> listener.onFetchTransactionSummaries(results));
        }
    }

    /**
     * Entry point for a summary fetch. If the script is not loaded, the categories are not set, or
     * transactions is null, it calls the listener synchronously with null and starts no thread. A
     * null userAccountIds keeps every account. Each call starts its own thread, and those threads
     * take mJsLock one at a time; nothing here ties the order of their callbacks to the order of
     * the calls.
     */
    public static void fetchJSTransactionSummaries(final PCDateRange dateRange, final LongSparseArray<Transaction> transactions, final HashSet<Long> userAccountIds, final EnumSet<CashFlowDataType> cashFlowDataTypes, final FetchTransactionSummariesListener listener) {
        if (mJsGetTransactionSummariesFunction == null) {
            Log.d("CashFlowUtils", "ERROR: fetchJSTransactionSummaries jsGetTransactionSummariesFunction = null");
            listener.onFetchTransactionSummaries(null);
            return;
        }

        if (mJsTransactionCategories == null) {
            listener.onFetchTransactionSummaries(null);
            return;
        }

        if (transactions == null) {
            listener.onFetchTransactionSummaries(null);
            return;
        }

        // perform fetch task in background thread
        (new FetchTransactionSummariesThread(dateRange, transactions, userAccountIds, cashFlowDataTypes, listener)).start();
    }

    /**
     * Mirrors a Transaction as a JS object under the property names the script reads. customTags
     * is added only when present, splits only when the list is non-empty, and referenceId only
     * when non-empty. It creates objects in the shared context, and its caller in this class holds
     * mJsLock.
     */
    @NonNull
    public static JSObject translateTransactionToJS(@NonNull Transaction transaction) {
        JSObject params = new JSObject(getJsContext());

        params.property("userTransactionId", transaction.userTransactionId);
        params.property("userAccountId", transaction.userAccountId);
        params.property("categoryId", transaction.categoryId);
        params.property("amount", transaction.amount);
        params.property("transactionDate", transaction.transactionDate);
        params.property("description", transaction.description);
        params.property("merchantId", transaction.merchantId);
        params.property("isCredit", transaction.isCredit);
        params.property("includeInCashManager", transaction.includeInCashManager);
        params.property("isSpending", transaction.isSpending);
        JSObject customTags = translateTransactionCustomTagsToJS(transaction.customTags);
        if (customTags != null) {
            params.property("customTags", customTags);
        }

        if (transaction.splits != null && transaction.splits.size() > 0) {
            JSArray splits = new JSArray(getJsContext(), JSObject.class);
            for (int i = 0; i < transaction.splits.size(); i++) {
                // Each split carries only its id, amount, category and tags.
                splits.add(translateTransactionSplitToJS(transaction.splits.get(i)));
            }
            params.property("splits", splits);
        }
        if (!TextUtils.isEmpty(transaction.referenceId)) {
            params.property("referenceId", transaction.referenceId);
        }
        params.property("accountId", transaction.accountId);
        params.property("accountName", transaction.accountName);
        params.property("originalDescription", transaction.originalDescription);
        params.property("originalCategoryId", transaction.originalCategoryId);
        params.property("transactionType", transaction.transactionType);
        params.property("status", transaction.status);
        params.property("isEditable", transaction.isEditable);
        params.property("isCancellable", transaction.isCancellable);
        params.property("isIncome", transaction.isIncome);
        params.property("hasViewed", transaction.hasViewed);
        params.property("isDuplicate", transaction.isDuplicate);

        return params;
    }

    @NonNull
    public static ArrayList<Transaction> translateJSValueToTransactions(@NonNull JSValue value, long transactionCategoryId) {

        if (value == null || !value.isObject()) {
            return new ArrayList<>();
        }

        JSObject all = value.toObject();
        int count = all.propertyNames().length;
        ArrayList<Transaction> transactions = new ArrayList<Transaction>(count);
        for (int i = 0; i < count; i++) {
            JSValue transactionValue = all.propertyAtIndex(i);
            if (transactionValue.isObject()) {
                Transaction transaction = translateJSValueToTransaction(transactionValue.toObject());
                if (transaction != null) {
                    // A transaction with splits yields only clones for its matching, non-excluded
                    // splits; if none match, it contributes nothing. Example: amount 100 split 60
                    // into category 5 and 40 into category 7, with id 5, yields one clone with
                    // amount 60, categoryId 5, splitId set to that split's userTransactionId, and
                    // no splits.
                    if (transactionCategoryId > 0 && (transaction.splits != null && transaction.splits.size() > 0)) {
                        for (PCTransactionSplit split : transaction.splits) {
                            if (split.categoryId == transactionCategoryId && !split.excludeSplit) {
                                Transaction newTransaction = transaction.clone();
                                newTransaction.categoryId = transactionCategoryId;
                                newTransaction.splitId = split.userTransactionId;
                                newTransaction.amount = split.amount;
                                if (split.customTags != null) {
                                    newTransaction.customTags = split.customTags.clone();
                                }
                                // An empty list, not null, marks the clone as a flat,
                                // single-category transaction.
                                newTransaction.splits = new ArrayList<PCTransactionSplit>(0);
                                transactions.add(newTransaction);
                            }
                        }
                    } else {
                        transactions.add(transaction);
                    }
                }
            }
        }

        return transactions;
    }

    @Nullable
    public static Transaction translateJSValueToTransaction(@NonNull JSValue value) {
        if (value == null || !value.isObject()) {
            return null;
        }

        JSObject parameterDict = value.toObject();
        JSValue errorJSValue = parameterDict.property("error");
        if (errorJSValue.isString() && !TextUtils.isEmpty(errorJSValue.toString())) {
            Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionSplit " + errorJSValue);
            return null;
        }
        Transaction transaction = new Transaction();

        for (String key : parameterDict.propertyNames()) {
            JSValue jsValue = parameterDict.property(key);
            if (key.equals("customTags")) {
                if (jsValue.isObject()) {
                    // A non-object customTags value leaves the field as the Transaction
                    // constructor set it.
                    transaction.customTags = translateJSValueToTransactionCustomTags(jsValue);
                }
            } else if (key.equals("splits")) {
                // Replaced whatever the value is; a non-object becomes an empty list.
                transaction.splits = translateJSValueToTransactionSplits(jsValue);
            } else if (!TextUtils.isEmpty(key)) {
                try {
                    if (jsValue.isNumber()) {
                        // Numbers are first offered to the field as a double.
                        double jsDouble = Double.parseDouble(jsValue.toString());
                        Field field = transaction.getClass().getDeclaredField(key);
                        try {
                            field.set(transaction, jsDouble);
                        } catch (Exception e) {
                            // Used when the field type rejects a double. A long field gets the
                            // truncated long and anything else gets an int; for example 1234.9
                            // stored into a long field becomes 1234.
                            field.set(transaction, field.getType() == long.class ? (long) jsDouble : (int) jsDouble);
                        }
                    } else if (jsValue.isString()) {
                        String jsString = jsValue.toString();
                        Field field = transaction.getClass().getDeclaredField(key);
                        // Field.set stores strings and booleans only into fields of a matching
                        // type; a mismatch throws and is logged by the outer catch.
                        field.set(transaction, jsString);
                    } else if (jsValue.isBoolean()) {
                        Boolean jsBoolean = jsValue.toBoolean();
                        Field field = transaction.getClass().getDeclaredField(key);
                        field.set(transaction, jsBoolean);
                    }
                } catch (Exception e) {
                    Log.d("CashFlowUtils", "ERROR: translateJSValueToTransaction " + e.getMessage());
                }
            }
        }

        return transaction;
    }

    @NonNull
    public static JSObject translateTransactionSplitToJS(@NonNull PCTransactionSplit split) {
        JSObject params = new JSObject(getJsContext());

        params.property("userTransactionId", split.userTransactionId);
        params.property("amount", split.amount);
        params.property("categoryId", split.categoryId);
        JSObject customTags = translateTransactionCustomTagsToJS(split.customTags);
        if (customTags != null) {
            params.property("customTags", customTags);
        }

        return params;
    }

    @NonNull
    public static ArrayList<PCTransactionSplit> translateJSValueToTransactionSplits(@NonNull JSValue value) {
        if (!value.isObject()) {
            return new ArrayList<PCTransactionSplit>(0);
        }

        JSObject parameterDict = value.toObject();

        int splitsCount = parameterDict.propertyNames().length;
        ArrayList<PCTransactionSplit> splits = new ArrayList<PCTransactionSplit>(splitsCount);
        for (int i = 0; i < splitsCount; i++) {
            JSValue splitJSValue = parameterDict.propertyAtIndex(i);
            PCTransactionSplit transactionSplit = translateJSValueToTransactionSplit(splitJSValue);
            if (transactionSplit != null) {
                splits.add(transactionSplit);
            }
        }

        return splits;
    }

    @Nullable
    public static PCTransactionSplit translateJSValueToTransactionSplit(@NonNull JSValue value) {
        if (value == null || !value.isObject()) {
            return null;
        }

        JSObject parameterDict = value.toObject();
        JSValue errorJSValue = parameterDict.property("error");
        if (errorJSValue.isString() && !TextUtils.isEmpty(errorJSValue.toString())) {
            Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionSplit " + errorJSValue);
            return null;
        }
        PCTransactionSplit split = new PCTransactionSplit();

        for (String key : parameterDict.propertyNames()) {
            JSValue jsValue = parameterDict.property(key);
            if (key.equals("customTags")) {
                split.customTags = translateJSValueToTransactionCustomTags(jsValue);
            } else if (!TextUtils.isEmpty(key)) {
                try {
                    if (jsValue.isNumber()) {
                        Double number = jsValue.toNumber();
                        if (key.equals("categoryId")) {
                            split.categoryId = number.longValue();
                        } else {
                            Field field = split.getClass().getDeclaredField(key);
                            try {
                                // The boxed Double suits a double field. Otherwise the int retry
                                // is used, and Field.set widens it for long fields, so fractional
                                // parts are dropped.
                                field.set(split, number);
                            } catch (Exception e) {
                                field.set(split, number.intValue());
                            }
                        }
                    } else if (jsValue.isString()) {
                        String string = jsValue.toString();
                        // Empty strings are ignored, so they never overwrite a field and never
                        // reach Long.parseLong.
                        if (!TextUtils.isEmpty(string)) {
                            if (key.equals("categoryId")) {
                                split.categoryId = Long.parseLong(string);
                            } else {
                                Field field = split.getClass().getDeclaredField(key);
                                field.set(split, string);
                            }
                        }
                    } else if (jsValue.isBoolean()) {
                        Boolean booleanValue = jsValue.toBoolean();
                        Field field = split.getClass().getDeclaredField(key);
                        field.set(split, booleanValue);
                        // The message is logged whenever excludeSplit is true after any boolean
                        // property is set. translateJSValueToTransactions skips such splits when
                        // expanding by category.
                        if (split.excludeSplit) {
                            Log.d("CashFlowUtils", "excludeSplit found!");
                        }
                    }
                } catch (Exception e) {
                    Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionSplit " + e.getMessage());
                }
            }
        }

        return split;
    }

    @Nullable
    public static JSObject translateTransactionCustomTagsToJS(@Nullable PCTransactionCustomTags customTags) {
        if (customTags == null) {
            return null;
        }
        JSObject customTagsObject = new JSObject(getJsContext());

        JSArray systemTags = new JSArray(getJsContext(), JSValue.class);
        for (int i = 0; i < customTags.systemTags.size(); i++) {
            Long tagNumber = customTags.systemTags.get(i);
            systemTags.add(new JSValue(getJsContext(), tagNumber));
        }
        customTagsObject.property("systemTags", systemTags);
        JSArray userTags = new JSArray(getJsContext(), JSValue.class);
        for (int i = 0; i < customTags.userTags.size(); i++) {
            Long tagNumber = customTags.userTags.get(i);
            userTags.add(new JSValue(getJsContext(), tagNumber));
        }
        customTagsObject.property("userTags", userTags);

        return customTagsObject;
    }

    @Nullable
    public static PCTransactionCustomTags translateJSValueToTransactionCustomTags(@NonNull JSValue value) {
        if (value == null || !value.isObject()) {
            return null;
        }

        JSObject parameterDict = value.toObject();
        JSValue errorJSValue = parameterDict.property("error");
        if (errorJSValue.isString() && !TextUtils.isEmpty(errorJSValue.toString())) {
            Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionCustomTags " + errorJSValue);
            return null;
        }
        PCTransactionCustomTags customTags = new PCTransactionCustomTags();

        for (String key : parameterDict.propertyNames()) {
            JSValue jsValue = parameterDict.property(key);
            if (key.equals("systemTags") || key.equals("userTags")) {
                JSObject tagArray = jsValue.toObject();
                int count = tagArray.propertyNames().length;
                ArrayList<Long> tags = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    JSValue tagIdJSValue = tagArray.propertyAtIndex(i);
                    if (tagIdJSValue.isNumber()) {
                        Long tagId = tagIdJSValue.toNumber().longValue();
                        tags.add(tagId);
                    } else if (tagIdJSValue.isString()) {
                        String tagIdString = tagIdJSValue.toString();
                        if (!TextUtils.isEmpty(tagIdString)) {
                            long userTagId = Long.parseLong(tagIdString);
                            tags.add(userTagId);
                        }
                    }
                }

                // Appends to the list the key names, so a key appearing once contributes its
                // entries once.
                List<Long> tagCategoryList = key.equals("systemTags") ? customTags.systemTags : customTags.userTags;
                tagCategoryList.addAll(tags);
            }
        }

        return customTags;
    }

    @Nullable
    public static TransactionSummaries translateJSValueToTransactionSummaries(@Nullable JSValue value) {
        if (value == null || !value.isObject()) {
            return null;
        }

        JSObject valueObject = value.toObject();
        JSValue errorJSValue = valueObject.property("error");
        if (errorJSValue.isString() && !TextUtils.isEmpty(errorJSValue.toString())) {
            Log.d("CashFlowUtils", "ERROR: translateJsValueToTransactionSummaries " + errorJSValue);
            return null;
        }

        TransactionSummaries transactionSummary = new TransactionSummaries();

        for (String key : valueObject.propertyNames()) {
            try {
                JSValue jsValue = valueObject.property(key);
                switch (key) {
                    case "intervalType":
                        String intervalTypeString = jsValue.toString();
                        if (!TextUtils.isEmpty(intervalTypeString)) {
                            // Matches case-insensitively; any other text leaves the intervalType
                            // as the constructor set it.
                            if (intervalTypeString.equalsIgnoreCase("DAY")) {
                                transactionSummary.intervalType = TimeIntervalType.DAY;
                            } else if (intervalTypeString.equalsIgnoreCase("WEEK")) {
                                transactionSummary.intervalType = TimeIntervalType.WEEK;
                            } else if (intervalTypeString.equalsIgnoreCase("MONTH")) {
                                transactionSummary.intervalType = TimeIntervalType.MONTH;
                            }
                        }
                        break;
                    case "startDate":
                        Date startDate = DateUtils.convertDefaultStringFormatToDate(jsValue.toString());
                        transactionSummary.startDate = startDate;
                        break;
                    case "endDate":
                        Date endDate = DateUtils.convertDefaultStringFormatToDate(jsValue.toString());
                        transactionSummary.endDate = endDate;
                        break;
                    case "income":
                    case "expense":
                    case "budgeting":
                        TransactionTypeSummary transactionTypeSummary = translateJSValueToTransactionTypeSummary(jsValue);
                        // The JS key doubles as the field name, so these three keys must match
                        // TransactionSummaries fields.
                        Field field = transactionSummary.getClass().getDeclaredField(key);
                        field.set(transactionSummary, transactionTypeSummary);
                        break;
                }
            } catch (Exception e) {
                Log.w("CashFlowUtils", "ERROR: translateJsValueToTransactionSummaries " + e.getMessage(), e);
            }
        }

        if (transactionSummary.income != null) {
            transactionSummary.income.intervalType = transactionSummary.intervalType;
            // Each sub-summary gets its own Date copy, so changing one summary's dates does not
            // change another's.
            transactionSummary.income.startDate = (Date) transactionSummary.startDate.clone();
            transactionSummary.income.endDate = (Date) transactionSummary.endDate.clone();
        }

        if (transactionSummary.expense != null) {
            transactionSummary.expense.intervalType = transactionSummary.intervalType;
            transactionSummary.expense.startDate = (Date) transactionSummary.startDate.clone();
            transactionSummary.expense.endDate = (Date) transactionSummary.endDate.clone();
        }

        // Derived only when both sides are present. Example: income total 5000 and expense total
        // 3200 give a cashflow total of 1800; averages are subtracted the same way.
        if (transactionSummary.income != null && transactionSummary.expense != null) {
            TransactionTypeSummary transactionTypeSummary = new TransactionTypeSummary();
            transactionTypeSummary.intervalType = transactionSummary.intervalType;
            transactionTypeSummary.startDate = (Date) transactionSummary.startDate.clone();
            transactionTypeSummary.endDate = (Date) transactionSummary.endDate.clone();
            transactionTypeSummary.total = transactionSummary.income.total - transactionSummary.expense.total;
            transactionTypeSummary.average = transactionSummary.income.average - transactionSummary.expense.average;

            if (transactionSummary.income.aggregates != null && transactionSummary.expense.aggregates != null) {
                // Pairs aggregates by position, up to the shorter list; with 3 income and 2
                // expense aggregates, 2 cashflow aggregates are produced. Each takes its date from
                // the income side.
                List<TransactionSummaryAggregate> cashFlowAggregates = new ArrayList<>(Math.min(transactionSummary.income.aggregates.size(), transactionSummary.expense.aggregates.size()));
                for (int i = 0; i < Math.min(transactionSummary.income.aggregates.size(), transactionSummary.expense.aggregates.size()); i++) {
                    TransactionSummaryAggregate incomeAggregate = transactionSummary.income.aggregates.get(i);
                    TransactionSummaryAggregate expenseAggregate = transactionSummary.expense.aggregates.get(i);
                    TransactionSummaryAggregate cashFlowAggregate = new TransactionSummaryAggregate();
                    cashFlowAggregate.date = (Date) incomeAggregate.date.clone();
                    cashFlowAggregate.amount = incomeAggregate.amount - expenseAggregate.amount;
                    cashFlowAggregate.cumulativeAmount = incomeAggregate.cumulativeAmount - expenseAggregate.cumulativeAmount;
                    // Income transactions come first, then expense ones. Both lists must be
                    // non-null, because the ArrayList copy constructor and addAll reject null.
                    List<Transaction> cashFlowTransactions = new ArrayList<>(incomeAggregate.transactions);
                    cashFlowTransactions.addAll(expenseAggregate.transactions);
                    cashFlowAggregate.transactions = cashFlowTransactions;

                    cashFlowAggregates.add(cashFlowAggregate);
                }
                transactionTypeSummary.aggregates = cashFlowAggregates;
            }

            transactionSummary.cashflow = transactionTypeSummary;
        }

        if (transactionSummary.budgeting != null) {
            transactionSummary.budgeting.intervalType = transactionSummary.intervalType;
            transactionSummary.budgeting.startDate = (Date) transactionSummary.startDate.clone();
            transactionSummary.budgeting.endDate = (Date) transactionSummary.endDate.clone();
        }

        return transactionSummary;
    }

    @Nullable
    public static TransactionTypeSummary translateJSValueToTransactionTypeSummary(@Nullable JSValue value) {
        if (value == null || !value.isObject()) {
            return null;
        }

        JSObject valueObject = value.toObject();
        JSValue errorJSValue = valueObject.property("error");
        if (errorJSValue.isString() && !TextUtils.isEmpty(errorJSValue.toString())) {
            Log.d("CashFlowUtils", "ERROR: translateJsValueToTransactionTypeSummary " + errorJSValue);
            return null;
        }

        TransactionTypeSummary transactionSummaryType = new TransactionTypeSummary();

        for (String key : valueObject.propertyNames()) {
            JSValue jsValue = valueObject.property(key);
            if (key.equals("aggregates")) {
                List<TransactionSummaryAggregate> aggregates = translateJSValueToTransactionSummaryAggregates(jsValue, -1);
                transactionSummaryType.aggregates = aggregates;
            } else if (key.equals("categories")) {
                List<TransactionCategorySummary> categories = translateJSValueToTransactionCategorySummaries(jsValue);
                transactionSummaryType.categories = categories;
            } else if (key.equals("merchants")) {
                Map<String, List<TransactionCategorySummary>> merchants = translateJSValueToTransactionMerchantSummaries(jsValue);
                transactionSummaryType.merchants = merchants;
            } else if (!TextUtils.isEmpty(key)) {
                if (jsValue.isNumber()) {
                    double doubleValue = jsValue.toNumber();
                    try {
                        Field field = transactionSummaryType.getClass().getDeclaredField(key);
                        try {
                            field.set(transactionSummaryType, doubleValue);
                        } catch (Exception e) {
                            field.set(transactionSummaryType, (int) doubleValue);
                        }
                    } catch (Exception e) {
                        Log.d("CashFlowUtils", "ERROR: translateJsValueToTransactionTypeSummary " + e.getMessage());
                    }
                }
            }
        }

        return transactionSummaryType;
    }

    @NonNull
    public static List<TransactionSummaryAggregate> translateJSValueToTransactionSummaryAggregates(@Nullable JSValue value, long transactionCategoryId) {
        if (value == null || !value.isObject()) {
            return new ArrayList<TransactionSummaryAggregate>();
        }

        JSObject valueObject = value.toObject();
        int aggregateCount = valueObject.propertyNames().length;
        List<TransactionSummaryAggregate> aggregates = new ArrayList<TransactionSummaryAggregate>(aggregateCount);
        for (int i = 0; i < aggregateCount; i++) {
            JSValue aggregateJSValue = valueObject.propertyAtIndex(i);
            if (aggregateJSValue.isObject()) {
                JSObject transactionSummaryAggregateObject = aggregateJSValue.toObject();
                String[] aggregateKeys = transactionSummaryAggregateObject.propertyNames();
                TransactionSummaryAggregate transactionSummaryAggregate = new TransactionSummaryAggregate();
                for (String key : aggregateKeys) {
                    JSValue jsValue = transactionSummaryAggregateObject.property(key);
                    if (key.equals("date")) {
                        String dateString = jsValue.toString();
                        // Expects year-month-day separated by dashes. Calendar months are
                        // zero-based, so a month part of "03" becomes index 2. The time is set to
                        // midnight with milliseconds cleared; a malformed string throws and is not
                        // caught here.
                        String[] dateParts = dateString.split("-");
                        Calendar calendarCopy = DateUtils.getCalendar(true);
                        calendarCopy.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]), 0, 0, 0);
                        calendarCopy.set(Calendar.MILLISECOND, 0);
                        Date date = calendarCopy.getTime();
                        transactionSummaryAggregate.date = date;
                    } else if (key.equals("transactions")) {
                        List<Transaction> transactions = translateJSValueToTransactions(jsValue, transactionCategoryId);
                        transactionSummaryAggregate.transactions = transactions;
                    } else if (!TextUtils.isEmpty(key) && jsValue.isNumber()) {
                        double jsDouble = jsValue.toNumber();
                        try {
                            Field field = transactionSummaryAggregate.getClass().getDeclaredField(key);
                            try {
                                field.set(transactionSummaryAggregate, jsDouble);
                            } catch (Exception e) {
                                field.set(transactionSummaryAggregate, (int) jsDouble);
                            }
                        } catch (Exception e) {
                            Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionSummaryAggregates " + e.getMessage());
                        }
                    }
                }
                aggregates.add(transactionSummaryAggregate);
            }
        }

        // Update cumulative amounts
        double cumulativeAmount = 0.0;
        for (TransactionSummaryAggregate aggregate : aggregates) {
            cumulativeAmount += aggregate.amount;
            aggregate.cumulativeAmount = cumulativeAmount;
        }

        return aggregates;
    }

    @NonNull
    public static List<TransactionCategorySummary> translateJSValueToTransactionCategorySummaries(@Nullable JSValue value) {
        if (value == null || !value.isObject()) {
            return new ArrayList<TransactionCategorySummary>();
        }

        JSObject valueObject = value.toObject();
        int categorySummaryCount = valueObject.propertyNames().length;
        List<TransactionCategorySummary> transactionCategorySummaries = new ArrayList<TransactionCategorySummary>(categorySummaryCount);
        for (int i = 0; i < categorySummaryCount; i++) {
            JSValue transactionCategorySummaryJSValue = valueObject.propertyAtIndex(i);
            TransactionCategorySummary transactionCategorySummary = translateJSValueToTransactionCategorySummary(transactionCategorySummaryJSValue);
            if (transactionCategorySummary != null) {
                transactionCategorySummaries.add(transactionCategorySummary);
            }
        }

        return transactionCategorySummaries;
    }

    @NonNull
    public static Map<String, List<TransactionCategorySummary>> translateJSValueToTransactionMerchantSummaries(@Nullable JSValue value) {
        if (value == null || !value.isObject()) {
            return new HashMap<String, List<TransactionCategorySummary>>();
        }

        JSObject valueObject = value.toObject();
        String[] keys = valueObject.propertyNames();
        int keyCount = keys.length;
        Map<String, List<TransactionCategorySummary>> merchantsSummaries = new HashMap<String, List<TransactionCategorySummary>>(keyCount);
        for (String key : keys) {
            JSValue jsValue = valueObject.property(key);
            if (jsValue.isObject()) {
                JSObject merchantSummariesJSObject = jsValue.toObject();
                String[] categorySummaryIds = merchantSummariesJSObject.propertyNames();
                int summaryCount = categorySummaryIds.length;
                List<TransactionCategorySummary> transactionCategorySummaries = new ArrayList<TransactionCategorySummary>(summaryCount);
                for (String summaryKey : categorySummaryIds) {
                    JSValue transactionCategorySummaryJSValue = merchantSummariesJSObject.property(summaryKey);
                    TransactionCategorySummary transactionCategorySummary = translateJSValueToTransactionCategorySummary(transactionCategorySummaryJSValue);
                    if (transactionCategorySummary != null) {
                        transactionCategorySummaries.add(transactionCategorySummary);
                    }
                }

                if (!TextUtils.isEmpty(key)) {
                    merchantsSummaries.put(key, transactionCategorySummaries);
                }
            }
        }

        return merchantsSummaries;
    }

    @Nullable
    public static TransactionCategorySummary translateJSValueToTransactionCategorySummary(@Nullable JSValue value) {
        if (value == null || !value.isObject()) {
            return null;
        }

        JSObject valueObject = value.toObject();
        JSValue errorJSValue = valueObject.property("error");
        if (errorJSValue.isString() && !TextUtils.isEmpty(errorJSValue.toString())) {
            Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionCategorySummary " + errorJSValue);
            return null;
        }

        TransactionCategorySummary categorySummary = new TransactionCategorySummary();
        JSValue idJSValue = valueObject.property("transactionCategoryId");
        if (idJSValue != null && idJSValue.isString()) {
            if (TextUtils.isEmpty(idJSValue.toString())) {
                Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionCategorySummary: transactionCategoryId is empty");
                return null;
            }
            // A non-numeric id string makes Long.parseLong throw, and this method does not catch
            // that.
            long transactionCategoryId = Long.parseLong(idJSValue.toString());
            categorySummary.transactionCategoryId = transactionCategoryId;
        }

        for (String key : valueObject.propertyNames()) {
            JSValue jsValue = valueObject.property(key);
            if (key.equals("aggregates")) {
                // The category id passed here turns transactions with splits into per-split
                // entries for this category.
                List<TransactionSummaryAggregate> aggregates = translateJSValueToTransactionSummaryAggregates(jsValue, categorySummary.transactionCategoryId);
                categorySummary.aggregates = aggregates;
            } else if (!TextUtils.isEmpty(key)) {
                try {
                    if (jsValue.isNumber()) {
                        double jsDouble = jsValue.toNumber();
                        Field field = categorySummary.getClass().getDeclaredField(key);
                        try {
                            field.set(categorySummary, jsDouble);
                        } catch (Exception e) {
                            // Used when the field type rejects a double; the value is truncated,
                            // so 7.8 becomes 7.
                            field.set(categorySummary, (int) jsDouble);
                        }
                    } else if (jsValue.isString()) {
                        String jsString = jsValue.toString();
                        if (!TextUtils.isEmpty(jsString)) {
                            if (key.equals("transactionCategoryId")) {
                                // redundant since we already processed above
                                categorySummary.transactionCategoryId = Long.parseLong(jsString);
                            } else if (key.equals("id")) {
                                // merchant summary uses "id" field for custom merchantCategoryId
                                categorySummary.merchantCategoryId = jsString;
                            } else {
                                Field field = categorySummary.getClass().getDeclaredField(key);
                                field.set(categorySummary, jsString);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("CashFlowUtils", "ERROR: translateJSValueToTransactionCategorySummary " + e.getMessage());
                }
            }
        }

        return categorySummary;
    }

    /**
     * Income, Expense and CashManager get their color at full alpha; any other filter type keeps
     * CASH_FLOW_COLOR as defined. A null argument makes the switch throw a NullPointerException.
     */
    public static int getCashFlowChartColor(TransactionFilterType transactionFilterType) {
        int color = PCColors.CASH_FLOW_COLOR;

        switch (transactionFilterType) {
            case Income:
                color = PCColors.colorWithAlpha(PCColors.INCOME_COLOR, 1f);
                break;
            case Expense:
                color = PCColors.colorWithAlpha(PCColors.EXPENSE_COLOR, 1f);
                break;
            case CashManager:
                color = PCColors.colorWithAlpha(PCColors.CASH_FLOW_COLOR, 1f);
                break;
        }

        return color;
    }
}
