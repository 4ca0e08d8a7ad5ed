package com.bridezo.pcapandroid.core.net;

import java.io.Serializable;

/**
 * A server environment: its name, type, API root URL and marketing site URL. Filled by Gson from
 * EnvironmentMap.json, where the key of each entry is the name.
 */
public class PCServerEnvironment implements Serializable {

    public String name;
    public int type;
    public String api;
    public String marketing;

    public PCServerEnvironment() {
    }

    public PCServerEnvironment(String name, int type, String api, String marketing) {
        this.name = name;
        this.type = type;
        this.api = api;
        this.marketing = marketing;
    }
}
