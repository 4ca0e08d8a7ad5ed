/*
 * Customizes the shared zero-state screen for the investment checkup when there are no investment
 * accounts: the base fragment builds the view, then this replaces its icon, title and message with
 * investing ones.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui.zerostate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.ui.widget.PCZeroStateView;
import com.bridezo.pcapandroid.core.ui.zerostate.ZeroDataFragment;
import com.bridezo.pcapandroid.pcinvestmentcheckup.R;

public class ICZeroDataFragment extends ZeroDataFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the base onCreateView returns a PCZeroStateView; any other view type
        // throws ClassCastException here.
        PCZeroStateView zeroStateView = (PCZeroStateView) super.onCreateView(inflater, container, savedInstanceState);
        zeroStateView.setIcon(R.drawable.icon_zero_investing);
        zeroStateView.setTitleText(R.string.no_investment_accounts);
        zeroStateView.setMessageText(R.string.zero_state_checkup_message);
        return zeroStateView;
    }
}
