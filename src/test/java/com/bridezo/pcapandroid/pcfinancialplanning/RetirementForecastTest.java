package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.ui.widget.ExpandCollapseButton;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.AddGoalButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The retirement forecast (startRetirementPlanner): a goal added through preview and save; its recommendations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RetirementForecastTest extends AppDriver {
    private static final String PREVIEWING = "You are previewing changes. Save them to update your plan.";

    private static JsonObject goal(UserState u, String category) {
        for (JsonElement g : u.data().getAsJsonObject("_plan").getAsJsonArray("goals")) {
            if (category.equals(g.getAsJsonObject().get("goalCategoryKey").getAsString())) return g.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void addedGoalIsPreviewedThenSavedAndRecomputesTheForecast() throws Exception {
        UserState main = user("main");
        start(main, "startRetirementPlanner");
        assertTrue(texts().toString(), shows("You are on track for the retirement you want."));
        tapView(AddGoalButton.class);
        tap("Add spending goal");
        tap("Vacation");
        type("Amount per year", "5000");
        tap("Preview");
        assertTrue(texts().toString(), shows(PREVIEWING));
        assertTrue(shows("You are close to on track for the retirement you want."));
        assertNull(goal(main, "VACATION"));

        tap("Save");
        assertEquals(5000, goal(main, "VACATION").get("annualAmount").getAsDouble(), 0.01);
        assertTrue(texts().toString(), !shows(PREVIEWING) && shows("You are close to on track for the retirement you want."));
        assertTrue(rows().toString(), rows().contains(java.util.Arrays.asList("$5,000 per year", "Vacation", "For life", "Age 42")));
    }

    @Test
    public void recommendationsLinkShowsTheCardsAndTheirStrategy() throws Exception {
        start(user("main"), "startRetirementPlanner");
        open("#/retirement-planner/recommendations");
        assertTrue(texts().toString(), shows("Your investments differ from your target mix.") && shows("Review emergency fund"));
        textContaining("of idle cash could add");
        tapView(ExpandCollapseButton.class);
        tap("How will my strategy be allocated?");
        assertTrue(texts().toString(), shows("Strategy allocation") && shows("Moderate") && shows("U.S. Stocks"));
    }
}
