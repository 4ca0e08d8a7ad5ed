package com.bridezo.pcapandroid.pcempowerprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.CompletenessMeterManager;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Profile and settings (startProfile): household, contact information, income and savings, completeness meter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest extends AppDriver {

    @Test
    public void householdListsThePeopleAndAddsASpouse() throws Exception {
        UserState single = user("empty");
        start(single, "startProfile");
        tap("Household");
        tap("Jamie Lee");
        type("Retirement age", "67");
        menu("menu_accept");
        assertEquals(67, single.self().get("retirementAge").getAsInt());
        tap("Add household member");
        type("First name", "Casey");
        type("Last name", "Lee");
        type("Date of birth *", 0, "03");
        type("Date of birth *", 1, "21");
        type("Date of birth *", 2, "1994");
        select("Relationship to Jamie *", 0, "Spouse");
        menu("menu_accept");
        JsonObject spouse = single.spouse();
        assertEquals("Casey", spouse.getAsJsonObject("name").get("firstName").getAsString());
        assertEquals("1994", spouse.getAsJsonObject("birthday").get("year").getAsString());
        List<String> household = texts();
        assertEquals("Spouse", household.get(household.indexOf("Casey Lee") + 1));

        // Signed out, the next user's household shows only that user's people.
        app.call("signOut");
        start(user("pcb"), "startProfile");
        tap("Household");
        assertTrue(texts().toString(), shows("Sam Rivera") && !shows("Jamie Lee") && !shows("Casey Lee"));
    }

    @Test
    public void contactInformationSavesTheChangedFields() throws Exception {
        UserState main = user("main");
        start(main, "startProfile");
        tap("Personal contact information");
        type("Email", "alex@new.example");
        type("Home phone", "(650) 555-0111");
        type("Street address", "1 Main St");
        menu("menu_accept");
        assertEquals("alex@new.example", main.self().get("emailAddress").getAsString());
        assertEquals("1 Main St", main.self().getAsJsonObject("address").get("address1").getAsString());
        assertEquals("6505550111", main.self().get("homePhone").getAsString());
        assertEquals("6505550142", main.self().get("phone").getAsString());
        assertTrue("saved form closes", shows("Personal contact information"));
        tap("Personal contact information");
        assertTrue("the plan's home address shows the new street", shows("1 Main St"));
    }

    @Test
    public void invalidEmailOrEmptyRequiredFieldIsRefusedByTheForm() throws Exception {
        UserState main = user("main");
        start(main, "startProfile");
        tap("Personal contact information");
        type("Email", "not-an-email");
        menu("menu_accept");
        assertEquals("Please enter a valid email address.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().dismiss();
        type("Email", "alex@new.example");
        type("Home phone", "(650) 555-0111");
        type("Street address", "");
        menu("menu_accept");
        assertEquals("Please enter a valid street address.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("alex.morgan@example.com", main.self().get("emailAddress").getAsString());
        assertFalse(app.screen.isFinishing());
    }

    @Test
    public void incomeAndSavingsAreStoredWithTheProfile() throws Exception {
        UserState main = user("main");
        start(main, "startProfile");
        tap("Income sources");
        type("Your Salary *", "150000");
        menu("menu_accept");
        JsonObject context = main.self().getAsJsonArray("empowerContextProfiles").get(0).getAsJsonObject();
        assertEquals(150000.0, context.get("salary").getAsDouble(), 0.001);
        assertEquals(12000.0, context.get("additionalCompensation").getAsDouble(), 0.001);
        start(main, "startProfile");
        tap("Savings");
        // The 401(k)'s contributions and employer match of the last year, as the server sums them.
        long plan = Json.lng(main.accountByName("Acme Corp 401(k) Plan"), "userAccountId");
        String from = app.server.state().today().minusDays(364).toString();
        double saved = 0;
        for (JsonObject t : main.transactions()) {
            if (Json.lng(t, "userAccountId") == plan && Json.str(t, "transactionDate").compareTo(from) >= 0) saved += Json.num(t, "amount");
        }
        assertTrue(texts().toString(), shows(String.format("You are saving $%,.0f a year *", saved)));
        type("Outside contributions", "5000");
        menu("menu_accept");
        assertEquals(5000.0, main.self().getAsJsonObject("annualSavings").get("userInputAnnualSavingsOutsideValue").getAsDouble(), 0.001);
    }

    @Test
    public void completenessMeterFollowsTheTipsTheUserDoesOrSkips() throws Exception {
        UserState main = user("main");
        main.uiPreferences().getAsJsonObject("features").addProperty("COMPLETENESS_METER", true);
        start(main, "startProfile");
        open("#/completeness-meter");
        assertTrue(texts().toString(), texts().contains("80% complete"));
        assertTrue(texts().contains("Add a home phone number as a second way to reach you."));

        tap("Add a home phone");
        tap("Personal contact information");
        type("Home phone", "(650) 555-0111");
        menu("menu_accept");
        // The app hears of the server-side change at its next session poll.
        assertTrue(waitUntil(() -> CompletenessMeterManager.getInstance().getMeterInfo().scorePercentage == 90, 25));
        open("#/completeness-meter");
        assertTrue(texts().toString(), texts().contains("90% complete"));
        assertFalse(texts().contains("Add a home phone"));

        iconButtons().get(1).performClick();
        Button skip = ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.screen.getString(R.string.completeness_meter_skip), skip.getText().toString());
        skip.performClick();
        settle();
        assertEquals("[\"EDUCATION_PLANNER\"]", main.data().getAsJsonObject("_completeness").get("skipped").toString());
        assertEquals(100.0, CompletenessMeterManager.getInstance().getMeterInfo().scorePercentage, 0);
    }
}
