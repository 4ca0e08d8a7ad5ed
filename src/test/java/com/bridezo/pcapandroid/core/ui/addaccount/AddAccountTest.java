package com.bridezo.pcapandroid.core.ui.addaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.ui.webview.WebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 8: adding accounts (manual, aggregated with credentials, OAuth, stock options) after the opt-in terms. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    private void search(String text) throws Exception {
        a.first(EditText.class).setText(text);
        a.settle();
    }

    /** On the provider's consent page shown in the web view, taps Allow or Deny. */
    private void answerProviderPage(String choice) throws Exception {
        WebView web = a.first(WebView.class);
        Matcher m = Pattern.compile("id=\"" + choice + "\" href=\"([^\"]*)\"").matcher(AppDriver.page(web.getRootURL()));
        assertTrue(m.find());
        String link = m.group(1).replace("&amp;", "&");
        AppDriver.page(link);
        web.getWebViewClient().shouldOverrideUrlLoading(null, link);
        a.settle();
        a.wait(Duration.ofSeconds(6));
    }

    @Test
    public void manualAccountIsCreatedAndListed() throws Exception {
        a.signIn().start("startLinkAccount");
        a.tap("Add manual account");
        a.tap("Cash");
        a.type("Account name", "Rainy Day Fund");
        a.type("Balance", "5000");
        a.tap("Continue");

        JsonObject created = a.account("Rainy Day Fund");
        assertNotNull(created);
        assertEquals(5000, Json.num(created, "balance"), 0.001);
        a.tap("Done");
        assertTrue(a.listedAccounts().toString(), a.listedAccounts().contains("Rainy Day Fund"));
    }

    @Test
    public void searchedSiteLinksWithItsCredentials() throws Exception {
        a.signIn().start("startLinkAccount");
        search("Granite");
        a.tap("Granite State Credit Union");
        a.type("User ID", "alex");
        a.type("Password", "secret");
        a.tap("Continue");

        assertNotNull(a.account("Share Checking"));
        assertNotNull(a.account("Share Savings"));
        assertTrue(a.texts().toString(), a.texts().contains("Done"));
    }

    @Test
    public void backDuringTheSearchForLaterTypingShowsPopularSitesAndSearchesAgain() throws Exception {
        a.signIn().start("startLinkAccount");
        AddAccountListFragment screen = a.fragment(AddAccountListFragment.class);
        EditText field = a.first(EditText.class);
        field.setText("Gra");
        WebServiceTask first = screen.searchSitesWebServiceTask;
        field.setText("Granite");
        // The server holds the search for "Gra" until it has been sent.
        synchronized (a.app.server.state()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 1000 && first.getData() == null; i++) Thread.sleep(10);
        // The server holds the search for "Granite", which the answer for "Gra" starts, until back is pressed.
        synchronized (a.app.server.state()) {
            for (int i = 0; i < 100 && !a.shows("Granite State Credit Union"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            a.app.screen.onBackPressed();
        }
        a.settle();
        assertTrue(a.texts().toString(), a.texts().contains("Harbor Bank"));
        search("Redwood");
        assertTrue(a.texts().toString(), a.texts().contains("Redwood Auto Finance"));
    }

    @Test
    public void leavingManualSitesBeforeTheyLoadReturnsToTheSearch() throws Exception {
        JsonArray manualSites = a.app.server.state().shared("customProducts");
        // No manual sites come with the sign-in, so their screen asks the server for them.
        a.app.server.state().root().add("customProducts", new JsonArray());
        a.signIn().start("startLinkAccount");
        a.app.server.state().root().add("customProducts", manualSites);
        // A crash of the app's main thread is kept instead of only printed.
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The server holds the manual sites until the user has left their screen.
            synchronized (a.app.server.state()) {
                a.text("Add manual account").performClick();
                shadowOf(Looper.getMainLooper()).idle();
                a.app.screen.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
            a.settle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertTrue(a.texts().toString(), a.texts().contains("Harbor Bank"));
    }

    @Test
    public void siteRefusesAWrongPassword() throws Exception {
        a.signIn().start("startLinkAccount");
        int before = a.user().accounts().size();
        search("Redwood");
        a.tap("Redwood Auto Finance");
        a.type("User ID", "alex");
        a.type("Password", "secret");
        a.tap("Continue");

        assertTrue(a.texts().toString(), a.texts().contains("No accounts were found at Redwood Auto Finance with these credentials."));
        assertEquals(before, a.user().accounts().size());
    }

    @Test
    public void emptyCredentialIsRefused() throws Exception {
        a.signIn().start("startLinkAccount");
        int before = a.user().accounts().size();
        a.tap("Harbor Bank");
        a.type("User ID", "alex");
        a.tap("Continue");

        assertTrue(a.texts().toString(), a.texts().contains("Please enter a valid Password."));
        assertEquals(before, a.user().accounts().size());
    }

    @Test
    public void oauthSiteLinksThroughItsConsentPage() throws Exception {
        a.signIn().start("startLinkAccount");
        search("Pioneer");
        a.tap("Pioneer Brokerage");
        assertTrue(a.texts().toString(), a.texts().contains("Share your Pioneer Brokerage accounts"));
        a.tap("Continue");
        answerProviderPage("allow");

        assertTrue(a.texts().toString(), a.texts().contains("Your account is linked"));
        assertNotNull(a.account("Pioneer Brokerage Investment"));
    }

    @Test
    public void refusedConsentEndsOnTheErrorScreen() throws Exception {
        a.signIn().start("startLinkAccount");
        int before = a.user().accounts().size();
        search("Pioneer");
        a.tap("Pioneer Brokerage");
        a.tap("Continue");
        answerProviderPage("deny");

        assertTrue(a.texts().toString(), a.texts().contains("We couldn't link your account"));
        assertEquals(before, a.user().accounts().size());
    }

    @Test
    public void optInTermsComeFirstAndAgreeingIsStored() throws Exception {
        a.user().uiPreferences().getAsJsonObject("uiPreferences").addProperty("optedToAggregation", false);
        a.signIn().start("startLinkAccount");
        assertTrue(a.texts().toString(), a.texts().contains("Terms and conditions"));
        a.tap("I agree");

        assertTrue(a.user().uiPreference("optedToAggregation"));
        assertTrue(a.texts().toString(), a.texts().contains("Harbor Bank"));
    }
}
