package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.person.PersonAccount;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class GetPersonAccountsEntity extends BaseWebEntity {
    public static class SpData {
        /**
         * Accounts are nested under result, so both spData and result can be null before use.
         */
        public List<PersonAccount> result;
    }

    /**
     * Represents the RESULT portion of the payload (spData data not in the header nor status).
     */
    public SpData spData;
}
