/*
 * Holds one authorization URL string nested in SpData, beside the inherited header and error
 * fields.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class AuthorizeConsentEntity extends BaseWebEntity {

    public static class SpData {
        public String authorizationUrl;
    }

    public SpData spData;
}
