/*
 * Holds one FunnelAttributes object as spData, beside the inherited header and error fields, with
 * no post-processing.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class GetFunnelAttributesEntity extends BaseWebEntity {

    public FunnelAttributes spData;
}
