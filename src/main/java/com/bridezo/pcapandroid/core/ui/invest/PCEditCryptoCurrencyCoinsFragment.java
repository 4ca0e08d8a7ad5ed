/*
 * Shows a searchable list of cryptocurrency symbols as a form options screen. createViewModel
 * pairs a coins view model scoped to this fragment with the controller view model shared across
 * the activity. It stores the coins model as the options model that the base fragment works with.
 * Typing in the search field runs filterOptions, which passes the trimmed text to the coins view
 * model to rebuild the list.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsSearchFragment;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;

public class PCEditCryptoCurrencyCoinsFragment extends PCFormFieldOptionsSearchFragment {
    private PCEditCryptoCurrencyCoinsViewModel mCoinsVm;

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // Scoping by requireActivity returns the same controller instance that other screens in
        // the activity use, while the coins model belongs to this fragment alone.
        PCEditCryptoCurrencyControllerViewModel controllerVm = new ViewModelProvider(requireActivity()).get(PCEditCryptoCurrencyControllerViewModel.class);
        mCoinsVm = new ViewModelProvider(this).get(PCEditCryptoCurrencyCoinsViewModel.class);
        // The controller has to be set before the options model is used, because
        // setControllerViewModel installs the prompt that the list is built from.
        mCoinsVm.setControllerViewModel(controllerVm);
        optionsViewModel = mCoinsVm;

        return optionsViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel listViewModel) {
        PCFormFieldListView listView = new PCEditCryptoCurrencyCoinsListView(requireActivity());
        listView.setViewModel(listViewModel);

        return listView;
    }

    @Override
    public void filterOptions() {
        // Leading and trailing spaces are trimmed, so " btc " and "btc" run the same search.
        String filterString = searchField.getText().toString().trim();
        mCoinsVm.filterCoins(filterString);
    }

    @Override
    public int getSearchHintRes() {
        return R.string.symbol;
    }

    static public class PCEditCryptoCurrencyCoinsListView extends PCFormFieldOptionsFragment.PCFormFieldOptionsListView {
        public PCEditCryptoCurrencyCoinsListView(Context context) {
            super(context);
        }

        @Override
        public RecyclerView createRecyclerView() {
            RecyclerView recyclerView = super.createRecyclerView();
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            // The list height is set to the full screen height, and the cast fails unless the
            // view's context is an Activity.
            params.height = DeviceUtils.getScreenHeight(((Activity) getContext()));
            return recyclerView;
        }

        @Override
        @Nullable
        public String getEmptyViewTitle() {
            return StringUtils.getResourceString(R.string.no_currencies_found_message);
        }
    }
}
