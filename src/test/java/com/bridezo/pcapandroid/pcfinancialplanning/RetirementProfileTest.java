package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalromex.Pcap.server.UserState;

import org.junit.Test;

/** The retirement planner's edit profile (menu of startRetirementPlanner): an edited birth year is stored and the forecast follows. */
public class RetirementProfileTest extends PlanningScreenTest {

    @Test
    public void editedBirthYearIsStoredAndTheForecastFollows() throws Exception {
        UserState pcb = user("pcb");
        start(pcb, "startRetirementPlanner");
        int years = Integer.parseInt(textContaining(" years").replaceAll("\\D", ""));
        menu("menu_edit_profile");
        tapRow("Sam Rivera");
        type("Birth year", 1, "1978");
        select("State", 0, "California");
        select("Tax filing status", 0, "Single");
        menu("menu_accept");
        assertEquals("1978", pcb.self().getAsJsonObject("birthday").get("year").getAsString());
        back();
        assertTrue(texts().toString(), shows("In " + (years - 10) + " years"));
    }
}
