/*
 * One part of a split transaction: an amount, a category, its custom tags, an exclude flag and an
 * optional transaction ID. clone gives a copy with its own tags, and getJsonString builds the JSON
 * object for the split from the tag list's own JSON.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A single split for a transaction
 */
public class PCTransactionSplit implements Serializable, Cloneable {
    public double amount;
    public PCTransactionCustomTags customTags;
    public boolean excludeSplit;
    public long categoryId;
    public String userTransactionId;

    public PCTransactionSplit() {
    }

    @NonNull
    @Override
    public PCTransactionSplit clone() {
        PCTransactionSplit split = new PCTransactionSplit();

        split.amount = amount;
        split.categoryId = categoryId;
        split.userTransactionId = userTransactionId;
        
        if(customTags!=null) {
            // Tags are cloned so that editing the copy's tags leaves the original's unchanged; a
            // null stays null.
            split.customTags = customTags.clone();
        }

        split.excludeSplit = excludeSplit;

        return split;
    }

    public  String getJsonString(){
        StringBuilder jsonBuilder = new StringBuilder();
        // customTags must be non-null here. The amount is written quoted and the category
        // unquoted: amount 12.5, tags [3] and categoryId 7 give
        // {"amount":"12.5","tags":["3"],"categoryId":7}.
        jsonBuilder.append("{\"amount\":\"" + amount +"\",")
                .append("\"tags\":"+ customTags.getJsonString())
                .append(",\"categoryId\":"+ categoryId);
        // The ID field is left out when it is null or empty.
        if (TextUtils.isEmpty(userTransactionId) == false) {
            jsonBuilder.append(",\"userTransactionId\":\"")
                    .append(userTransactionId)
                    .append("\"");
        }
        jsonBuilder.append("}");
        return jsonBuilder.toString();
    }
}
