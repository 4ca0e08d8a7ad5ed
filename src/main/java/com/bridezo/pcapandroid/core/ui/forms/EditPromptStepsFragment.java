/*
 * Shows a list of form prompts in a list view, with optional header and footer text, a loader
 * overlay and one action-bar item that starts a submit. Subclasses supply titles, icons and
 * argument reading by overriding hooks, where -1 or null means the item is absent. onAttach reads
 * arguments, onCreateView builds the header, the list with a new adapter and the footer, then the
 * loader, and onResume either replays a submit result stored while inactive or refreshes the
 * prompts. A submit hides the keyboard, clears focus from dropdown edit fields, disables the UI
 * and copies spinner selections into part values. onSubmitSuccess re-enables the UI and finishes
 * the activity when the fragment is active.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.List;

/** 
 * Base fragment for editing a list of form prompts and submitting them.
 */

public class EditPromptStepsFragment extends BaseFragment implements EditPromptListAdapter.EditPromptListAdapterDelegate {

    // Data
    public boolean inactiveSubmitSuccess = false;
    /**
     * A non-null message here is shown in an error dialog on the next onResume and then cleared;
     * inactiveSubmitSuccess is checked first, so a pending success wins over a pending failure.
     */
    public String inactiveSubmitFailureMessage = null;

    // UI
    public View headerView = null;
    /**
     * Both stay null while no title hook returns a value, and are handed to the adapter on every
     * setListData call.
     */
    public View footerView = null;

    // Views
    public DefaultListView promptsView;
    /**
     * Created in onCreateView, so displayLoader must not run before the view exists.
     */
    public PCLoaderView loadingView;

    // Adapters
    public EditPromptListAdapter promptsListAdapter;

