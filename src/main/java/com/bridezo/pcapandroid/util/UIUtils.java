/*
 * Static helpers for Android UI code: converting between dp, pixels and density-scaled font sizes,
 * hiding or showing the soft keyboard, sizing an activity as a dimmed dialog window, and letting a
 * view group take focus before its children. The methods share no state and read only the context,
 * activity or view they are given.
 */
package com.bridezo.pcapandroid.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.DimenRes;

public class UIUtils {

    /**
     * Enlarges the size by 5% for each unit of density above 1, and densities of 1 or less leave
     * it unchanged. For density 3 and size 10: 10 + 2 * 0.05 * 10 = 11.
     */
    public static float convertPixelToFontSize(Context context, float textFont){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if(metrics.density > 1)
            textFont += ((metrics.density - 1) * 0.05f * textFont);
        return textFont;
    }

    public static int dpToPixel(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.625 gives 26.75, which is cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pixelToDP(Context context, int pixel)
    {
        return (int)((pixel / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static void hideSoftKeyboard(Context context, final View view)
    {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // setFocusable(false) also clears focusability in touch mode, so the old value is saved
        // here and restored by the posted task.
        final boolean isFocusable = view.isFocusableInTouchMode();
        view.setFocusable(false);
        view.clearFocus();
        // Even with a zero delay, the restore runs on a later pass of this thread's looper, after
        // the focus clear has taken effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(isFocusable);
            }
        }, 0);
    }

    public static void hideSoftKeyboard(Activity activity)
    {
        if (activity == null)
            return;
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, View view)
    {
        if (view == null)
            return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void initializeDialogActivity(Activity activity){
        int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        activity.getWindow().setFlags(flags, flags);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        activity.getWindow().setAttributes(lp);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int smallerDimen = Math.min(display.getWidth(),display.getHeight());
        int newHeight = (int) (smallerDimen * 0.9);
        // For a 1080 by 1920 display the height is 972 and the width is (972 / 4) * 3 = 729, which
        // keeps the window at 3:4.
        int newWidth = (newHeight / 4) * 3;
        activity.getWindow().setLayout(newWidth, newHeight);
    }

    public static int getDimension(Context context, @DimenRes int id) {
        return (int) context.getResources().getDimension(id);
    }

    public static void disableViewGroupDescendantAutoFocus(ViewGroup viewGroup) {
        viewGroup.setFocusableInTouchMode(true);
        viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }
}
