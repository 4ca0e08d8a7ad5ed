/*
 * Callbacks for broadcasting a deep link's action context and for selecting an account;
 * implementations must be Serializable as well.
 */
package com.bridezo.pcapandroid.core.ui;

import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.EmpowerAccountAttributes;

import java.io.Serializable;

public interface PCEmpowerNavigationDelegate extends Serializable {
    void broadcastDeepLink(ActionContext actionContext);
    void selectEmpowerAccount(EmpowerAccountAttributes account);
}
