/*
 * Labels a section header with a product type by passing the type's string form and the title to
 * the inherited two-string setData.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.ProductType;

public class PCAccountHeaderListItem extends PCSectionHeaderListItem {
    public boolean collapsed;

    public PCAccountHeaderListItem(Context context) {
        super(context);
    }

    public void setData(ProductType productType, String title) {
        // The product type goes first and the title second, matching the two-string overload's
        // argument order.
        setData(productType.toString(), title);
    }
}
