package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 17 for a retired user: the yearly withdrawal plan, saved and shown; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RetirementWithdrawalTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void yearlyWithdrawalPlanIsSavedAndAnEmptyOneRefused() throws Exception {
        a.user().self().addProperty("isRetired", true);
        a.signIn();
        a.start("startSavingsPlanner");
        a.tap("Retirement withdrawals");
        a.tapIconBeside("Target $25,000");

        // The user sets their own withdrawal instead of the retirement planner's.
        a.tapView(CheckBox.class);
        a.typeAmount("30000");
        a.menu(R.id.menu_accept);
        assertTrue(a.texts().toString(), a.texts().contains("Target $30,000"));
        JsonObject stored = a.user().data().getAsJsonObject("_retirementCashFlow");
        assertEquals(30000, Json.num(stored, "target"), 0.001);
        assertFalse(Json.bool(stored, "syncWithRP"));

        a.tapIconBeside("Target $30,000");
        a.typeAmount("");
        a.menu(R.id.menu_accept);
        assertNotNull(a.dialog());
        assertTrue(a.texts().toString(), a.texts().contains("Yearly withdrawal plan"));
        assertEquals(30000, Json.num(a.user().data().getAsJsonObject("_retirementCashFlow"), "target"), 0.001);
    }
}
