/*
 * Turns a list of strategy allocation comparisons into chicklet list rows. mapAllocationSet keys
 * each entry by the allocation type derived from its name and returns them ordered by type 0
 * through 6. toPCChickletListItems then builds one row per remaining entry, with a color taken
 * from that type, the entry's label, and the recommended share both as percent text and as a
 * fraction.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.extension

import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData
import com.bridezo.pcapandroid.pcfinancialplanning.model.StrategyRecommendationAllocationComparison
import com.bridezo.pcapandroid.util.FormatNumberUtils
import java.math.BigDecimal

fun List<StrategyRecommendationAllocationComparison>.toPCChickletListItems(): List<PCChickletListItemData> {
    val normalized = mapAllocationSet()
    // The last argument is recommended divided by 100, so a recommended value of 35.0 becomes
    // 0.35.
    return normalized.map {
        PCChickletListItemData(
            Classification.colorForAssetAllocationClassificationType(
                Classification.classificationAllocationTypeForHoldingName(it.name)
            ),
            it.label,
            FormatNumberUtils.formatPercent(it.recommended, true, false, 1),
            "",
            it.recommended / 100
        )
    }
}

fun List<StrategyRecommendationAllocationComparison>.mapAllocationSet(): List<StrategyRecommendationAllocationComparison> {
    val dataMap = mutableMapOf<Int, StrategyRecommendationAllocationComparison>()
    for (asset in this) {
        val key = Classification.classificationAllocationTypeForHoldingName(asset.name)
        // When several entries map to the same type, the later one overwrites the earlier, so only
        // the last survives; types outside 0 to 6 are never read below.
        dataMap[key] = asset
    }
    // Allocation type 6 is only listed when its current share is above zero
    val techComparison = dataMap[6]
    // listOfNotNull drops types that have no entry, so the output follows type order, not input
    // order.
    return listOfNotNull(
        dataMap[0],
        dataMap[1],
        dataMap[2],
        dataMap[3],
        dataMap[4],
        dataMap[5],
        if (BigDecimal((techComparison?.current ?: 0.0).toString()) > BigDecimal.ZERO) techComparison else null
    )
}
