/*
 * Wraps a HoldingsAssetListItem in a checkable row, which can have a thin colored chicklet strip
 * on its left that marks the selected holding. setData fills the inner row and decides whether
 * this row can be checked: a market-priced holding or any account summary can be, other holdings
 * cannot. setChecked copies the state into the view's selected flag and into the chicklet's
 * margins. drawableStateChanged then shows or hides the chicklet according to the checked, pressed
 * and selected states.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

public class MarketMoverHoldingsListItem extends LinearLayout implements Checkable {
	public Resources res;
    public View leftChicklet;
	public boolean adjustLayout = true;
	public boolean showChicklets = true;
	public RelativeLayout percentageView;
    public HoldingsAssetListItem holdingsAssetItem;
    public boolean checked;
    public boolean isCheckable;

	//
	//region - Initialize UI
	//
	public MarketMoverHoldingsListItem(Context context, boolean showChicklets) {
        super(context);

        setBackground(new DefaultSelector());

        this.showChicklets = showChicklets;
        res = context.getResources();
        this.setOrientation(LinearLayout.HORIZONTAL);

		int chickletSize = res.getDimensionPixelSize(R.dimen.chicklet_width);

        // leftChicklet exists only when showChicklets is true, so the one-argument constructor
        // leaves it null.
        if (this.showChicklets) {
            leftChicklet = new View(context);
            leftChicklet.setBackgroundColor(PCColors.SELECTED_HOLDING);
            addView(leftChicklet, new LinearLayout.LayoutParams(chickletSize, LayoutParams.MATCH_PARENT));
            // INVISIBLE rather than GONE keeps the strip's width reserved, so the row content does
            // not shift when the chicklet appears.
            leftChicklet.setVisibility(View.INVISIBLE);
        }

        createHoldingsAssetItem(context);
	}

	public MarketMoverHoldingsListItem(Context context) {
        this(context, false);
	}

    public void createHoldingsAssetItem(Context context) {
        holdingsAssetItem = new HoldingsAssetListItem(context);
        // The inner row's own selector is removed so that only this outer row's background reacts
        // to press and selection.
        holdingsAssetItem.setBackground(null);
        if (showChicklets) {
            // With a chicklet the inner row takes the remaining width by weight, and without one
            // it fills the whole row.
            addView(holdingsAssetItem, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        } else {
            addView(holdingsAssetItem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

	public void setData(Holding holding, boolean isSelected) {
        holdingsAssetItem.setData(holding);
        // The inner row is kept non-checkable so that only the outer row carries the checked
        // state.
        holdingsAssetItem.setIsCheckable(false);

        setIsCheckable(holding.isMarketPriced());

		setChecked(isSelected);
	}

	public void setData(AccountSummary accountSummary, boolean isSelected) {
        holdingsAssetItem.setData(accountSummary);
        holdingsAssetItem.setIsCheckable(false);

        setIsCheckable(true);

		setChecked(isSelected);
	}
	//
	//endregion - Initialize UI
	//


    //
    //region - Checkable
    //
    public boolean isCheckable() {
        return isCheckable;
    }

    public void setIsCheckable(boolean isCheckable) {
        this.isCheckable = isCheckable;
    }

	@Override
	public boolean isChecked() {
		return checked;
    }

    @Override
    public void setChecked(boolean _checked) {
        // A non-checkable row ignores requests to be checked but still accepts being unchecked.
        if ((!isCheckable) && _checked) {
            return;
        }

		setSelected(_checked);

        if (leftChicklet != null) {
            LinearLayout.LayoutParams chickletLayoutParams = (LinearLayout.LayoutParams) leftChicklet.getLayoutParams();
            // A checked row insets the chicklet by 2dp at the top and bottom, and an unchecked row
            // lets it span the full height. These margins are applied again on every call, even
            // when the checked state does not change.
            int topBottomMargin = _checked ? UIUtils.dpToPixel(leftChicklet.getContext(), 2) : 0;
            chickletLayoutParams.bottomMargin = topBottomMargin;
            chickletLayoutParams.topMargin = topBottomMargin;
            leftChicklet.setLayoutParams(chickletLayoutParams);
        }

        if (checked != _checked) {
            checked = _checked;

            refreshDrawableState();
        }
    }

	@Override
	public void toggle() {
	    setChecked(!checked);
	}

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

		// Pressing or selection alone also shows the chicklet, but only on a row that is
		// checkable.
		if (isCheckable() && (isChecked() || isPressed() || isSelected())) {
            if (showChicklets) {
                leftChicklet.setVisibility(View.VISIBLE);
            }
		} else if (showChicklets) {
            leftChicklet.setVisibility(View.INVISIBLE);
		}
    }
	//
	//endregion - Checkable
	//
}
