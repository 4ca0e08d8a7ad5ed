/*
 * Network entity whose spData wrapper carries a list of per-year fund fee projections, reusing the
 * model item type directly.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.FundFeeProjectionItem;

import java.util.List;

public class FeeProjectionDataEntity extends BaseWebEntity {
    public static class SpData {
        public List<FundFeeProjectionItem> feeProjectionData;
    }

    public SpData spData;
}
