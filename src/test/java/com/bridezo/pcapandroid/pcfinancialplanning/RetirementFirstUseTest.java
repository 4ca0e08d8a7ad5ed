package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The retirement planner's first use (startRetirementPlanner for a user without a plan). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RetirementFirstUseTest extends AppDriver {

    @Test
    public void profileQuestionsBuildThePlanTheForecastShows() throws Exception {
        UserState empty = user("empty");
        start(empty, "startRetirementPlanner");
        assertTrue(texts().toString(), shows("Answer a few questions to see if you are on track for retirement."));
        tap("Get started");
        type("Retirement age", 1, "65");
        select("Tax filing status", 1, "Single");
        select("State of residence", 0, "California");
        tap("Continue");
        type("Annual savings *", "12000");
        type("Monthly spending goal *", "4000");
        tap("Continue");
        type("Annual income *", "90000");
        tap("Continue");

        JsonObject self = empty.self();
        assertEquals(65, self.get("retirementAge").getAsInt());
        assertEquals(90000, self.getAsJsonObject("income").get("salary").getAsDouble(), 0.01);
        assertFalse(empty.uiPreferences().getAsJsonObject("uiPreferences").get("firstTimeForecastExperience").getAsBoolean());
        List<String> dashboard = texts();
        assertEquals("close to on track", dashboard.get(dashboard.indexOf("Success rate") + 1));

        tap("Retirement Planner");
        List<String> rows = new ArrayList<>();
        for (List<String> row : rows()) rows.add(String.join(" | ", row));
        assertTrue(rows.toString(), rows.contains("$12,000 per year | Savings | $0 today"));
        // Retirement spending: the goal answered ($4,000 a month) against what the plan can pay.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("$48,000 per year | Retirement | Age 65 |")
                && r.endsWith("| $4,000 | DESIRED")));
    }
}
