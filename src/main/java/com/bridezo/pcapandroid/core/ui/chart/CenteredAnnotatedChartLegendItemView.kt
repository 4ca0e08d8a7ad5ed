/*
 * Balances the swatch on the left with right padding on the label equal to the swatch size plus
 * the left padding. Because this hooks layoutBullet, the padding is recomputed on each
 * setTextSize.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.content.Context

class CenteredAnnotatedChartLegendItemView(context: Context, color: Int, value: String) :
    AnnotatedChartLegendItemView(
        context,
        color,
        value
    ) {
    override fun layoutBullet() {
        super.layoutBullet()
        labelText.setPadding(
            labelText.paddingLeft,
            labelText.paddingTop,
            labelText.paddingLeft + bulletView.bulletSize,
            labelText.paddingBottom
        )
    }
}
