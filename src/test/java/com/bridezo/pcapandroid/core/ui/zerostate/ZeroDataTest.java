package com.bridezo.pcapandroid.core.ui.zerostate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridezo.pcapandroid.core.ui.TextViewActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivity;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 24: a user without accounts opens net worth, sees its zero-data screen and links an account from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZeroDataTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void netWorthWithoutAccountsLinksAnAccount() throws Exception {
        UserState empty = a.app.server.state().user("empty");
        a.app.signIn(empty.samlResponse());
        a.start("startNetWorth");
        assertTrue(a.texts().toString(), a.texts().containsAll(java.util.Arrays.asList("No accounts", "Link your accounts to see your net worth in one place.")));
        a.app.screenshot("zeroDataNetWorth");

        a.tap("Link account");
        assertEquals(AddAccountActivity.class, a.app.screen.getClass());
        assertFalse(empty.uiPreference("optedToAggregation"));
        a.tap("I agree");
        assertTrue(empty.uiPreference("optedToAggregation"));

        // Back out, then another job's Link account still opens add account.
        a.app.screen.onBackPressed();
        a.settle();
        a.start("startInvestmentCheckup");
        a.tap("Link account");
        assertEquals(AddAccountActivity.class, a.app.screen.getClass());
    }

    @Test
    public void textScreenWithoutATitleShowsItsText() throws Exception {
        a.start(a.user("empty"), "startNetWorth");
        Intent intent = new Intent(a.app.screen, TextViewActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, "Balances update overnight.");
        a.app.screen.startActivity(intent);
        a.settle();
        assertEquals(TextViewActivity.class, a.app.screen.getClass());
        assertTrue(a.texts().toString(), a.texts().contains("Balances update overnight."));
    }
}
