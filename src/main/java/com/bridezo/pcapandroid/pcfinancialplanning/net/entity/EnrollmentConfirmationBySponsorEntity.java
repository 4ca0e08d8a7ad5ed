/*
 * Models per-sponsor enrollment confirmations keyed by string. Each confirmation has a headline,
 * investment strategies and fees keyed by Long, and disclaimer and footer text. Only the outer
 * entity defines equals and hashCode, over spData. The nested types keep Object identity, so two
 * entities compare equal only when both maps are null or hold the same value instances under equal
 * keys.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.Fee;
import com.bridezo.pcapandroid.pcfinancialplanning.model.MTRHeadline;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EnrollmentConfirmationBySponsorEntity extends BaseWebEntity {
    public Map<String, EnrollmentConfirmation> spData;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EnrollmentConfirmationBySponsorEntity that = (EnrollmentConfirmationBySponsorEntity) o;
        return Objects.equals(spData, that.spData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(spData);
    }

    public static class EnrollmentConfirmation {
        public String sponsorName;
        public MTRHeadline headline;
        /**
         * Fully qualified so that it uses the model package's PCInvestmentStrategy, not the
         * same-named class in this entity package.
         */
        public Map<Long, com.bridezo.pcapandroid.pcfinancialplanning.model.PCInvestmentStrategy> investmentStrategy;
        public Map<Long, Fee> fee;
        public Disclaimer disclaimer;
        public Footer footer;
    }

    public static class Disclaimer {
        public List<String> takeaways;
    }

    public static class Footer {
        public List<String> takeaways;
        public List<UserMessageAction> actions;
    }
}
