/*
 * Holds one transaction from a web response; after the base properties update, HTML in that
 * transaction's properties is decoded when present.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class UpdateTransactionEntity extends BaseWebEntity {
    public Transaction spData;

    @Override
    public void updateProperties() {
        super.updateProperties();
        if (spData != null) {
            spData.decodeHTMLProperties();
        }
    }
}
