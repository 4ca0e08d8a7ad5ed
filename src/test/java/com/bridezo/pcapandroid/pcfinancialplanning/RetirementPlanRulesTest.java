package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.AddGoalButton;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastEditPromptsActivity;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The retirement plan's edit rules: assumptions are previewed before they are saved; a goal needs an amount. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RetirementPlanRulesTest extends AppDriver {

    @Test
    public void editedAssumptionsArePreviewedBeforeTheyAreSaved() throws Exception {
        UserState main = user("main");
        start(main, "startRetirementPlanner");
        JsonObject plan = main.data().getAsJsonObject("_plan");
        menu("menu_edit_assumptions");
        slide("Tax rate *", 30);
        slide("Inflation rate *", 4);
        tap("Preview");
        assertTrue(texts().toString(), shows("You are previewing changes. Save them to update your plan."));
        assertTrue(shows("You are close to on track for the retirement you want."));
        assertEquals(22, plan.get("taxRate").getAsDouble(), 0.001);

        tap("Save");
        assertEquals(30, plan.get("taxRate").getAsDouble(), 0.001);
        assertEquals(4, plan.get("inflationRate").getAsDouble(), 0.001);
        assertTrue(shows("You are close to on track for the retirement you want."));
    }

    @Test
    public void goalWithoutAnAmountIsRefusedByTheForm() throws Exception {
        UserState main = user("main");
        start(main, "startRetirementPlanner");
        int goals = main.data().getAsJsonObject("_plan").getAsJsonArray("goals").size();
        tapView(AddGoalButton.class);
        tap("Add income event");
        tap("Rental income");
        tap("Preview");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please enter an amount."));
        assertTrue(app.screen instanceof ForecastEditPromptsActivity);
        assertEquals(goals, main.data().getAsJsonObject("_plan").getAsJsonArray("goals").size());
    }

    @Test
    public void delegateIsToldWhoseAssumptionsTheyEdit() throws Exception {
        start(user("main"), "startRetirementPlanner");
        PersonManager.getInstance().setIsDelegate(true);
        menu("menu_edit_assumptions");
        PersonManager.getInstance().setIsDelegate(false);
        assertTrue(texts().toString(), shows("You are making changes on behalf of "
                + PersonManager.getInstance().getMainPerson().name.fullName().trim() + "."));
    }
}
