/*
 * Keeps a transaction's tag IDs in two lists, system and user, and treats them as one collection
 * for comparison and output. getAllTags joins the lists, and both equals and getJsonString work
 * from that joined list.
 */
package com.bridezo.pcapandroid.core.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Hold the custom tags associated with a transaction.
 *
 */
public class PCTransactionCustomTags implements Serializable, Cloneable {
    public List<Long> systemTags = new ArrayList<>();
    public List<Long> userTags = new ArrayList<>();

    public PCTransactionCustomTags() {
    }

    @NonNull
    @Override
    public PCTransactionCustomTags clone() {
        // The copy gets its own lists, so adding or removing tags there does not touch this
        // object; the Long values are immutable.
        PCTransactionCustomTags customTags = new PCTransactionCustomTags();
        customTags.systemTags.addAll(systemTags);
        customTags.userTags.addAll(userTags);
        return customTags;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PCTransactionCustomTags)) return false;
        PCTransactionCustomTags customTags = (PCTransactionCustomTags)o;
        // Compared as sets, so order, duplicates and which list a tag sits in are ignored: system
        // [1], user [2] equals system [2, 1], user [].
        HashSet<Long> set1 = new HashSet<>(getAllTags());
        HashSet<Long> set2 = new HashSet<>(customTags.getAllTags());
        return set1.equals(set2);
    }

    public List<Long> getAllTags() {
        // A new list on each call, system tags first and then user tags; changing it does not
        // reach the fields.
        List<Long> allTags = new ArrayList<>(systemTags.size()+userTags.size());
        allTags.addAll(systemTags);
        allTags.addAll(userTags);
        return allTags;
    }

    public  String getJsonString(){
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("[");
        List<Long> tagList = getAllTags();
        // Each ID is written as a quoted string: system [5], user [9] gives ["5","9"], and with no
        // tags the result is [].
        for (int i = 0; i < tagList.size(); i++){
            jsonBuilder.append("\"");
            jsonBuilder.append(tagList.get(i));
            jsonBuilder.append("\"");

            if (i < tagList.size() - 1) jsonBuilder.append(",");
        }
        jsonBuilder.append("]");

        return jsonBuilder.toString();
    }
}
