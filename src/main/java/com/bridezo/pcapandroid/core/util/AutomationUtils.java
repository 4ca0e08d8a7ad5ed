/*
 * Stores a string tag on a view with View.setTag and returns it. The int overload first looks the
 * tag up as a string resource through the view's context.
 */
package com.bridezo.pcapandroid.core.util;

import android.view.View;

public class AutomationUtils {
    public static String setAutomationTagForComponent(int id, View view) {
        return setAutomationTagForComponent(view.getContext().getResources().getString(id), view);
    }

    public static String setAutomationTagForComponent(String tag, View view) {
        view.setTag(tag);
        return tag;
    }
}
