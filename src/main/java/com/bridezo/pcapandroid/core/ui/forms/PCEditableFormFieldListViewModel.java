/*
 * Form field list view model that always reports itself editable, so PCFormFieldListAdapter shows
 * every prompt.
 */
package com.bridezo.pcapandroid.core.ui.forms;

public class PCEditableFormFieldListViewModel extends PCFormFieldListViewModel {
    @Override
    public boolean isEditable() {
        return true;
    }
}
