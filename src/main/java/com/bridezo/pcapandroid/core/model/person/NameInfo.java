/*
 * Holds a person's name parts and suffix, checks that first and last names are present, and
 * renders a display name. The suffix is stored as an id such as JUNIOR. suffixIds and suffixValues
 * are parallel lists of ids and of labels from string resources, and sufficeValue maps a stored id
 * to its label through their shared index. fullName joins the non-empty parts with single spaces
 * and appends that label. Cloning and JSON go to ModelUtils via declared fields, while equals
 * compares the fields by hand.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NameInfo implements Serializable, Cloneable, ModelUtils.JsonizableModel {
    public static final long serialVersionUID = -8141924836458793602L;

    public static final String FIRST_NAME = "firstName";
    public static final String MIDDLE_NAME = "middleName";
    public static final String MIDDLE_INITIAL = "middleInitial";
    public static final String LAST_NAME = "lastName";
    public static final String SUFFIX = "suffix";
    public static final String SALUTATION = "salutation";
    public static final String SUFFIX_JUNIOR = "JUNIOR";
    public static final String SUFFIX_SENIOR = "SENIOR";
    public static final String SUFFIX_SECOND = "SECOND";
    public static final String SUFFIX_THIRD = "THIRD";
    public static final String SUFFIX_FOURTH = "FOURTH";

    public String firstName = "";
    public String middleName = "";
    public String lastName = "";
    /**
     * Unlike the other parts, salutation starts as null rather than empty. equals reports a
     * salutation difference only when this side is null and the other non-empty, or when both are
     * non-null and differ.
     */
    @Nullable
    public String salutation = null;
    public String suffix = "";

    public Object clone() {
        NameInfo cloneObj = new NameInfo();

        ModelUtils.cloneModelFromFields(this,
                cloneObj, NameInfo.class.getDeclaredFields(), null);

        return cloneObj;
    }

    /**
     * Checks the five fields one at a time and raises a flag for each mismatch. The objects are
     * equal only when no flag is set. For every field, a null on the argument's side never counts
     * as a difference.
     */
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (null == obj) {
            return false;
        }

        if (!(obj instanceof NameInfo)) {
            return false;
        } else {
            NameInfo n = (NameInfo) obj;
            int mIsNotEqual = 0;
            // A mismatch is either this side null while the other is non-empty, or the other side
            // non-null and different from this side.
            if (null == this.firstName && !TextUtils.isEmpty(n.firstName)) {
                mIsNotEqual = 1;
            } else if (n.firstName != null && !this.firstName.equals(n.firstName)) {
                mIsNotEqual = 1;
            }

            int miIsNotEqual = 0;
            if (null == this.middleName && !TextUtils.isEmpty(n.middleName)) {
                miIsNotEqual = 1;
            } else if (n.middleName != null && !this.middleName.equals(n.middleName)) {
                miIsNotEqual = 1;
            }

            int lIsNotEqual = 0;
            if (null == this.lastName && !TextUtils.isEmpty(n.lastName)) {
                lIsNotEqual = 1;
            } else if (n.lastName != null && !this.lastName.equals(n.lastName)) {
                lIsNotEqual = 1;
            }

            int sIsNotEqual = 0;
            // Salutation is compared with equals only when both sides are non-null, since either
            // one may legitimately be null.
            if (null == this.salutation && !TextUtils.isEmpty(n.salutation)) {
                sIsNotEqual = 1;
            } else if (n.salutation != null && this.salutation != null && !this.salutation.equals(n.salutation)) {
                sIsNotEqual = 1;
            }

            int suffixNotEqual = 0;
            if (null == this.suffix && !TextUtils.isEmpty(n.suffix)) {
                suffixNotEqual = 1;
            } else if (n.suffix != null && !this.suffix.equals(n.suffix)) {
                suffixNotEqual = 1;
            }

            isEqual = (mIsNotEqual == 0 && miIsNotEqual == 0 && lIsNotEqual == 0
                    && sIsNotEqual == 0 && suffixNotEqual == 0);

        }
        return isEqual;
    }

    public String getJsonString() {
        return ModelUtils.getJsonString(this, false);
    }

    /**
     * Joins first, middle, last and the suffix label with single spaces between the parts present.
     * addSpace is set when the first name is empty, so the next present part starts without a
     * leading space. For example, first "", middle "Ann" and last "Lee" give "Ann Lee". First
     * "John", middle "Q", last "Public" and suffix JUNIOR give "John Q Public", a space, then the
     * JUNIOR label.
     */
    public String fullName() {
        int firstLen = firstName.length();
        int middleLen = middleName.length();
        int lastLen = lastName.length();
        int suffixLen = suffix.length();
        // The summed lengths are only a starting capacity; spaces and the suffix label can go past
        // it, and the builder grows as needed.
        StringBuilder stringBuilder = new StringBuilder(firstLen + middleLen + lastLen + suffixLen);
        boolean addSpace = false;
        if (firstLen > 0) {
            stringBuilder.append(firstName);
        } else {
            addSpace = true;
        }

        if (middleLen > 0) {
            if (!addSpace) {
                stringBuilder.append(" ");
            } else {
                addSpace = false;
            }
            stringBuilder.append(middleName);
        }

        if (lastLen > 0) {
            if (!addSpace) {
                stringBuilder.append(" ");
            } else {
                addSpace = false;
            }
            stringBuilder.append(lastName);
        }

        // Swaps the stored suffix id for its localized label. An unknown id yields an empty label,
        // which is still preceded by the space.
        if (suffixLen > 0) {
            if (!addSpace) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(sufficeValue());
        }

        return stringBuilder.toString();

    }

    /**
     * The leading empty id stands for "no suffix" and keeps this list aligned, index by index,
     * with suffixValues.
     */
    @NonNull
    public static List<String> suffixIds() {
        String[] ids = new String[] {
                "", SUFFIX_JUNIOR, SUFFIX_SENIOR, SUFFIX_SECOND, SUFFIX_THIRD, SUFFIX_FOURTH,
        };
        return Arrays.asList(ids);
    }

    /**
     * Resolves each non-empty id to the string resource name_suffix_ plus the id, such as
     * name_suffix_JUNIOR, through the application context. The empty id maps to an empty label, so
     * both lists stay the same length.
     */
    public static List<String> suffixValues() {
        Context context = ApplicationUtils.getApplicationContext();
        String resourceName;
        String format = "name_suffix_%s";
        List<String> stringList = new ArrayList<String>();
        for (String id : suffixIds()) {
            if (!TextUtils.isEmpty(id)) {
                resourceName = String.format(format, id);
                int stringId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
                stringList.add(StringUtils.getResourceString(stringId));
            } else {
                stringList.add("");
            }
        }
        return stringList;
    }

    /**
     * Finds the stored id's index in suffixIds and returns the label at that index. Returns an
     * empty string when the suffix is empty or not in the list. suffixValues repeats its resource
     * lookups on each call, and this method calls it twice.
     */
    public String sufficeValue() {
        String val = "";
        if (!TextUtils.isEmpty(suffix)) {
            int index = suffixIds().indexOf(suffix);
            if (index >= 0 && index < suffixValues().size()) {
                val = suffixValues().get(index);
            }
        }
        return val;
    }

    /**
     * Only first and last names are required; middle name, salutation and suffix may be empty.
     */
    public boolean isValid() {
        return isValidFirstName() && isValidLastName();
    }

    public boolean isValidFirstName() {
        return !TextUtils.isEmpty(firstName);
    }

    public boolean isValidLastName() {
        return !TextUtils.isEmpty(lastName);
    }
}
