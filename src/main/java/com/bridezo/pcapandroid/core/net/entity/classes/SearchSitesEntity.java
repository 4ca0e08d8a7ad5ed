/*
 * Holds a list of Site search results; after the data is fetched, each Site updates its login
 * prompts.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class SearchSitesEntity extends BaseWebEntity {

    public List<Site> spData;

    @Override
    public void updateProperties() {
        super.updateProperties();

        // A null list is skipped, leaving nothing to update.
        if (spData != null) {
            for (Site s : spData) {
                s.updateLoginPrompts();
            }
        }
    }
}
