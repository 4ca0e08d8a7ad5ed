package com.bridezo.pcapandroid.core.ui.forms;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the options of one field's dropdown part as a single-choice list. On submit, the field and
 * that part are handed to optionsDelegate.
 */
public class EditPromptOptionsFragment extends EditPromptStepsFragment implements EditPromptOptionsListAdapter.EditPromptOptionsListDelegate {

    // interface for receiving the events
    public interface EditPromptOptionsDelegate {
        void onEditPromptOptionsSubmit(@NonNull EditPromptStepsFragment fragment, @NonNull FormField prompt, @NonNull FormFieldPart promptPart);
    }

    private EditPromptOptionsDelegate optionsDelegate;
    public void setOptionsDelegate(EditPromptOptionsDelegate delegate) {
        this.optionsDelegate = delegate;
    }

    public FormField prompt;
    private boolean shouldSubmitOnClick = false;

    @Override
    public void readArguments() {
        // call the super
        super.readArguments();

        // if there are arguments
        // read them
        Bundle bundle = getArguments();
        if(bundle != null) {
            // If the argument is absent, prompt stays null and initializePrompts falls back to an
            // empty list.
            if(bundle.getSerializable(FormField.class.getSimpleName()) != null) {
                this.prompt = (FormField) bundle.getSerializable(FormField.class.getSimpleName());
            }
        }
    }

    @StringRes
    @Override
    public int navigationItemTitleId() {
        return R.string.select;
    }

    /**
     * With neither a next nor an accept item in the menu, a row click submits at once.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // call the super
        super.onCreateOptionsMenu(menu, inflater);

        // should submit on click if neither the next nor the accept item is found
        shouldSubmitOnClick = menu.findItem(R.id.menu_next) == null
                && menu.findItem(R.id.menu_accept) == null;
    }

    @Override
    public void createPromptsView() {
        // get an activity
        FragmentActivity activity = getActivity();

        // build a new list view
        ListView listView = promptsView = new DefaultListView(activity);
        listView.setBackgroundColor(PCColors.defaultBackgroundColor());
        listView.setId(android.R.id.list);
        listView.setEnabled(true);
        listView.setClickable(true);

        // disable the listview from getting focus
        UIUtils.disableViewGroupDescendantAutoFocus(listView);

        // add the list view to the root view no margins
        rootView.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // initialize the adapter
        createPromptsListAdapter();
    }

    @Override
    public void createPromptsListAdapter() {
        // create the adapter
        promptsListAdapter = new EditPromptOptionsListAdapter(getActivity());
        ((EditPromptOptionsListAdapter)promptsListAdapter).setOptionsDelegate(this);

        // The adapter is set before setListView. setListView installs the click listener and
        // choice mode, and setListData needs listView to check the current value.
        promptsView.setAdapter(promptsListAdapter);

        // give the adapter the list view
        ((EditPromptOptionsListAdapter)promptsListAdapter).setListView(promptsView);
    }

    @Override
    public void initializePrompts() {
        // get the fields to display
        // use any list already instantiated
        // OR the current prompt
        // OR generate empty one
        List<? extends Object> fields = promptsListAdapter != null ? (List<? extends Object>) promptsListAdapter.getListData() : null;
        // Existing adapter data is reused. Only a missing or empty list falls back to the single
        // prompt.
        if(fields == null || fields.isEmpty()) {
            fields = new ArrayList<>();
            if(prompt != null) ((List<FormField>)fields).add(prompt);
        }

        // refresh the prompts
        refreshPrompts((List<FormField>) fields);
    }

    @Override
    public void onSubmit(boolean keyboardWasDismissed) {
        preSubmitPrompts();

        // give back the prompt
        if(optionsDelegate != null) {
            // The part may be null if no dropdown part was found in the fields.
            optionsDelegate.onEditPromptOptionsSubmit(this, prompt, ((EditPromptOptionsListAdapter)promptsListAdapter).getPromptPart());
        }
    }


    @Override
    public void onEditPromptOptionsListDidClickItem(EditPromptOptionsListAdapter optionsListAdapter, int position, long itemId) {
        if (shouldSubmitOnClick) {
            // The part's value was already set by the adapter's click listener before this
            // callback.
            onSubmit();
        }
    }

}
