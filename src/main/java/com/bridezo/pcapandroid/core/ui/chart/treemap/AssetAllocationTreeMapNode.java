package com.bridezo.pcapandroid.core.ui.chart.treemap;

import com.bridezo.pcapandroid.core.model.Holding;

/**
 * One leaf of the asset allocation tree map: a holding and its position in the tree map's data
 * list, which is also the index of its view among the tree map's children.
 */
public class AssetAllocationTreeMapNode {

    public Holding holding;

    public int index;

    public AssetAllocationTreeMapNode(Holding holding, int index) {
        this.holding = holding;
        this.index = index;
    }
}
