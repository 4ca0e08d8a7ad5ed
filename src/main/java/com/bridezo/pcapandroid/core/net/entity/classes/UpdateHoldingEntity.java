/*
 * Holds one updated Holding nested in SpData, beside the inherited header and error fields.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.io.Serializable;

public class UpdateHoldingEntity extends BaseWebEntity implements Serializable {

    //Returned key
    public static final String HOLDING = "holding";

    /**
     * SpData implements Serializable too, since it travels with the entity when the entity is
     * serialized.
     */
    public static class SpData implements Serializable {
        public Holding holding;
    }

    public SpData spData;
}
