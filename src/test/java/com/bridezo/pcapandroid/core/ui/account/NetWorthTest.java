package com.bridezo.pcapandroid.core.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.ui.daterangeselector.CustomDateRangeDialogFragment;
import com.bridezo.pcapandroid.core.ui.daterangeselector.DateRangeDialogFragment;
import com.bridezo.pcapandroid.core.ui.daterangeselector.MonthYearDateSelectorView;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.facebook.react.bridge.WritableMap;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.host.HostExample;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Job 5: the accounts list with the net worth chart, its date range, and one account's details. */
@RunWith(RobolectricTestRunner.class)
public class NetWorthTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    /** The net worth of the server's open accounts, as the screen writes it. */
    static String networth(AppDriver a) {
        double networth = 0;
        for (JsonObject acc : a.user().accounts()) {
            if (!acc.has("closedDate") || acc.get("closedDate").isJsonNull()) networth += (Json.bool(acc, "isLiability") ? -1 : 1) * Json.num(acc, "balance");
        }
        return String.format("$%,.2f", networth);
    }

    @Test
    public void listShowsEveryOpenAccountAndTheNetWorthOfTheServer() throws Exception {
        a.signIn().start("startNetWorth");

        Set<String> listed = new TreeSet<>(), open = new TreeSet<>();
        ListAdapter adapter = a.list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof Account && !((Account) o).isClosed()) listed.add(((Account) o).name);
        }
        double networth = 0;
        for (JsonObject acc : a.user().accounts()) {
            if (acc.has("closedDate") && !acc.get("closedDate").isJsonNull()) continue;
            open.add(Json.str(acc, "name"));
            networth += (Json.bool(acc, "isLiability") ? -1 : 1) * Json.num(acc, "balance");
        }
        assertEquals(open, listed);
        assertTrue(a.texts().toString(), a.texts().contains(String.format("$%,.2f", networth)));
    }

    @Test
    public void empowerAccountIsHandedBackToTheHost() throws Exception {
        HostExample.Result result = a.signIn().start("startNetWorth");
        a.tapAccount("Acme Corp 401(k) Plan");

        assertTrue(a.app.screen.isFinishing());
        JsonObject plan = a.account("Acme Corp 401(k) Plan").getAsJsonObject("empowerAttributes");
        assertEquals(Json.str(plan, "contextId"), ((WritableMap) result.value).getString("contextId"));
        assertEquals(Json.str(plan, "planId"), ((WritableMap) result.value).getString("planId"));
    }

    @Test
    public void dateRangePickerChangesTheChartsRange() throws Exception {
        a.signIn().start("startNetWorth");
        assertTrue(a.texts().contains("90 days"));

        a.menu(R.id.menu_date_selector);
        a.tap("1 year");

        List<String> texts = a.texts();
        assertTrue(texts.toString(), texts.contains("1 year"));
        assertFalse(texts.contains("90 days"));
    }

    @Test
    public void accountDetailsShowTheAccountsTransactionsNewestFirst() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Everyday Checking");

        long ua = Json.lng(a.account("Everyday Checking"), "userAccountId");
        JsonObject newest = null;
        for (JsonObject t : a.user().transactions()) {
            if (Json.lng(t, "userAccountId") != ua || !"posted".equalsIgnoreCase(Json.str(t, "status", "posted"))) continue;
            if (newest == null || Json.str(t, "transactionDate").compareTo(Json.str(newest, "transactionDate")) > 0) newest = t;
        }
        List<String> texts = a.texts();
        assertTrue(texts.toString(), texts.contains("Account details") && texts.contains("Harbor Bank"));
        Transaction first = null;
        ListAdapter rows = a.list().getAdapter();
        for (int i = 0; i < rows.getCount() && first == null; i++) {
            if (rows.getItem(i) instanceof Transaction) first = (Transaction) rows.getItem(i);
        }
        assertEquals(Json.lng(newest, "userTransactionId"), first.userTransactionId);
        assertTrue(texts.toString(), texts.contains(Json.str(newest, "description")));
    }

    /** On a tablet the segment picked (Cash) stays picked, with its accounts, after an account is opened and closed. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletSegmentStaysPickedAfterAnAccountIsOpenedAndClosed() throws Exception {
        a.signIn().start("startNetWorth");
        a.tap(a.first(TabLayout.class).getTabAt(1).view);
        List<String> cash = a.listedAccounts();
        assertTrue(cash.toString(), cash.contains("Everyday Checking") && !cash.contains("Individual Brokerage"));

        a.tapAccount("Everyday Checking");
        a.back();
        assertEquals(1, a.first(TabLayout.class).getSelectedTabPosition());
        assertEquals(cash, a.listedAccounts());
    }

    /** Picks the month of the date in a month/year selector of the custom range dialog. */
    private void pick(MonthYearDateSelectorView selector, LocalDate month) throws Exception {
        selector.yearSpinner.setSelection(month.getYear() - selector.earliestYear);
        a.settle();
        selector.monthSpinner.setSelection(month.getMonthValue() - 1);
        a.settle();
    }

    /** A custom range ending before the 90 days shown leaves no hole in the net worth of a later 1 year. */
    @Test
    public void oneYearAfterAnEarlierCustomRangePlotsEveryDay() throws Exception {
        a.signIn().start("startNetWorth");
        LocalDate today = LocalDate.now(ZoneId.of("America/Los_Angeles"));
        a.menu(R.id.menu_date_selector);
        ListView choices = a.fragment(DateRangeDialogFragment.class).listView;
        a.tapRow(choices, choices.getAdapter().getCount() - 1);
        CustomDateRangeDialogFragment custom = a.fragment(CustomDateRangeDialogFragment.class);
        pick(custom.startView, today.minusMonths(12));
        pick(custom.endView, today.minusMonths(5));
        a.tap("Done");

        a.menu(R.id.menu_date_selector);
        a.tap("1 year");
        assertEquals(ChronoUnit.DAYS.between(today.minusYears(1), today), a.plotted());
    }

    @Test
    public void dateRangeTitlesAndDayCountsCoverEveryRange() {
        assertEquals("Month before last", DateUtils.titleForDateRange(RuntimeEnvironment.getApplication(), PCDateRange.DateRangeValue.MONTH_LAST_LAST));

        Calendar inception = DateUtils.getCalendar(true);
        inception.add(Calendar.DAY_OF_YEAR, -9);
        PCDateRange sinceInception = new PCDateRange(PCDateRange.DateRangeValue.ONE_YEAR);
        sinceInception.setSinceInceptionDateRange(inception.getTime());
        assertEquals(10, DateUtils.numDaysInDateRange(sinceInception));
        assertEquals(0, DateUtils.numDaysInDateRange(null));
    }

    /** Polls that fail now and then, with good ones between, keep the user signed in. */
    @Test
    public void scatteredPollFailuresKeepTheUserSignedIn() throws Exception {
        a.signIn().start("startNetWorth");
        int port = a.app.server.port();
        for (int i = 0; i < 5; i++) {
            a.app.server.stop();
            AccountManager.getInstance().querySession();
            a.settle();
            a.app.server.start(port);
            AccountManager.getInstance().querySession();
            a.settle();
        }
        assertTrue(BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess());
    }
}
