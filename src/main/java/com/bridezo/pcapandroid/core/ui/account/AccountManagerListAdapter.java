/*
 * Fills the account list through the superclass and, for net-worth or cash views, may put the PCB
 * open-account message at the top of the Cash section. populate() builds the sections first, then
 * addPCBView() checks the feature flag, whether the user already has an on-us bank account, and
 * how often the message was closed and how many logins followed. When a row is inserted the
 * adapter is invalidated before notifyDataSetChanged(), so the list is refreshed with the extra
 * item.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.messages.UserMessage;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.List;
import java.util.Map;

public class AccountManagerListAdapter extends AccountListAdapter {

    /**
     * After the message has been closed once, it comes back only when the logins counted since
     * then reach this value. With one close, 4 logins keeps it hidden and 5 shows it again; with
     * two or more closes it never shows.
     */
    private static final int MAX_CONSEC_LOGINS_WITH_CLOSED_PCB_MESSAGE = 5;

    public AccountManagerListAdapter(Context context, int sectionHeaderRowTypeId, int pcBrandingHeaderRowTypeId) {
        this(context, NUM_PRODUCT_TYPES, sectionHeaderRowTypeId, pcBrandingHeaderRowTypeId);
    }

    public AccountManagerListAdapter(Context context, int numProductTypes, int sectionHeaderRowTypeId, int pcBrandingHeaderRowTypeId) {
        super(context, numProductTypes, sectionHeaderRowTypeId, pcBrandingHeaderRowTypeId);
    }

    @Override
    public void populate(Map<ProductType, List<Account>> dataMap, PCDateRange dateRange) {
        super.populate(dataMap, dateRange, false);
        // invalidate() is called only when addPCBView() changed the Cash section's items after the
        // superclass had already built the sections.
        if (addPCBView()) {
            invalidate();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only when the message row was inserted. Any failed condition, or a missing Cash
     * section, leaves the sections as they are and returns false.
     */
    public boolean addPCBView() {
        if (networthType == NetworthType.NETWORTH || networthType == NetworthType.CASH) {
            Context context = ApplicationUtils.getApplicationContext();

            if (BaseProfileManager.getInstance().isOpenPCBAccountEnabled() && !AccountManager.getInstance(context).hasOnUsBank) {
                int numTimesClosedPCBNetWorthAccessPoint = PreferenceUtils.getUserClosedPCBNetWorthAccessPointCount();
                int userLoginsAfterClosedPCBNetWorthAccessPoint = PreferenceUtils.getUserLoginsAfterClosedPCBNetWorthAccessPoint();
                // A close count of 0 means the message was never dismissed, so it is shown. A
                // count of 1 shows it only after enough logins, and any higher count never shows
                // it.
                if (numTimesClosedPCBNetWorthAccessPoint == 0 || (numTimesClosedPCBNetWorthAccessPoint == 1 && userLoginsAfterClosedPCBNetWorthAccessPoint >= MAX_CONSEC_LOGINS_WITH_CLOSED_PCB_MESSAGE)) {
                    AccountSection section = (AccountSection) getSection(sectionIndexForProductType(ProductType.Cash));
                    if (section != null && section.getItems() != null) {
                        // Index 0 makes the message the first row of the Cash section, ahead of
                        // the accounts.
                        section.getItems().add(0, UserMessage.getPCBOpenAccountNetWorth());
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
