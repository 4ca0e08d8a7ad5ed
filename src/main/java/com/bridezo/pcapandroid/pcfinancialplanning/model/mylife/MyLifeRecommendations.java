/*
 * Groups one main takeaway, a list of user actions, and one recommendation per type. Each
 * recommendation field is named exactly after a type constant in MyLifeRecommendation. clone
 * deep-copies every present part so the copy can be changed without affecting the original.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyLifeRecommendations implements Serializable, Cloneable {
    public String mainTakeaway;
    public List<UserMessageAction> actions;
    public MyLifeRecommendation IDLE_CASH;
    public MyLifeRecommendation FUND_FEE;
    public MyLifeRecommendation HARVESTING_BENEFIT;
    public MyLifeRecommendation ASSET_LOCATION;

    /**
     * An empty takeaway becomes null in the clone. Each action is copied with its own clone
     * method, and each of the four recommendations is cloned only if present; absent ones stay
     * null.
     */
    @Override
    public Object clone() {
        MyLifeRecommendations clonedObj = new MyLifeRecommendations();
        if (!TextUtils.isEmpty(mainTakeaway)) {
            clonedObj.mainTakeaway = new String(mainTakeaway);
        }
        if (actions != null) {
            ArrayList<UserMessageAction> newActions = new ArrayList<UserMessageAction>(actions.size());
            for (int i = 0; i < actions.size(); i++) {
                newActions.add(actions.get(i).clone());
            }
            clonedObj.actions = newActions;
        }
        if (IDLE_CASH != null) {
            clonedObj.IDLE_CASH = (MyLifeRecommendation) IDLE_CASH.clone();
        }
        if (FUND_FEE != null) {
            clonedObj.FUND_FEE = (MyLifeRecommendation) FUND_FEE.clone();
        }
        if (HARVESTING_BENEFIT != null) {
            clonedObj.HARVESTING_BENEFIT = (MyLifeRecommendation) HARVESTING_BENEFIT.clone();
        }
        if (ASSET_LOCATION != null) {
            clonedObj.ASSET_LOCATION = (MyLifeRecommendation) ASSET_LOCATION.clone();
        }
        return clonedObj;
    }
}
