/*
 * Holds one security's symbol, description, price and CUSIP, nested in SpData.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.io.Serializable;

/**
 * This entity is used to fetch security info
 */
public class SearchSecurityEntity extends BaseWebEntity implements Serializable {

    public static class SpData implements Serializable {
        public String symbol = "";
        public String description = "";
        /**
         * Null, unlike the empty-string defaults of the text fields, marks a price that was not
         * supplied.
         */
        public Double currentPrice = null;
        public String cusip = "";
    }

    public SpData spData;
}
