/*
 * Sticky-header list for the account manager screen that uses the default background color and
 * ignores header focus changes, so headers look the same whether or not they have focus.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.ui.list.StickyHeaderListView;
import com.bridezo.pcapandroid.core.util.PCColors;

public class AccountManagerListView extends StickyHeaderListView {

    public AccountManagerListView(Context context) {
        super(context);
        setBackgroundColor(PCColors.defaultBackgroundColor());
    }

    @Override
    public void applyFocusToHeaderView(View view, int index, boolean focus) {
        // No-op
    }
}
