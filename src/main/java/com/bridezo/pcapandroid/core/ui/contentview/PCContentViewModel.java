/*
 * Supplies the content fragment with its screen title, content texts and button list. Every
 * content getter returns null by default, which leaves that section hidden and adds no buttons, so
 * subclasses override only what their screen shows.
 */
package com.bridezo.pcapandroid.core.ui.contentview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ButtonUtils;

import java.util.List;

public abstract class PCContentViewModel extends PCViewModel {

    @NonNull
    abstract public String getTitle();


    //region contentView

    @Nullable
    public CharSequence getContentTitle() {
        return null;
    }

    @Nullable
    public CharSequence getContentExplanation() {
        return null;
    }

    @Nullable
    public CharSequence getContentSummary() {
        return null;
    }

    //endregion

    //region contentButtons

    @Nullable
    public List<Integer> getContentButtonTitles() {
        return null;
    }

    public void updateScreenForAction(Integer actionTag) {
        // To be overridden if required
    }

    public ButtonUtils.ButtonStyleType getContentButtonType(int buttonIndex) {
        // The first button is styled positive and every later one default, e.g. three buttons give
        // positive, default, default.
        return (buttonIndex == 0) ? ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE :
                ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT;
    }
    //endregion
}
