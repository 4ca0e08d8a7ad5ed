/*
 * Holds the list of AccountType results and offers a hook that sets up JSON parsing for them.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.bridezo.pcapandroid.core.model.AccountType;
import com.bridezo.pcapandroid.core.model.AccountTypeJsonDeserializer;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class GetAccountTypesEntity extends BaseWebEntity {

    public List<AccountType> spData;

    /**
     * Call this on the builder before building the Gson instance that reads this entity, so each
     * AccountType is parsed by AccountTypeJsonDeserializer.
     */
    public static void registerTypeAdapter(@NonNull GsonBuilder gsonBuilder){
        gsonBuilder.registerTypeAdapter(AccountType.class,new AccountTypeJsonDeserializer());
    }
}
