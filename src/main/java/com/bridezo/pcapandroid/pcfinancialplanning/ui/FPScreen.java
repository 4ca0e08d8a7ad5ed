package com.bridezo.pcapandroid.pcfinancialplanning.ui;

/**
 * Screen ids passed to pushScreen and held in redirectScreen. Each value must stay distinct,
 * because EMPTY is compared with getScreen() to block deep links.
 */
public class FPScreen {
    // empty view shown for the first time forecast experience
    public static final int EMPTY = 1;
    // main forecast view
    public static final int MAIN = 2;
    // retirement planner details
    public static final int RETIREMENT_PLANNER = 3;
    // retirement saving details
    public static final int RETIREMENT_SAVING = 4;
    // emergency fund details
    public static final int EMERGENCY_FUND = 5;
    // debt paydown details
    public static final int DEBT_PAYDOWN = 6;
    // forecast recommendation
    public static final int RECOMMENDATION = 7;
    // connect accounts
    public static final int LINK_ACCOUNT = 8;
    // education planner details
    public static final int EDUCATION_PLANNER = 10;
    // education planner create goal
    public static final int EDUCATION_PLANNER_CREATE_GOAL = 11;
}
