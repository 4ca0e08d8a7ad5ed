/*
 * Holds the result of an executed transaction under spData: a confirmation id, the affected
 * account ids and an effective timestamp.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.io.Serializable;
import java.util.List;

public class ExecuteTransactionEntity extends BaseWebEntity {
    public ExecuteTransaction spData;

    public static class ExecuteTransaction implements Serializable {
        public long confirmationId;
        public List<Long> affectedAccountIds;
        /**
         * A primitive long, so it stays 0 when never assigned.
         */
        public long effectiveTimeStamp;
    }
}
