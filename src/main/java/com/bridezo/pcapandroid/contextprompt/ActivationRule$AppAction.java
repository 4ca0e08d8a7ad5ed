package com.bridezo.pcapandroid.contextprompt;

/**
 * AppActionUndefined is declared first, so its ordinal is 0.
 */
public enum ActivationRule$AppAction {
        AppActionUndefined,
        AppActionRunInvestmentCheckup,
        AppActionRunFinancialRoadmap
    }
