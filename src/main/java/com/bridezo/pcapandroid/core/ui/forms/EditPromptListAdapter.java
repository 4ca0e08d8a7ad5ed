package com.bridezo.pcapandroid.core.ui.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are an optional header, then one prompt row per required field, then an optional footer.
 */
public class EditPromptListAdapter extends DefaultBaseAdapter implements FormEditPromptView.FormEditPromptViewDelegate {

    /**
     * the header view
     */
    public View headerView = null;
    /**
     * the number of prompts
     */
    public int numPrompts = 0;
    /**
     * the footer view
     */
    public View footerView = null;

    /**
     * callbacks for the list adapter
     */
    public interface EditPromptListAdapterDelegate {
        /**
         * The partId of the clicked prompt is passed as the option.
         */
        void onEditPromptListDidClickMultiOption(@NonNull EditPromptListAdapter adapter, @NonNull FormEditPromptView view, @NonNull String option);
    }

    /**
     * While null, multi-option clicks are ignored.
     */
    public EditPromptListAdapterDelegate delegate = null;

    public EditPromptListAdapter(Context context) {
        super(context);
    }

    public void setDelegate(EditPromptListAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * overriding set list data
     * @param newItems the new list of items
     */
    @Override
    public void setListData(List<? extends Object> newItems) {
        // call the overloaded set method
        setListData(newItems, headerView, footerView);
    }

    /**
     * set the list data
     * @param newItems the new list of data
     * @param _headerView the header view
     * @param _footerView the footer view
     */
    public void setListData(List<? extends Object> newItems, View _headerView, View _footerView) {
        // check the new items
        if(newItems == null) {
            // no new items, initialize a new array
            items = new ArrayList<>();
        } else {
            // assign the new items
            items = newItems;
        }

        // assign the correct header and footer views
        headerView = _headerView;
        // numPrompts counts required fields only, but prompt rows index items directly. This
        // assumes the required fields are the first numPrompts entries.
        footerView = _footerView;

        // initialize the number of prompts (excluding header and footer views)
        numPrompts = 0;

        // iterate over the items and count the number of prompts
        for(int i = 0; i < items.size(); i++) {
            // get the field at the index
            FormField field = (FormField) items.get(i);

            // check if the field is required
            if(field.isRequired) {
                // increment the number of editPrompt views needed in the adapter
                numPrompts++;
            }
        }

        // notify the UI
        notifyDataSetChanged();
    }

    /**
     * get the list data
     * @return the raw list of data
     */
    @Override
    public List<FormField> getListData() {
        // return the raw list
        return (List<FormField>) items;
    }

    /**
     * the number of items is the number of form elements
     * + 1 for the header view
     * + 1 for the footer view
     * @return the number of items in the list
     */
    @Override
    public int getCount() {
        // adapter size is the number of prompts
        int count = numPrompts;

        // if there is header view, increment the count
        if(headerView != null) count++;

        // if there is a footer view, increment the count
        if(footerView != null) count++;

        // return the number of items
        return count;
    }

    /**
     * get the item
     * @param position the row
     * @return the item
     */
    @Override
    public Object getItem(int position) {
        // if there is a header view
        // if the row == 0 then return the header view
        // decrement the row number for the prompts
        if(headerView != null) {
            // A header takes row 0 and shifts prompts down by one. With a header and 3 prompts,
            // prompts are rows 1 to 3 and the footer is row 4.
            if(position == 0) return headerView;
            else position--;
        }

        // if the row is in the prompts section, return the prompt
        if(position < numPrompts) {
            // A row k here shows items[k], whether or not that field is required.
            return items.get(position);
        }
        // if the row is the footer
        // return the footer view
        else if(position == numPrompts && footerView != null) {
            // Any position past the footer returns null, and getView then builds an empty
            // placeholder view.
            return footerView;
        }
        // return nothing
        else return null;
    }

    /**
     * build or reuse the view for the row
     * @param position the row of the view in the adapter
     * @param convertView the view from the previous row
     * @param parent the parent of the view
     * @return the view for the row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item at the position
        Object item = getItem(position);

        // if the item is a view, return it
        if(item instanceof View) return (View)item;
        // if the item is a field, return a prompt view for it
        else if(item instanceof FormField) {
            // get the field
            FormField field = (FormField) item;

            // check if there is a view and if it is the same field
            if(convertView instanceof FormEditPromptView
                    && convertView.getTag().equals(field.label)) {
                // cast the view
                final FormEditPromptView promptView = (FormEditPromptView) convertView;

                // refresh that prompt parts
                promptView.refreshPromptParts(field);

                // return the prompt
                return promptView;
            }
            // build a new view
            else {
                // build a new EditPrompt
                FormEditPromptView promptView = new FormEditPromptView(context, field);

                // set the delegate
                promptView.setDelegate(this);

                // refresh the prompt parts
                promptView.refreshPromptParts(field);

                // return the prompt
                return promptView;
            }
        }
        // return a placeholder view
        else return new View(context);
    }

    /**
     * callback for when an editPrompt stops editing
     * @param promptView the prompt that ended editing
     * @param partId the id that ended editing
     */
    @Override
    public void didEndEditing(FormEditPromptView promptView, String partId) {
        // refresh the annual spending goal footers
        if(partId.equals("annualSpendingGoal.USER_INPUT") || partId.equals("annualSpendingGoal.calculatedValuePreference")) {
            // Only the two annual spending goal part ids trigger this recompute.
            boolean didRefresh = false;
            FormFieldPart userInputPart = null;

            FormField field;
            FormFieldPart part;
            for(int i = 0; i < items.size(); i++) {
                field = (FormField) items.get(i);
                for(int j = 0; j < field.parts.size(); j++) {
                    part = field.parts.get(j);

                    // update the footer for the user input part
                    if(part.id.equals("annualSpendingGoal.USER_INPUT")) {
                        // Remembered so that a later calculatedValuePreference part, in this field
                        // or a following one, can overwrite its footer. If that part comes first,
                        // it is skipped. The footer is the monthly value times 12 with no
                        // decimals, so 500 becomes 6,000 per year.
                        userInputPart = part;

                        // compute the footer string
                        String updatedPartFooter = StringUtils.getResourceString(R.string.equals_x_per_year, FormatNumberUtils.formatCurrency(FormatNumberUtils.getNumberFromString(part.value) * 12, true, false, 0));

                        // update the field
                        if(!part.footer.equals(updatedPartFooter)) {
                            // Assigned only when the text changes, so the list is refreshed only
                            // on a real change.
                            part.footer = updatedPartFooter;
                            didRefresh = true;
                        }
                    }

                    // update the footer for the calculated value part
                    else if(userInputPart != null && field.displayUseDashboard && part.id.equals("annualSpendingGoal.calculatedValuePreference") && part.value.equals("CALCULATED")) {
                        // update the footer string
                        String updatedPartFooter = StringUtils.getResourceString(R.string.equals_x_per_year, FormatNumberUtils.formatCurrency(field.dashboardValue * 12, true, false, 0));

                        // update the field
                        if(!userInputPart.footer.equals(updatedPartFooter)) {
                            // When the preference is CALCULATED and the field shows the dashboard
                            // value, this replaces the footer set above in the same pass with
                            // dashboardValue times 12.
                            userInputPart.footer = updatedPartFooter;
                            didRefresh = true;
                        }
                    }
                }
            }

            // refresh the UI if we refreshed a field
            if(didRefresh) notifyDataSetChanged();
        }
    }

    /**
     * Character changes do not refresh any footers.
     */
    @Override
    public void didChangeCharacters(@NonNull FormEditPromptView promptView, @NonNull String partId, @Nullable String value) {

    }

    /**
     * callback for clicking the multi option of an editPrompt
     * @param promptView the prompt that was clicked
     * @param partId the part for the prompt that was clicked
     */
    @Override
    public void didClickMultiOption(FormEditPromptView promptView, String partId) {
        // check the delegate
        if(delegate != null) {
            // tell the delegate
            delegate.onEditPromptListDidClickMultiOption(this, promptView, partId);
        }
    }
}
