/*
 * Static helpers that style AppCompat text views and build clickable link text. Most `apply*`
 * methods set a size through `UIUtils.convertPixelToFontSize`, a cached typeface, a `PCColors`
 * colour and often a transparent background, and many pick values by `FlavorUtils.isPC()`. Padding
 * getters read resources lazily and keep the result in public static fields. The link helpers copy
 * a view's text into a spannable, swap or add spans, and install `LinkMovementMethod` so taps
 * reach those spans.
 */
package com.bridezo.pcapandroid.core.util;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.TypefaceCache;
import com.bridezo.pcapandroid.util.TypefaceStyle;
import com.bridezo.pcapandroid.util.UIUtils;

public class TextViewUtils {
    /**
     * Font sizes are final and filled once by the static block when the class loads, from the two
     * `DefaultTextView` constants.
     */
    public static final int INPUT_FOOTER_FONT_SIZE;
    public static final int LIST_ITEM_SUBTITLE_FONT_SIZE;
    public static final int LIST_ITEM_TITLE_FONT_SIZE;
    /**
     * Lazily filled by `outerVerticalPadding()`; it starts as null like the two fields below, and
     * setting it back to null makes the next call read the resource again.
     */
    public static Integer OUTER_VERTICAL_PADDING;
    public static final int SCREEN_CONTENT_FONT_SIZE;
    public static Integer HORIZONTAL_PADDING = null;
    public static Integer INNER_VERTICAL_PADDING = null;

    /**
     * Callback for `setHyperlinkInText`, which passes the link's label and destination instead of
     * opening anything itself.
     */
    public interface OnSpanClickedListener {
        void onSpanClicked(String text, String destination);
    }

