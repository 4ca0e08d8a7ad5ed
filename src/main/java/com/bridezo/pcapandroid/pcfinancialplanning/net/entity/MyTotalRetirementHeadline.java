/*
 * A Serializable headline made of title lines, takeaway lines and user message actions;
 * PCMyTotalRetirementEntity uses it as its headline.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;

import java.io.Serializable;
import java.util.List;

public class MyTotalRetirementHeadline implements Serializable {
    public List<String> titles;
    public List<String> takeaways;
    public List<UserMessageAction> actions;
}
