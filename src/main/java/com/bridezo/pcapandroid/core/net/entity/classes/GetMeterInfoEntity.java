/*
 * Holds one CompletenessMeterInfo object nested in SpData under spData, with no post-processing
 * after it is fetched.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.CompletenessMeterInfo;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class GetMeterInfoEntity extends BaseWebEntity {

    public static class SpData {
        public CompletenessMeterInfo meterInfo;
    }

    public SpData spData;
}
