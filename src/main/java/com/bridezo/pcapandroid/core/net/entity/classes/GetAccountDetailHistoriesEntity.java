/*
 * Holds a list of AccountDetailHistory records nested in SpData; the list is kept as received,
 * with no post-processing.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.ArrayList;

public class GetAccountDetailHistoriesEntity extends BaseWebEntity {

    public static class SpData {
        public ArrayList<AccountDetailHistory> histories;
    }

    public SpData spData;
}
