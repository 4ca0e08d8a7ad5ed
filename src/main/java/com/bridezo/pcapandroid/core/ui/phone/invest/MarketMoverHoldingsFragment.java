/*
 * Phone variant of the market-mover holdings screen. It builds classifications for the selected
 * accounts and runs sortHoldings on each one's assets before returning them. On builds where
 * FlavorUtils.isPC() is false, it also adds an investment date selector to the options menu, and
 * selecting that item opens the date range dialog.
 */
package com.bridezo.pcapandroid.core.ui.phone.invest;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.daterangeselector.DateRangeDialogFragment;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

import java.util.List;

public class MarketMoverHoldingsFragment extends com.bridezo.pcapandroid.core.ui.invest.MarketMoverHoldingsFragment
{
    @Override
    public List<Classification> getClassifications()
    {
        List<Classification> classifications = createDefaultDataProviderForAccountSet(selectedUserAccountIds);
        // A null or empty result is returned as it came, without any sorting.
        if (classifications != null && !classifications.isEmpty())
        {
            for (Classification item : classifications)
            {
                sortHoldings(item.assets);
            }
        }
        return classifications;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (!FlavorUtils.isPC())
        {
            addDateSelector(menu, DateRangeType.INVESTMENT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The date selector click is consumed here and opens the dialog for the investment range.
        // Every other item goes to the parent.
        if (item.getItemId() == R.id.menu_date_selector)
        {
            DateRangeDialogFragment.displayDateSelector(requireActivity(), DateRangeType.INVESTMENT);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
