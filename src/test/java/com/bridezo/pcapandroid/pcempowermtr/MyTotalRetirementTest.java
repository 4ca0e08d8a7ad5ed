package com.bridezo.pcapandroid.pcempowermtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.host.HostExample;
import com.zalromex.Pcap.server.MTRArea;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** My Total Retirement (startPcapMTRMarketingPage, startMTR): enrollment, dashboard, strategy, unenroll, implement advice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyTotalRetirementTest extends AppDriver {
    private static final long PLAN = 1004;

    private UserState enrolled(String status) {
        UserState main = user("main");
        MTRArea.setStatus(main, PLAN, status);
        return main;
    }

    @Test
    public void marketingPageLeadsThroughEnrollmentToTheDashboard() throws Exception {
        UserState main = user("main");
        HostExample.Result promise = start(main, "startPcapMTRMarketingPage");
        assertTrue(texts().toString(), texts().contains("Get some advice"));
        tap("Get started");
        for (String step : new String[]{"Personal information", "Spouse information", "Saving and spending", "Income sources"}) {
            expect(step);
            tap("Continue");
        }
        expect("This plan can be managed for you.");
        tap("Continue");
        expect("Target allocation");
        assertTrue(textContaining("For your balance of").contains("the fee is about $581 a year"));
        tap("Continue");
        expect("Advisory agreement");
        tap("I agree");
        expect("Fidelity 500 Index Fund");
        assertEquals(MTRArea.MTR, MTRArea.status(main, PLAN));
        assertEquals(MTRArea.MTR, main.funnelAttributes().get("maEnrollmentStatus").getAsString());
        tap("Continue");
        assertTrue(textContaining("Your retirement plan is professionally managed.").contains("Acme Corp 401(k) Plan"));
        assertEquals("enrollmentCompleted", ((WritableMap) promise.value).getString("intentAction"));
    }

    @Test
    public void everyPlanChosenIsEnrolled() throws Exception {
        UserState main = user("main");
        JsonObject plan = main.account(PLAN).deepCopy();
        plan.addProperty("userAccountId", 1099);
        plan.addProperty("accountId", "203_304_1099");
        plan.addProperty("name", "Beta Corp 403(b) Plan");
        plan.getAsJsonObject("empowerAttributes").addProperty("contextId", "ctx-beta");
        main.data().getAsJsonArray("accounts").add(plan);
        JsonObject sponsor = main.self().getAsJsonArray("empowerContextProfiles").get(0).getAsJsonObject().deepCopy();
        sponsor.addProperty("empowerContextId", "ctx-beta");
        sponsor.addProperty("empowerSponsorId", "sp-beta");
        sponsor.addProperty("sponsorName", "Beta Corp 403(b) Plan");
        main.self().getAsJsonArray("empowerContextProfiles").add(sponsor);
        start(main, "startPcapMTRMarketingPage");
        tap("Get started");
        for (String step : new String[]{"Personal information", "Spouse information", "Saving and spending", "Income sources",
                "Choose the plans you want us to manage.", "Target allocation"}) {
            expect(step);
            tap("Continue");
        }
        tap("Continue");
        expect("Advisory agreement");
        tap("I agree");
        expect("Fidelity 500 Index Fund");
        assertEquals(MTRArea.MTR, MTRArea.status(main, 1099));
    }

    @Test
    public void strategyTileOpensTheAllocationSetAndTheFunds() throws Exception {
        start(enrolled(MTRArea.MTR), "startMTR");
        tap("Investment strategy");
        List<String> set = texts();
        assertTrue(set.toString(), set.contains("Moderate"));
        assertEquals("43.0%", set.get(set.indexOf("U.S. Stocks") - 1));
        tap("Funds");
        List<String> funds = texts();
        assertEquals("Acme Corp 401(k) Plan", funds.get(0));
        assertEquals("37.0%", funds.get(funds.indexOf("PTTRX") - 1));
    }

    @Test
    public void unenrollStoresTheChoiceAndConfirms() throws Exception {
        UserState main = enrolled(MTRArea.MTR);
        HostExample.Result promise = start(main, "startPcapMTRMarketingPage");
        menu("menu_manage_my_own_investments");
        tap("Empower");
        tap("I agree, unenroll now");
        assertEquals(MTRArea.UNENROLL, MTRArea.status(main, PLAN));
        assertTrue(textContaining("Confirmation number: EN").length() > 0);
        assertTrue(texts().contains("None of your accounts is professionally managed any more. You can enroll again at any time."));
        tap("Done");
        assertEquals("unenrollCompleted", ((WritableMap) promise.value).getString("intentAction"));
    }

    @Test
    public void unenrollWithNoAccountTickedIsRefused() throws Exception {
        UserState main = enrolled(MTRArea.MTR);
        start(main, "startMTR");
        menu("menu_manage_my_own_investments");
        tap("I agree, unenroll now");
        assertTrue(texts().contains("Stay enrolled"));
        assertEquals(MTRArea.MTR, MTRArea.status(main, PLAN));
    }

    @Test
    public void inPlanMarketingPageHandsEnrollmentToTheHost() throws Exception {
        HostExample.Result promise = start(user("main"), "startPcapMTRMarketingPageInEnrollment");
        assertFalse(texts().contains("Get some advice"));
        tap("Get started");
        assertEquals("selectEmpowerInPlanEnrollment", ((WritableMap) promise.value).getString("intentAction"));
    }

    @Test
    public void onlineAdviceEnrollmentLeadsToImplementingTheAdvice() throws Exception {
        UserState main = user("main");
        start(main, "startPcapMTRMarketingPage");
        tap("Get some advice");
        for (String step : new String[]{"Personal information", "Spouse information", "Saving and spending", "Income sources",
                "This plan is eligible for online advice.", "Target allocation"}) {
            expect(step);
            tap("Continue");
        }
        expect("Advisory agreement");
        tap("I agree");
        assertEquals(MTRArea.ONLINE_ADVICE, MTRArea.status(main, PLAN));
        tap("Implement advice");
        assertTrue(texts().toString(), texts().contains("T. Rowe Price Retirement 2050 Fund"));
        tap("Implement now");
        assertTrue(MTRArea.adviceImplemented(main, PLAN));
        List<String> confirmation = texts();
        String number = confirmation.get(confirmation.indexOf("Confirmation number") + 1);
        assertTrue(number, number.matches("\\d+"));
        assertTrue(confirmation.contains("Acme Corp 401(k) Plan"));
    }
}
