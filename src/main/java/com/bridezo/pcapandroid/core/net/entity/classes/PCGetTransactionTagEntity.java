/*
 * Holds one PCTransactionTag and passes the updateProperties hook on to it.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class PCGetTransactionTagEntity extends BaseWebEntity {

    public PCTransactionTag spData;

    /**
     * Does not call super.updateProperties, which is a no-op in the base class.
     */
    @Override
    public void updateProperties() {
        if (spData != null) {
            spData.updateProperties();
        }
    }

}
