/*
 * Tracks which edit-cryptocurrency screen is showing and holds the select-coin prompt that the
 * coins screen shares. It starts on DETAILS and moves to COINS for the symbol action. For the
 * add-currency action it pops the coins screen and pushes DISMISS.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;

public class PCEditCryptoCurrencyControllerViewModel extends PCViewModel {
    public enum EditCryptoCurrencyScreen {
        DETAILS,
        COINS,
        DISMISS
    }

    public EditCryptoCurrencyScreen getEditCryptoCurrencyScreen(int screenIndex) {
        // Maps a screen index back to its enum by ordinal, and an index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return EditCryptoCurrencyScreen.values()[screenIndex];
    }

    private FormField mSelectCoinPrompt;

    @Override
    public void initializeModel() {
        pushScreen(EditCryptoCurrencyScreen.DETAILS.ordinal(), true);
    }

    public void setSelectCoinPrompt(FormField prompt) {
        mSelectCoinPrompt = prompt;
    }

    public FormField getSelectCoinPrompt() {
        return mSelectCoinPrompt;
    }

    public void updateScreenForAction(Integer id) {
        // Action ids other than symbol and add_currency leave the screens as they are.
        if (id == R.string.symbol) {
            pushScreen(EditCryptoCurrencyScreen.COINS.ordinal(), false);
        } else if (id == R.string.add_currency) {
            popScreen();
            pushScreen(EditCryptoCurrencyScreen.DISMISS.ordinal(), false);
        }
    }
}
