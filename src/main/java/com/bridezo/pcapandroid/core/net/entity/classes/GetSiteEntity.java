/*
 * Holds one Site object as spData, beside the inherited header and error fields.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class GetSiteEntity extends BaseWebEntity {

    public Site spData;
}
