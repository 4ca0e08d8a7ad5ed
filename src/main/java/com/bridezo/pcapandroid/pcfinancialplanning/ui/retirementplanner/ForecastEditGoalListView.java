/*
 * Builds the RecyclerView form for goal editing. createHeaderView shows the delegate header for
 * the main person and keeps it in headerView. The nested adapter creates ForecastAgePromptView for
 * prompts with a start-age/duration setting and default prompt views for all others.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class ForecastEditGoalListView extends PCFormFieldListView {

    public ForecastEditGoalListView(Context context) {
        super(context);
    }

    /**
     * Set each time createHeaderView runs, so it holds the most recently created header.
     */
    public View headerView = null;

    @Override
    public View createHeaderView(){
        headerView = ViewUtils.createFormTextHeaderView(getContext(), ViewUtils.getDelegateFormHeader(getContext(), PersonManager.getInstance().getMainPerson().name));
        return headerView;
    }

    @Override
    public PCFormFieldListAdapter createRecyclerViewAdapter(){
        return new ForecastEditGoalListAdapter();
    }

    /**
     * Despite sharing its name with the ListView adapter in this package, this nested class
     * extends PCFormFieldListAdapter and only overrides prompt-view creation.
     */
    public static class ForecastEditGoalListAdapter extends PCFormFieldListAdapter{
        @Override
        public FormEditPromptView getPromptView(ViewGroup parent, FormField prompt){
            if (prompt.startAgeDuration == FormField.StartAgeDuration.NONE) {
                return super.getPromptView(parent, prompt);
            }else {
                return new ForecastAgePromptView(parent.getContext(), prompt);
            }
        }
    }
}
