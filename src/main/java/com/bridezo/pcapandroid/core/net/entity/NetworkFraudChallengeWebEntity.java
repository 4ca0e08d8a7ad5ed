/*
 * Holds a URL with its content type and encoding, beside the inherited error fields.
 */
package com.bridezo.pcapandroid.core.net.entity;

import java.net.URL;

public class NetworkFraudChallengeWebEntity extends BaseWebEntity {

    public URL url;
    public String contentType;
    public String contentEncoding;
}
