package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.AccountInfo;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

/**
 * This entity is used to fetch details about a single account
 */
public class AccountInfoEntity extends BaseWebEntity {

    /**
     * Unlike GetAccountsEntity, no HTML decoding is applied to this account.
     */
    public AccountInfo spData;
}
