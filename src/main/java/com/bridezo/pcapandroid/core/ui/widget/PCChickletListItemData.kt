/*
 * Holds the colour, texts and share of total for one chicklet row; the shorter constructors fill
 * the omitted fields with an empty subValue, or with colour 0 and a percentage of 0.0.
 */
package com.bridezo.pcapandroid.core.ui.widget

class PCChickletListItemData(
    val mColor: Int,
    val mTitle: String,
    val mValue: String,
    val mSubtitle: String,
    val mSubValue: String,
    val mPercentOfTotal: Double
) {
    constructor(
        color: Int,
        title: String,
        value: String,
        subtitle: String,
        percentOfTotal: Double
    ) : this(color, title, value, subtitle, "", percentOfTotal)

    constructor(
        title: String,
        value: String,
        subtitle: String,
        subValue: String
    ) : this(0, title, value, subtitle, subValue, 0.0)

}
