/*
 * Models a completeness meter: a score, title texts and steps that each hold tips with
 * case-insensitive status strings. getInfoList flattens the INCOMPLETE and UNAVAILABLE tips of all
 * steps into one list, writing each owning step's key and title onto the tip objects themselves.
 * isVisible hides the meter when there are no steps or the score is exactly 100, and otherwise
 * shows it if at least one tip is visible. A static helper picks a drawable from a style and a
 * status and tints it for light or dark mode. Action URLs gain a source query parameter only when
 * they lead to the appointment screen.
 */
package com.bridezo.pcapandroid.core.model;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.ui.widget.EllipseImageView;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.UriUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CompletenessMeterInfo implements Serializable {

    /**
     * Value of the "source" query parameter that getUrl appends to appointment links.
     */
    public static final String COMPLETENESS_METER_SOURCE = "COMPLETENESS_METER";

    public static final double ZERO_PROGRESS = 0.0;
    public static final double COMPLETE_PROGRESS = 100.0;

    public static final String STATUS_INCOMPLETE = "INCOMPLETE";
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_SKIPPED = "SKIPPED";
    public static final String STATUS_UNAVAILABLE = "UNAVAILABLE";

    public String meterTitle;
    public String meterSummary;
    /**
     * Compared with COMPLETE_PROGRESS by exact double equality in isVisible, so a score such as
     * 99.99 still counts as incomplete.
     */
    public double scorePercentage;
    public String scoreTitle;
    public List<CompletenessMeterStep> steps;


    public static void setCompletenessMeterImageResource(@NonNull EllipseImageView imageView, String style, String status) {
        // With style "card" and status "INCOMPLETE" the name becomes
        // "ic_completeness_card_incomplete" after lowercasing; Locale.US keeps formatting and case
        // mapping independent of the device locale.
        String resourceName = String.format(Locale.US, "ic_completeness_%s_%s", style, status);
        resourceName = resourceName.toLowerCase(Locale.US);
        int imageResourceId = DrawableUtils.getDrawableIDByResourceName(resourceName);
        // A zero id is treated as no matching drawable, and the view is hidden instead of showing
        // an empty image.
        if (imageResourceId != 0) {
            imageView.setImage(imageResourceId);
            // The two tints are inverted: light mode gets a light foreground on a dark background,
            // and dark mode gets a dark foreground on a light background.
            int imageTint = PCColors.isLightMode() ? PCColors.defaultLightForegroundColor() : PCColors.defaultDarkForegroundColor();
            imageView.setImageTint(imageTint);

            imageTint = PCColors.isLightMode() ? PCColors.defaultDarkBackgroundColor() : PCColors.defaultLightBackgroundColor();
            imageView.setBackgroundTint(imageTint);

            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }


    /**
     * A null steps list gives an empty list. Tips keep their order within steps, and steps keep
     * their list order.
     */
    public List<CompletenessMeterStepTip> getInfoList() {
        List<CompletenessMeterStepTip> stepTipList = new ArrayList<>();
        if (steps == null) {
            return stepTipList;
        }

        for (int i = 0; i < steps.size(); i++) {
            CompletenessMeterStep step = steps.get(i);
            for (CompletenessMeterStepTip stepTip : step.tips) {
                if (STATUS_INCOMPLETE.equalsIgnoreCase(stepTip.status) || STATUS_UNAVAILABLE.equalsIgnoreCase(stepTip.status)) {
                    // The tip objects held by the step are changed in place, so these fields stay
                    // set on them after the call. Repeated calls write the same values again.
                    stepTip.stepKey = step.key;
                    stepTip.stepTitle = step.title;
                    stepTipList.add(stepTip);
                }
            }
        }
        return stepTipList;
    }

    public boolean isVisible() {
        if (steps == null) {
            return false;
        }

        if (scorePercentage == CompletenessMeterInfo.COMPLETE_PROGRESS) {
            return false;
        }

        boolean visible = false;
        // The break leaves only the inner loop, but once visible is true nothing resets it, so the
        // result is the same.
        for (CompletenessMeterStep step : steps) {
            for (CompletenessMeterStepTip tip : step.tips) {
                if (tip.isVisible()) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }



    public static class CompletenessMeterStep {
        public String key;
        public String title;
        public String status;

        public String summary;
        public List<CompletenessMeterStepTip> tips;
    }

    /**
     * stepKey and stepTitle stay unset until getInfoList copies them from the owning step.
     */
    public static class CompletenessMeterStepTip {
        public String key;
        public String stepKey;
        public String stepTitle;

        public String summary;
        public String unavailableReason;
        public String status;
        public String skipText;

        public List<CompletenessMeterStepDetailAction> actions;

        /**
         * A tip is skippable only when it carries a non-empty skip text.
         */
        public boolean isSkippable() {
            return !TextUtils.isEmpty(this.skipText);
        }

        public boolean isVisible() {
            // && binds tighter than ||, so a tip is visible when its status is neither COMPLETED
            // nor SKIPPED, or when it is UNAVAILABLE. "skipped" gives false, and a null status
            // gives true.
            return !STATUS_COMPLETED.equalsIgnoreCase(status) && !STATUS_SKIPPED.equalsIgnoreCase(status) || STATUS_UNAVAILABLE.equalsIgnoreCase(status);
        }
    }


    public static class CompletenessMeterStepDetailAction {
        public String key;
        public String title;
        public String url;

        /**
         * The path of the navigation URI built from url, together with the tablet flag, selects
         * the target screen. Only for the appointment screen is source=COMPLETENESS_METER appended
         * to the raw url; every other url is returned unchanged.
         */
        public String getUrl() {
            Uri uri = UriUtils.buildNavigationUri(url);
            boolean isTablet = DeviceUtils.isTablet(ApplicationUtils.getApplicationContext());
            NavigationCode navigationCode = AppNavigationUtils.getNavigationCodeByPath(uri.getPath(), isTablet);

            if (NavigationCode.AppNavigationScreenAppointment == navigationCode) {
                Uri.Builder builder = Uri.parse(this.url).buildUpon();
                builder.appendQueryParameter("source", COMPLETENESS_METER_SOURCE);
                return builder.toString();
            }

            return this.url;
        }
    }
}
