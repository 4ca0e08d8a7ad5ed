/*
 * Phone account list view that colors sticky section headers by net worth type when they gain
 * focus. A header only gets net worth colors when it is a PCAccountHeaderListItem. Position 0 gets
 * NETWORTH colors, and positions above 2 use NetworthType.values()[position - 2]. Positions 1 and
 * 2, and unfocused headers, keep the default table header text and background colors.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderListItem;
import com.bridezo.pcapandroid.core.util.PCColors;

public class AccountManagerListView extends com.bridezo.pcapandroid.core.ui.account.AccountManagerListView {

    public AccountManagerListView(Context context) {
        super(context);
    }

    @Override
    public void applyFocusToHeaderView(View view, int position, boolean focus) {
        if (view != null && view instanceof PCAccountHeaderListItem) {
            int textColor = PCColors.tableHeaderTextColor();
            int backgroundColor = PCColors.tableSectionHeaderBackgroundColor();
            if (focus) {
                // This uses the same offset as the fragment's updateChart, so the header color
                // matches the chart type for that section.
                int sectionIndex = position - 1;
                NetworthType networthType;
                if (sectionIndex == -1) {
                    networthType = NetworthType.NETWORTH;
                    backgroundColor = NetworthType.getColorForNetworthHistory(networthType);
                    textColor = NetworthType.getNetworthHeaderTextColor(networthType);
                } else if (sectionIndex > 1) {
                    networthType = NetworthType.values()[sectionIndex - 1];
                    backgroundColor = NetworthType.getColorForNetworthHistory(networthType);
                    textColor = NetworthType.getNetworthHeaderTextColor(networthType);
                }
                view.setBackgroundColor(PCColors.tableSectionHeaderBackgroundColor());
            }
            ((PCAccountHeaderListItem) view).setTextColor(textColor);
            view.setBackgroundColor(backgroundColor);
        }
    }
}
