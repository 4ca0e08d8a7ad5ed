/*
 * Cash-flow and spending summaries, computed on the device from the user's transactions.
 * Loaded by CashFlowUtils through the JavaScript engine; it calls
 * GetTransactionSummaries.getTransactionSummaries(params) with:
 *   startDate, endDate        "yyyy-MM-dd", both ends included
 *   intervalType              "DAY" or "MONTH": the size of one aggregate bucket
 *   transactions              [{userTransactionId, categoryId, amount, transactionDate, merchantId,
 *                               description, isCredit, isIncome, isSpending, includeInCashManager,
 *                               splits: [{userTransactionId, amount, categoryId}], ...}]
 *   categories                [{transactionCategoryId, name}]
 *   includeIncome, includeExpense, includeBudgeting and the include... flags below.
 * Amounts are positive; isCredit tells money in from money out. Income counts money in and
 * expense and budgeting (spending) count money out, so a refund lowers an expense and a
 * reversed deposit lowers income. A split transaction counts each split under its own category.
 *
 * Result: {intervalType, startDate, endDate, income, expense, budgeting} with each requested
 * type summary as
 *   {total, average (per interval), aggregates: [{date, amount, cumulativeAmount, transactions}],
 *    categories: [{transactionCategoryId (string), name, amount, average, percent (of the type
 *                  total, 0-100), numberOfTransactions, aggregates, transactions}],
 *    merchants: {<category id>: {<merchant id>: {id, name, transactionCategoryId, amount, average,
 *                                percent (of the category), numberOfTransactions, aggregates,
 *                                transactions}}}}
 * Aggregates hold one bucket for every interval from startDate to endDate, empty ones included,
 * dated on the day (DAY) or on the first of the month (MONTH). Bad input gives {error: "..."}.
 */
