/*
 * Adapts the shared spending fragment for this layout: it uses this package's SpendingView as the
 * container, adds menu entries by flavor, and opens the category detail screen when a category is
 * chosen. The detail screen and the date selector here both use the CASHFLOW range type.
 */
package com.bridezo.pcapandroid.core.ui.phone.spending;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.daterangeselector.DateRangeDialogFragment;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

public class SpendingFragment extends com.bridezo.pcapandroid.core.ui.spending.SpendingFragment {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (FlavorUtils.isPC()) {
            // The FAQ entry is ordered in the container category and never shown as an action, so
            // it appears only in the overflow menu.
            MenuItem helpItem = menu.add(Menu.NONE, R.id.menu_faq, Menu.CATEGORY_CONTAINER + Menu.FIRST, R.string.menu_faq);
            helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // This check is the reverse of the one above, so a menu gets either the FAQ entry or the
        // date selector, not both.
        if (!FlavorUtils.isPC()) {
            addDateSelector(menu, DateRangeType.CASHFLOW);
        }
    }

    @Override
    public View createContainerView(Context context) {
        createSpendingView(context);

        // createSpendingView assigns spendingView, which becomes the container.
        return spendingView;
    }

    @Override
    public void createSpendingView(Context context) {
        spendingView = new SpendingView(context);
        // Configuration runs only after spendingView holds the new view.
        configureSpendingView();
    }

    @Override
    public void onSpendingCategoryListAdapterSelectTransactionCategoryId(long transactionCategoryId) {
        // The superclass handles the selection first; the cast needs a BaseToolbarActivity host,
        // or it throws ClassCastException.
        super.onSpendingCategoryListAdapterSelectTransactionCategoryId(transactionCategoryId);
        BaseAppRouterManager.getInstance().goToSpendingCategoryDetails((BaseToolbarActivity) getActivity(), transactionCategoryId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_date_selector) {
            // Returning true consumes the selection; every other item id falls through to the
            // superclass.
            DateRangeDialogFragment.displayDateSelector(requireActivity(), DateRangeType.CASHFLOW);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
