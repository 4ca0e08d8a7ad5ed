/*
 * Form list view whose header is a delegate text header built from the main person's name. The
 * created header is also kept in the public headerView field.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class ForecastEditAssumptionsListView extends PCFormFieldListView {
    public View headerView;
    public ForecastEditAssumptionsListView(Context context) {
        super(context);
        headerView = null;
    }

    @Override
    public View createHeaderView() {
        headerView = ViewUtils.createFormTextHeaderView(getContext(), ViewUtils.getDelegateFormHeader(getContext(), PersonManager.getInstance().getMainPerson().name));
        return headerView;
    }
}
