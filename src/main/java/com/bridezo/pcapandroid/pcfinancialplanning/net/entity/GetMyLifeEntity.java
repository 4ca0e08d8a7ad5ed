/*
 * Carries a MyLifeResult model as spData and adds no behaviour of its own.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeResult;

public class GetMyLifeEntity extends BaseWebEntity {
    public MyLifeResult spData;
}
