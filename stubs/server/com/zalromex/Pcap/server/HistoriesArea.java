// Stands in for the app's server: the account history API of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@code api/account/getHistories} intervalType (DAY, WEEK, MONTH), types, startDate, endDate?,
 * userAccountIds?, includeNetworthCategoryDetails. All values are computed from the accounts'
 * balances rolled back through their transactions (see {@link Accounts#balances}).
 * <ul>
 * <li>types "balances": histories[{date, aggregateBalance, balances{userAccountId: balance}}] of the
 * accounts asked for (all when absent).</li>
 * <li>"networth": networthHistories[{date, networth, totalAssets, totalLiabilities, totalCash,
 * totalInvestment, totalCredit, totalLoan, totalMortgage, totalOtherAssets, totalOtherLiabilities,
 * totalEmpower, oneDayNetworthChange, oneDayNetworthPercentageChange}] over all accounts.</li>
 * <li>"cashflows": histories per interval {date (interval start), aggregateBalance (at its end),
 * aggregateCashIn, aggregateCashOut, aggregateIncome, aggregateExpense, aggregateInterest,
 * aggregateCosts, aggregateCharges, aggregateCashBalance} of the accounts asked for.</li>
 * <li>"cashBalances": histories per interval {date, aggregateCashBalance} (the cash accounts asked
 * for, at the end of each interval).</li>
 * <li>"summaries": summaries[{userAccountId, startBalance, endBalance, change}] for the range.</li>
 * </ul>
 */
final class HistoriesArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/account/getHistories", this::histories);
    }

    private JsonElement histories(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        LocalDate start = c.dateParam("startDate", null);
        if (start == null) throw ApiError.badParam("startDate", "is required");
        LocalDate end = c.dateParam("endDate", today);
        if (end.isAfter(today)) end = today;
        if (end.isBefore(start)) throw ApiError.badParam("endDate", "is before startDate");
        String interval = c.param("intervalType", "DAY").toUpperCase(Locale.ROOT);
        if (!interval.equals("DAY") && !interval.equals("WEEK") && !interval.equals("MONTH")) {
            throw ApiError.badParam("intervalType", "must be DAY, WEEK or MONTH");
        }
        List<String> types = c.listParam("types");
        if (types == null) types = List.of("balances");
        List<Long> ids = c.longListParam("userAccountIds");
        List<JsonObject> asked = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                JsonObject a = u.account(id);
                if (a == null) throw ApiError.notFound("account", id);
                asked.add(a);
            }
        } else {
            asked.addAll(u.accounts());
        }
        // Balances of every account from the day before start (for one-day changes) to end.
        LocalDate from = start.minusDays(1);
        int days = (int) ChronoUnit.DAYS.between(from, end) + 1;
        Map<JsonObject, double[]> series = new HashMap<>();
        boolean needAll = types.contains("networth");
        for (JsonObject a : needAll ? u.accounts() : asked) series.put(a, Accounts.balances(u, a, from, end));

        List<LocalDate> points = points(start, end, interval);
        JsonObject d = new JsonObject();
        JsonArray histories = new JsonArray();
        for (String type : types) {
            switch (type) {
                case "balances":
                    for (LocalDate day : points) {
                        int i = (int) ChronoUnit.DAYS.between(from, day);
                        JsonObject row = new JsonObject();
                        row.addProperty("date", day.toString());
                        JsonObject balances = new JsonObject();
                        double aggregate = 0;
                        for (JsonObject a : asked) {
                            double b = series.get(a)[i];
                            if (Double.isNaN(b)) continue;
                            balances.addProperty(String.valueOf(Json.lng(a, "userAccountId")), b);
                            aggregate += Accounts.isLiability(a) ? -b : b;
                        }
                        row.addProperty("aggregateBalance", Json.money(aggregate));
                        row.add("balances", balances);
                        histories.add(row);
                    }
                    break;
                case "networth":
                    d.add("networthHistories", networth(u, series, from, points));
                    break;
                case "cashflows":
                    for (LocalDate[] p : periods(start, end, interval)) histories.add(cashflow(u, asked, series, from, p));
                    break;
                case "cashBalances":
                    for (LocalDate[] p : periods(start, end, interval)) {
                        int i = (int) ChronoUnit.DAYS.between(from, p[1]);
                        JsonObject row = new JsonObject();
                        row.addProperty("date", p[0].toString());
                        row.addProperty("aggregateCashBalance", Json.money(cash(u, asked, series, i)));
                        histories.add(row);
                    }
                    break;
                case "summaries":
                    JsonArray summaries = new JsonArray();
                    for (JsonObject a : asked) {
                        double[] s = series.get(a);
                        double first = s[1], last = s[s.length - 1];
                        JsonObject x = new JsonObject();
                        x.addProperty("userAccountId", Json.lng(a, "userAccountId"));
                        x.addProperty("startBalance", Double.isNaN(first) ? 0 : first);
                        x.addProperty("endBalance", Double.isNaN(last) ? 0 : last);
                        x.addProperty("change", Json.money((Double.isNaN(last) ? 0 : last) - (Double.isNaN(first) ? 0 : first)));
                        summaries.add(x);
                    }
                    d.add("summaries", summaries);
                    break;
                default:
                    throw ApiError.badParam("types", "has an unknown history type " + type);
            }
        }
        d.add("histories", histories);
        d.addProperty("intervalType", interval);
        d.addProperty("startDate", start.toString());
        d.addProperty("endDate", end.toString());
        return d;
    }

    /** The days a DAY/WEEK/MONTH history has rows for: every day, or each interval's last day (end included). */
    static List<LocalDate> points(LocalDate start, LocalDate end, String interval) {
        List<LocalDate> out = new ArrayList<>();
        if (interval.equals("DAY")) {
            for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) out.add(d);
            return out;
        }
        for (LocalDate[] p : periods(start, end, interval)) out.add(p[1]);
        return out;
    }

    /** [first day, last day] of each interval overlapping start..end, clipped to it. */
    static List<LocalDate[]> periods(LocalDate start, LocalDate end, String interval) {
        List<LocalDate[]> out = new ArrayList<>();
        LocalDate p = start;
        while (!p.isAfter(end)) {
            LocalDate last;
            switch (interval) {
                case "WEEK":
                    last = p.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
                    break;
                case "MONTH":
                    last = p.with(TemporalAdjusters.lastDayOfMonth());
                    break;
                default:
                    last = p;
            }
            if (last.isAfter(end)) last = end;
            out.add(new LocalDate[]{p, last});
            p = last.plusDays(1);
        }
        return out;
    }

    private static JsonArray networth(UserState u, Map<JsonObject, double[]> series, LocalDate from, List<LocalDate> points) {
        JsonArray out = new JsonArray();
        for (LocalDate day : points) {
            int i = (int) ChronoUnit.DAYS.between(from, day);
            Map<JsonObject, Double> today = new HashMap<>(), before = new HashMap<>();
            for (JsonObject a : u.accounts()) {
                today.put(a, series.get(a)[i]);
                before.put(a, series.get(a)[i - 1]);
            }
            Map<String, Double> t = Accounts.groupTotals(u.accounts(), today);
            Map<String, Double> y = Accounts.groupTotals(u.accounts(), before);
            double assets = Accounts.assets(t), liabilities = Accounts.liabilities(t);
            double networth = assets - liabilities;
            double previous = Accounts.assets(y) - Accounts.liabilities(y);
            JsonObject row = new JsonObject();
            row.addProperty("date", day.toString());
            row.addProperty("networth", Json.money(networth));
            row.addProperty("oneDayNetworthChange", Json.money(networth - previous));
            row.addProperty("oneDayNetworthPercentageChange",
                    previous == 0 ? 0 : Json.round((networth - previous) / Math.abs(previous) * 100, 4));
            row.addProperty("totalAssets", Json.money(assets));
            row.addProperty("totalLiabilities", Json.money(liabilities));
            row.addProperty("totalCash", Json.money(t.get("cash")));
            row.addProperty("totalInvestment", Json.money(t.get("investment")));
            row.addProperty("totalEmpower", Json.money(t.get("empower")));
            row.addProperty("totalCredit", Json.money(t.get("creditCard")));
            row.addProperty("totalLoan", Json.money(t.get("loan")));
            row.addProperty("totalMortgage", Json.money(t.get("mortgage")));
            row.addProperty("totalOtherAssets", Json.money(t.get("otherAsset")));
            row.addProperty("totalOtherLiabilities", Json.money(t.get("otherLiabilities")));
            out.add(row);
        }
        return out;
    }

    /** Cash of the accounts on day i: cash accounts' balances plus cash holdings of investment accounts. */
    private static double cash(UserState u, List<JsonObject> accounts, Map<JsonObject, double[]> series, int i) {
        double s = 0;
        for (JsonObject a : accounts) {
            if (Accounts.BANK.equals(Json.str(a, "productType"))) {
                double b = series.get(a)[i];
                if (!Double.isNaN(b)) s += b;
            } else if (Accounts.INVESTMENT.equals(Json.str(a, "productType"))) {
                for (JsonObject h : u.holdingsOf(Json.lng(a, "userAccountId"))) {
                    if ("Cash".equalsIgnoreCase(Json.str(h, "holdingType"))) s += Json.num(h, "value");
                }
            }
        }
        return s;
    }

    private static JsonObject cashflow(UserState u, List<JsonObject> accounts, Map<JsonObject, double[]> series,
                                       LocalDate from, LocalDate[] period) {
        double in = 0, out = 0, income = 0, expense = 0, interest = 0, costs = 0, balance = 0;
        int i = (int) ChronoUnit.DAYS.between(from, period[1]);
        List<Long> ids = new ArrayList<>();
        for (JsonObject a : accounts) {
            ids.add(Json.lng(a, "userAccountId"));
            double b = series.get(a)[i];
            if (!Double.isNaN(b)) balance += Accounts.isLiability(a) ? -b : b;
        }
        for (JsonObject t : u.transactions()) {
            if (!ids.contains(Json.lng(t, "userAccountId")) || !Transactions.within(t, period[0], period[1])) continue;
            if ("cancelled".equalsIgnoreCase(Json.str(t, "status"))) continue;
            double amt = Json.num(t, "amount");
            boolean credit = Json.bool(t, "isCredit");
            if (credit) in += amt;
            else out += amt;
            if (Json.bool(t, "isIncome") && credit) income += amt;
            if (Json.bool(t, "isSpending")) expense += credit ? -amt : amt;
            if (Json.bool(t, "isInterest")) interest += credit ? amt : -amt;
            if (Json.bool(t, "isCost")) costs += credit ? -amt : amt;
        }
        JsonObject row = new JsonObject();
        row.addProperty("date", period[0].toString());
        row.addProperty("aggregateBalance", Json.money(balance));
        row.addProperty("aggregateCashIn", Json.money(in));
        row.addProperty("aggregateCashOut", Json.money(out));
        row.addProperty("aggregateIncome", Json.money(income));
        row.addProperty("aggregateExpense", Json.money(expense));
        row.addProperty("aggregateInterest", Json.money(interest));
        row.addProperty("aggregateCosts", Json.money(costs));
        row.addProperty("aggregateCharges", Json.money(costs));
        row.addProperty("aggregateCashBalance", Json.money(cash(u, accounts, series, i)));
        return row;
    }
}
