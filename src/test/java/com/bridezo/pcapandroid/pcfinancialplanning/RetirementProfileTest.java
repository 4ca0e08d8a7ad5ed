package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The retirement planner's edit profile (menu of startRetirementPlanner): an edited birth year is stored and the forecast follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RetirementProfileTest extends AppDriver {

    @Test
    public void editedBirthYearIsStoredAndTheForecastFollows() throws Exception {
        UserState pcb = user("pcb");
        start(pcb, "startRetirementPlanner");
        int years = Integer.parseInt(textContaining(" years").replaceAll("\\D", ""));
        menu("menu_edit_profile");
        tap("Sam Rivera");
        type("Birth year", 1, "1978");
        select("State", 0, "California");
        select("Tax filing status", 0, "Single");
        menu("menu_accept");
        assertEquals("1978", pcb.self().getAsJsonObject("birthday").get("year").getAsString());
        back();
        assertTrue(texts().toString(), shows("In " + (years - 10) + " years"));
    }
}
