/*
 * Tracks which first-time menu, settings and referral events the current user has already
 * triggered. A singleton holds each group as an EnumSet, stored in preferences for the current
 * user as one long built by EnumSetUtils under its own key. Each set has a dirty flag.
 * getCurrentEventStatusFlags rereads a set only while its flag is set, then clears it, and
 * setEventStatusFlag adds, saves and sets the flag again. resetDirtyFlags marks all three for a
 * reread on their next check.
 */
package com.bridezo.pcapandroid.core.analytics;

import android.content.Context;

import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.util.EnumSetUtils;

import java.util.EnumSet;

public class MixpanelEventFlag {

    public enum EventFlagType {
        MENU_EVENT_FLAG,
        SETTINGS_EVENT_FLAG,
        RETIREMENT_PLANNER_EVENT_FLAG,
        REFERRAL_EVENT_FLAG,
    }

    /**
     * Created on the first getInstance call; keeps that first context for every later preference
     * access.
     */
    public static MixpanelEventFlag instance;
    public Context context;

    /**
     * Dirty flags start true, so the first getCurrentEventStatusFlags for each group reads
     * preferences instead of using the still-null set.
     */
    public boolean isDirtyMenuEventFlag = true;
    /**
     * Null until its group is first loaded; saveToPreferences and setEventStatusFlag expect it to
     * be loaded.
     */
    public EnumSet<MenuEventFlag> menuEventFlags;

    public boolean isDirtySettingsEventFlag = true;
    public EnumSet<SettingsEventFlag> settingsEventFlags;

    public boolean isDirtyReferralEventFlag = true;
    public EnumSet<ReferralEventFlag> referralEventFlag;

    /**
     * Loads all three groups, then saves them back; where no value was stored, this writes the
     * encoding of an empty set, so the key exists from then on. The loads must come first because
     * saving reads the in-memory sets.
     */
    public MixpanelEventFlag(Context context)
    {
        this.context = context;
        getCurrentEventStatusFlags(EventFlagType.MENU_EVENT_FLAG);
        getCurrentEventStatusFlags(EventFlagType.SETTINGS_EVENT_FLAG);
        getCurrentEventStatusFlags(EventFlagType.REFERRAL_EVENT_FLAG);
        saveToPreferences(EventFlagType.MENU_EVENT_FLAG);
        saveToPreferences(EventFlagType.SETTINGS_EVENT_FLAG);
        saveToPreferences(EventFlagType.REFERRAL_EVENT_FLAG);
    }

    /**
     * The context only matters on the first call; later calls ignore it.
     */
    public static MixpanelEventFlag getInstance(Context context)
    {
        if (instance == null) {
            instance = new MixpanelEventFlag(context);
        }


        return instance;
    }

    /**
     * event must belong to the enum matching eventFlagType, or the cast throws ClassCastException.
     * The flag is added in memory before saveToPreferences because saving encodes the in-memory
     * set. Setting the dirty flag afterwards makes the next check reread the stored value. Adding
     * a flag that is already present leaves the set unchanged but still writes it.
     */
    public void setEventStatusFlag(Enum event, EventFlagType eventFlagType) {
        switch (eventFlagType) {
            case MENU_EVENT_FLAG:
                menuEventFlags.add((MenuEventFlag) event);
                saveToPreferences(eventFlagType);
                isDirtyMenuEventFlag = true;
                break;
            case SETTINGS_EVENT_FLAG:
                settingsEventFlags.add((SettingsEventFlag) event);
                saveToPreferences(eventFlagType);
                isDirtySettingsEventFlag = true;
                break;
            case REFERRAL_EVENT_FLAG:
                referralEventFlag.add((ReferralEventFlag) event);
                saveToPreferences(eventFlagType);
                isDirtyReferralEventFlag = true;
                break;
        }
    }

    /**
     * Reloads the group if dirty, then tests membership; an event from a different enum is not
     * found and yields false.
     */
    public boolean containsEventStatusFlagChecked(Enum event, EventFlagType eventFlagType) {
        getCurrentEventStatusFlags(eventFlagType);

        boolean res = false;

        switch (eventFlagType) {
            case MENU_EVENT_FLAG:
                res = menuEventFlags.contains(event);
                break;
            case SETTINGS_EVENT_FLAG:
                res = settingsEventFlags.contains(event);
                break;
            case REFERRAL_EVENT_FLAG:
                res = referralEventFlag.contains(event);
                break;
        }

        return res;
    }

    /**
     * Each case reads its own key only while its dirty flag is set, decodes it with EnumSetUtils
     * for that group's enum, and clears the flag; a clean group keeps its in-memory set untouched.
     */
    public final void getCurrentEventStatusFlags(EventFlagType eventFlagType) {
        switch (eventFlagType) {
            case MENU_EVENT_FLAG:
                if (isDirtyMenuEventFlag) {
                    long encodedEventFlag = PreferenceUtils.getLongForCurrentUser(context, "menu_first_time_events", -1L);
                    if (encodedEventFlag != -1L) {
                        menuEventFlags = EnumSetUtils.decode(encodedEventFlag, MenuEventFlag.class);
                    }
                    else { // -1 means nothing stored yet
                        menuEventFlags = EnumSet.noneOf(MenuEventFlag.class);
                    }
                    isDirtyMenuEventFlag = false;
                }
                break;
            case SETTINGS_EVENT_FLAG:
                if (isDirtySettingsEventFlag) {
                    long encodedEventFlag = PreferenceUtils.getLongForCurrentUser(context, "settings_first_time_events", -1L);
                    if (encodedEventFlag != -1L) {
                        settingsEventFlags = EnumSetUtils.decode(encodedEventFlag, SettingsEventFlag.class);
                    }
                    else {
                        settingsEventFlags = EnumSet.noneOf(SettingsEventFlag.class);
                    }

                    isDirtySettingsEventFlag = false;
                }
                break;
            case REFERRAL_EVENT_FLAG:
                if (isDirtyReferralEventFlag) {
                    long encodedEventFlag = PreferenceUtils.getLongForCurrentUser(context, "referral_first_time_events", -1L);
                    if (encodedEventFlag != -1L) {
                        referralEventFlag = EnumSetUtils.decode(encodedEventFlag, ReferralEventFlag.class);
                    }
                    else {
                        referralEventFlag = EnumSet.noneOf(ReferralEventFlag.class);
                    }

                    isDirtyReferralEventFlag = false;
                }
                break;
        }
    }

