/*
 * Styles and builds the app's buttons: rectangular neutral (bordered) and primary (filled)
 * buttons, bare text buttons, toolbar buttons and an info image button, plus margin and size
 * helpers. Colors come from PCColors and FlavorUtils, and most choices branch on the PC flavor
 * versus the other flavors and on light versus dark mode. The short overloads of each style method
 * fill in PCColors.isLightMode() and not-disabled, then fall through to the full versions. The
 * full versions set, in order, padding, text, a text color state list, a rounded background
 * drawable and finally the layout params. Disabled and pressed looks use the base color at half
 * alpha.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.defaults.PCButton;
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.TypefaceCache;
import com.bridezo.pcapandroid.util.TypefaceStyle;
import com.bridezo.pcapandroid.util.UIUtils;

public class ButtonUtils {

    /**
     * Passes a base size, 15 for the PC flavor or 12 otherwise, through
     * UIUtils.convertPixelToFontSize for this context.
     */
    public static float buttonFontSize(Context context) {
        if (FlavorUtils.isPC()) {
            return UIUtils.convertPixelToFontSize(context, 15f);
        } else {
            return UIUtils.convertPixelToFontSize(context, 12f);
        }
    }

    public static int defaultRectButtonWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.default_rect_button_width);
    }

    public static void styleNeutralButton(Button button, String label, boolean shouldExpand) {
        styleNeutralButton(button, label, shouldExpand, PCColors.isLightMode(), false);
    }

    public static void stylePrimaryButton(Button button, String label, boolean shouldExpand) {
        stylePrimaryButton(button, label, shouldExpand, PCColors.isLightMode(), false);
    }

    public static void styleNeutralButton(Button button, String label, boolean shouldExpand, boolean lightMode) {
        styleNeutralButton(button, label, shouldExpand, lightMode, false);
    }

    public static void stylePrimaryButton(Button button, String label, boolean shouldExpand, boolean lightMode) {
        stylePrimaryButton(button, label, shouldExpand, lightMode, false);
    }

    /**
     * Full neutral styling. The layout params are replaced last with a plain
     * ViewGroup.LayoutParams, so margins or parent-specific params set earlier are lost; call
     * setLayoutParamMargins after this method, not before.
     */
    public static void styleNeutralButton(Button button, String label, boolean shouldExpand, boolean lightMode, boolean disabled) {
        setDefaultPadding(button);
        // On Lollipop and later this removes the default press animation, so only the state-list
        // background shows the press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            button.setStateListAnimator(null);
        button.setText(label);

        setNeutralButtonStyleColor(button, lightMode, disabled);

        if (shouldExpand) {
            setDefaultWidth(button);
        } else {
            setWrapContentWidth(button);
        }
    }

    public static void stylePrimaryButton(Button button, String label, boolean shouldExpand, boolean lightMode, boolean disabled) {
        setDefaultPadding(button);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            button.setStateListAnimator(null);
        button.setText(label);

        setPrimaryButtonStyleColor(button, lightMode, disabled);

        if (shouldExpand) {
            setDefaultWidth(button);
        } else {
            setWrapContentWidth(button);
        }
    }

    public static void setNeutralButtonStyleColor(Button button) {
        setNeutralButtonStyleColor(button, false);
    }

    public static void setNeutralButtonStyleColor(Button button, boolean disabled) {
        setNeutralButtonStyleColor(button, PCColors.isLightMode(), disabled);
    }

    /**
     * The disabled slot is always computed with enabled=false, while the enabled slot uses
     * !disabled. When disabled is true, both slots hold the half-alpha color, so the button looks
     * disabled even while its view is enabled.
     */
    public static void setNeutralButtonStyleColor(Button button, boolean lightMode, boolean disabled) {
        final int neutralDisabledColor = neutralButtonLabelColor(false, lightMode);
        final int neutralEnabledColor = neutralButtonLabelColor(!disabled, lightMode);
        final ColorStateList textColorStateList = ViewUtils.makeColorStateList(neutralEnabledColor, neutralDisabledColor);
        button.setTextColor(textColorStateList);

        // non-PC flavors use a fixed grey border
        final int color = FlavorUtils.isPC() ? neutralEnabledColor : 0xFF8E8E93;
        setBorderRectBackground(button, color);
    }

    public static void setPrimaryButtonStyleColor(Button button) {
        setPrimaryButtonStyleColor(button, false);
    }

    public static void setPrimaryButtonStyleColor(Button button, boolean disabled) {
        setPrimaryButtonStyleColor(button, PCColors.isLightMode(), disabled);
    }

    public static void setPrimaryButtonStyleColor(Button button, boolean lightMode, boolean disabled) {
        final int primaryDisabledColor = primaryButtonLabelColor(false, lightMode);
        final int primaryEnabledColor = primaryButtonLabelColor(!disabled, lightMode);
        final ColorStateList textColorStateList = ViewUtils.makeColorStateList(primaryEnabledColor, primaryDisabledColor);
        button.setTextColor(textColorStateList);

        setFillRectBackground(button, getPrimaryButtonBackgroundColor(lightMode));
    }

    /**
     * For the PC flavor, light mode fills with the dark foreground and dark mode with the light
     * foreground; other flavors fill with the link color in either mode.
     */
    public static @ColorInt int getPrimaryButtonBackgroundColor(boolean lightMode) {
        if (FlavorUtils.isPC()) {
            return lightMode ? PCColors.defaultDarkForegroundColor() : PCColors.defaultLightForegroundColor();
        } else {
            return FlavorUtils.getLinkColor();
        }
    }

    public static void setDefaultWidth(Button button) {
        int width = defaultRectButtonWidth(button.getContext());
        button.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Both minimums are zeroed: setMinWidth is TextView's own minimum and setMinimumWidth the
     * View-level one, and either alone can keep a short label wider than its text.
     */
    public static void setWrapContentWidth(Button button) {
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setMinWidth(0);
        button.setMinimumWidth(0);
    }

    /**
     * Strips background, minimum sizes and padding so the button is just its text. The text is the
     * dark foreground in light mode and the link color otherwise, with a half-alpha second state.
     */
    public static void styleBareButton(Button button, boolean lightMode) {
        button.setBackground(null);
        removeMinWidthHeight(button);
        button.setPadding(0, 0, 0, 0);
        button.setTextColor(makeButtonColorStateList(lightMode ? PCColors.defaultDarkForegroundColor() : FlavorUtils.getLinkColor()));
        button.setAllCaps(false);
    }

    public static void removeMinWidthHeight(Button button) {
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
    }

    /**
     * Vertical padding is zeroed and only horizontal padding is applied; the background and
     * typeface are left as they are.
     */
    public static void styleToolbarButton(Button button, String title) {
        int padding = button.getResources().getDimensionPixelOffset(R.dimen.default_button_padding);
        button.setPadding(padding, 0, padding, 0);
        button.setTextColor(makeButtonColorStateList(PCColors.toolbarTintColor()));
        button.setText(title);
    }

    public static void setFontStyleNormal(final Button button) {
        button.setTypeface(TypefaceCache.getDefaultTypeface(button.getContext(), TypefaceStyle.NORMAL));
    }

    /**
     * Label on a filled button: the PC flavor uses the mode's background color, other flavors the
     * light foreground; disabled halves the alpha.
     */
    static public int primaryButtonLabelColor(boolean enabled, boolean lightMode) {
        int baseColor = FlavorUtils.isPC() ? PCColors.defaultBackgroundColor(lightMode) : PCColors.defaultLightForegroundColor();
        return enabled ? baseColor : PCColors.colorWithAlpha(baseColor, 0.5f);
    }

    static public int neutralButtonLabelColor(boolean enabled, boolean lightMode) {
        int baseColor = lightMode ? PCColors.defaultDarkForegroundColor() : PCColors.defaultLightForegroundColor();
        return enabled ? baseColor : PCColors.colorWithAlpha(baseColor, 0.5f);
    }

    /**
     * Returns pixels from resources; the PC flavor and the other flavors read different corner
     * radius dimensions.
     */
    static public float defaultRecButtonRadius(Context context) {
        int radius = FlavorUtils.isPC() ? R.dimen.button_corner_radius : R.dimen.empower_button_corner_radius;
        return context.getResources().getDimension(radius);
    }

    public static void setBold(final Button button, final boolean bold) {
        if (bold) {
            button.setTypeface(TypefaceCache.getDefaultTypeface(button.getContext(), TypefaceStyle.BOLD));
        } else {
            setFontStyleNormal(button);
        }
    }

    static public ColorStateList makeButtonColorStateList(@ColorInt int foregroundColor) {
        return ViewUtils.makeColorStateList(foregroundColor, PCColors.colorWithAlpha(foregroundColor, 0.5f));
    }

    public static void setDefaultPadding(Button button) {
        int padding = button.getResources().getDimensionPixelOffset(R.dimen.default_button_padding);
        button.setPadding(padding, padding, padding, padding);
    }

    /**
     * Builds a two-state drawable through ViewUtils.makeStateListDrawable: a rounded rect in
     * backgroundColor and a second one at half alpha used as the pressed look, both with zero
     * border width.
     */
    public static void setFillRectBackground(Button button, @ColorInt int backgroundColor) {
        float radius = defaultRecButtonRadius(button.getContext());
        int pressedColor = PCColors.colorWithAlpha(backgroundColor, 0.5f);
        button.setBackground(ViewUtils.makeStateListDrawable(new RectDrawable(radius, backgroundColor, backgroundColor, 0), new RectDrawable(radius, pressedColor, pressedColor, 0)));
    }

    /**
     * Draws a 1 dp border, converted to pixels here. In both states the slot where
     * setFillRectBackground passes its fill gets a fully transparent color, so only the border
     * shows, and only the border color changes, dropping to half alpha when pressed.
     */
    public static void setBorderRectBackground(Button button, @ColorInt int borderColor) {
        Context context = button.getContext();
        float radius = ButtonUtils.defaultRecButtonRadius(context);
        float borderWidth = UIUtils.dpToPixel(context, 1);
        int normalStrokeColor = PCColors.colorWithAlpha(Color.TRANSPARENT, 0);
        int pressedStrokeColor = PCColors.colorWithAlpha(borderColor, 0.5f);

        button.setBackground(ViewUtils.makeStateListDrawable(new RectDrawable(radius, normalStrokeColor, borderColor, borderWidth), new RectDrawable(radius, normalStrokeColor, pressedStrokeColor, borderWidth)));
    }

    /**
     * Sets a gutter on both sides. The top margin is the outer grouping padding for the first item
     * and half the inner padding otherwise. The bottom margin is twice the gutter for the last
     * item and half the inner padding otherwise, so two adjacent middle items end up one inner
     * padding apart. The view must already have layout params, since they are copied.
     */
    @Deprecated
    public static void setButtonLayoutParamMargins(View view, boolean isTopItem, boolean isBottomItem) {
        Context context = view.getContext();
        int padL = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        int padT = isTopItem ? ViewUtils.verticalGroupingOuterPadding(context) : ViewUtils.verticalGroupingInnerPadding(context) / 2;
        int padB = isBottomItem ? ButtonUtils.verticalGroupingOuterBottomPadding(context) : ViewUtils.verticalGroupingInnerPadding(context) / 2;
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(view.getLayoutParams());
        linearLayoutParams.setMargins(padL, padT, padL, padB);
        view.setLayoutParams(linearLayoutParams);
    }

    public static void setLayoutParamMargins(Button button, boolean isTopItem) {
        setLayoutParamMargins(button, isTopItem, true);
    }

    /**
     * Each non-top item gets the full inner padding above and nothing below, and only the last
     * item gets a bottom margin. For example, a middle button gets top equal to the inner padding
     * and bottom 0. The button must already have layout params, such as those set by the style
     * methods.
     */
    public static void setLayoutParamMargins(Button button, boolean isTopItem, boolean isBottomItem) {
        Context context = button.getContext();
        int padL = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        int padT = isTopItem ? ViewUtils.verticalGroupingOuterPadding(context) : ViewUtils.verticalGroupingInnerPadding(context);
        int padB = isBottomItem ? ButtonUtils.verticalGroupingOuterBottomPadding(context) : 0;
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(button.getLayoutParams());
        linearLayoutParams.setMargins(padL, padT, padL, padB);
        button.setLayoutParams(linearLayoutParams);
    }

    /**
     * Twice the gutter; a 16 px gutter gives 32 px.
     */
    public static int verticalGroupingOuterBottomPadding(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
    }

    static public Button toolbarButtonWithTitle(Context context, String label) {
        Button button = bareButton(context);
        styleToolbarButton(button, label);
        return button;
    }

    static public ImageButton infoButton(Context context) {
        return infoButton(context, FlavorUtils.getLinkColor());
    }

    /**
     * Returns a background-less ImageButton showing ic_info tinted with the given color, centered
     * without scaling and with no padding.
     */
    static public ImageButton infoButton(Context context, int color) {
        ImageButton image = new ImageButton(context);
        image.setBackground(null);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setImageDrawable(DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context, R.drawable.ic_info), color));
        image.setPadding(0, 0, 0, 0);
        return image;
    }

    /**
     * Side length in pixels: the font size in dp (15 when large, otherwise
     * DefaultTextView.FONT_SIZE_DEFAULT) plus 4, converted with the application context. Large
     * gives 19 dp.
     */
    static public int getInfoButtonSize(boolean isLarge) {
        Context context = ApplicationUtils.getApplicationContext();
        int textSize = isLarge ? 15 : DefaultTextView.FONT_SIZE_DEFAULT;
        int infoButtonSize = textSize + 4;
        return UIUtils.dpToPixel(context, infoButtonSize);
    }

    static public Button bareButton(Context context) {
        return bareButton(context, false);
    }

    /**
     * The single-argument overload passes lightMode false, so bare buttons get the link color
     * unless a caller passes true.
     */
    public static Button bareButton(Context context, boolean lightMode) {
        PCButton button = new PCButton(context);
        styleBareButton(button, lightMode);
        return button;
    }

    static public Button rectButtonWithTitle(Context context, @StringRes int labelResId, final ButtonStyleType buttonStyleType, final boolean shouldExpand) {
        String label = context.getResources().getString(labelResId);
        return rectButtonWithTitle(context, label, buttonStyleType, shouldExpand);
    }

    static public Button rectButtonWithTitle(Context context, String label, final ButtonStyleType buttonStyleType, final boolean shouldExpand) {
        return rectButtonWithTitle(context, label, buttonStyleType, shouldExpand, false);
    }

    /**
     * Any style type other than BUTTON_STYLE_TYPE_DEFAULT, null included, gets primary styling.
     * The label is also set as the automation tag.
     */
    static public Button rectButtonWithTitle(Context context, String label, final ButtonStyleType buttonStyleType, final boolean shouldExpand, boolean disabled) {
        PCButton button = new PCButton(context);
        if (buttonStyleType == ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT) {
            styleNeutralButton(button, label, shouldExpand, PCColors.isLightMode(), disabled);
        } else {
            stylePrimaryButton(button, label, shouldExpand, PCColors.isLightMode(), disabled);
        }

        AutomationUtils.setAutomationTagForComponent(label, button);
        return button;
    }

    /**
     * Never expands and always uses dark-mode colors, because lightMode is passed as false
     * whatever PCColors.isLightMode() returns. Unlike rectButtonWithTitle, it sets no automation
     * tag.
     */
    static public Button toolTipButton(Context context, @StringRes int labelResId, final ButtonStyleType buttonStyleType) {
        PCButton button = new PCButton(context);
        if (buttonStyleType == ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT) {
            styleNeutralButton(button, context.getResources().getString(labelResId), false, false);
        } else {
            stylePrimaryButton(button, context.getResources().getString(labelResId), false, false);
        }

        return button;
    }

    /**
     * In the factory methods, BUTTON_STYLE_TYPE_DEFAULT selects the neutral bordered style and
     * BUTTON_STYLE_TYPE_POSITIVE the primary filled style.
     */
    public enum ButtonStyleType {
        BUTTON_STYLE_TYPE_DEFAULT,
        BUTTON_STYLE_TYPE_POSITIVE;
    }
}
