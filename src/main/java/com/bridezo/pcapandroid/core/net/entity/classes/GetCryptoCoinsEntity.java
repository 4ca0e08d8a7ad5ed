/*
 * Holds a plain list of strings as spData, with no further processing.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class GetCryptoCoinsEntity extends BaseWebEntity {

    public List<String> spData;
}
