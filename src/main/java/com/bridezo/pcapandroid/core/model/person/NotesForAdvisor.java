/*
 * Holds a list of strings in igFormInvestmentManagementStyle and writes it out as JSON. Cloning
 * passes the declared fields to ModelUtils.cloneModelFromFields along with a delegate for fields
 * that the helper leaves unhandled. That delegate gives the clone its own ArrayList holding the
 * same strings. Equality goes to ModelUtils.isEqual.
 */
package com.bridezo.pcapandroid.core.model.person;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class NotesForAdvisor implements Serializable, Cloneable {
    public ArrayList<String> igFormInvestmentManagementStyle;

    /**
     * Starts with an empty list, so getJsonString can loop over it without a null check.
     */
    public NotesForAdvisor() {
        this.igFormInvestmentManagementStyle = new ArrayList<>();
    }

    @NonNull
    public Object clone() {
        NotesForAdvisor newNotesForAdvisor = new NotesForAdvisor();

        ModelUtils.cloneModelFromFields(this,
                newNotesForAdvisor,
                NotesForAdvisor.class.getDeclaredFields(),
                new ModelUtils.CloneModelFromUnhandledFieldDelegate() {
                    // Called for a field the helper did not copy. Reads that field's value from
                    // the source by reflection, and returns early when the value is null or cannot
                    // be read.
                    @Override
                    public void onCloneModelFromUnhandledField(@NonNull Object clonedFromObj, @NonNull Object clonedToObj, @NonNull Field field) {
                        Object clonedFromFieldValue = null;
                        try {
                            clonedFromFieldValue = field.get(clonedFromObj);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        if (null == clonedFromFieldValue) {
                            return;
                        }

                        NotesForAdvisor clonedFromNotesForAdvisor = (NotesForAdvisor) clonedFromObj;
                        ArrayList<String> clonedFromArrayList = clonedFromNotesForAdvisor.igFormInvestmentManagementStyle;
                        // An identity match confirms that the field being handled is the style
                        // list. Its elements are then copied into a new list, so changes to one
                        // object's list leave the other's alone.
                        if (clonedFromFieldValue == clonedFromArrayList) {
                            ArrayList<String> clonedStringList = new ArrayList<>(clonedFromArrayList.size());
                            clonedStringList.addAll(clonedFromArrayList);

                            NotesForAdvisor clonedToNotesForAdvisor = (NotesForAdvisor) clonedToObj;
                            clonedToNotesForAdvisor.igFormInvestmentManagementStyle = clonedStringList;
                        }
                    }
                });

        return newNotesForAdvisor;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return ModelUtils.isEqual(this, obj);
    }

    /**
     * Writes the list as a quoted key followed by an array, with each entry in quotes and commas
     * between entries. For example, entries A and B give
     * {"igFormInvestmentManagementStyle":["A","B"]}, and an empty list gives an empty array.
     * Entries are inserted without escaping.
     */
    public String getJsonString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append(String.format("\"%s\":[", "igFormInvestmentManagementStyle"));
        for (int i = 0; i < igFormInvestmentManagementStyle.size(); i++) {
            stringBuilder.append(String.format("\"%s\"", igFormInvestmentManagementStyle.get(i)));
            if (i != igFormInvestmentManagementStyle.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append("]");
        stringBuilder.append("}");

        return stringBuilder.toString();
    }
}
