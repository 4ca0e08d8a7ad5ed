/*
 * A transaction tag with an ID, a name and a flag marking user-made tags. updateProperties turns
 * the raw names of system tags into display names through a map shared by all instances. compareTo
 * sorts tags by name, ignoring case.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PCTransactionTag implements Serializable, Comparable<PCTransactionTag>, Cloneable {
    public static final String ID = "tagId";
    public static final String NAME = "tagName";
    public boolean isCustom;
    public long tagId;
    public String tagName;
    /**
     * Static, filled on the first updateProperties call and shared by every tag.
     */
    public static Map<String, String> systemTagNameMap;
    public PCTransactionTag() {
    }

    @Override
    public PCTransactionTag clone() {
        PCTransactionTag newTag = new PCTransactionTag();
        newTag.tagId = tagId;
        newTag.tagName = tagName;
        newTag.isCustom = isCustom;
        return newTag;
    }

    public void updateProperties() {
        if (systemTagNameMap == null) {
            systemTagNameMap = new HashMap<>();
            systemTagNameMap.put("BUSINESS", "Business");
            systemTagNameMap.put("REIMBURSABLE", "Reimbursable");
            systemTagNameMap.put("MEDICAL", "Medical");
            systemTagNameMap.put("TAX_RELATED", "Tax Related");
        }

        // Only non-custom tags are renamed, and a name with no entry keeps its raw value. A second
        // call changes nothing, since a display name such as "Tax Related" is not a key.
        if(!isCustom){
            String updatedTagName = systemTagNameMap.get(tagName);
            tagName = TextUtils.isEmpty(updatedTagName) ? tagName : updatedTagName;
        }
    }

    @Override
    public int compareTo(PCTransactionTag rhs) {
        // tagName must be non-null on both sides.
        return tagName.compareToIgnoreCase(rhs.tagName);
    }
}
