package com.bridezo.pcapandroid.core.model.uipreference;

import java.io.Serializable;
import java.util.List;

public class UIPreferences implements Serializable {
    public List<String> enabledFPTopicsList;
    public UIPreferencesUIPreferences uiPreferences;
    public UIPreferencesFeatures features;
    public UIPreferencesParticipantPreferences participantPreferences;

    public boolean isShowPersonalStrategy() {
        return features != null ?
                features.MYSTRATEGY_VIEW : false;
    }

    public boolean isAddFundsEligible() {
        return features != null ? features.ADD_FUNDS_ELIGIBLE : false;
    }

    public boolean isUserReferralEnabled() {
       return  features != null ? features.USER_REFERRAL_PROGRAM : false;
    }
}
