package com.bridezo.pcapandroid.core.ui.messages;

import android.content.Context;
import android.net.Uri;

import com.bridezo.pcapandroid.core.ui.defaults.PCButton;
import com.bridezo.pcapandroid.core.util.ButtonUtils;

/**
 * Extended button class that knows what url pattern it represents.
 */
public class ActionButton extends PCButton {
    private Uri actionUri = null;
    private int actionIndex = -1;

    /**
     * Constructor.
     * @param context
     * @param title
     * @param uri
     * @param index
     * @param type
     */
    public ActionButton(Context context, String title, Uri uri, int index, ButtonUtils.ButtonStyleType type) {
        super(context);
        // The uri and index are stored as given. Null is kept, and the getters return it
        // unchanged.
        actionUri = uri;
        actionIndex = index;
        // Only BUTTON_STYLE_TYPE_DEFAULT gets the neutral style. Every other type, including
        // positive, falls through to the primary style.
        if (type == ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT) {
            ButtonUtils.styleNeutralButton(this, title, true);
        } else {
            ButtonUtils.stylePrimaryButton(this, title, true);
        }
    }

    /**
     * Getter method.
     * @return Uri
     */
    public Uri getActionUri() {
        return actionUri;
    }

    /**
     * Getter method.
     * @return int
     */
    public int getActionIndex() {
        return actionIndex;
    }
}
