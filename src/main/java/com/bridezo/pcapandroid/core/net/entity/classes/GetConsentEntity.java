/*
 * Holds one Consent object nested in SpData under spData, beside the inherited header and error
 * fields.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Consent;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class GetConsentEntity extends BaseWebEntity {

    public static class SpData {
        public Consent consent;
    }

    public SpData spData;
}
