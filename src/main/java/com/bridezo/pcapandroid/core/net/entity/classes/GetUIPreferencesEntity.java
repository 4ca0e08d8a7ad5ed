/*
 * Holds one UIPreferences object as spData, beside the inherited header and error fields.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.uipreference.UIPreferences;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class GetUIPreferencesEntity extends BaseWebEntity {

    public UIPreferences spData;
}
