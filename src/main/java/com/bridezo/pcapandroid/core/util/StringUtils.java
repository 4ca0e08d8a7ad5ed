/*
 * Provides static text helpers: digit and phone extraction, bracketed list strings, null-tolerant
 * comparisons, text measurement, resource string lookup, full HTML pages for a WebView, and styled
 * spannables. The string and HTML helpers read resources through ApplicationUtils' application
 * context, so they need no caller-supplied Context. The HTML overloads all funnel into
 * htmlStringForWebView. That method loads the stylesheet asset into the static css field on its
 * first call and reuses it for every later page.
 */
package com.bridezo.pcapandroid.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.ParcelableLong;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.VerticalImageSpan;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.FileUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static enum LayoutFit {
        HORIZONTAL, VERTICAL, INVALID
    }

    /**
     * Keeps only ASCII '0' to '9', so other Unicode digits are dropped. A null input returns null.
     * For example, "(555) 123-4567" becomes "5551234567".
     */
    public static String extractDigits(CharSequence s) {
        if (s == null) {
            return null;
        }

        int len = s.length();
        StringBuilder digitStr = new StringBuilder(len);
        for (int i=0; i<len; ++i) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digitStr.append(ch);
            }
        }

        return digitStr.toString();
    }

    /**
     * Builds a JSON-like array from the list in index order. Integer, Long and ParcelableLong
     * items are added only when greater than zero, using their string form. Strings are wrapped in
     * double quotes without escaping. Items of any other type are skipped. For example, [3, 0,
     * "a"] gives [3,"a"].
     */
    public static String getArrayString(List<?> list) {
        String result = "";
        int size = list.size();
        StringBuilder sb = new StringBuilder(size);

        sb.append("[");
        boolean isNameAdded = false;
        for (int i = 0; i < size; i++) {
            if (list.get(i) instanceof Integer) {
                if ((Integer) list.get(i) > 0) {
                    sb.append(list.get(i) + ",");
                    isNameAdded = true;
                }
            } else if (list.get(i) instanceof Long) {
                if ((Long)list.get(i) > 0L) {
                    sb.append(list.get(i) + ",");
                    isNameAdded = true;
                }
            } else if (list.get(i) instanceof ParcelableLong) {
                if (((ParcelableLong)list.get(i)).longValue() > 0L) {
                    sb.append(list.get(i) + ",");
                    isNameAdded = true;
                }
            } else if (list.get(i) instanceof String) {
                sb.append("\"" + list.get(i) + "\",");
                isNameAdded = true;
            }
        }

        // The trailing comma is dropped only when something was added. With nothing added the
        // result is "" rather than "[]".
        if (isNameAdded) {
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");
            result = sb.toString();
        }

        return result;
    }

    /**
     * Applies the same rules as getArrayString, but walks any Collection in its own iteration
     * order.
     */
    public static String getCollectionAsString(Collection<?> list) {
        String result = "";
        int size = list.size();
        StringBuilder sb = new StringBuilder(size);

        sb.append("[");
        boolean isNameAdded = false;
        for (Object item : list) {
            if (item instanceof Integer) {
                if ((Integer) item > 0) {
                    sb.append(item + ",");
                    isNameAdded = true;
                }
            } else if (item instanceof Long) {
                if ((Long) item > 0L) {
                    sb.append(item + ",");
                    isNameAdded = true;
                }
            } else if (item instanceof ParcelableLong) {
                if (((ParcelableLong) item).longValue() > 0L) {
                    sb.append(item + ",");
                    isNameAdded = true;
                }
            } else if (item instanceof String) {
                sb.append("\"" + item + "\",");
                isNameAdded = true;
            }
        }

        if (isNameAdded) {
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");
            result = sb.toString();
        }

        return result;
    }

    /**
     * Wraps one value as a single-element quoted array, so "x" gives ["x"]. No escaping is done,
     * and null gives ["null"].
     */
    public static String getArrayStringFromString(String str) {
        return "[\"" + str + "\"]";
    }

    /**
     * Nulls sort after every non-null string, and two nulls compare equal. For example,
     * compareStrings(null, "a") returns 1.
     */
    public static int compareStrings(String string1, String string2) {
        if (string1 == null && string2 == null) return 0;

        if (string1 == null) {
            return 1;
        } else if (string2 == null) {
            return -1;
        }

        return string1.compareTo(string2);
    }

    /**
     * Uses the same null ordering as compareStrings, with case-insensitive comparison of non-null
     * values.
     */
    public static int compareStringsIgnoreCase(String string1, String string2) {
        if (string1 == null && string2 == null) return 0;

        if (string1 == null) {
            return 1;
        } else if (string2 == null) {
            return -1;
        }

        return string1.compareToIgnoreCase(string2);
    }

    /**
     * Returns the tight glyph box from Paint.getTextBounds, measured from the baseline origin.
     * Because of that, top is usually negative for text above the baseline.
     */
    public static Rect getBounds(String text, Typeface typeface, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds;
    }

    /**
     * Height of the text when wrapped to width pixels, with line spacing multiplier 1.0, no extra
     * spacing and font padding included.
     */
    public static int getTextHeight(String text, Typeface typeface, float textSize, int width)
    {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        StaticLayout staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        return staticLayout.getHeight();
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again. For example, a"b\ becomes a\"b\\. Null gives "".
     */
    public static String stringWithQuotesAndBackspaceEncoded(String s) {
        if (s == null) {
            return "";
        }
        s = s.replace("\\", "\\\\");
        return s.replace("\"", "\\\"");
    }

    /**
     * Both delimiters are quoted so they match literally. The lazy group takes the shortest text
     * after the first left match, so "a[x]b[y]" with "[" and "]" gives "x". Because "." does not
     * cross line terminators, a span across lines is not found, and no match returns "".
     */
    public static String findStringBetween(String text, String leftMatch, String rightMatch) {
        String result = "";
        Pattern pattern = Pattern.compile(Pattern.quote(leftMatch) + "(.*?)" + Pattern.quote(rightMatch));
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    /**
     * Removes each valid surrogate pair by skipping both chars, which drops characters outside the
     * Basic Multilingual Plane. Lone, unpaired surrogates are kept.
     */
    public static String stripSurrogatePairs(String text) {
        if (text == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i < text.length() - 1 && Character.isSurrogatePair(text.charAt(i), text.charAt(i + 1))) {
                i++;
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * A resId of zero or below is treated as no resource and yields "".
     */
    @SuppressLint("ResourceType")
    public static String getResourceString(@StringRes int resId) {
        if (resId > 0) {
            return ApplicationUtils.getApplicationContext().getString(resId);
        } else {
            return "";
        }
    }

    /**
     * Same rule as the single-argument version; formatArgs fill the resource's format
     * placeholders.
     */
    @SuppressLint("ResourceType")
    public static String getResourceString(@StringRes int resId, Object... formatArgs) {
        if (resId > 0) {
            return ApplicationUtils.getApplicationContext().getString(resId, formatArgs);
        } else {
            return "";
        }
    }

    /**
     * The quantity selects the plural form, and formatArgs fill its placeholders. There is no
     * guard on resId here.
     */
    public static String getQuantityStrings(@PluralsRes int resId, int quantity, Object... formatArgs) {
        Resources res = ApplicationUtils.getApplicationContext().getResources();
        return res.getQuantityString(resId, quantity, formatArgs);
    }

    /**
     * Looks up the string named prefix plus suffix in the app package. getIdentifier returns 0 for
     * an unknown name, and the exception getString then throws is turned into null.
     */
    public static String getDynamicStringWithPrefix(String stringResPrefix, String suffixString) {
        Context context = ApplicationUtils.getApplicationContext();
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(stringResPrefix + suffixString, "string", packageName);
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each suffix is lowercased with Locale.ROOT when requested, which keeps the result
     * independent of the device locale. This loop has no try/catch, so an exception from getString
     * on an unknown name leaves the method.
     */
    public static List<String> getDynamicStringsWithPrefix(String stringResPrefix, List<String> suffixStringList, boolean hasLowercaseSuffixResourceName) {
        Context context = ApplicationUtils.getApplicationContext();
        String packageName = context.getPackageName();
        Resources res = context.getResources();

        List<String> dynamicStringList = new ArrayList<>();
        for (int i = 0; i < suffixStringList.size(); i++) {
            String suffixString = hasLowercaseSuffixResourceName ? suffixStringList.get(i).toLowerCase(Locale.ROOT) : suffixStringList.get(i);
            int resId = res.getIdentifier(stringResPrefix + suffixString, "string", packageName);
            String dynamicString = context.getString(resId);
            if (dynamicString != null) {
                dynamicStringList.add(dynamicString);
            }
        }

        return dynamicStringList;
    }

    /**
     * A width of 0 leaves the image unconstrained; otherwise max-width is set in px. The image is
     * centered and given font size 0.
     */
    public static String resourceHtmlTextForWebView(String url, int width) {
        String imgStr = (width == 0) ?
                String.format(Locale.US, "<img src= \"%s\">", url) :
                String.format(Locale.US, "<img src= \"%1$s\" style=\"max-width: %2$dpx;\">", url, width);

        return htmlTextForWebView(imgStr, 0, true, 0);
    }

    /**
     * Uses the shared screen content font size, without centering.
     */
    public static String htmlTextForWebView(String text, int margin) {
        return htmlTextForWebView(text, TextViewUtils.SCREEN_CONTENT_FONT_SIZE, false, margin);
    }

    public static String htmlTextForWebView(String text, int fontSizeInPixel, int margin) {
        return htmlTextForWebView(text, fontSizeInPixel, false, margin);
    }

    /**
     * The heading size is fixed at 19 pixels for every page built through this overload.
     */
    public static String htmlTextForWebView(String text, int fontSizeInPixel, boolean center, int margin) {
        String textBeginCentered = center ? "<center>" : "";
        String textBeginEnd = center ? "</center>" : "";
        String contentString = textBeginCentered + text + textBeginEnd;
        return htmlStringForWebView(contentString, 19, fontSizeInPixel, margin);
    }

    /**
     * Cached stylesheet text. It stays null until the first htmlStringForWebView call loads it
     * from the bridezo.css asset.
     */
    public static String css = null;
    public static String htmlStringForWebView(String text, int headingFontSizeInPixel, int fontSizeInPixel, int margin) {
        if (css == null) {
            css = FileUtils.stringFromAssetFile("bridezo.css", null);
        }
        // Both pixel sizes go through UIUtils.convertPixelToFontSize before being written into the
        // CSS.
        float fontSizeInDP = UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), fontSizeInPixel);
        float headingFontSizeInDP = UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), headingFontSizeInPixel);
        text = text.replaceAll("href=\"#", "href=\"bridezo://#");
        text = text.replaceAll("href='#", "href='bridezo://#");
        // The asset CSS comes first and the generated rules second. Because later rules win at
        // equal specificity, the body, heading and link settings here override matching asset
        // rules. The font sizes are written without units.
        String htmlText = "<html><head>" +
                "<style type=\"text/css\">" +
                css +
                "</style>" +
                "<style type=\"text/css\">" +
                "body {font-size:" + fontSizeInDP + "; color:" + PCColors.parseColorToHexString(PCColors.defaultTextColor()) + "; margin:" + margin + "; padding:" + margin + ";} " +
                "h1 {font-size:" + headingFontSizeInDP + ";} " +
                "h2, h3, h4, h5, h6 {font-size:" + fontSizeInDP + ";} " +
                "a {color:" + PCColors.parseColorToHexString(FlavorUtils.getLinkColor()) + ";}" +
                "</style>" +
                "</head><body>" +
                text +
                "</body></html>";
        return htmlText;
    }

    /**
     * Wraps only non-empty content that contains neither "<html>" nor "<head>". If either tag is
     * present, or the content is null or empty, it is returned unchanged.
     */
    public static String getPCHtmlContent(String htmlContent) {
        if (!TextUtils.isEmpty(htmlContent) &&
                htmlContent.indexOf("<html>") < 0 &&
                htmlContent.indexOf("<head>") < 0)
        {
            htmlContent = htmlTextForWebView(
                    htmlContent, DefaultTextView.FONT_SIZE_DEFAULT, 10);
        }

        return htmlContent;
    }

    /**
     * Bolds everything before the first '.' and leaves the rest normal, so "$12.50" gets "$12" in
     * bold and ".50" normal. Text without '.' is returned as is, without spans.
     */
    public static CharSequence getAnnotationStyleCurrency(String textCurrency) {
        if (TextUtils.indexOf(textCurrency, '.') >= 0) {
            int decimalPointIndex = TextUtils.indexOf(textCurrency, '.');
            SpannableStringBuilder currency = new SpannableStringBuilder(textCurrency);
            currency.setSpan(new StyleSpan(Typeface.BOLD), 0, decimalPointIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            currency.setSpan(new StyleSpan(Typeface.NORMAL), decimalPointIndex, textCurrency.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return currency;
        } else {
            return textCurrency;
        }
    }

    /**
     * Reduces the input to digits and drops a leading 1 from 11-digit numbers. Only a 10-digit
     * result is returned; anything else gives null. For example, "+1 (555) 123-4567" becomes
     * "15551234567" and then "5551234567".
     */
    public static String strippedPhoneNumber(String phone) {
        phone = StringUtils.extractDigits(phone);
        if (phone.length() == 11 && phone.startsWith("1")) {
            phone = phone.substring(1);
        }

        if (phone.length() != 10) {
            return null;
        }

        return phone;
    }

    /**
     * The first '*' in the text is drawn as an info icon tinted with the link color. Tapping that
     * icon opens a dialog showing infoString. The text must contain a '*', since indexOf returns
     * -1 otherwise.
     */
    public static SpannableString getStringWithEmbeddedInfoIcon(final Context context, String text, final String infoString) {
        SpannableString spannableString = new SpannableString(text);

        ClickableSpan iconClicker = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                AlertUtils.displayDialog(context, infoString, android.R.string.ok, null);
            }
        };

        int iconTagPosition = spannableString.toString().indexOf("*");

        Drawable infoDrawable = ContextCompat.getDrawable(context, R.drawable.ic_info);
        infoDrawable = DrawableUtils.setDrawableColor(infoDrawable, FlavorUtils.getLinkColor());
        // Drawables start with empty bounds, so the icon is sized to its intrinsic dimensions
        // before being placed in the span.
        infoDrawable.setBounds(0, 0, infoDrawable.getIntrinsicWidth(), infoDrawable.getIntrinsicHeight());
        VerticalImageSpan image = new VerticalImageSpan(infoDrawable);

        // The image and click spans cover the same single '*' character, so the icon itself is the
        // tap target.
        spannableString.setSpan(image, iconTagPosition, iconTagPosition + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(iconClicker, iconTagPosition, iconTagPosition + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Each space-separated word gets its first character upper case and the rest lower case, so
     * "hELLO wORLD" becomes "Hello World". A one-character string is only uppercased.
     */
    @NonNull
    public static String capitalizedString(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }

        if (s.length() == 1) {
            return s.toUpperCase();
        }

        StringBuilder sb = new StringBuilder();

        // Splitting on a single space yields empty tokens for repeated spaces. These are kept as
        // spaces, and the final trim removes only the outer ones.
        String[] words = s.split(" ");
        for (String word : words) {
            if (!word.isEmpty()) {
                word = word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
            }
            sb.append(word).append(" ");
        }

        return sb.toString().trim();
    }

    /**
     * Bolds each dollar amount, including the "$" sign. For example, "Pay $1,200.50 now" bolds
     * "$1,200.50". Comma groups may hold any number of digits.
     */
    public static Spannable getSpannableWithBoldDollarValues(String text) {
        Spannable span = Spannable.Factory.getInstance().newSpannable(text);
        final Pattern p = Pattern.compile("\\$(\\d+(,\\d+)*(\\.\\d+)?)"); // Matches '$123,423.45'
        final Matcher m = p.matcher(text);

        int boldStart;
        int boldEnd;
        while (m.find()) {
            boldStart = m.start();
            boldEnd = m.end();
            span.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }
}
