package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;

import com.bridezo.pcapandroid.core.R;

/**
 * List row for a single choice: a CheckboxListItem whose check mark is drawn as a radio button.
 */
public class RadioButtonListItem extends CheckboxListItem {

    public RadioButtonListItem(Context context) {
        super(context);

        checkBox.setButtonDrawable(R.drawable.btn_radio_selector);
    }
}
