package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.ui.chart.AnnotatedProjectionChart;
import com.bridezo.pcapandroid.core.ui.widget.ExpandCollapseButton;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.AddGoalButton;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.java.util.PCArrayList;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The retirement forecast (startRetirementPlanner): a goal added through preview and save; its recommendations; the projection chart's header and selection. */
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

    @Test
    public void projectionChartHeaderShowsEachSeriesValueAndTellsTheSelectedAge() throws Exception {
        start(user("main"), "startRetirementPlanner");
        AnnotatedProjectionChart view = new AnnotatedProjectionChart(app.screen);
        AnnotatedProjectionChart.ProjectionChart chart = (AnnotatedProjectionChart.ProjectionChart) view.getChart();
        PCDataSeries current = new PCLineDataSeries("current", null, null, null);
        PCDataSeries projected = new PCLineDataSeries("projected", null, null, null);
        current.addDataPoint(42, 100000);
        current.addDataPoint(50, 180000);
        projected.addDataPoint(43, 250000);
        projected.addDataPoint(50, 400000);
        chart.initializeProjectionDataSeries(current, projected);
        List<Long> told = new ArrayList<>();
        view.projectionChartDelegate = told::add;

        view.xyChartDidSelectDataPoints(chart, null);
        assertEquals("42", view.header.getCurrentDateLabel().getText().toString());
        assertEquals("$100,000", view.header.getCurrentValueLabel().getText().toString());
        assertEquals("$250,000", view.header.getTrendValueLabel().getText().toString());

        PCArrayList<PCDataPoint> picked = new PCArrayList<>();
        picked.add(current.getDataPoints().get(1));
        picked.add(projected.getDataPoints().get(1));
        view.xyChartDidSelectDataPoints(chart, picked);
        assertEquals("$180,000", view.header.getCurrentValueLabel().getText().toString());
        assertEquals("$400,000", view.header.getTrendValueLabel().getText().toString());
        assertEquals(Long.valueOf(50), told.get(told.size() - 1));
    }
}
