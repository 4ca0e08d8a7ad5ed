package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Job 17: this year's retirement savings by account category against the target, and the yearly savings plan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RetirementSavingsTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    private void openYearlySavingsPlan() throws Exception {
        a.signIn();
        a.start("startSavingsPlanner");
        a.tap("Retirement Savings");
        a.tapIconBeside("Target $24,000");
        assertTrue(a.texts().contains("Yearly savings plan"));
    }

    @Test
    public void savingsByCategoryAgainstTheTargetAndANewYearlyPlan() throws Exception {
        openYearlySavingsPlan();
        // The plan participant sets what they save outside the employer plan; in-plan savings come on top.
        a.type("Outside contributions", "12000");
        a.menu(R.id.menu_accept);

        List<String> texts = a.texts();
        assertTrue(texts.toString(), texts.contains("Retirement Savings"));
        assertTrue(texts.contains("$32,563"));
        assertTrue(texts.contains("Taxable") && texts.contains("$11,000"));
        assertTrue(texts.contains("Tax-deferred") && texts.contains("$21,563"));
        assertTrue(texts.contains("Target $26,950"));
        JsonObject stored = a.user().data().getAsJsonObject("_targetSaving");
        assertEquals(12000, stored.get("outsideValue").getAsDouble(), 0.001);
        assertEquals(26950, stored.get("target").getAsDouble(), 0.001);
    }

    @Test
    public void anEmptyOrNegativeTargetIsRefusedAndNotSaved() throws Exception {
        openYearlySavingsPlan();
        for (String entry : new String[]{"", "-500"}) {
            a.type("Outside contributions", entry);
            a.menu(R.id.menu_accept);
            assertNotNull("refused: " + entry, a.dialog());
            assertTrue(a.texts().toString(), a.texts().stream().anyMatch(t -> t.contains("Outside contributions")));
            a.positive();
            assertTrue(a.texts().contains("Yearly savings plan"));
            assertFalse(a.app.screen.isFinishing());
        }
        JsonObject stored = a.user().data().getAsJsonObject("_targetSaving");
        assertTrue(stored == null || !stored.has("target"));
    }
}
