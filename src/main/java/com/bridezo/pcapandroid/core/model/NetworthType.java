/*
 * Names the series a net worth chart can show and maps each one to a line color and a header text
 * color. Both choices can depend on the app flavor reported by FlavorUtils.isPC(), so the same
 * type may give different colors in the two builds.
 */
package com.bridezo.pcapandroid.core.model;

import android.graphics.Color;

import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;

public enum NetworthType {
	EMPOWER,
	NETWORTH,
    CASH,
    INVESTMENT,
    CREDIT,
    LOAN,
    MORTGAGE,
    OTHER_ASSETS,
    OTHER_LIABILITIES,
    ASSETS,
    LIABILITIES;
	
	/**
	 * Picks a PCColors key per type: the plain key for the PC flavor, the _EMP key otherwise. It
	 * then resolves the key through PCColors.getGraphModeColor. EMPOWER uses one key in both
	 * flavors, and NETWORTH, ASSETS and LIABILITIES fall to the default net worth key.
	 */
	public static int getColorForNetworthHistory(NetworthType type) {
        boolean pc = FlavorUtils.isPC();
        int dataType;
        switch (type) {
            case CASH:
                dataType = pc?PCColors.NETWORTH_CASH:PCColors.NETWORTH_CASH_EMP;
                break;
            case CREDIT:
                dataType = pc?PCColors.NETWORTH_CREDIT:PCColors.NETWORTH_CREDIT_EMP;
                break;
            case INVESTMENT:
                dataType = pc?PCColors.NETWORTH_INVESTMENT:PCColors.NETWORTH_INVESTMENT_EMP;
                break;
            case LOAN:
                dataType = pc?PCColors.NETWORTH_LOAN:PCColors.NETWORTH_LOAN_EMP;
                break;
            case MORTGAGE:
                dataType = pc?PCColors.NETWORTH_MORTGAGE:PCColors.NETWORTH_MORTGAGE_EMP;
                break;
            case OTHER_ASSETS:
                dataType = pc?PCColors.NETWORTH_OTHER_ASSET:PCColors.NETWORTH_OTHER_ASSET_EMP;
                break;
            case OTHER_LIABILITIES:
                dataType = pc?PCColors.NETWORTH_OTHER_LIABILITY:PCColors.NETWORTH_OTHER_LIABILITY_EMP;
                break;
            case EMPOWER:
                dataType = PCColors.NETWORTH_EMPOWER;
                break;
            default:
                dataType = pc?PCColors.NETWORTH:PCColors.NETWORTH_EMP;
                break;
        } // end switch
        return PCColors.getGraphModeColor(dataType);
    }

    /**
     * Header text color per type. It is black for LOAN, MORTGAGE, OTHER_ASSETS and
     * OTHER_LIABILITIES, and black for INVESTMENT only when the flavor is not PC. Every other type
     * gets white.
     */
    public static int getNetworthHeaderTextColor(NetworthType type) {
		int textColor = Color.WHITE;
		switch (type) {
			case EMPOWER:
			case NETWORTH:
			case CREDIT:
				textColor = Color.WHITE;
				break;
			case CASH:
				textColor = Color.WHITE;
				break;
			case INVESTMENT:
				textColor = FlavorUtils.isPC() ? Color.WHITE:Color.BLACK;
				break;
			case LOAN:
				textColor = Color.BLACK;
				break;
			case MORTGAGE:
				textColor = Color.BLACK;
				break;
			case OTHER_ASSETS:
				textColor = Color.BLACK;
				break;
			case OTHER_LIABILITIES:
				textColor = Color.BLACK;
				break;
			case ASSETS:
			case LIABILITIES:
			default:
				textColor = Color.WHITE;
				break;
		}

		return textColor;
	}
	

}
