/*
 * Holds a polling interval in seconds, which is 15 when SpData is built without a value.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class QuerySessionEntity extends BaseWebEntity {

    public static final int INTERVAL_SECONDS_DEFAULT = 15;
    /**
     * A lower bound for the interval; this class does not apply it to interval.
     */
    public static final int INTERVAL_SECONDS_MIN = 5;

    public static class SpData {
        public int interval = INTERVAL_SECONDS_DEFAULT;
    }

    public QuerySessionEntity() {
        super();
    }

    public SpData spData;
}