    ///////////////////////////////////////////////
    // BaseFragment Lifecycle
    ///////////////////////////////////////////////

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs at attach time, before onCreate and onCreateView, so values read here are ready
        // when the views are built.
        readArguments();
    }

    public void readArguments() {}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called and the submit item is never added.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Activity activity = getActivity();

        // Title
        if (navigationItemTitleId() > -1) {
            // A resource id above -1 takes priority over the string hook.
            setTitle(navigationItemTitleId());
        }else if (navigationItemTitle() != null) {
            setTitle(navigationItemTitle());
        }

        // Save existing data
        List<FormField> prompts = null;
        // When the view is rebuilt while this fragment instance lives on, the old adapter still
        // holds the prompts; they are captured here because createPromptsView replaces the
        // adapter.
        if (promptsListAdapter != null) { prompts = promptsListAdapter.getListData(); }

        // Initialize List View
        createHeaderView();
        createPromptsView();
        createFooterView();
        // Restores the captured prompts into the new adapter with the freshly built header and
        // footer.
        if (prompts != null) { promptsListAdapter.setListData(prompts, headerView, footerView); }

        // Loading View
        loadingView = new PCLoaderView(activity, false);
        RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(loadingViewParams);
        // Added after the list, so in the RelativeLayout it is drawn on top of the prompts.
        rootView.addView(loadingView);
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();

        // Keep the keyboard hidden and pan the content when it appears
        Activity activity = getActivity();
        Window window = activity.getWindow();
        int softInputModeFlag = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        // The two flags are OR-ed so the keyboard starts hidden and the window pans instead of
        // resizing when it opens.
        softInputModeFlag |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        window.setSoftInputMode(softInputModeFlag);

        // Handle a submit result that arrived while the fragment was inactive
        if (inactiveSubmitSuccess) {
            // Cleared before the call so a later resume does not replay the same success.
            inactiveSubmitSuccess = false;
            onSubmitSuccess();
        }else if (inactiveSubmitFailureMessage != null) {
            AlertUtils.displayGenericErrorDialog(getActivity(), inactiveSubmitFailureMessage, false);
            inactiveSubmitFailureMessage = null;
        }else {
            // Only when no stored result is pending are the prompts re-applied to the adapter.
            initializePrompts();
        }
    }

    ///////////////////////////////////////////////
    // Option Menu / Navigation Item
    ///////////////////////////////////////////////

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        initializeNavigationItem(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids submit, so a subclass that returns menu_next from navigationItemId still gets
        // submit behaviour.
        if ((item.getItemId() == R.id.menu_accept) || (item.getItemId() == R.id.menu_next)) {
            onSubmit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public @Nullable String navigationItemTitle() { return null; }
    public int navigationItemTitleId() { return -1; }
    public int navigationItemId() { return R.id.menu_accept; }
    public int navigationItemResourceId() { return R.drawable.ic_action_done; }

    public @Nullable MenuItem initializeNavigationItem(Menu menu) {
        // A value of -1 or less from either hook means no action item, and null is returned.
        if ((navigationItemId() <= -1) || (navigationItemResourceId() <= -1)) { return null; }

        // The item has an empty title and shows only the icon set below.
        MenuItem menuItem = menu.add(0, navigationItemId(), Menu.CATEGORY_CONTAINER, "");
        setMenuItemIcon(menuItem, navigationItemResourceId());
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return menuItem;
    }

    ///////////////////////////////////////////////
    // UI Helpers
    ///////////////////////////////////////////////

    public void createHeaderView() {
        Activity activity = getActivity();
        String headerTitle;
        if (promptsViewHeaderTitleId() > -1) {
            headerTitle = activity.getString(promptsViewHeaderTitleId());
        }else {
            headerTitle = promptsViewHeaderTitle();
        }
        // With no title the method returns without touching headerView, so a value set earlier
        // stays in place.
        if (headerTitle == null) { return; }
        headerView = ViewUtils.createFormTextHeaderView(activity, headerTitle);
    }

    public @Nullable String promptsViewHeaderTitle() { return null; }
    public int promptsViewHeaderTitleId() { return -1; }

    public void createPromptsView() {
        Activity activity = getActivity();
        promptsView = new DefaultListView(activity);
        promptsView.setBackgroundColor(PCColors.defaultBackgroundColor());
        // Gives the list the platform's standard list id.
        promptsView.setId(android.R.id.list);
        promptsView.setDivider(null);
        promptsView.setDividerHeight(0);
        UIUtils.disableViewGroupDescendantAutoFocus(promptsView);
        rootView.addView(promptsView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The adapter is created here, so every call to createPromptsView also replaces
        // promptsListAdapter.
        createPromptsListAdapter();
    }

    public void createPromptsListAdapter() {
        promptsListAdapter = new EditPromptListAdapter(getActivity());
        promptsListAdapter.setDelegate(this);
        promptsView.setAdapter(promptsListAdapter);
    }

    public void createFooterView() {
        Activity activity = getActivity();
        String footerTitle;
        if (promptsViewFooterTitleId() > -1) {
            footerTitle = activity.getString(promptsViewFooterTitleId());
        }else {
            footerTitle = promptsViewFooterTitle();
        }
        if (footerTitle == null) { return; }

        // Twice the gutter dimension is used on each side; a 16px gutter gives 32px of left and
        // right padding.
        int gutter = activity.getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
        int pVertical = ViewUtils.verticalGroupingInnerPadding(activity);

        DefaultTextView title = new DefaultTextView(activity);
        title.setBackgroundColor(PCColors.defaultBackgroundColor());
        title.setInputFormFooterTextSize();
        title.setText(footerTitle);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        title.setPadding(gutter, pVertical, gutter, pVertical);
        // AbsListView params are used because the footer is placed inside the list view, not the
        // root layout.
        title.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerView = title;
    }

    public @Nullable String promptsViewFooterTitle() { return null; }
    public int promptsViewFooterTitleId() { return -1; }

    ///////////////////////////////////////////////
    // Internal Helpers
    ///////////////////////////////////////////////

    public void initializePrompts() {
        // Re-applies the adapter's current data with the current header and footer; with no
        // adapter, null is passed and refreshPrompts returns at once.
        refreshPrompts(promptsListAdapter != null ? promptsListAdapter.getListData() : null);
    }

    public void refreshPrompts(List<FormField> promptParts) {
        if (promptsListAdapter == null) { return; }
        promptsListAdapter.setListData(promptParts, headerView, footerView);
    }

    public void displayLoader(boolean doDisplay) {
        // The UI is disabled while the loader shows and enabled again when it hides.
        enableUI(!doDisplay);
        loadingView.displayLoader(doDisplay);
    }

    public void enableUI(boolean doEnable) {
        // Turning the flag off and invalidating the menu rebuilds it without the submit item,
        // which blocks repeat submits; a detached fragment has no activity to invalidate.
        setHasOptionsMenu(doEnable);
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        rootView.setEnabled(doEnable);
    }

    ///////////////////////////////////////////////
    // Actions
    ///////////////////////////////////////////////

    public void onSubmit() {
        onSubmit(false);
    }

    /**
     * The base version only runs preSubmitPrompts; the flag is passed through for overriding
     * subclasses.
     */
    public void onSubmit(boolean inActiveContext) {
        preSubmitPrompts();
    }

    public void preSubmitPrompts() {
        Activity activity = getActivity();
        UIUtils.hideSoftKeyboard(activity, promptsView);

        // Clear focus from dropdown fields
        List<FormField> promptParts = promptsListAdapter.getListData();
        if (promptParts != null) {
            for (FormField prompt : promptParts) {
                for (FormFieldPart part : prompt.parts) {
                    if (part.isDropDown()) {
                        // Rows are found by a tag equal to the part id; a part whose row is not
                        // currently in the list finds no view and keeps its value.
                        View child = promptsView.findViewWithTag(part.id);
                        if (child != null) {
                            if (child instanceof EditText) {
                                if (child.hasFocus()) {
                                    child.clearFocus();
                                }
                            }
                        }
                    }
                }
            }
        }

        // The UI stays disabled after this method; it is re-enabled only by onSubmitSuccess,
        // displayLoader(false) or enableUI(true).
        enableUI(false);

        // Update prompt values with selected ids
        if (promptParts != null) {
            for (FormField prompt : promptParts) {
                for (FormFieldPart part : prompt.parts) {
                    if (part.isDropDown()) {
                        View child = promptsView.findViewWithTag(part.id);
                        if (child != null) {
                            if (child instanceof PCSpinner) {
                                // Overwrites the part value with the spinner's selected id, which
                                // is what gets submitted.
                                part.value = ((PCSpinner) child).getSelectedId();
                            }
                        }
                    }
                }
            }
        }
    }

    public void onSubmitSuccess() {
        enableUI(true);
        // When not active the activity stays open; onResume calls this method again if
        // inactiveSubmitSuccess was set.
        if (isActive) {
            getActivity().finish();
        }
    }

    /**
     * Hook for subclasses; the base class never calls it.
     */
    public void postSubmitFormAnalytics(boolean submitSuccess) {
        // No-op
    }

    ///////////////////////////////////////////////
    // EditPromptListAdapterDelegate
    ///////////////////////////////////////////////

    @Override
    public void onEditPromptListDidClickMultiOption(EditPromptListAdapter adapter, FormEditPromptView promptView, String optionId) { }

}
