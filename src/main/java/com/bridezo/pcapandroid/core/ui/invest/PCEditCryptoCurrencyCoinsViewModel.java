/*
 * Supplies the options for the coin picker and writes the chosen coin back to the controller.
 * setControllerViewModel has to run first, because it sets the prompt from a clone of the
 * controller's select-coin prompt and every other method reads that controller or prompt.
 * filterCoins rewrites the first part of the first prompt from a search. Once the list is modified
 * the choice is submitted at once, which moves the controller to its dismiss screen.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.Cryptocurrency;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsViewModel;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.ArrayList;

public class PCEditCryptoCurrencyCoinsViewModel extends PCFormFieldOptionsViewModel {
    public PCEditCryptoCurrencyControllerViewModel mControllerViewModel;

    public void setControllerViewModel(PCEditCryptoCurrencyControllerViewModel controllerVm) {
        this.mControllerViewModel = controllerVm;

        setPrompt((FormField) controllerVm.getSelectCoinPrompt().clone());
    }

    @Override
    public String getTitle() {
        return StringUtils.getResourceString(R.string.search_currencies);
    }

    public void filterCoins(String search) {
        FormFieldPart part = getListViewModels().get(0).getPrompts().get(0).parts.get(0);
        HoldingsManager holdingsManager = HoldingsManager.getInstance(ApplicationUtils.getApplicationContext());
        ArrayList<Cryptocurrency> filteredCoins = holdingsManager.searchCryptocurrency(search);
        // New lists replace the old options, and the currency code serves as both id and display
        // value. An empty search result leaves both lists empty.
        part.validIds = new ArrayList<>(filteredCoins.size());
        part.validValues = new ArrayList<>(filteredCoins.size());
        for (Cryptocurrency crypto : filteredCoins) {
            part.validIds.add(crypto.currency);
            part.validValues.add(crypto.currency);
        }

        notifyFormFieldChanged();
    }

    @Override
    public void onListModified() {
        super.onListModified();
        // Choosing a coin submits it right away, with no separate confirm step.
        if (isListModified()) {
            onSubmit();
        }
    }

    @Override
    public void onSubmit() {
        FormFieldPart part = getListViewModels().get(0).getPrompts().get(0).parts.get(0);
        // The value is copied into the controller's own prompt, because this model works on a
        // clone of it.
        mControllerViewModel.getSelectCoinPrompt().parts.get(0).value = part.value;
        mControllerViewModel.updateScreenForAction(R.string.add_currency);
    }
}