var GetTransactionSummaries = (function () {

    var DAY_MS = 24 * 60 * 60 * 1000;

    function flag(params, name) {
        return params[name] === true;
    }

    function round2(value) {
        return Math.round(value * 100) / 100;
    }

    function pad2(n) {
        return (n < 10 ? "0" : "") + n;
    }

    /** "yyyy-MM-dd" (anything after the day is ignored) -> {y, m (1-12), d}, or null. */
    function parseDay(text) {
        var match = /^(\d{4})-(\d{2})-(\d{2})/.exec(String(text));
        if (!match) {
            return null;
        }
        return {y: parseInt(match[1], 10), m: parseInt(match[2], 10), d: parseInt(match[3], 10)};
    }

    function dayNumber(day) {
        return Math.round(Date.UTC(day.y, day.m - 1, day.d) / DAY_MS);
    }

    function formatDayNumber(number) {
        var date = new Date(number * DAY_MS);
        return date.getUTCFullYear() + "-" + pad2(date.getUTCMonth() + 1) + "-" + pad2(date.getUTCDate());
    }

    /** The buckets of the range: their count, their dates and the bucket index of a day. */
    function makeIntervals(intervalType, start, end) {
        var intervals = {dates: [], indexOf: null};
        var i;
        if (intervalType === "MONTH") {
            var count = (end.y - start.y) * 12 + (end.m - start.m) + 1;
            for (i = 0; i < count; i++) {
                var monthIndex = start.m - 1 + i;
                var year = start.y + Math.floor(monthIndex / 12);
                intervals.dates.push(year + "-" + pad2(monthIndex % 12 + 1) + "-01");
            }
            intervals.indexOf = function (day) {
                return (day.y - start.y) * 12 + (day.m - start.m);
            };
        } else {
            var first = dayNumber(start);
            var last = dayNumber(end);
            for (i = first; i <= last; i++) {
                intervals.dates.push(formatDayNumber(i));
            }
            intervals.indexOf = function (day) {
                return dayNumber(day) - first;
            };
        }
        return intervals;
    }

    /** A group of amounts (a type, a category or a merchant) filled as entries are added. */
    function newGroup(intervalCount) {
        var buckets = [];
        for (var i = 0; i < intervalCount; i++) {
            buckets.push({amount: 0, transactions: [], seen: {}});
        }
        return {amount: 0, count: 0, seen: {}, transactions: [], buckets: buckets};
    }

    function addToGroup(group, entry) {
        group.amount += entry.amount;
        var bucket = group.buckets[entry.interval];
        bucket.amount += entry.amount;
        // A transaction with several splits in one group is counted and listed once.
        if (!group.seen.hasOwnProperty(entry.key)) {
            group.seen[entry.key] = true;
            group.count++;
            group.transactions.push(entry.transaction);
        }
        if (!bucket.seen.hasOwnProperty(entry.key)) {
            bucket.seen[entry.key] = true;
            bucket.transactions.push(entry.transaction);
        }
    }

    function aggregatesOf(group, intervals, withTransactions) {
        var aggregates = [];
        var cumulative = 0;
        for (var i = 0; i < group.buckets.length; i++) {
            var bucket = group.buckets[i];
            cumulative += bucket.amount;
            aggregates.push({
                date: intervals.dates[i],
                amount: round2(bucket.amount),
                cumulativeAmount: round2(cumulative),
                transactions: withTransactions ? bucket.transactions : []
            });
        }
        return aggregates;
    }

    /** Fields shared by category and merchant summaries. */
    function fillSummary(summary, group, parentAmount, intervals, params, prefix) {
        var intervalCount = intervals.dates.length;
        summary.amount = round2(group.amount);
        summary.average = intervalCount > 0 ? round2(group.amount / intervalCount) : 0;
        summary.percent = parentAmount !== 0 ? round2(group.amount / parentAmount * 100) : 0;
        summary.numberOfTransactions = group.count;
        if (flag(params, "include" + prefix + "Aggregates")) {
            summary.aggregates = aggregatesOf(group, intervals, flag(params, "include" + prefix + "AggregateTransactions"));
        }
        if (flag(params, "include" + prefix + "Transactions")) {
            summary.transactions = group.transactions;
        }
        return summary;
    }

    function byAmountDescending(a, b) {
        return b.amount - a.amount;
    }

    /** The summary of one type (income, expense or budgeting) from its entries. */
    function summarize(entries, intervals, categoryNames, params) {
        var intervalCount = intervals.dates.length;
        var total = newGroup(intervalCount);
        var categories = {};
        var categoryOrder = [];
        var merchants = {};
        var i;

        for (i = 0; i < entries.length; i++) {
            var entry = entries[i];
            addToGroup(total, entry);

            var categoryKey = String(entry.categoryId);
            if (!categories.hasOwnProperty(categoryKey)) {
                categories[categoryKey] = newGroup(intervalCount);
                categoryOrder.push(categoryKey);
                merchants[categoryKey] = {groups: {}, order: [], names: {}};
            }
            addToGroup(categories[categoryKey], entry);

            var merchantsOfCategory = merchants[categoryKey];
            if (!merchantsOfCategory.groups.hasOwnProperty(entry.merchantKey)) {
                merchantsOfCategory.groups[entry.merchantKey] = newGroup(intervalCount);
                merchantsOfCategory.order.push(entry.merchantKey);
                merchantsOfCategory.names[entry.merchantKey] = entry.merchantName;
            }
            addToGroup(merchantsOfCategory.groups[entry.merchantKey], entry);
        }

        var summary = {
            total: round2(total.amount),
            average: intervalCount > 0 ? round2(total.amount / intervalCount) : 0
        };
        if (flag(params, "includeAggregates")) {
            summary.aggregates = aggregatesOf(total, intervals, flag(params, "includeAggregateTransactions"));
        }

        if (flag(params, "includeCategories")) {
            var categoryList = [];
            for (i = 0; i < categoryOrder.length; i++) {
                var key = categoryOrder[i];
                categoryList.push(fillSummary({
                    transactionCategoryId: key,
                    name: categoryNames.hasOwnProperty(key) ? categoryNames[key] : ""
                }, categories[key], total.amount, intervals, params, "Category"));
            }
            categoryList.sort(byAmountDescending);
            summary.categories = categoryList;
        }

        if (flag(params, "includeMerchants")) {
            var merchantSummaries = {};
            for (i = 0; i < categoryOrder.length; i++) {
                var categoryId = categoryOrder[i];
                var ofCategory = merchants[categoryId];
                var list = {};
                for (var j = 0; j < ofCategory.order.length; j++) {
                    var merchantKey = ofCategory.order[j];
                    list[merchantKey] = fillSummary({
                        id: merchantKey,
                        name: ofCategory.names[merchantKey],
                        transactionCategoryId: categoryId
                    }, ofCategory.groups[merchantKey], categories[categoryId].amount, intervals, params, "Merchant");
                }
                merchantSummaries[categoryId] = list;
            }
            summary.merchants = merchantSummaries;
        }

        return summary;
    }

    function isEmpty(value) {
        return value === undefined || value === null || String(value) === "";
    }

    /**
     * The entries of one transaction: one per split (each under its own category), or one for
     * the whole transaction, added to into. sign turns money in/out into the type's positive
     * direction.
     */
    function entriesOf(transaction, index, interval, sign, into) {
        var merchantKey = !isEmpty(transaction.merchantId) ? String(transaction.merchantId)
            : (!isEmpty(transaction.description) ? String(transaction.description) : "");
        var merchantName = !isEmpty(transaction.description) ? String(transaction.description) : merchantKey;
        var direction = transaction.isCredit === true ? 1 : -1;
        var key = !isEmpty(transaction.userTransactionId) ? String(transaction.userTransactionId) : "#" + index;
        var splits = transaction.splits;
        if (splits && splits.length > 0) {
            for (var i = 0; i < splits.length; i++) {
                var split = splits[i];
                if (!split) {
                    continue;
                }
                into.push({
                    key: key,
                    transaction: transaction,
                    interval: interval,
                    categoryId: split.categoryId,
                    merchantKey: merchantKey,
                    merchantName: merchantName,
                    amount: sign * direction * (Number(split.amount) || 0)
                });
            }
        } else {
            into.push({
                key: key,
                transaction: transaction,
                interval: interval,
                categoryId: transaction.categoryId,
                merchantKey: merchantKey,
                merchantName: merchantName,
                amount: sign * direction * (Number(transaction.amount) || 0)
            });
        }
    }

    function getTransactionSummaries(params) {
        if (!params) {
            return {error: "no parameters"};
        }
        var start = parseDay(params.startDate);
        var end = parseDay(params.endDate);
        if (!start || !end) {
            return {error: "startDate and endDate must be yyyy-MM-dd"};
        }
        var intervalType = String(params.intervalType) === "MONTH" ? "MONTH" : "DAY";
        var intervals = makeIntervals(intervalType, start, end);

        var categoryNames = {};
        var categories = params.categories || [];
        var i;
        for (i = 0; i < categories.length; i++) {
            var category = categories[i];
            if (category && !isEmpty(category.transactionCategoryId)) {
                categoryNames[String(category.transactionCategoryId)] = isEmpty(category.name) ? "" : String(category.name);
            }
        }

        var income = [];
        var expense = [];
        var budgeting = [];
        var transactions = params.transactions || [];
        for (i = 0; i < transactions.length; i++) {
            var transaction = transactions[i];
            if (!transaction) {
                continue;
            }
            var day = parseDay(transaction.transactionDate);
            if (!day) {
                continue;
            }
            if (dayNumber(day) < dayNumber(start) || dayNumber(day) > dayNumber(end)) {
                continue;
            }
            var interval = intervals.indexOf(day);
            if (transaction.includeInCashManager === true) {
                if (transaction.isIncome === true) {
                    entriesOf(transaction, i, interval, 1, income);
                } else {
                    entriesOf(transaction, i, interval, -1, expense);
                }
            }
            if (transaction.isSpending === true) {
                entriesOf(transaction, i, interval, -1, budgeting);
            }
        }

        var result = {
            intervalType: intervalType,
            startDate: start.y + "-" + pad2(start.m) + "-" + pad2(start.d),
            endDate: end.y + "-" + pad2(end.m) + "-" + pad2(end.d)
        };
        if (flag(params, "includeIncome")) {
            result.income = summarize(income, intervals, categoryNames, params);
        }
        if (flag(params, "includeExpense")) {
            result.expense = summarize(expense, intervals, categoryNames, params);
        }
        if (flag(params, "includeBudgeting")) {
            result.budgeting = summarize(budgeting, intervals, categoryNames, params);
        }
        return result;
    }

    return {
        getTransactionSummaries: getTransactionSummaries
    };
})();
