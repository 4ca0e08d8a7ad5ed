/*
 * Holds the JSON payload of a message resource: chart series with a title, footer, type and y-axis
 * kind, an optional disclaimer, style and account maps, and a list of questions. Chart readers
 * look up a series by its description, then take its first or last point or a copy rebased to
 * start at zero. Questions are turned into required FormField objects that each hold one part.
 * clone copies each nested model through that model's own clone, and every equality check goes to
 * ModelUtils.isEqual.
 */
package com.bridezo.pcapandroid.core.model.messages;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.internal.LinkedTreeMap;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMessageJsonContent implements Serializable, Cloneable {

    //region Constants
    public static final String BAR_CHART_INVESTABLE_CASH = "BAR_CHART_INVESTABLE_CASH";
    public static final String BAR_CHART_EMERGENCY_FUND = "BAR_CHART_EMERGENCY_FUND";
    public static final String BAR_CHART_TARGETED_BANK = "BAR_CHART_TARGETED_BANK";
    public static final String PIE_CHART_INVESTABLE_CASH = "PIE_CHART_INVESTABLE_CASH";
    //endregion

    //region UserMessageQuestion

    public static class UserMessageQuestion implements Serializable, Cloneable {

        //region UserMessageQuestionOption

        public static class UserMessageQuestionOption implements Serializable, Cloneable {

            @Nullable
            public String label;

            public UserMessageQuestionOption() {
                this.label = null;
            }

            //region Overrides

            @Override
            public Object clone() {
                UserMessageQuestionOption clone = new UserMessageQuestionOption();
                if (this.label != null) {
                    clone.label = new String(this.label);
                }
                return clone;
            }

            @Override
            public boolean equals(@Nullable Object object) {
                return ModelUtils.isEqual(this, object);
            }

            //endregion

        }

        //endregion

        //region Class members
        @Nullable
        public String type;
        @Nullable
        public String name;
        @Nullable
        public String question;
        @Nullable
        public List<UserMessageQuestionOption> options;
        //endregion

        public UserMessageQuestion() {
            this.type = null;
            this.name = null;
            this.question = null;
            this.options = null;
        }

        //region Overrides

        @Override
        public Object clone() {
            UserMessageQuestion clone = new UserMessageQuestion();
            if (this.type != null) {
                clone.type = new String(this.type);
            }
            if (this.name != null) {
                clone.name = new String(this.name);
            }
            if (this.question != null) {
                clone.question = new String(this.question);
            }
            // Options are cloned one by one into a list sized to the original, so the copy's
            // options can be changed without touching these.
            if (this.options != null) {
                clone.options = new ArrayList<>(this.options.size());
                for (UserMessageQuestionOption option : this.options) {
                    clone.options.add((UserMessageQuestionOption) option.clone());
                }
            }
            return clone;
        }

        @Override
        public boolean equals(@Nullable Object object) {
            return ModelUtils.isEqual(this, object);
        }

        //endregion

        public FormField translateToFormField() {
            // Builds a required FormField holding exactly one part: name becomes the part id,
            // question its display name and type its type, each copied only when non-empty, so
            // empty values leave the part's defaults in place.
            FormField formField = new FormField();
            formField.isRequired = true;
            FormFieldPart formFieldPart = new FormFieldPart();
            if (!TextUtils.isEmpty(this.name)) {
                formFieldPart.id = new String(this.name);
            }
            if (!TextUtils.isEmpty(this.question)) {
                formFieldPart.name = new String(this.question);
            }
            if (!TextUtils.isEmpty(this.type)) {
                // A RADIO question is mapped to the part type OPTIONS, and any other non-empty
                // type is carried over as is; the check is case-sensitive, so radio in lower case
                // is not renamed.
                if (this.type.equals("RADIO")) {
                    formFieldPart.type = "OPTIONS";
                } else {
                    formFieldPart.type = new String(this.type);
                }
            }
            // Options are attached only when the part reports itself as a drop-down; each
            // non-empty label serves as both its valid id and its valid value, and empty labels
            // are skipped.
            if (formFieldPart.isDropDown() && (this.options != null)) {
                for (UserMessageQuestionOption option : this.options) {
                    if (!TextUtils.isEmpty(option.label)) {
                        formFieldPart.validIds.add(new String(option.label));
                        formFieldPart.validValues.add(new String(option.label));
                    }
                }
            }
            formField.parts = new ArrayList<>(1);
            formField.parts.add(formFieldPart);
            return formField;
        }
    }

    //endregion

    //region UserMessageChartAxisType

    public static class UserMessageChartAxisType implements Serializable, Cloneable {

        //region Class members
        public String y = null;
        //endregion

        //region Overrides

        @Override
        public Object clone() {
            UserMessageChartAxisType clone = new UserMessageChartAxisType();
            if (this.y != null) {
                clone.y = new String(this.y);
            }
            return clone;
        }

        @Override
        public boolean equals(@Nullable Object object) {
            return ModelUtils.isEqual(this, object);
        }

        //endregion

        //region Methods

        public UserMessageChartYAxisType getYAxisType() {
            // Only the text DOLLAR, in any case, gives DOLLAR; a null, empty or any other value
            // falls back to PERCENT.
            if (!TextUtils.isEmpty(this.y) && this.y.equalsIgnoreCase("DOLLAR")) {
                return UserMessageChartYAxisType.DOLLAR;
            } else {
                return UserMessageChartYAxisType.PERCENT;
            }
        }

        //endregion

    }

    //endregion

    //region UserMessageChartYAxisType

    public enum UserMessageChartYAxisType {
        PERCENT,
        DOLLAR
    }

    //endregion

    //region Class members
    public List<UserMessageChartData> chartData = null;
    public String chartTitle = null;
    public String chartFooter = null;
    public String chartType = null;
    public UserMessageChartAxisType chartAxisType = null;
    public UserMessageDisclaimer disclaimer = null;
    public HashMap<String, String> style = null;
    /**
     * Each key maps to a LinkedTreeMap, the map type Gson produces for JSON objects read without a
     * declared class.
     */
    public Map<String, LinkedTreeMap<String, Object>> accountMap = null;
    @Nullable
    public List<UserMessageQuestion> questions;
    //endregion

    //region Overrides

    @Override
    public Object clone() {
        UserMessageJsonContent clone = new UserMessageJsonContent();
        if (this.chartTitle != null) {
            clone.chartTitle = new String(this.chartTitle);
        }
        if (this.chartFooter != null) {
            clone.chartFooter = new String(this.chartFooter);
        }
        if (this.chartType != null) {
            clone.chartType = new String(this.chartType);
        }
        if (this.chartAxisType != null) {
            clone.chartAxisType = (UserMessageChartAxisType) this.chartAxisType.clone();
        }
        // A null list stays null; each series is cloned, and that clone in turn clones its points.
        if (this.chartData != null) {
            clone.chartData = new ArrayList<>();
            for (UserMessageChartData chartData : this.chartData) {
                clone.chartData.add((UserMessageChartData) chartData.clone());
            }
        }
        if (disclaimer != null) {
            clone.disclaimer = (UserMessageDisclaimer) disclaimer.clone();
        }
        if (style != null) {
            clone.style = new HashMap<>(style);
        }
        // accountMap gets a new outer map, but its LinkedTreeMap values are the same objects as in
        // the original, so changing an inner map changes both.
        if (accountMap != null) {
            clone.accountMap = new HashMap<>(accountMap);
        }
        if (this.questions != null) {
            clone.questions = new ArrayList<>(this.questions.size());
            for (UserMessageQuestion question : this.questions) {
                clone.questions.add((UserMessageQuestion) question.clone());
            }
        }
        return clone;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        return ModelUtils.isEqual(this, object);
    }

    //endregion

    //region Verify Methods
    public boolean isChartTypeInvestableCash() {
        // A null or empty chartType makes every isChartType check false; otherwise case is
        // ignored, so bar_chart_emergency_fund matches BAR_CHART_EMERGENCY_FUND.
        return (!TextUtils.isEmpty(chartType)
                && chartType.equalsIgnoreCase(BAR_CHART_INVESTABLE_CASH));
    }

    public boolean isChartTypeEmergencyFund() {
        return (!TextUtils.isEmpty(chartType)
                && chartType.equalsIgnoreCase(BAR_CHART_EMERGENCY_FUND));
    }

    public boolean isChartTypeInvestableCashPieChart() {
        return (!TextUtils.isEmpty(chartType)
                && chartType.equalsIgnoreCase(PIE_CHART_INVESTABLE_CASH));
    }

    public boolean isChartTypeTargetedBank() {
        return (!TextUtils.isEmpty(chartType) && chartType.equalsIgnoreCase(BAR_CHART_TARGETED_BANK));
    }
    //endregion

    //region Create methods

    public UserMessageChartData.UserMessageChartDataPoint getInvestedCashFirstDataPoint() {
        // Series are looked up by their description text; when none matches, the empty list leads
        // getFirstDataPoint to return a new (0, 0.0) point rather than null.
        return getFirstDataPoint(getListDataByDescription("Invested cash growth"));
    }

    /**
     * Returns the whole last point of the invested cash series, not just its y value.
     */
    public UserMessageChartData.UserMessageChartDataPoint getInvestedCashLastDataY() {
        return getLastDataPoint(getListDataByDescription("Invested cash growth"));
    }

    public UserMessageChartData.UserMessageChartDataPoint getIdleCashLastDataY() {
        return getLastDataPoint(getListDataByDescription("Idle cash growth"));
    }

    public final UserMessageChartData.UserMessageChartDataPoint getFirstDataPoint(List<UserMessageChartData.UserMessageChartDataPoint> data) {
        if (data == null || data.isEmpty()) {
            // A missing or empty series yields a fresh origin point instead of null; a found point
            // is the stored object itself, so changing it changes the chart data.
            return new UserMessageChartData.UserMessageChartDataPoint();
        }
        return data.get(0);
    }

    public final UserMessageChartData.UserMessageChartDataPoint getLastDataPoint(List<UserMessageChartData.UserMessageChartDataPoint> data) {
        if (data == null || data.isEmpty()) {
            return new UserMessageChartData.UserMessageChartDataPoint();
        }
        // The last point is at index size - 1, for example index 2 in a three-point series.
        return data.get(data.size() - 1);
    }

    public List<UserMessageChartData.UserMessageChartDataPoint> getInvestedCashData() {
        // Unlike the point getters, these return new point objects rebased by getListData, so the
        // stored series is not modified.
        return getListData(getListDataByDescription("Invested cash growth"));
    }

    public List<UserMessageChartData.UserMessageChartDataPoint> getIdleCashData() {
        return getListData(getListDataByDescription("Idle cash growth"));
    }

    public final List<UserMessageChartData.UserMessageChartDataPoint> getListDataByDescription(String description) {
        // With no chart data at all, an empty list comes back instead of null.
        if (this.chartData == null) {
            return new ArrayList<>();
        }
        for (UserMessageChartData chartData : this.chartData) {
            // The first series that matches the description, ignoring case, and has at least one
            // point wins; a matching but empty series is passed over in favour of a later match.
            // The matching list is returned as stored, not copied.
            if (description.equalsIgnoreCase(chartData.description) && chartData.data.size() > 0) {
                return chartData.data;
            }
        }
        return new ArrayList<>();
    }

    // Shifts every point so that the series starts at y = 0
    public final List<UserMessageChartData.UserMessageChartDataPoint> getListData(List<UserMessageChartData.UserMessageChartDataPoint> listData) {
        List<UserMessageChartData.UserMessageChartDataPoint> ret = new ArrayList<>();
        // An empty input returns an empty list before any point is read, since there is no first y
        // value to take as the offset.
        if (listData.isEmpty()) {
            return new ArrayList<>();
        }
        // Example: y values 100.0, 150.0 and 130.0 give an offset of 100.0 and results of 0.0,
        // 50.0 and 30.0, with each x kept as it was.
        double offset = listData.get(0).y;
        long index;
        for (UserMessageChartData.UserMessageChartDataPoint item : listData) {
            index = item.x;
            ret.add(new UserMessageChartData.UserMessageChartDataPoint(index, (item.y - offset)));
        }
        return ret;
    }

    //endregion

    @Nullable
    public List<FormField> getFormFieldQuestions() {
        // A null questions list gives null and an empty one gives an empty list; otherwise each
        // question becomes one FormField, in the same order.
        List<FormField> formFields = null;
        if (this.questions != null) {
            formFields = new ArrayList<>(this.questions.size());
            for (UserMessageQuestion question : this.questions) {
                formFields.add(question.translateToFormField());
            }
        }
        return formFields;
    }


}
