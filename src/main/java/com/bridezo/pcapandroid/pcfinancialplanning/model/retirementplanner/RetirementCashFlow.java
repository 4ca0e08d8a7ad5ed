/*
 * Builds the retirement cash-flow form and checks the answer that comes back. getPrompt makes a
 * field with two parts, a numeric target and a "sync" checkbox. It stores RPWithdrawal as the
 * field's dashboardValue. updateRequest later copies the parts into a request and uses that
 * dashboardValue as the target when sync is checked. Both methods use the same bounds, 0 to
 * 999999999.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.util.List;

public class RetirementCashFlow implements Serializable {
    public static final String TARGET = "target";
    public static final String SYNC_WITH_RP = "syncWithRP";

    public double target;
    public boolean syncWithRP;
    public double RPWithdrawal;
    public boolean isClient;
    public double current;
    public List<PortfolioWithdrawal> portfolio;
    public boolean isRetired;

    /**
     * Copies every form part into the request by id, then checks the target. It returns false when
     * the target is empty or out of range, and true otherwise.
     */
    public static boolean updateRequest(FormField formField, WebRequest request) {
        for (FormFieldPart part : formField.parts) {
            request.setParameter(part.id, part.value);
        }

        // When sync is checked, the typed target is replaced with the dashboardValue set in
        // getPrompt. So the check below tests that value, not what the user entered.
        if (request.getParameter(SYNC_WITH_RP).equalsIgnoreCase("true")) {
            request.setParameter(TARGET, String.valueOf(formField.dashboardValue));
        }

        String targetString = request.getParameter(TARGET);
        if (TextUtils.isEmpty(targetString)) {
            return false;
        }

        double target = FormatNumberUtils.getNumberFromString(targetString);
        // Both ends of the range are allowed. For example, 999999999 passes, and 1000000000 or -1
        // returns false.
        if (target < 0 || target > 999999999) {
            return false;
        }

        return true;
    }

    /**
     * A null cash flow still gives both parts. The target then has no value and stays enabled, and
     * the checkbox is "false".
     */
    public static FormField getPrompt(RetirementCashFlow retirementCashFlow) {
        FormField cashFlowField = new FormField();
        cashFlowField.isRequired = true;
        cashFlowField.label = StringUtils.getResourceString(R.string.form_question_retirement_cashflow);
        {
            FormFieldPart part = new FormFieldPart();
            part.id = TARGET;
            part.informationalText = StringUtils.getResourceString(R.string.form_info_retirement_cashflow);
            part.type = "TEXT";
            part.characterSet = "NUMERIC";
            part.minValue = 0;
            part.maxValue = 999999999;
            part.formatSymbol = "$";
            part.formatPrecision = 0;
            part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            if (retirementCashFlow != null) {
                // The stored target is shown as whole dollars. The target part is disabled while
                // sync is on, since updateRequest overwrites it then.
                part.value = FormatNumberUtils.formatCurrency(retirementCashFlow.target, false, false, false, 0);
                cashFlowField.dashboardValue = retirementCashFlow.RPWithdrawal;
                part.isEnabled = !retirementCashFlow.syncWithRP;
            }
            cashFlowField.parts.add(part);
        }
        {
            FormFieldPart part = new FormFieldPart();
            part.id = SYNC_WITH_RP;
            part.type = "CHECKBOX";
            // The checkbox value is the text "true" or "false", which updateRequest compares
            // without regard to case.
            part.value = (retirementCashFlow != null && retirementCashFlow.syncWithRP) ? "true" : "false";
            cashFlowField.checkboxDescription = StringUtils.getResourceString(R.string.form_no_rp_sync_smart_withdrawal);
            cashFlowField.displayCheckbox = true;
            cashFlowField.parts.add(part);
        }

        return cashFlowField;
    }
}
