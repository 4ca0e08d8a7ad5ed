/*
 * Posts Investment Checkup click events through the shared AnalyticsManager instance with the
 * application context, each building its event text from fixed strings plus any caller value.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.analytics;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.util.ApplicationUtils;

public class ICAnalyticsUtils {

    public static void clickICCompleteProfile() {
        AnalyticsManager.getInstance().postEvent(ApplicationUtils.getApplicationContext(), "Click on Complete Profile", "Investment Checkup First Use", null, null);
    }

    public static void toggleICSection(String section, String action) {
        // The section is placed inside the event text, e.g. section "Cost" gives "Click on Cost
        // Toggle", while action goes in as a separate argument.
        AnalyticsManager.getInstance().postEvent(ApplicationUtils.getApplicationContext(), "Click on " + section + " Toggle", "Investment Checkup", action, null);
    }

    public static void toggleICAssetClass(String assetClass) {
        AnalyticsManager.getInstance().postEvent(ApplicationUtils.getApplicationContext(), "Click on Investment Checkup: " + assetClass,
                "Investment Checkup", "Investment Checkup Allocation", null);
    }

}
