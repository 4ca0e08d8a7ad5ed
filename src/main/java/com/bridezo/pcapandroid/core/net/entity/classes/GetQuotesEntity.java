/*
 * Holds the latest portfolio quote, the latest individual quotes and raw history maps; the history
 * maps are left untyped here.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Quote;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.HashMap;
import java.util.List;

public class GetQuotesEntity extends BaseWebEntity {

    public static class SpData {
        public Quote latestPortfolio;
        public List<Quote> latestQuotes;
        public List<HashMap<String, Object>> histories;
    }

    public SpData spData;
}
