/*
 * Describes one resource attached to a message by its type, size, URL and alt text, optionally
 * carrying a UserMessageJsonContent. The nested Type and Size classes list the accepted values and
 * check them without regard to case. compareTo uses them to order resources so that invalid types
 * come first and images are ranked by size. The isChartType checks pass through to the JSON
 * content and are false when there is none.
 */
package com.bridezo.pcapandroid.core.model.messages;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;

public class UserMessageResource implements Serializable, Cloneable, Comparable<UserMessageResource> {

    //region Constants
    public static class Type {
        public static final String EMBED = "EMBED";
        public static final String IMAGE = "IMAGE";
        public static final String DATA = "DATA";

        /**
         * A null type is treated as empty text and so is reported invalid; otherwise EMBED, IMAGE
         * and DATA match in any case.
         */
        public static boolean isValid(@Nullable String type) {
            if (type == null) {
                type = "";
            }
            return (type.equalsIgnoreCase(IMAGE)
                    || type.equalsIgnoreCase(DATA)
                    || type.equalsIgnoreCase(EMBED));
        }
    }

    public static class Size {
        public static final String SMALL = "SMALL";
        public static final String MEDIUM = "MEDIUM";
        public static final String LARGE = "LARGE";

        public static boolean isValid(@Nullable String size) {
            if (size == null) {
                size = "";
            }
            return (size.equalsIgnoreCase(SMALL)
                    || size.equalsIgnoreCase(MEDIUM)
                    || size.equalsIgnoreCase(LARGE));
        }

        /**
         * Ranks sizes as SMALL 1, MEDIUM 2 and LARGE 3, in any case; null, empty or unknown text
         * gives 0.
         */
        public static int getValue(@Nullable String size) {
            if (size == null) {
                size = "";
            }
            if (size.equalsIgnoreCase(SMALL)) {
                return 1;
            } else if (size.equalsIgnoreCase(MEDIUM)) {
                return 2;
            } else if (size.equalsIgnoreCase(LARGE)) {
                return 3;
            }
            return 0;
        }
    }
    //endregion

    //region Class Members
    public String alt = "";
    public String type = "";
    public String url = "";
    public String size = "";
    public UserMessageJsonContent jsonContent = null;
    //endregion

    //region Overrides

    @Override
    public int compareTo(@Nullable UserMessageResource userMessageResource) {
        // A null argument sorts before this resource.
        if (userMessageResource == null) return 1;

        boolean isTypeValid = Type.isValid(this.type);
        boolean isOtherResourceTypeValid = Type.isValid(userMessageResource.type);
        // Resources with invalid types sort before valid ones and tie with each other; for
        // example, an unknown type compared with IMAGE gives -1.
        if (!isTypeValid || !isOtherResourceTypeValid) {
            if (!isTypeValid && !isOtherResourceTypeValid) return 0;
            else if (!isTypeValid) return -1;
            else return 1;
        }

        // Two valid resources are ranked only when both are IMAGE; any other pair of valid types,
        // such as IMAGE against DATA, compares as equal (0).
        if (this.type.equalsIgnoreCase("IMAGE")
                && userMessageResource.type.equalsIgnoreCase("IMAGE")) {

            boolean isSizeValid = Size.isValid(this.size);
            boolean isOtherResourceSizeValid = Size.isValid(userMessageResource.size);
            // Within images, an invalid size sorts first, the same way an invalid type does.
            if (!isSizeValid || !isOtherResourceSizeValid) {
                if (!isSizeValid && !isOtherResourceSizeValid) return 0;
                else if (!isSizeValid) return -1;
                else return 1;
            }

            int thisValue = Size.getValue(this.size);
            int otherValue = Size.getValue(userMessageResource.size);
            // Example: SMALL (1) against LARGE (3) gives a negative result, so the small image
            // comes first in an ascending sort.
            return Integer.compare(thisValue, otherValue);

        }

        return 0;

    }

    @Override
    public Object clone() {
        UserMessageResource clone = new UserMessageResource();
        if (this.alt != null) {
            clone.alt = new String(this.alt);
        }
        if (this.type != null) {
            clone.type = new String(this.type);
        }
        if (this.url != null) {
            clone.url = new String(this.url);
        }
        if (this.size != null) {
            clone.size = new String(this.size);
        }
        if (this.jsonContent != null) {
            clone.jsonContent = (UserMessageJsonContent) this.jsonContent.clone();
        }
        return clone;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        return ModelUtils.isEqual(this, object);
    }

    //endregion

    //region Verify methods
    public boolean isVideoResource() {
        // Only the exact upper-case EMBED type with a non-empty URL counts; unlike Type.isValid,
        // this check is case-sensitive.
        return (!TextUtils.isEmpty(this.url)
                && !TextUtils.isEmpty(this.type)
                && (this.type.equals(Type.EMBED)));
    }

    public boolean isChartTypeInvestableCash() {
        return this.jsonContent != null && this.jsonContent.isChartTypeInvestableCash();
    }

    public boolean isChartTypeEmergencyFund() {
        return this.jsonContent != null && this.jsonContent.isChartTypeEmergencyFund();
    }

    public boolean isChartTypeTargetedBank() {
        return this.jsonContent != null && this.jsonContent.isChartTypeTargetedBank();
    }

    public boolean isChartTypeInvestableCashPieChart() {
        return this.jsonContent != null && this.jsonContent.isChartTypeInvestableCashPieChart();
    }
    //endregion

}
