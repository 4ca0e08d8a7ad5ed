package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText;

/**
 * Builds the app's text input fields: a DefaultEditText with the input type, hint and input text
 * style, an optional length limit and an optional change listener.
 */
public class EditTextUtils {

    public interface EditTextChangedListener {
        void onTextChanged(@NonNull String text);
    }

    public static DefaultEditText newTextInputField(Context context, int inputType, String hint) {
        return newTextInputField(context, inputType, hint, 0, null);
    }

    public static DefaultEditText newTextInputField(Context context, int inputType, @StringRes int hintResId, int maxLength) {
        return newTextInputField(context, inputType, hintResId != 0 ? context.getString(hintResId) : null, maxLength, null);
    }

    public static DefaultEditText newTextInputField(Context context, int inputType, String hint, int maxLength) {
        return newTextInputField(context, inputType, hint, maxLength, null);
    }

    /**
     * @param maxLength the most characters the field takes; 0 or less means no limit.
     * @param listener  told the whole text after every change; may be null.
     */
    public static DefaultEditText newTextInputField(Context context, int inputType, String hint, int maxLength, final EditTextChangedListener listener) {
        DefaultEditText editText = new DefaultEditText(context);
        editText.setId(ViewUtils.generateViewId());
        TextViewUtils.applyInputTextAttributes(editText);
        // setInputType also makes the field single-line unless the type has the multi-line flag.
        editText.setInputType(inputType);
        editText.setHint(hint);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (listener != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    listener.onTextChanged(s.toString());
                }
            });
        }
        return editText;
    }
}
