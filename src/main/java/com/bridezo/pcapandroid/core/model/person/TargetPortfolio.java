/*
 * Holds a target portfolio's description and label strings. clone copies both strings. equals
 * compares them, counting null and empty as the same. getJsonString writes each instance field
 * found by reflection as a quoted, encoded string.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class TargetPortfolio implements Serializable, Cloneable
{
    public String description;
    public String label;

    public Object clone()
    {
        TargetPortfolio copy = new TargetPortfolio();

        // A null field stays null in the copy, unlike SocialSecurityNumber, which leaves "" for
        // missing groups.
        if (this.description != null)
        {
            copy.description = new String(this.description);
        }

        if (this.label != null)
        {
            copy.label = new String(this.label);
        }

        return copy;
    }

    public boolean equals(Object query)
    {
        if (query == null) return false;
        if (!(query instanceof TargetPortfolio)) return false;
        TargetPortfolio that = (TargetPortfolio)query;

        boolean differentValue = false;

        // a null value is treated as equal to an empty one
        if ((this.description == null && !TextUtils.isEmpty(that.description))
                || (that.description == null && !TextUtils.isEmpty(this.description))
                || (that.description != null && this.description != null && !this.description.equals(that.description)))
        {
            differentValue = true;
        }

        boolean differentLabel = false;

        // Label follows the same null-or-empty rule as description.
        if ((this.label == null && !TextUtils.isEmpty(that.label))
                || (that.label == null && !TextUtils.isEmpty(this.label))
                || (that.label != null && this.label != null && !this.label.equals(that.label)))
        {
            differentLabel = true;
        }

        // Both the description and the label must match for the result to be true.
        if (!differentValue && !differentLabel)
        {
            return true;
        }
        return false;
    }

    public String getJsonString()
    {
        StringBuilder jsonString = new StringBuilder("{");
        Field[] fields = TargetPortfolio.class.getDeclaredFields();
        try
        {
            boolean isFirst = true;
            for(Field field : fields)
            {
                // Static or final fields are skipped, so only description and label are written.
                if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic((field.getModifiers())))
                {
                    continue;
                }
                if (isFirst) isFirst = false; else jsonString.append(",");
                if (field.get(this) == null)
                {
                    jsonString.append("\"" + field.getName() + "\": null");
                }
                else
                {
                    // The String cast holds because both written fields are Strings. Each value is
                    // passed through StringUtils.stringWithQuotesAndBackspaceEncoded before being
                    // quoted, unlike SocialSecurityIncomeData, which appends values as they are.
                    jsonString.append("\"" + field.getName() + "\": \"" + StringUtils.stringWithQuotesAndBackspaceEncoded((String)field.get(this))+"\"");
                }
            }
        } catch (Exception e)
        {
            //should not get here
            e.printStackTrace();
        }
        // The closing brace is appended even when the loop stops on an exception, so partial
        // output is still closed.
        jsonString.append("}");
        return jsonString.toString();
    }
}
