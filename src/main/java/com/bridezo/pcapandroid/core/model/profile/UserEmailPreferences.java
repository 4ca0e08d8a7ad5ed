package com.bridezo.pcapandroid.core.model.profile;

import androidx.annotation.StringRes;

import com.bridezo.pcapandroid.core.R;

public class UserEmailPreferences {
    public boolean DAILY_EMAIL = false;
    public boolean WEEKLY_EMAIL = false;
    public boolean ADVISORY = false;
    public boolean ENGAGEMENT = false;
    public boolean INSIGHTS = false;
    public boolean PERSONAL_CAPITAL = false;
    public boolean GUIDELINE = false;
    public boolean WEALTH_MANAGEMENT = false;
    public boolean GLOBAL_EMAIL_UNSUBSCRIPTION = false;

    public UserEmailPreferences copy() {
        UserEmailPreferences copyPreferences = new UserEmailPreferences();
        copyPreferences.DAILY_EMAIL = DAILY_EMAIL;
        copyPreferences.WEEKLY_EMAIL = WEEKLY_EMAIL;
        copyPreferences.ADVISORY = ADVISORY;
        copyPreferences.ENGAGEMENT = ENGAGEMENT;
        copyPreferences.INSIGHTS = INSIGHTS;
        copyPreferences.PERSONAL_CAPITAL = PERSONAL_CAPITAL;
        copyPreferences.GUIDELINE = GUIDELINE;
        copyPreferences.WEALTH_MANAGEMENT = WEALTH_MANAGEMENT;
        copyPreferences.GLOBAL_EMAIL_UNSUBSCRIPTION = GLOBAL_EMAIL_UNSUBSCRIPTION;
        return copyPreferences;
    }

    public enum eEMAIL_PREFERENCE {
        DAILY_EMAIL(R.string.preference_daily_email, R.string.preference_daily_email_description),
        WEEKLY_EMAIL(R.string.preference_weekly_email, R.string.preference_weekly_email_description),
        ENGAGEMENT(R.string.preference_engagement, R.string.preference_engagement_description),
        INSIGHTS(R.string.preference_insights, R.string.preference_insights_description),
        ADVISORY(R.string.preference_advisor, R.string.preference_advisor_description),
        PERSONAL_CAPITAL(R.string.preference_personal_capital, R.string.preference_personal_capital_description),
        GUIDELINE(R.string.preference_guideline, R.string.preference_guideline_description),
        WEALTH_MANAGEMENT(R.string.preference_wealth_management, R.string.preference_wealth_management_description),
        GLOBAL_EMAIL_UNSUBSCRIPTION(R.string.preference_global_email_unsubscription, 0);

        public int titleStringRes;
        public int descriptionStringRes;

        eEMAIL_PREFERENCE(@StringRes int titleStringRes, @StringRes int descriptionStringRes) {
            this.titleStringRes = titleStringRes;
            this.descriptionStringRes = descriptionStringRes;
        }

        public int getTitleStringRes() {
            return titleStringRes;
        }

        public int getDescriptionStringRes() {
            return descriptionStringRes;
        }
    }
}
