/*
 * Network entity whose spData field carries the whole checkup model with its three sections.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckup;

public class InvestmentCheckupEntity extends BaseWebEntity {
    public InvestmentCheckup spData;
}
