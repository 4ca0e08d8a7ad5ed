/*
 * Models per-sponsor enrollment confirmations as a map from string keys to EnrolledConfirmation.
 * Each confirmation holds three text blocks and a map of investment strategies keyed by Long, and
 * each strategy's fund allocation lists recommended funds. Every type here overrides equals and
 * hashCode field by field with Objects.equals and Objects.hash, so equality of the outer entity
 * descends through the map, the lists and the nested objects down to each Recommended item. A null
 * field compares equal only to null. Only the outer entity and Recommended override toString; the
 * other nested types print in Object's default form.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EnrolledConfirmationBySponsorEntity extends BaseWebEntity {
    /**
     * Map equality compares entries by key and by the value's equals, which EnrolledConfirmation
     * defines below.
     */
    public Map<String, EnrolledConfirmation> spData;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EnrolledConfirmationBySponsorEntity that = (EnrolledConfirmationBySponsorEntity) o;
        return Objects.equals(spData, that.spData);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: every entity whose spData is null gets the same hash.
        return Objects.hash(spData);
    }

    @NonNull
    @Override
    public String toString() {
        // Relies on the map's own toString, and EnrolledConfirmation values do not override
        // toString, so each value prints as a class name and a hash code.
        return "EnrolledConfirmationBySponsorEntity{" +
                "spData=" + spData +
                '}';
    }

    public static class EnrolledConfirmation {
        public String enrollmentStatus;
        public EnrollmentConfirmationDisclaimer headline;
        public EnrollmentConfirmationDisclaimer disclaimer;
        public EnrollmentConfirmationDisclaimer footer;
        /**
         * Two confirmations are equal here only when they have equal Long keys and
         * InvestmentStrategy values that compare equal by their fund allocation.
         */
        public Map<Long, InvestmentStrategy> investmentStrategy;
        public String sponsorName;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EnrolledConfirmation that = (EnrolledConfirmation) o;
            // sponsorName is left out here and in hashCode, so two confirmations that differ only
            // by sponsor name compare equal and hash alike.
            return Objects.equals(enrollmentStatus, that.enrollmentStatus) &&
                    Objects.equals(headline, that.headline) &&
                    Objects.equals(disclaimer, that.disclaimer) &&
                    Objects.equals(footer, that.footer) &&
                    Objects.equals(investmentStrategy, that.investmentStrategy);
        }

        @Override
        public int hashCode() {
            return Objects.hash(enrollmentStatus, headline, disclaimer, footer, investmentStrategy);
        }
    }

    public static class EnrollmentConfirmationDisclaimer {
        public List<UserMessageAction> actions;
        public List<String> headers;
        public List<String> takeaways;
        public List<String> titles;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EnrollmentConfirmationDisclaimer that = (EnrollmentConfirmationDisclaimer) o;
            // List comparison depends on order: titles ["A", "B"] and ["B", "A"] make two
            // disclaimers unequal. actions are compared with UserMessageAction's own equals.
            return Objects.equals(takeaways, that.takeaways) &&
                    Objects.equals(titles, that.titles) &&
                    Objects.equals(actions, that.actions) &&
                    Objects.equals(headers, that.headers);
        }

        @Override
        public int hashCode() {
            return Objects.hash(takeaways, titles, actions, headers);
        }
    }

    /**
     * Wraps a single fund allocation; equality and the hash follow that allocation alone.
     */
    public static class InvestmentStrategy {
        public FundAllocation fundAllocation;
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            InvestmentStrategy that = (InvestmentStrategy) o;
            return Objects.equals(fundAllocation, that.fundAllocation);
        }

        @Override
        public int hashCode() {
            return Objects.hash(fundAllocation);
        }
    }

    public static class FundAllocation {
        /**
         * Compared as an ordered list, so the same recommendations in a different order are
         * unequal.
         */
        public List<Recommended> recommended;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FundAllocation that = (FundAllocation) o;
            return Objects.equals(recommended, that.recommended);
        }

        @Override
        public int hashCode() {
            return Objects.hash(recommended);
        }
    }

    public static class Recommended {
        public double percentage;
        public String description;

        public boolean restricted;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Recommended that = (Recommended) o;
            // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0.
            // This matches the boxed Double hash that Objects.hash uses.
            return Double.compare(that.percentage, percentage) == 0 &&
                    restricted == that.restricted &&
                    Objects.equals(description, that.description);
        }

        @Override
        public int hashCode() {
            return Objects.hash(description, percentage, restricted);
        }

        @NonNull
        @Override
        public String toString() {
            // A null description prints as 'null' inside the quotes.
            return "Recommended{" +
                    "description='" + description + '\'' +
                    ", percentage=" + percentage +
                    ", restricted=" + restricted +
                    '}';
        }
    }
}
