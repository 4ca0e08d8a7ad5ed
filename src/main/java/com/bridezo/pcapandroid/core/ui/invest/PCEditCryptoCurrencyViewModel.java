/*
 * Drives the add or edit form for a cryptocurrency holding on top of PCEditHoldingViewModel. Edits
 * to the symbol in the first prompt are matched against the holdings manager's coin search, and a
 * new match starts an asynchronous lookup whose price is written into a locked price field.
 * Submitting parses the quantity field and either adds the current coin to the account or updates
 * the existing holding, with this object as the listener. Success is reported to the shared
 * controller view model rather than finishing the screen, so setControllerViewModel must be called
 * before any save completes.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.Cryptocurrency;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.PCNumberUtils;

import java.util.List;

public class PCEditCryptoCurrencyViewModel extends PCEditHoldingViewModel implements HoldingsManager.UpdateHoldingListener {
    /**
     * Holds the last coin resolved from the symbol. onListModified compares against it so the same
     * symbol is not looked up twice, and onSubmit adds this coin for new holdings.
     */
    private Cryptocurrency mCurrentCoin = null;
    private PCEditCryptoCurrencyControllerViewModel mControllerViewModel;

    @Override
    public PCEditHoldingListViewModel createEditHoldingListViewModel() {
        PCEditCryptoCurrencyListViewModel vm = new PCEditCryptoCurrencyListViewModel();
        // Existing holdings show the footer at once; for new ones the footer is turned on only
        // after a priced coin is found.
        vm.setShowFooter(!isNew());
        return vm;
    }

    public void setControllerViewModel(PCEditCryptoCurrencyControllerViewModel controllerViewModel) {
        mControllerViewModel = controllerViewModel;
    }

    @Override
    public List<FormField> createEditHoldingPrompts() {
        return Holding.getCryptoPrompts(getHolding());
    }

    @Nullable
    @Override
    public String getTitle() {
        return isNew() ? StringUtils.getResourceString(R.string.add_currency) : StringUtils.getResourceString(R.string.edit_currency);
    }

    @Override
    public void onListModified() {
        // The symbol is read from part 0 of prompt 0 of the first list.
        String symbol = getListViewModels().get(0).getPrompts().get(0).parts.get(0).value;
        Cryptocurrency coin = null;
        // Only an exact match on currency is accepted; a result list with no exact hit leaves coin
        // null and falls through to the base handling.
        for (Cryptocurrency c : HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).searchCryptocurrency(symbol)) {
            if (c.currency.equals(symbol)) {
                coin = c;
                break;
            }
        }

        // A lookup starts only when the matched coin differs from mCurrentCoin. For example, a
        // symbol X resolves and is fetched once; later edits while X stays in place go to
        // super.onListModified instead.
        if (coin != null && (mCurrentCoin == null || !coin.currency.equals(mCurrentCoin.currency))) {
            mCurrentCoin = coin;
            searchCryptoCurrency(coin);
        } else {
            super.onListModified();
        }
    }

    private void searchCryptoCurrency(Cryptocurrency coin) {
        isLoadingLiveData.postValue(true);
        HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).searchCryptocurrency(coin, new HoldingsManager.OnSearchCryptocurrencyListener() {
            @Override
            public void onSearchCryptocurrencyComplete(Cryptocurrency coin) {
                isLoadingLiveData.postValue(false);
                mCurrentCoin = coin;
                // A coin with no current price is reported as an error, and the price field and
                // footer are left unchanged.
                if (mCurrentCoin.currentPrice != null) {
                    getListViewModels().get(0).setShowFooter(true);
                    ((PCEditCryptoCurrencyListViewModel) getListViewModels().get(0)).updateWithCrypto(mCurrentCoin);
                } else {
                    errorMessageLiveData.postValue(StringUtils.getResourceString(R.string.no_usd_value_cryptocurrency_message));
                }
            }

            @Override
            public void onSearchCryptocurrencyError(String errorMessage, List<PCError> pcErrors) {
                isLoadingLiveData.postValue(false);
                // Clearing the coin means the next list change with the same symbol retries the
                // lookup, since the null check in onListModified passes again.
                mCurrentCoin = null;
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    @Override
    public void onSubmit() {
        FormFieldPart part = null;
        // Finds the first part with id quantity in any prompt; the second break stops the outer
        // loop once it is found.
        for (FormField formField : getListViewModels().get(0).getPrompts()) {
            for (FormFieldPart ffp : formField.parts) {
                if (ffp.id.equals("quantity")) {
                    part = ffp;
                    break;
                }
            }
            if (part != null) {
                break;
            }
        }
        Number quantity = null;
        if (part != null) {
            // The quantity is parsed with 4 passed as the precision. If no quantity part exists or
            // parsing yields null, submit does nothing and posts no error.
            quantity = PCNumberUtils.quantityFromString(part.value, 4);
        }

        if (quantity != null) {
            if (isNew()) {
                if (getAccount() != null) {
                    isLoadingLiveData.postValue(true);
                    // Adds mCurrentCoin, the coin from the last successful lookup, under the
                    // account's user account id.
                    HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).addCryptocurrency(mCurrentCoin, quantity.doubleValue(), getAccount().userAccountId, this);
                }
            } else {
                if (getHolding() != null) {
                    isLoadingLiveData.postValue(true);
                    HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).updateCryptocurrency(getHolding(), quantity.doubleValue(), this);
                }
            }
        }
    }

    @Override
    public void onUpdateHoldingComplete(Holding holding) {
        isLoadingLiveData.postValue(false);
        // Hands control back to the controller with the add-currency action, instead of posting
        // FINISH as the base view model does.
        mControllerViewModel.updateScreenForAction(R.string.add_currency);
    }

    @Override
    public void onUpdateHoldingError(String errorMessage) {
        isLoadingLiveData.postValue(false);
        errorMessageLiveData.postValue(errorMessage);
    }

    @Override
    public String getTickerId() {
        // Reusing the ticker hooks with the id currency makes init set the currency part's
        // editability through isTickerEditable. It also lets the list view model cache that part
        // as its ticker part.
        return "currency";
    }

    public static class PCEditCryptoCurrencyListViewModel extends PCEditHoldingListViewModel {
        public void updateWithCrypto(Cryptocurrency coin) {
            // mPricePart is the part with id price, cached by the base list view model's
            // setPrompts. The coin's formatted price replaces its value and the part is locked
            // against editing.
            mPricePart.value = coin.getFormattedPrice(false, false);
            mPricePart.isEnabled = false;
            mNeedsRefreshLiveData.postValue(true);
        }
    }
}
