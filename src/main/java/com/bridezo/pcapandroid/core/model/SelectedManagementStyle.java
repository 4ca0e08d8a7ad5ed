/*
 * Lists investment management styles, each carrying a power-of-two int, and converts between
 * styles and display strings. It has two description tables that differ only for ROBO_ADVISOR,
 * "Robo-Advisor" versus "Roboadvisor". Each reverse lookup matches only against its own table, so
 * a string has to go back through the lookup paired with the table that produced it.
 */
package com.bridezo.pcapandroid.core.model;

public enum SelectedManagementStyle {
    /**
     * The values double each step, so each style occupies a distinct bit.
     */
    NONE(1),
    FIRST_TIME(2),
    WORK_RETIREMENT(4),
    ROBO_ADVISOR(8),
    ADVISOR(16),
    CFP(32),
    INDEPENDENT(64);

    /**
     * Returned for NONE by both description tables.
     */
    public static final String MANAGEMENT_STYLE_OTHER = "Other";
    public final int val;

    SelectedManagementStyle(int val) {
        this.val = val;
    }

    /**
     * NONE reaches the default branch and yields "Other"; a null argument throws a
     * NullPointerException because switch cannot take a null enum.
     */
    public static String getManagementStyleDescription(SelectedManagementStyle selectedStyle) {
        switch (selectedStyle) {
            case FIRST_TIME:
                return "First Time Investor";
            case WORK_RETIREMENT:
                return "Work Retirement Plan (ex. 401k, IRA)";
            case ROBO_ADVISOR:
                return "Robo-Advisor";
            case ADVISOR:
                return "Work with an Advisor";
            case CFP:
                return "Certified Financial Planner";
            case INDEPENDENT:
                return "Do It Myself";
            default:
                return MANAGEMENT_STYLE_OTHER;
        }
    }

    /**
     * Same as getManagementStyleDescription except that ROBO_ADVISOR maps to "Roboadvisor".
     */
    public static String getManagementStyleDescriptionValues(SelectedManagementStyle selectedStyle) {
        switch (selectedStyle) {
            case FIRST_TIME:
                return "First Time Investor";
            case WORK_RETIREMENT:
                return "Work Retirement Plan (ex. 401k, IRA)";
            case ROBO_ADVISOR:
                return "Roboadvisor";
            case ADVISOR:
                return "Work with an Advisor";
            case CFP:
                return "Certified Financial Planner";
            case INDEPENDENT:
                return "Do It Myself";
            default:
                return MANAGEMENT_STYLE_OTHER;
        }
    }

    /**
     * Exact, case-sensitive matching in declaration order; "Other" or any unknown text returns
     * NONE, and a null style throws. Example: "Roboadvisor" gives NONE here but ROBO_ADVISOR from
     * getSelectedManagementStyleFromDescriptionValue.
     */
    public static SelectedManagementStyle getSelectedManagementStyleFromDescription(String style) {
        if (style.equals(getManagementStyleDescription(FIRST_TIME))) return FIRST_TIME;
        if (style.equals(getManagementStyleDescription(WORK_RETIREMENT))) return WORK_RETIREMENT;
        if (style.equals(getManagementStyleDescription(ROBO_ADVISOR))) return ROBO_ADVISOR;
        if (style.equals(getManagementStyleDescription(ADVISOR))) return ADVISOR;
        if (style.equals(getManagementStyleDescription(CFP))) return CFP;
        if (style.equals(getManagementStyleDescription(INDEPENDENT))) return INDEPENDENT;
        return NONE;
    }

    /**
     * Inverse of getManagementStyleDescriptionValues, with the same NONE fallback and the same
     * exception on null.
     */
    public static SelectedManagementStyle getSelectedManagementStyleFromDescriptionValue(String style) {
        if (style.equals(getManagementStyleDescriptionValues(FIRST_TIME))) return FIRST_TIME;
        if (style.equals(getManagementStyleDescriptionValues(WORK_RETIREMENT))) return WORK_RETIREMENT;
        if (style.equals(getManagementStyleDescriptionValues(ROBO_ADVISOR))) return ROBO_ADVISOR;
        if (style.equals(getManagementStyleDescriptionValues(ADVISOR))) return ADVISOR;
        if (style.equals(getManagementStyleDescriptionValues(CFP))) return CFP;
        if (style.equals(getManagementStyleDescriptionValues(INDEPENDENT))) return INDEPENDENT;
        return NONE;
    }
}
