/*
 * Optional payload of an SPDataChange; id starts at -1, meaning no id was supplied.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;

public class SPDataChangeDetails implements Serializable {
    public long id = -1;
    public String message;
    public String type;

    public String highWaterMarkRange;
    public String qualifiedThreshold;
}
