/*
 * Wraps a raw string response in value; every constructor that takes a string routes it through
 * initializeObjects.
 */
package com.bridezo.pcapandroid.core.net.entity;

public class StringWebEntity extends BaseWebEntity {
    public StringWebEntity() {
        super();
    }

    public StringWebEntity(boolean containsPayload) {
        super(containsPayload);
    }

    public StringWebEntity(String raw) {
        initializeObjects(raw);
    }

    public StringWebEntity(boolean containsPayload, String raw) {
        super(containsPayload);
        initializeObjects(raw);
    }


    public String value;


    /**
     * Stores raw unchanged, null included, with no parsing.
     */
    public void initializeObjects(String raw) {
        value = raw;
    }
}
