/*
 * Holds a list of PCTransactionTag objects and forwards updateProperties to each one.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class PCGetTransactionTagsEntity extends BaseWebEntity {

    public List<PCTransactionTag> spData;

    @Override
    public void updateProperties() {
        // A null list is skipped and an empty list loops zero times; the base hook, which does
        // nothing, is not called.
        if (spData != null) {
            for (PCTransactionTag s : spData) {
                s.updateProperties();
            }
        }
    }

}
