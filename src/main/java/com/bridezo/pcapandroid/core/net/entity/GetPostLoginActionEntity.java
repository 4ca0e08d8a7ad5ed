/*
 * Holds a PostLoginAction result in spData, beside the inherited header and error fields.
 */
package com.bridezo.pcapandroid.core.net.entity;

import com.bridezo.pcapandroid.core.model.messages.PostLoginAction;

public class GetPostLoginActionEntity extends BaseWebEntity {
    public PostLoginAction spData;
}
