/*
 * Describes one screen entry: the deep links that lead to it, which activity or fragment opens it
 * on a handset or a tablet, and tracking properties. The nested props class compares its two
 * strings leniently.
 */
package com.bridezo.pcapandroid.core.model;

import java.util.ArrayList;

public class ScreenMapValue {
    public String[] deeplinks;
    public ArrayList<ArrayList<String>> segmentedDeepLinks = new ArrayList<>();
    /**
     * Both device flags default to true, so an entry is usable on either device unless one is
     * turned off.
     */
    public boolean supportForHandset = true;
    public boolean supportForTablet = true;
    /**
     * Null means no target of that kind is set; the tablet fields are separate values for tablet
     * devices.
     */
    public String activity = null;
    public String activityTablet = null;
    public String fragment = null;
    public String fragmentTablet = null;
    public String trackingEventLink;
    public ScreenMapMixpanelProps mixpanelProps;

    public static class ScreenMapMixpanelProps {
        public String eventName;
        public String component;

        public ScreenMapMixpanelProps(String eventName, String component) {
            this.eventName = eventName;
            this.component = component;
        }

        /**
         * Only the type and the two string fields are compared; there is no null dereference
         * because each branch checks both sides first.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof ScreenMapMixpanelProps)) {
                return false;
            }
            ScreenMapMixpanelProps other = (ScreenMapMixpanelProps) o;

            // A null value matches an empty one
            boolean eventNameNotEqual = (eventName == null && (other.eventName != null && other.eventName.length() > 0))
                    ||(eventName != null && other.eventName != null && !eventName.equals(other.eventName));
            // A field differs only if this side is null and the other is non-empty, or both are
            // non-null and unequal. Traced: this "x" with other null counts as equal, this null
            // with other "" counts as equal, and this null with other "x" differs.
            boolean componentNotEqual = (component == null && (other.component != null && other.component.length() > 0))
                    ||(component != null && other.component != null && !component.equals(other.component));

            return !eventNameNotEqual && !componentNotEqual;
        }
    }
}
