package com.bridezo.pcapandroid.core.net.entity;

import com.bridezo.pcapandroid.core.net.entity.classes.PCHeader;

import java.io.Serializable;

/**
 * The base data class that all entity objects must derive from.
 */
public class BaseWebEntity implements Serializable {

    //Header information returned back from the server.
    public PCHeader spHeader;

    //Generic payload for all entities that don't have their own "spData" object.
    public String stringPayload;

    //By default, we don't care about the payload, unless we explicitly set its value.
    public boolean hasPayload = false;

    //Identifier of this entity, -1 when unset.
    public int id = -1;

    //Error values set from what is received back from the server.
    public int errorCode = 0;
    public String errorMessage;

    /**
     * Leaves hasPayload false, so the payload is ignored unless it is set explicitly.
     */
    public BaseWebEntity() {
    }

    /**
     * Instantiates a WebEntity object.
     */
    public BaseWebEntity(boolean containsPayload) {
        hasPayload = containsPayload;
    }

    /**
     * Error-only constructor: hasPayload stays false and id stays -1, so only errorCode and
     * errorMessage differ from the defaults.
     */
    public BaseWebEntity(int code, String shortError) {
        this.errorCode = code;
        this.errorMessage = shortError;
    }




    /**
     * Hook for subclasses to post-process their data once it has been fetched.
     */
    public void updateProperties() {
        //NOOP
    }
}
