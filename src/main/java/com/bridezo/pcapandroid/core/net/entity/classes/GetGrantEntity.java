package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

/**
 * This entity is used to fetch details about a single grant
 */
public class GetGrantEntity extends BaseWebEntity {

    /**
     * Single grant payload, used as is; nothing here sorts or translates it.
     */
    public Grant spData;
}
