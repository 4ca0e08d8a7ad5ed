/*
 * Hooks for the PCB module. One builds a row view for the account manager list adapter from a view
 * type and fee position. Two produce person update data from cached and edited Person values, and
 * getUpdateParams takes a StringBuilder as its output buffer.
 */
package com.bridezo.pcapandroid.delegate.delegate;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.account.AccountManagerListAdapter;

public interface PCBManagerDelegate extends PCBaseModuleDelegate {
    View getPCBView(AccountManagerListAdapter accountManagerListAdapter, Context context, int viewType, int feePosition, View theView);
    String getUpdatePerson(Person cachedPerson, FormField valueField, FormFieldPart formFieldType);
    boolean getUpdateParams(Person oldPerson, Person newPerson, boolean acceptedTermsPCB, StringBuilder updateParamsJson);
}
