package com.bridezo.pcapandroid.pcfinancialplanning.ui;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;

/**
 * Screen stack of the Empower investment checkup (activity scoped). The first visit starts on
 * MTR_NONE, on which the checkup screen loads the UI preferences; later visits (for example after
 * the complete-profile flow pushed FIRST_USE_FINISH) start on IC_MAIN, which re-evaluates the
 * screen.
 */
public class PCEmpowerICNavigationViewModel extends PCViewModel {

    @NonNull
    @Override
    public Integer emptyScreen() {
        return MTRScreen.MTR_NONE;
    }

    @Override
    public void initializeModel() {
        if (getScreen() == MTRScreen.MTR_NONE) {
            pushScreen(MTRScreen.MTR_NONE, true);
        } else {
            pushScreen(MTRScreen.IC_MAIN, true);
        }
    }
}
