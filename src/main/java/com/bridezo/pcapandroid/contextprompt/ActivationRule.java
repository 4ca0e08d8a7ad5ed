/*
 * Enumerates app actions, including an undefined value, inside an activation-rule namespace.
 */
package com.bridezo.pcapandroid.contextprompt;

public class ActivationRule {

    public enum AppAction {
        AppActionUndefined,
        AppActionRunInvestmentCheckup,
        AppActionRunFinancialRoadmap
    }
}
