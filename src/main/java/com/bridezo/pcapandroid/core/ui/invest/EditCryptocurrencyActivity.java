/*
 * Runs the holding editor for crypto, where a view model chooses which fragment to show. The
 * parent's onCreate does the window setup and then calls addFragment, which this class overrides
 * to do nothing, so no fragment appears until the view model reports a screen. After that the view
 * model is fetched, this activity is set as its listener, and the model is initialized. On each
 * screen change, the "ua" and "holding" extras are copied into a new bundle. DETAILS then becomes
 * the root fragment, COINS is pushed above it, and DISMISS closes the screen through
 * onBackPressed.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;

public class EditCryptocurrencyActivity extends EditHoldingActivity implements PCViewModel.ScreenChangeListener {
    private PCEditCryptoCurrencyControllerViewModel mControllerViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider returns the same view model across configuration changes of this
        // activity, so its screen state survives a rotation.
        mControllerViewModel = new ViewModelProvider(this).get(PCEditCryptoCurrencyControllerViewModel.class);
        mControllerViewModel.setScreenChangeListener(this);
        mControllerViewModel.initializeModel();
    }

    @Override
    public void onBackPressed() {
        // The view model hears about the back press before the activity handles it.
        mControllerViewModel.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void screenChanged(Integer screen) {
        final Bundle bundle = new Bundle();
        // -1 is passed on when the intent carries no "ua" extra.
        bundle.putLong("ua", this.getIntent().getLongExtra("ua", -1));
        bundle.putSerializable("holding", this.getIntent().getSerializableExtra("holding"));
        final PCEditCryptoCurrencyControllerViewModel.EditCryptoCurrencyScreen editCryptoCurrencyScreen = mControllerViewModel
                .getEditCryptoCurrencyScreen(mControllerViewModel.getScreen());
        switch (editCryptoCurrencyScreen) {
            case DETAILS:
                this.addRootFragment(new PCEditCryptoCurrencyFragment(), bundle);
                break;
            case COINS:
                this.addFragment(new PCEditCryptoCurrencyCoinsFragment(), bundle);
                break;
            case DISMISS:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Left empty so the parent's onCreate does not add a PCEditHoldingFragment before the view
     * model chooses a screen.
     */
    @Override
    public void addFragment() {

    }

}
