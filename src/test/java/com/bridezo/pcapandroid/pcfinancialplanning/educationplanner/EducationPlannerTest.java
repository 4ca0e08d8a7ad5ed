package com.bridezo.pcapandroid.pcfinancialplanning.educationplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.AddGoalButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalromex.Pcap.driver.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Education planner (startFinancialPlanning → education card): goals, the goal flow, the overview and the college finder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EducationPlannerTest {
    private final AppDriver ep = new AppDriver();

    @After
    public void stop() {
        ep.stop();
    }

    /** Signs in, starts the planning hub as the host does and taps its education card. */
    private void openEducationPlanner() throws Exception {
        ep.signIn().start("startFinancialPlanning");
        ep.tap("Education");
    }

    /** The education goals the stub server keeps in the user's plan. */
    private List<JsonObject> storedGoals() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement g : ep.user().data().getAsJsonObject("_plan").getAsJsonArray("goals")) {
            if ("EDUCATION".equals(g.getAsJsonObject().get("goalCategoryKey").getAsString())) out.add(g.getAsJsonObject());
        }
        return out;
    }

    /** The stored education goal of that description. */
    private JsonObject storedGoal(String description) {
        for (JsonObject g : storedGoals()) if (description.equals(g.get("goalDescription").getAsString())) return g;
        throw new AssertionError("No stored goal " + description + " in " + storedGoals());
    }

    /** One of a stored goal's additional attributes that the app sends as a JSON string. */
    private static JsonElement attribute(JsonObject goal, String name) {
        return JsonParser.parseString(goal.getAsJsonObject("additionalAttributes").get(name).getAsString());
    }

    @Test
    public void newGoalIsStoredAndItsOverviewShowsTheServersPlan() throws Exception {
        openEducationPlanner();
        ep.tapView(AddGoalButton.class);
        ep.select("Who is this goal for?", "New Person");
        ep.type("Student's name", "Jamie");
        // Twelve years old, so college starts in six years whatever the year.
        ep.type("Birth year", String.valueOf(ep.app.server.state().today().getYear() - 12));
        ep.select("Relationship to you", "Son");
        ep.type("Age when school starts", "18");
        ep.type("How many years of school?", "4");
        ep.tap("Next");
        ep.touchField("Accounts for this goal");
        ep.check("High-Yield Savings");
        ep.type("High-Yield Savings", "50");
        ep.menu(R.id.menu_accept);
        assertTrue(ep.texts().contains("50.00% of Harbor Bank"));
        ep.type("Yearly amount to cover", "25000");
        ep.tap("Next");
        assertEquals("Contribute $1,113 to reach $25,000 a year *", ep.textContaining("Contribute"));
        ep.type("Contribution", "500");
        ep.tap("Save");
        assertTrue(ep.textContaining("You have saved").startsWith("You have saved $26,154 toward a target of $220,000. "));

        JsonObject goal = storedGoal("Jamie's College");
        assertEquals(25000, goal.get("annualAmount").getAsDouble(), 0);
        assertEquals(4, goal.get("duration").getAsInt());
        assertEquals("Jamie", ep.user().person(goal.get("personId").getAsLong()).getAsJsonObject("name").get("firstName").getAsString());
        JsonObject funding = attribute(goal, "personAccounts").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(ep.account("High-Yield Savings").get("userAccountId").getAsLong(), funding.get("userAccountId").getAsLong());
        assertEquals(50, funding.get("percentage").getAsDouble(), 0);
        JsonObject summary = attribute(goal, "collegeAccountSummary").getAsJsonObject();
        assertEquals(6000, summary.getAsJsonObject("annualCollegeSavings").get("userInputValue").getAsDouble(), 0);

        ep.tap("Jamie's College");
        List<String> overview = ep.texts();
        assertTrue(overview.toString(), overview.contains("Projected funding of $53,679 against a target of $100,000."));
        assertEquals("$46,321 short", overview.get(overview.indexOf("Projection") + 1));
        assertEquals("$500 per month", overview.get(overview.indexOf("Contributions") + 1));
        assertTrue(overview.contains("Save $1,113 per month"));
        assertEquals("$1,735", overview.get(overview.indexOf("Tax savings") + 1));
    }

    @Test
    public void editedGoalShowsItsNewCostAndARemovedGoalLeavesTheList() throws Exception {
        openEducationPlanner();
        ep.tap("Riley's college");
        ep.menu(R.id.menu_edit_goal);
        ep.type("How many years of school?", "5");
        // Riley is a "child" of the household, which the form asks to name more closely.
        ep.select("Relationship to you", "Daughter");
        ep.tap("Next");
        ep.tap("Next");
        ep.tap("Save");
        assertTrue(ep.textContaining("Projected funding of").endsWith("against a target of $150,000."));
        assertEquals(5, storedGoal("Riley's college").get("duration").getAsInt());
        ep.back();
        List<String> list = ep.texts();
        assertTrue(list.toString(), list.contains("For 5 years") && list.contains("$150,000"));

        ep.tap("Riley's college");
        ep.menu(R.id.menu_edit_goal);
        ep.tap("Remove");
        ep.positive();
        assertTrue(storedGoals().isEmpty());
        assertEquals(List.of("Education Planner", "Create an education goal to see how much you need to save.", "Add a goal"), ep.texts());
    }

    @Test
    public void collegeFinderSearchesTheServersCollegesByName() throws Exception {
        openEducationPlanner();
        ep.tap("Riley's college");
        ep.tap("Find a college");
        ep.type("Find a college", "bayview");
        assertEquals(List.of("Bayview State University", "Bayview City College"), ep.texts().subList(1, 3));
        // An empty name lists nothing, and the finder stays open until a college is chosen.
        ep.type("Find a college", "");
        assertEquals(List.of("Find a college", "College"), ep.texts());
        ep.type("Find a college", "golden");
        ep.tap("Golden Coast University");
        List<String> overview = ep.texts();
        assertEquals("Custom tuition $58,900", overview.get(overview.indexOf("Golden Coast University") + 1));
        JsonObject detail = attribute(storedGoal("Riley's college"), "collegeGoalDetail").getAsJsonObject();
        assertEquals("Golden Coast University", detail.get("collegeName").getAsString());
    }

    @Test
    public void studentFormGoesOnOnlyWithAStudentChosen() throws Exception {
        openEducationPlanner();
        ep.tapView(AddGoalButton.class);
        assertFalse(ep.texts().contains("Next"));
        ep.select("Who is this goal for?", "Sam Morgan (Spouse)");
        assertTrue(ep.texts().contains("Next"));
    }

    @Test
    public void descriptionWithQuotesIsSavedAndNamesTheGoalInTheList() throws Exception {
        String dream = "Riley's \"dream\" college";
        openEducationPlanner();
        ep.tap("Riley's college");
        ep.menu(R.id.menu_edit_goal);
        ep.select("Relationship to you", "Daughter");
        ep.tap("Next");
        ep.type("Description", dream);
        ep.tap("Next");
        ep.tap("Save");
        assertTrue(ep.texts().contains(dream));
        assertEquals(1, storedGoals().size());
        assertEquals(30000, storedGoal(dream).get("annualAmount").getAsDouble(), 0);
        ep.back();
        assertTrue(ep.texts().toString(), ep.texts().contains(dream));
    }
}
