package com.bridezo.pcapandroid.core.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 5: the account switcher of account details (a tablet puts it in the toolbar). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class AccountSwitcherTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    private long shownAccount() {
        for (Fragment f : ((FragmentActivity) a.app.screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseAccountDetailsFragment && f.isVisible()) return ((BaseAccountDetailsFragment) f).userAccountId;
        }
        return -1;
    }

    @Test
    public void switcherShowsTheChosenAccountAndBackLeadsToTheList() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Everyday Checking");
        a.app.screen.findViewById(R.id.menu_filter_accounts).performClick();
        a.settle();
        a.tap("High-Yield Savings");

        assertEquals(Json.lng(a.account("High-Yield Savings"), "userAccountId"), shownAccount());
        assertTrue(a.texts().toString(), a.texts().contains(String.format("$%,.2f", Json.num(a.account("High-Yield Savings"), "balance"))));
        a.back();
        assertEquals(-1, shownAccount());
    }
}
