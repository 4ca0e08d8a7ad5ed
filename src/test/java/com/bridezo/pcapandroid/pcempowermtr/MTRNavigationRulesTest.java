package com.bridezo.pcapandroid.pcempowermtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.MTRScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which My Total Retirement screen the navigation model shows for the enrollment status and the user's actions. */
@RunWith(RobolectricTestRunner.class)
public class MTRNavigationRulesTest {

    private MTRNavigationViewModel model(String maEnrollmentStatus) {
        FunnelAttributes attributes = new FunnelAttributes();
        attributes.maEnrollmentStatus = maEnrollmentStatus;
        BaseProfileManager.getInstance().funnelAttributes = attributes;
        MTRNavigationViewModel model = new MTRNavigationViewModel();
        model.initializeModel();
        return model;
    }

    @Test
    public void firstScreenFollowsTheEnrollmentStatus() {
        assertEquals(MTRScreen.MTR_SPLASH, (int) model(null).getScreen());
        assertEquals(MTRScreen.MTR_SPLASH, (int) model("UNENROLL").getScreen());
        assertEquals(MTRScreen.MTR_MAIN, (int) model("MTR").getScreen());
        assertEquals(MTRScreen.MTR_MAIN, (int) model("ONLINE_ADVICE").getScreen());
    }

    @Test
    public void reachingTheDashboardFromAnEnrollmentCompletesIt() {
        MTRNavigationViewModel model = model(null);
        assertTrue(model.updateScreenForAction(R.id.mtr_online_advice_enrollment));
        assertEquals(MTRScreen.MTR_ENROLLMENT_OA, (int) model.getScreen());
        model.pushScreen(MTRScreen.MTR_MAIN, true);
        assertTrue(model.getEnrollmentCompleted());

        MTRNavigationViewModel enrolled = model("MTR");
        enrolled.updateScreenForAction(R.id.mtr_investment_strategy_detail);
        enrolled.pushScreen(MTRScreen.MTR_MAIN, true);
        assertFalse(enrolled.getEnrollmentCompleted());
    }

    @Test
    public void headlineActionsOpenImplementAdviceOrLeaveOtherUrlsToTheAppNavigation() {
        MTRNavigationViewModel model = model("ONLINE_ADVICE");
        UserMessageAction other = new UserMessageAction();
        other.url = "#/portfolio";
        model.navigateToActionScreen(other);
        assertEquals(MTRScreen.MTR_MAIN, (int) model.getScreen());
        UserMessageAction implement = new UserMessageAction();
        implement.url = "#/my-total-retirement/implement-advice";
        model.navigateToActionScreen(implement);
        assertEquals(MTRNavigationViewModel.MTR_IMPLEMENT_ADVICE, (int) model.getScreen());
    }
}
