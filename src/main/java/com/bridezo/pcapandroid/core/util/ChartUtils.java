/*
 * Chooses chart colors and the chart font size. Sector names are mapped to PCColors sector
 * constants, holdings to PCColors.colorForClassification, and spending filter types to spending
 * series colors. Sector colors and the two named spending series pass through
 * PCColors.getGraphModeColor.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.model.SpendingFilterType;
import com.bridezo.pcapandroid.util.UIUtils;

public class ChartUtils {

    /**
     * Ten dp converted to pixels, so the value grows with screen density.
     */
    static public float chartFontSize(Context context) {
        return UIUtils.dpToPixel(context, 10);
    }

    // ------------------------------ Classification Category Colors ------------------------------- //
    static public int colorForSectorName(String sectorName) {
        // Compares against localized resource strings, so sectorName must use the current locale's
        // wording, and matching is exact and case-sensitive. Each branch fetches its string again,
        // so a late match costs up to ten lookups. A null sectorName throws, and an unmatched name
        // gets the unknown-sector color.
        if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_basic_materials))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_BASIC_MATERIALS);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_communication_services))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_COMMUNICATION_SERVICES);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_consumer_cyclical))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_CONSUMER_CYCLICAL);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_consumer_defensive))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_CONSUMER_DEFENSIVE);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_energy))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_ENERGY);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_financial_services))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_FINANCIAL_SERVICES);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_healthcare))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_HEALTHCARE);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_industrials))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_INDUSTRIALS);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_technology))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_TECHNOLOGY);
        } else if (sectorName.equals(StringUtils.getResourceString(R.string.classification_sector_utilities))) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_UTILITIES);
        }
        return PCColors.getGraphModeColor(PCColors.SECTOR_UNKNOWN);
    }

    /**
     * Delegates on quantity, one-day percent change and one-day value change; holding must be
     * non-null.
     */
    static public int colorForClassificationHolding(Holding holding) {
        return PCColors.colorForClassification(holding.quantity, holding.oneDayPercentChange, holding.oneDayValueChange);
    }

    /**
     * Only the current and comparison series go through getGraphModeColor; any other filter type
     * returns the raw SPENDING_COLOR without that call. A null spendingFilterType throws in the
     * switch.
     */
    public static int getSpendingChartColor(SpendingFilterType spendingFilterType) {
        int spendingColor = PCColors.SPENDING_COLOR;

        switch (spendingFilterType) {
            case CURRENT_SPENDING_DATA_SERIES:
                spendingColor = PCColors.getGraphModeColor(PCColors.SPENDING_COLOR);
                break;
            case COMPARISON_SPENDING_DATA_SERIES:
                spendingColor = PCColors.getGraphModeColor(PCColors.SPENDING_RING_COMPARISON);
                break;
        }

        return spendingColor;
    }
}
