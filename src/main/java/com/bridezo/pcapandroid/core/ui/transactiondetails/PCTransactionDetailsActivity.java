/*
 * Hosts the transaction-details flow by handing the intent's transaction id and source flag to an
 * activity-scoped controller ViewModel and registering as its screen-change listener. Each screen
 * change arrives as an integer ordinal. It is mapped to a fragment push, a launch of the advisor
 * contact form, or a back press. Back presses first offer the event to an options fragment found
 * by tag, then notify the ViewModel before the default back handling runs.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;
import com.bridezo.pcapandroid.core.ui.forms.contactform.ContactFormActivity;
import com.bridezo.pcapandroid.core.ui.forms.contactform.ContactFormActivityDialog;
import com.bridezo.pcapandroid.util.DeviceUtils;

public class PCTransactionDetailsActivity extends TimeoutToolbarActivity implements PCViewModel.ScreenChangeListener {
    private PCTransactionDetailsControllerViewModel mControllerViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize() runs before the content view is created, so the dialog subclass can apply
        // its window setup first.
        initialize();
        getWindow().setSoftInputMode(softInputMode(false));
        createContentView();
        setBarBackgroundColor(false);
        readArguments();
        // Runs last so the content view and arguments are in place before initializeModel pushes
        // the first screen, which can lead to a fragment being added.
        startFeature();
    }

    private void startFeature() {
        // Defaults to -1 when the extra is missing; if no transaction matches, the ViewModel keeps
        // a null transaction and the first screen change finishes the activity.
        long transactionId = getIntent().getLongExtra("userTransactionId", -1);
        boolean isFromPcb = getIntent().getBooleanExtra("isFromPCB", false);
        // Scoped to this activity, so the fragments that call requireActivity() get this same
        // instance, and it outlives configuration changes.
        mControllerViewModel = new ViewModelProvider(this).get(PCTransactionDetailsControllerViewModel.class);
        mControllerViewModel.setTransactionId(transactionId);
        mControllerViewModel.setIsFromPcb(isFromPcb);
        mControllerViewModel.setScreenChangeListener(this);
        mControllerViewModel.initializeModel();
    }

    @Override
    public void screenChanged(Integer screen) {
        // With no transaction there is nothing to show, so the activity closes instead of building
        // any screen.
        if (mControllerViewModel.getTransaction() == null) {
            finish();
            return;
        }

        // The integer is used as an index into the enum constants, so a null value fails on
        // unboxing and an out-of-range value throws.
        PCTransactionDetailsControllerViewModel.TransactionDetailsScreen transactionDetailsScreen = PCTransactionDetailsControllerViewModel.getTransactionDetailsScreen(screen);
        final Bundle args = new Bundle();
        switch (transactionDetailsScreen) {
            case DETAILS:
                addRootFragment(new PCTransactionDetailsFragment(), args);
                break;
            case CATEGORY:
                // The options fragment tag lets onBackPressed find this fragment later and offer
                // it the back event.
                addFragment(new PCTransactionCategoriesFragment(), args, true, PCTransactionOptionsFragment.class.getSimpleName());
                break;
            case EDIT_CATEGORY:
                addFragment(new PCTransactionCategoryFragment(), args);
                break;
            case CUSTOM_TAG:
                addFragment(new PCTransactionTagsFragment(), args, true, PCTransactionOptionsFragment.class.getSimpleName());
                break;
            case EDIT_TAG:
                addFragment(new PCTransactionEditTagFragment(), args);
                break;
            case CONTACT_ADVISOR:
                // Tablets open the dialog-styled contact form and phones the full-screen one.
                Intent intent = new Intent(this, DeviceUtils.isTablet(this) ? ContactFormActivityDialog.class : ContactFormActivity.class);
                intent.putExtra("extra_recipient", "ADVISOR_SERVICE");
                startActivity(intent);
                // CONTACT_ADVISOR adds no fragment, so the ViewModel is stepped back at once to
                // keep its screen state in line with what is shown.
                mControllerViewModel.onBackPressed();
                break;
            case DISMISS:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        Fragment fragment = fragmentManager.findFragmentByTag(PCTransactionOptionsFragment.class.getSimpleName());
        // Only with exactly one back-stack entry can the options fragment consume the back press;
        // the cast requires the fragment under that tag to be a PCTransactionOptionsFragment.
        if (count == 1 && fragment != null && ((PCTransactionOptionsFragment) fragment).onBackPressed()) {
            return;
        }

        // The ViewModel is notified before super pops the fragment, so both stacks move back
        // together.
        mControllerViewModel.onBackPressed();
        super.onBackPressed();
    }
}
