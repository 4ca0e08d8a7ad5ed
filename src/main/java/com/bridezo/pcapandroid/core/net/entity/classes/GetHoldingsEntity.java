/*
 * Holds a holdings list together with a list of Classification objects, nested in SpData, beside
 * the inherited header and error fields.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHoldingsEntity extends BaseWebEntity implements Serializable {

    public static class SpData {
        public ArrayList<Classification> classifications;
        public ArrayList<Holding> holdings;
    }

    public SpData spData;
}