    /**
     * Encodes the group's current in-memory set and overwrites its per-user key; the set must have
     * been loaded first.
     */
    public final void saveToPreferences(EventFlagType eventFlagType) {
        long encodedEventFlag;
        switch (eventFlagType) {
            case MENU_EVENT_FLAG:
                encodedEventFlag = EnumSetUtils.encode(menuEventFlags);
                PreferenceUtils.setPreferenceForCurrentUser(context, "menu_first_time_events", encodedEventFlag);
                break;
            case SETTINGS_EVENT_FLAG:
                encodedEventFlag = EnumSetUtils.encode(settingsEventFlags);
                PreferenceUtils.setPreferenceForCurrentUser(context, "settings_first_time_events", encodedEventFlag);
                break;
            case REFERRAL_EVENT_FLAG:
                encodedEventFlag = EnumSetUtils.encode(referralEventFlag);
                PreferenceUtils.setPreferenceForCurrentUser(context, "referral_first_time_events", encodedEventFlag);
                break;
        }
    }

    /**
     * Only marks the groups; the sets are reread lazily by the next getCurrentEventStatusFlags or
     * containsEventStatusFlagChecked.
     */
    public void resetDirtyFlags() {
        isDirtySettingsEventFlag = isDirtyMenuEventFlag = isDirtyReferralEventFlag = true;
    }

    /**
     * Each constant carries a distinct single bit in nativeLong, from 1 << 0 through 1 << 20, e.g.
     * CASH_FLOW_VISITED is 1 << 3 = 8. The shifts are int expressions widened to long, so only
     * shifts up to 30 give positive single bits.
     */
    public enum MenuEventFlag {
        SHARE_REFERRAL_VISITED(1),
        DASHBOARD_VISITED(1 << 1),
        TRANSACTIONS_VISITED(1 << 2),
        CASH_FLOW_VISITED(1 << 3),
        BUDGETING_VISITED(1 << 4),
        PORTFOLIO_VISITED(1 << 5),
        STRATEGY_VISITED(1 << 6),
        HOLDINGS_VISITED(1 << 7),
        ALLOCATION_VISITED(1 << 8),
        US_SECTORS_VISITED(1 << 9),
        ALLOCATION_CHECKUP_VISITED(1 << 10),
        COSTS_CHECKUP_VISITED(1 << 11),
        STOCKS_CHECKUP_VISITED(1 << 12),
        ADVISOR_PAGE_VISITED(1 << 13),
        RESOURCES_VISITED(1 << 14),
        RESEARCH_AND_INSIGHTS_VISITED(1 << 15),
        SETTINGS_VISITED(1 << 16),
        OVERFLOW_MENU_VISITED(1 << 17),
        NOTIFICATIONS_VISITED(1 << 18),
        COMPLETENESS_METER_MENU_VISITED(1 << 19),
        LOCK_AND_EXIT_VISITED(1 << 20);

        MenuEventFlag(long nativeLong) {
            this.nativeLong = nativeLong;
        }

        public final long nativeLong;
    }

    /**
     * Eight settings flags with nativeLong values from 1 through 128, one bit each, e.g.
     * SIGN_OUT_VISITED is 1 << 5 = 32.
     */
    public enum SettingsEventFlag {
        ACCOUNT_VISITED(1),
        EMAIL_NOTIFICATIONS_VISITED(1 << 1),
        TRANSACTIONS_WIDGET_VISITED(1 << 2),
        PUSH_NOTIFICATIONS_VISITED(1 << 3),
        PERSONAL_CAPITAL_VERSION_VISITED(1 << 4),
        SIGN_OUT_VISITED(1 << 5),
        PREFERENCES_VISITED(1 << 6),
        WEARABLE_NOTIFICATIONS_VISITED(1 << 7);

        SettingsEventFlag(long nativeLong) {
            this.nativeLong = nativeLong;
        }

        public final long nativeLong;
    }

    /**
     * Two flags with nativeLong values 1 and 2.
     */
    public enum RetirementPlannerEventFlag {
        SHAPE_STATUS_CLICKED(1),
        SEE_RECOMMENDATIONS_CLICKED(1 << 1);

        RetirementPlannerEventFlag(long nativeLong) {
            this.nativeLong = nativeLong;
        }

        public final long nativeLong;
    }

    /**
     * Two referral flags with values 1 and 2, kept in the set stored under the referral key.
     */
    public enum ReferralEventFlag {
        SHARE_INVITE_LINK_VISITED(1),
        INVITE_VIA_CONTACTS_VISITED(1 << 1);

        ReferralEventFlag(long nativeLong) {
            this.nativeLong = nativeLong;
        }

        public final long nativeLong;
    }
}
