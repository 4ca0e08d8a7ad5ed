/*
 * Holds a list of TargetSpendingInterval objects nested in SpData under spData, with no
 * post-processing after the response is read.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.TargetSpendingInterval;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class GetUserSpendingEntity extends BaseWebEntity {

    public static class SpData {
        public List<TargetSpendingInterval> intervals;
    }

    public SpData spData;
}
