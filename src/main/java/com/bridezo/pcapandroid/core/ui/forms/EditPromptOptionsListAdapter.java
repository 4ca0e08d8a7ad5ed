package com.bridezo.pcapandroid.core.ui.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.widget.ListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are the validIds of the first dropdown part found, framed by the optional header and
 * footer.
 */
public class EditPromptOptionsListAdapter extends EditPromptListAdapter {

    /**
     * Set once by setListData. Later data does not replace it while it is non-null.
     */
    public FormFieldPart promptPart = null;

    public ListView listView = null;

    public EditPromptOptionsListAdapter(Context context) {
        super(context);
    }

    /**
     * callbacks for the list adapter
     */
    public interface EditPromptOptionsListDelegate {
        void onEditPromptOptionsListDidClickItem(@NonNull EditPromptOptionsListAdapter view, int position, long id);
    }
    public EditPromptOptionsListDelegate optionsDelegate = null;
    public void setOptionsDelegate(EditPromptOptionsListDelegate delegate) {
        optionsDelegate = delegate;
    }
    public void onClickItem(int position, long id) {

        // tell the options delegate
        if (optionsDelegate != null) {
            optionsDelegate.onEditPromptOptionsListDidClickItem(this, position, id);
        }
    }

    public FormFieldPart getPromptPart() {
        return promptPart;
    }

    /**
     * Call this after promptPart is set. The listener writes promptPart.value, and only id rows,
     * not the header or footer, react to clicks.
     */
    public void setListView(ListView view) {
        // get a reference of the listView
        listView = view;

        // single choice model
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // set the listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = getItem(position);

                // check if the listitem is a String
                if (item instanceof String) {
                    // assign the value
                    promptPart.value = (String) item;
                    // The position is the adapter position, header row included.
                    listView.setItemChecked(position, true);

                    // call the onClickItem when the listitem is clicked
                    onClickItem(position, id);
                }
            }
        });
    }

    public int getIdPosition(String id) {
        // A missing part or id list gives -1.
        if (promptPart == null || promptPart.validIds == null) return -1;
        int idPosition = promptPart.validIds.indexOf(id);
        if (idPosition >= 0 && idPosition < promptPart.validIds.size()) {
            return idPosition;
        } else {
            return -1;
        }
    }

    /**
     * set the list data
     * @param newItems the new list of data
     * @param _headerView the header view
     * @param _footerView the footer view
     */
    @Override
    public void setListData(List<? extends Object> newItems, View _headerView, View _footerView) {
        // check the new items
        if (newItems == null) {
            // no new items, initialize a new array
            items = new ArrayList<>();
        } else {
            // assign the new items
            items = newItems;
        }

        // assign the correct header and footer views
        headerView = _headerView;
        footerView = _footerView;

        // check if the items is empty
        if (items.isEmpty()) {
            // initialize the number of prompts (excluding header and footer views)
            numPrompts = 0;
        } else {
            // form fieldpart is null
            if (promptPart == null) {
                // Reset only while no part has been found. With a part already set, the scan below
                // is skipped and numPrompts keeps its value.
                numPrompts = 0;
            }

            // iterate over the items
            for (int i = 0; promptPart == null && i < items.size(); i++) {
                // check is the item is a form field
                if (items.get(i) instanceof FormField) {
                    // cast the item as a form field
                    FormField field = (FormField) items.get(i);

                    // iterate over the field parts
                    if (field.parts == null) continue;
                    // The first dropdown part wins. If the value is not among validIds,
                    // getIdPosition returns -1 and no row is checked.
                    for(FormFieldPart part : field.parts) {
                        // get the drop down
                        if (part.isDropDown()) {
                            // assign the part
                            promptPart = part;

                            // initialize the number of prompts (excluding header and footer views)
                            numPrompts = promptPart.validIds.size();

                            // check if there is a listview
                            if (listView != null && !TextUtils.isEmpty(promptPart.value)) {
                                // get the position for the id value
                                // add 1 when there is a header in the listview
                                int position = getIdPosition(promptPart.value);

                                // set the listview to check the position
                                if (position >= 0) {
                                    listView.setItemChecked(position + (headerView != null ? 1 : 0), true);
                                }
                            }

                            // break out of the loop
                            break;
                        }
                    }
                }
            }
        }

        // notify the UI
        notifyDataSetChanged();
    }

    /**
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
            if(position == 0) return headerView;
            else position--;
        }

        // if the row is in the prompts section, return the prompt
        if(position < numPrompts) {
            // Prompt rows are id strings, not fields, which is what the click listener and getView
            // test for.
            return promptPart.validIds.get(position);
        }
        // if the row is the footer
        // return the footer view
        else if(position == numPrompts && footerView != null) {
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
        // initialize the listitemview
        ListItemView listItemView;

        // get the item at the position
        Object item = getItem(position);

        // if the item is a view, return it
        if(item instanceof View) return (View)item;
        // if the item is a string, return a list item view for it
        else if(item instanceof String) {
            // get the id
            String id = (String) item;

            // check if there is a view
            if(convertView instanceof ListItemView) {
                // A reused row was configured when it was built, so only its data is bound here.
                listItemView = (ListItemView) convertView;
            }
            // build a new view
            else {
                // build a new list item view
                listItemView = (ListItemView) getListItemView();
                // This setup runs only once, for newly built rows.
                listItemView.setCheckable(true);
                listItemView.getSubtitleLabel().setSingleLine(false);
                listItemView.getAccessoryIndicator().setVisibility(View.GONE);
            }

            // assign the values to the view
            int idPosition = promptPart.validIds.indexOf(id);

            // get the values and description
            String value = idPosition >= 0 && idPosition < promptPart.validValues.size() ? promptPart.validValues.get(idPosition) : "";
            // An id without a matching value shows "". Descriptions are optional and fall back to
            // null.
            String description = idPosition >= 0 && promptPart.validDescriptions != null && idPosition < promptPart.validDescriptions.size() ? promptPart.validDescriptions.get(idPosition) : null;

            // set the data
            listItemView.setData(value, description);

        }
        // return a placeholder view
        else return new View(context);

        return listItemView;
    }

    /**
     * getView casts the result to ListItemView, so overrides must return one.
     */
    public View getListItemView() {
        return new ListItemView(context, true);
    }
}