    /**
     * Keeps `URLSpan`'s click handling on its URL but draws without an underline:
     * `super.updateDrawState` applies the normal link styling first, then only the underline is
     * turned off.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    static {
        // Content and list titles share the default size, while list subtitles and input footers
        // share the small size, so changing either constant moves both of its fields.
        int defaultFontSize = DefaultTextView.FONT_SIZE_DEFAULT;
        SCREEN_CONTENT_FONT_SIZE = defaultFontSize;
        LIST_ITEM_TITLE_FONT_SIZE = defaultFontSize;
        int smallFontSize = DefaultTextView.FONT_SIZE_SMALL;
        LIST_ITEM_SUBTITLE_FONT_SIZE = smallFontSize;
        INPUT_FOOTER_FONT_SIZE = smallFontSize;
    }

    /**
     * The first call reads the gutter dimension in pixels through the application context, so that
     * context must already be available; later calls return the cached value.
     */
    public static int horizontalPadding() {
        if (HORIZONTAL_PADDING == null) {
            HORIZONTAL_PADDING = ApplicationUtils.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.gutter);
        }
        return HORIZONTAL_PADDING;
    }

    /**
     * Uses the same gutter dimension as `horizontalPadding()` but caches it in its own field, so
     * the two can be overridden separately.
     */
    public static int outerVerticalPadding() {
        if (OUTER_VERTICAL_PADDING == null) {
            OUTER_VERTICAL_PADDING = ApplicationUtils.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.gutter);
        }
        return OUTER_VERTICAL_PADDING;
    }

    /**
     * Unlike the two getters above, no resource is read here: the fixed value 2 is cached and
     * returned.
     */
    public static int innerVerticalPadding() {
        if (INNER_VERTICAL_PADDING == null) {
            INNER_VERTICAL_PADDING = 2;
        }
        return INNER_VERTICAL_PADDING;
    }

    public static void applyDefaultTextColor(AppCompatTextView textView) {
        textView.setTextColor(PCColors.defaultTextColor());
    }

    public static void applyNormalTypeFaceAttribute(AppCompatTextView textView) {
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), TypefaceStyle.NORMAL));
    }

    public static void applyBoldTypeFaceAttribute(AppCompatTextView textView) {
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), TypefaceStyle.BOLD));
    }

    public static void applyScreenTitleAttributes(AppCompatTextView textView) {
        // The size and weight depend on the flavor: on PC the title is 19 and bold, otherwise 16
        // and normal. The background colour 0 is fully transparent.
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), FlavorUtils.isPC() ? 19.0f : 16.0f));
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), FlavorUtils.isPC() ? TypefaceStyle.BOLD : TypefaceStyle.NORMAL));
        textView.setTextColor(PCColors.screenTitleLabelColor());
        textView.setBackgroundColor(0);
    }

    public static void applyChartTitleAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), FlavorUtils.isPC() ? 19.0f : 21.0f));
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), FlavorUtils.isPC() ? TypefaceStyle.BOLD : TypefaceStyle.NORMAL));
        textView.setTextColor(PCColors.screenTitleLabelColor());
        textView.setBackgroundColor(0);
    }

    public static void applyScreenSubtitleAttributes(AppCompatTextView textView) {
        // The flavor choice is the reverse of the title's: PC uses the list-subtitle size with a
        // normal face, while other flavors use 12 with a bold face.
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), FlavorUtils.isPC() ? LIST_ITEM_SUBTITLE_FONT_SIZE : 12.0f));
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), FlavorUtils.isPC() ? TypefaceStyle.NORMAL : TypefaceStyle.BOLD));
        textView.setTextColor(PCColors.subtitleColor());
        textView.setBackgroundColor(0);
    }

    public static void applyScreenAmountAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), 19.0f));
        applyNormalTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.screenTitleLabelColor());
        textView.setBackgroundColor(0);
    }

    public static void applyScreenContentAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), SCREEN_CONTENT_FONT_SIZE));
        applyNormalTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.screenContentLabelColor());
        textView.setBackgroundColor(0);
    }

    public static void applyFlavorMediumTextSize(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), FlavorUtils.isPC() ? 15.0f : 14.0f));
    }

    public static void applyListHeaderTitleAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), 15.0f));
        applyNormalTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.tableHeaderTextColor());
        textView.setBackgroundColor(0);
    }

    public static void applyListItemTitleAttributes(AppCompatTextView textView) {
        // Delegates with `bold` set to false, so the plain list title always uses the normal face.
        applyListItemTitleAttributes(textView, false);
    }

    public static void applyTextInputTwoLineComponentTopInputFont(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), FlavorUtils.isPC() ? 19.0f : 14.0f));
        applyNormalTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.tableCellFontColor());
        textView.setBackgroundColor(0);
    }

    public static void applyTextInputTwoLineComponentBottomInputFont(AppCompatTextView textView) {
        // Shares the list-subtitle styling, so any change there also changes this bottom input
        // line.
        applyListItemSubtitleAttributes(textView);
    }

    public static void applyListItemTitleAttributes(AppCompatTextView textView, boolean bold) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), LIST_ITEM_TITLE_FONT_SIZE));
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), bold ? TypefaceStyle.BOLD : TypefaceStyle.NORMAL));
        textView.setTextColor(PCColors.tableCellFontColor());
        textView.setBackgroundColor(0);
    }

    public static void applyListItemSubtitleAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), LIST_ITEM_SUBTITLE_FONT_SIZE));
        applyNormalTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.tableCellSubtitleFontColor());
        textView.setBackgroundColor(0);
    }

    public static void applyInputTitleAttributes(AppCompatTextView textView) {
        // Bottom-left gravity keeps the title text next to the input below it when the view is
        // taller than the text.
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), FlavorUtils.isPC() ? 15.0f : 12.0f));
        applyBoldTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.textInputTitleColor());
        textView.setBackgroundColor(0);
        textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
    }

    public static void applyInputTextAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), 19.0f));
        applyBoldTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.textInputColor());
        textView.setBackgroundColor(0);
    }

    /**
     * Because `AppCompatEditText` is an `AppCompatTextView`, this overload is picked only when the
     * argument's static type is the edit text. Unlike the other overload, it uses a
     * flavor-dependent size and a normal face, and it leaves the background untouched.
     */
    public static void applyInputTextAttributes(AppCompatEditText editText) {
        editText.setTextSize(UIUtils.convertPixelToFontSize(editText.getContext(), FlavorUtils.isPC() ? 19.0f : 14.0f));
        editText.setTypeface(TypefaceCache.getDefaultTypeface(editText.getContext(), TypefaceStyle.NORMAL));
        editText.setTextColor(PCColors.textInputColor());
    }

    public static void applySpinnerTextAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), FlavorUtils.isPC() ? 19.0f : 14.0f));
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), TypefaceStyle.NORMAL));
        textView.setTextColor(PCColors.textInputColor());
    }

    public static void applyInputFooterAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), INPUT_FOOTER_FONT_SIZE));
        applyNormalTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.textInputFooterColor());
        textView.setBackgroundColor(0);
    }

    /**
     * Copies the text into a new `SpannableString` and replaces each `URLSpan` over the same
     * range. Text without URL spans comes back as a spannable copy with the same content.
     */
    public static CharSequence removeUrlSpanUnderlines(CharSequence text) {
        Spannable s = new SpannableString(text);
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // Start and end must be read before `removeSpan`, because a removed span no longer has
            // a position. The new span is set with flags 0, so the original span flags are not
            // carried over.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        return s;
    }

    public static void applyToolTipTitleAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), DefaultTextView.FONT_SIZE_DEFAULT));
        textView.setTypeface(TypefaceCache.getDefaultTypeface(textView.getContext(), FlavorUtils.isPC() ? TypefaceStyle.BOLD : TypefaceStyle.NORMAL));
        textView.setTextColor(PCColors.tooltipTextColor());
        textView.setBackgroundColor(0);
        // Replaces all four paddings: only the bottom gets the outer vertical gutter, and any
        // padding the view had on the other sides is cleared to 0.
        textView.setPadding(0, 0, 0, outerVerticalPadding());
    }

    public static void applyToolTipAttributes(AppCompatTextView textView) {
        textView.setTextSize(UIUtils.convertPixelToFontSize(textView.getContext(), DefaultTextView.FONT_SIZE_SMALL));
        applyNormalTypeFaceAttribute(textView);
        textView.setTextColor(PCColors.tooltipTextColor());
        textView.setBackgroundColor(0);
    }

    /**
     * Reads the view's current text, so the text must be set before this is called. Only the first
     * occurrence of `hyperlinkText` becomes a link; for example, in "Read the terms" with "terms",
     * the start is 9 and the end is 9 + 5 = 14. If the label is absent, the start is -1 and
     * `setSpan` throws for the negative range.
     */
    public static void setHyperlinkInText(@NonNull AppCompatTextView textView, @NonNull final String hyperlinkText, @NonNull final String hyperlinkDestination, @NonNull final OnSpanClickedListener onSpanClickedListener) {
        SpannableString spannableHtml = new SpannableString(textView.getText());
        int startIndex = spannableHtml.toString().indexOf(hyperlinkText);
        int endIndex = hyperlinkText.length() + startIndex;
        // With SPAN_INCLUSIVE_EXCLUSIVE, text typed right at the start of the link joins the
        // span. The colour span and the click span use the same range and flag, so they
        // stay aligned.
        spannableHtml.setSpan(new ForegroundColorSpan(FlavorUtils.getLinkColor()), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableHtml.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The click does not open the destination itself; it hands both strings to the
                // listener, which decides what to do.
                OnSpanClickedListener listener = onSpanClickedListener;
                if (listener != null) {
                    listener.onSpanClicked(hyperlinkText, hyperlinkDestination);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // PC keeps the default underline that `ClickableSpan` draws, while other flavors
                // show the link by colour only.
                if (!FlavorUtils.isPC()) {
                    ds.setUnderlineText(false);
                }
            }
        }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without `LinkMovementMethod`, taps never reach the `ClickableSpan`, so both calls are
        // needed for the link to react.
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableHtml);
    }

    public static void setTextWithHtmlLinks(@NonNull AppCompatTextView textView, @NonNull String text, @Nullable final View.OnClickListener onTextClickListener) {
        // `Html.fromHtml` turns anchor tags into `URLSpan`s; each is swapped for a `ClickableSpan`
        // so taps go through in-app navigation instead of `URLSpan`'s default handling.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(Html.fromHtml(text));
        int textLength = spanBuilder.length();
        URLSpan[] urls = spanBuilder.getSpans(0, textLength, URLSpan.class);
        // `getSpans` returns an array, so adding and removing spans inside the loop does not
        // disturb the iteration.
        for (final URLSpan url : urls) {
            ClickableSpan linkClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // The anchor's href is handed to `AppNavigationManager` with the tapped view's
                    // context, which decides where to navigate.
                    AppNavigationManager.getInstance().broadcastPendingNavigation(view.getContext(), url.getURL());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            };
            // The new span is attached before the old one is removed, because its range and flags
            // are read from the old `URLSpan`.
            spanBuilder.setSpan(linkClickableSpan, spanBuilder.getSpanStart(url), spanBuilder.getSpanEnd(url), spanBuilder.getSpanFlags(url));
            spanBuilder.removeSpan(url);
        }
        textView.setText(spanBuilder);
        // The movement method must be set for the replacement spans to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (onTextClickListener != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forward the click only when it did not land on a link
                    if (textView.getSelectionStart() == -1 && textView.getSelectionEnd() == -1) {
                        onTextClickListener.onClick(view);
                    }
                }
            });
        }
    }
}
