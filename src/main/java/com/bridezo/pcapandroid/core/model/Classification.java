package com.bridezo.pcapandroid.core.model;

import android.content.Context;
import android.content.res.Resources;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The classification of a holding by percentage of total in the portfolio
 *
 */
public class Classification implements Serializable {

    public static final String ETF = "ETF";
    public static final String FUND = "Fund";
    public static final String CASH = "Cash";

    public static final String CLASSIFICATIONTYPE_SECTORS = "usStockSector";
    public static final String CLASSIFICATIONTYPE_ALLOCATION = "allocationSevenBox";
    public static final String CLASSIFICATIONTYPE_TYPE = "typeSixBox";
    public static final String CLASSIFICATIONTYPE_ACCOUNT = "account";

    /**
     * Holds the same text as the classificationTypeName field name.
     */
    public static final String CLASSIFICATIONTYPENAME= "classificationTypeName";

    public static class HoldingClassificationType {
        public static final int CASH = 0;
        public static final int BOND = 1;
        public static final int STOCK = 2;
        public static final int FUND = 3;
        public static final int ETF = 4;
        public static final int OTHER = 5;
        public static final int ALL = 6;
    }

    public static class HoldingClassificationAllocation {
        /**
         * These values also serve as the indexes of the empty allocation placeholders and as the
         * keys for the allocation colors, so renumbering them changes both.
         */
        public static final int CASH = 0;
        public static final int INTL_BONDS = 1;
        public static final int US_BONDS = 2;
        public static final int INTL_STOCKS = 3;
        public static final int US_STOCKS = 4;
        public static final int ALTERNATIVES = 5;
        public static final int UNCLASSIFIED = 6;
    }

    public static class HoldingClassificationAllocationComparison {
        /**
         * Holds the unclassified type with all figures at zero until it is filled in.
         */
        public int type = HoldingClassificationAllocation.UNCLASSIFIED;
        public double targetAllocation = 0;
        public double userAllocation = 0;
        public double difference = 0;
    }

    public static class HoldingClassificationStockStyle {
        public static final int MEGA_CAP_CORE = 0;
        public static final int MEGA_CAP_GROWTH = 1;
        public static final int MEGA_CAP_VALUE = 2;
        public static final int LARGE_CAP_CORE = 3;
        public static final int LARGE_CAP_GROWTH = 4;
        public static final int LARGE_CAP_VALUE = 5;
        public static final int MID_CAP_CORE = 6;
        public static final int MID_CAP_GROWTH = 7;
        public static final int MID_CAP_VALUE = 8;
        public static final int SMALL_CAP_CORE = 9;
        public static final int SMALL_CAP_GROWTH = 10;
        public static final int SMALL_CAP_VALUE = 11;
        public static final int UNKNOWN = 12;
    }

    public static class HoldingClassificationUSSector {
        /**
         * These values also set the sector placeholder indexes and pick the sector colors, so
         * renumbering them changes both.
         */
        public static final int BASIC_MATERIALS = 0;
        public static final int COMMUNICATION_SERVICES = 1;
        public static final int CONSUMER_CYCLICAL = 2;
        public static final int CONSUMER_DEFENSIVE = 3;
        public static final int ENERGY = 4;
        public static final int FINANCIAL_SERVICES = 5;
        public static final int HEALTHCARE = 6;
        public static final int INDUSTRIALS = 7;
        public static final int TECHNOLOGY = 8;
        public static final int UTILITIES = 9;
        public static final int UNKNOWN = 10;
    }

    public String classificationTypeName = "";
    public double percentOfTMV = 0;
    public double percentOfParent = 0;
    public double oneDayPercentChange = 0;
    public double oneDayValueChange = 0;
    public double value = 0;
    public List<Classification> classifications = null;
    public List<Holding> assets = null;

    /**
     * Stays -1 until adjustForGrouping or an empty builder sets it. The color lookups read it as
     * an allocation or sector constant.
     */
    public long index = -1;
    /**
     * -1 means no grouping has been resolved; hasGrouping tests for this value.
     */
    public int groupingIndex = -1;

    public static Comparator<Classification> SORT_VALUE = new Comparator<Classification>() {
        @Override
        public int compare(Classification lhs, Classification rhs) {
            // Sorts ascending by value. Equal values fall back to name order, so ties get a fixed
            // order.
            int result = Double.compare(lhs.value, rhs.value);

            if (0 == result) {
                result = StringUtils.compareStrings(lhs.classificationTypeName, rhs.classificationTypeName);
            }
            return result;
        }
    };

    public static Comparator<Classification> SORT_PERCENT_TOTAL = new Comparator<Classification>() {
        @Override
        public int compare(Classification lhs, Classification rhs) {
            int result = Double.compare(lhs.percentOfTMV, rhs.percentOfTMV);

            if (0 == result) {
                result = StringUtils.compareStrings(lhs.classificationTypeName, rhs.classificationTypeName);
            }
            return result;
        }
    };

    public static Comparator<Classification> SORT_ONE_DAY_PERCENT_CHANGE = new Comparator<Classification>() {
        @Override
        public int compare(Classification lhs, Classification rhs) {
            int result = Double.compare(lhs.oneDayPercentChange, rhs.oneDayPercentChange);

            if (0 == result) {
                result = StringUtils.compareStrings(lhs.classificationTypeName, rhs.classificationTypeName);
            }
            return result;
        }
    };

    public static Comparator<Classification> SORT_NAME = new Comparator<Classification>() {
        @Override
        public int compare(Classification lhs, Classification rhs) {
            // Sorts ascending by name, with value breaking ties.
            int result = StringUtils.compareStrings(lhs.classificationTypeName, rhs.classificationTypeName);

            if (0 == result) {
                result = Double.compare(lhs.value, rhs.value);
            }
            return result;
        }
    };

    public Classification() {
        super();
    }

    /**
     * @return a copy of this object with the classifications copied as well
     */
    public Classification copy() {
        return copy(true);
    }

    /**
     * Copy this object optionally deep copying the classifications as well
     * @param deep should this copy also copy all of the sub-classifications
     * @return the new copy of the object w/ the desired information
     */
    public Classification copy(boolean deep) {
        // index and groupingIndex are not copied, so the copy starts with -1 in both. Set them
        // again, or run adjustForGrouping on the parent, before any color or grouping lookup.
        Classification newClassification = new Classification();
        // classificationTypeName must be non-null, or this constructor throws.
        newClassification.classificationTypeName = new String(classificationTypeName);    // String is immutable to no need for a clone
        newClassification.percentOfTMV = percentOfTMV;
        newClassification.percentOfParent = percentOfParent;
        newClassification.oneDayPercentChange = oneDayPercentChange;
        newClassification.oneDayValueChange = oneDayValueChange;
        newClassification.value = value;

        // Copy all of the children
        if (null != classifications) {
            // A shallow copy still gets its own empty list instead of sharing the original's
            // children, so changes to one list never reach the other. The list stays null only
            // when the source list is null.
            newClassification.classifications = new ArrayList<>();

            if (deep && !classifications.isEmpty()) {
                for (Classification classification : classifications) {
                    // copy() is the deep form, so every level below is copied as well.
                    newClassification.classifications.add(classification.copy());
                }
            }
        }

        // Copy all of the assets
        if (null != assets) {
            // Holdings are cloned whether or not deep is set.
            newClassification.assets = new ArrayList<>(assets.size());

            for (Holding holding : assets) {
                newClassification.assets.add((Holding)holding.clone());
            }
        }

        return newClassification;
    }

    public void clear() {
        // index and groupingIndex keep their current values.
        classificationTypeName = "";
        percentOfTMV = 0;
        percentOfParent = 0;
        oneDayPercentChange = 0;
        oneDayValueChange = 0;
        value = 0;
        classifications = null;
        assets = null;
    }

    /**
     * For the given aggregation type determine the top level classification name
     * @param classificationType the classification type to use
     * @return the name as a string resource id for this top level classification type
     */
    public static int rootNameForClassificationStyle(String classificationType) {
        // The comparison is case-insensitive. Null, empty and every other type, including type and
        // account, fall back to allocation.
        if (null != classificationType && !classificationType.isEmpty() && classificationType.equalsIgnoreCase(CLASSIFICATIONTYPE_SECTORS)) {
            return R.string.ussectors;
        }

        // By default we use asset allocation
        return R.string.allocation;
    }

    /**
     * Return the set of names that should be grouped at the next level in the hierarchy
     * based on type the top level grouping should be based on
     * @param classificationType the classification type being displayed at the top level of the hierarchy
     * @return the set of categories at the lower level based on the top level configuration
     */
    public static List<List<String>> getGroupingNamesForStyle(String classificationType) {
        // Figure out the grouping names for the style
        if (null != classificationType && !classificationType.isEmpty()) {
            // Define the itemGroupMappings based on the style
            if (classificationType.equalsIgnoreCase(CLASSIFICATIONTYPE_SECTORS)) {
                // Only sectors and allocation have groupings. Every other type, including null and
                // empty, gets null, and adjustForGrouping then only renumbers indexes. Each entry
                // is matched as a case-insensitive substring of a classification name, so one
                // entry can cover several categories. These lists are fixed-size and throw on add
                // or remove.
                return Arrays.asList(
                        Arrays.asList("Materials", "Communication"),
                        Arrays.asList("Consumer"),
                        Arrays.asList("Energy", "Financial"),
                        Arrays.asList("Healthcare", "Industrials"),
                        Arrays.asList("Technology", "Utilities")
                );
            } else if (classificationType.equalsIgnoreCase(CLASSIFICATIONTYPE_ALLOCATION)) {
                // List order decides which group wins when a name contains more than one of these
                // words, so "Bond" and "Stock" are tried before the cap sizes.
                return Arrays.asList(
                        Arrays.asList("Bond"),
                        Arrays.asList("Stock"),
                        Arrays.asList("Large Cap"),
                        Arrays.asList("Mid Cap"),
                        Arrays.asList("Small Cap")
                );
            }
        }

        // Fall back is no condition
        return null;
    }

    /**
     * For a given holding type we need to know the localized name string for it
     * @param type the holding type
     * @return the id of the string used to represent the type
     */
    public static int classificationTypeNameForHoldingType(int type) {
        // ALL and any value outside CASH to OTHER map to the "all" string.
        if (type == Classification.HoldingClassificationType.CASH) {
            return R.string.classification_type_cash;
        } else if (type == Classification.HoldingClassificationType.BOND) {
            return R.string.classification_type_bonds;
        } else if (type == Classification.HoldingClassificationType.STOCK) {
            return R.string.classification_type_stocks;
        } else if (type == Classification.HoldingClassificationType.FUND) {
            return R.string.classification_type_funds;
        } else if (type == Classification.HoldingClassificationType.ETF) {
            return R.string.classification_type_etfs;
        } else if (type == Classification.HoldingClassificationType.OTHER) {
            return R.string.classification_type_other;
        }
        return R.string.holdingtype_all;
    }

    /**
     * For a given allocation type we need to know the localized name string for it
     * @param type the allocation type
     * @return the id of the string used to represent the allocation type
     */
    public static int classificationAllocationNameForHoldingType(int type) {
        // Any value outside CASH to ALTERNATIVES, including UNCLASSIFIED, maps to the unclassified
        // string. The description lookup below follows the same rule.
        if (type == Classification.HoldingClassificationAllocation.CASH) {
            return R.string.classification_allocation_cash;
        } else if (type == Classification.HoldingClassificationAllocation.INTL_BONDS) {
            return R.string.classification_allocation_intl_bonds;
        } else if (type == Classification.HoldingClassificationAllocation.US_BONDS) {
            return R.string.classification_allocation_us_bonds;
        } else if (type == Classification.HoldingClassificationAllocation.INTL_STOCKS) {
            return R.string.classification_allocation_intl_stocks;
        } else if (type == Classification.HoldingClassificationAllocation.US_STOCKS) {
            return R.string.classification_allocation_us_stocks;
        } else if (type == Classification.HoldingClassificationAllocation.ALTERNATIVES) {
            return R.string.classification_allocation_alternatives;
        }
        return R.string.classification_allocation_unclassified;
    }

    public static int classificationAllocationDescriptionForType(int type) {
        if (type == Classification.HoldingClassificationAllocation.CASH) {
            return R.string.holdings_allocation_name_cash_description;
        } else if (type == Classification.HoldingClassificationAllocation.INTL_BONDS) {
            return R.string.holdings_allocation_name_intl_bonds_description;
        } else if (type == Classification.HoldingClassificationAllocation.US_BONDS) {
            return R.string.holdings_allocation_name_us_bonds_description;
        } else if (type == Classification.HoldingClassificationAllocation.INTL_STOCKS) {
            return R.string.holdings_allocation_name_intl_stocks_description;
        } else if (type == Classification.HoldingClassificationAllocation.US_STOCKS) {
            return R.string.holdings_allocation_name_us_stocks_description;
        } else if (type == Classification.HoldingClassificationAllocation.ALTERNATIVES) {
            return R.string.holdings_allocation_name_alternative_description;
        }
        return R.string.holdings_allocation_name_unclassified_description;
    }

    public static int classificationAllocationTypeForHoldingName(String assetClassifications) {
        // Names are matched case-insensitively. A null argument throws, and any unknown name maps
        // to UNCLASSIFIED.
        if (assetClassifications.equalsIgnoreCase("cash")) {
            return Classification.HoldingClassificationAllocation.CASH;
        } else if (assetClassifications.equalsIgnoreCase("intlBonds")) {
            return Classification.HoldingClassificationAllocation.INTL_BONDS;
        } else if (assetClassifications.equalsIgnoreCase("usBonds")) {
            return Classification.HoldingClassificationAllocation.US_BONDS;
        } else if (assetClassifications.equalsIgnoreCase("intlStocks")) {
            return Classification.HoldingClassificationAllocation.INTL_STOCKS;
        } else if (assetClassifications.equalsIgnoreCase("usStocks")) {
            return Classification.HoldingClassificationAllocation.US_STOCKS;
        } else if (assetClassifications.equalsIgnoreCase("alternatives")) {
            return Classification.HoldingClassificationAllocation.ALTERNATIVES;
        }
        return HoldingClassificationAllocation.UNCLASSIFIED;
    }

    public static int classificationUSSectorNameForHoldingType(int type) {
        // Any other value, including UNKNOWN, maps to the unknown sector string.
        if (type == HoldingClassificationUSSector.BASIC_MATERIALS) {
            return R.string.classification_sector_basic_materials;
        } else if (type == HoldingClassificationUSSector.COMMUNICATION_SERVICES) {
            return R.string.classification_sector_communication_services;
        } else if (type == HoldingClassificationUSSector.CONSUMER_CYCLICAL) {
            return R.string.classification_sector_consumer_cyclical;
        } else if (type == HoldingClassificationUSSector.CONSUMER_DEFENSIVE) {
            return R.string.classification_sector_consumer_defensive;
        } else if (type == HoldingClassificationUSSector.ENERGY) {
            return R.string.classification_sector_energy;
        } else if (type == HoldingClassificationUSSector.FINANCIAL_SERVICES) {
            return R.string.classification_sector_financial_services;
        } else if (type == HoldingClassificationUSSector.HEALTHCARE) {
            return R.string.classification_sector_healthcare;
        } else if (type == HoldingClassificationUSSector.INDUSTRIALS) {
            return R.string.classification_sector_industrials;
        } else if (type == HoldingClassificationUSSector.TECHNOLOGY) {
            return R.string.classification_sector_technology;
        } else if (type == HoldingClassificationUSSector.UTILITIES) {
            return R.string.classification_sector_utilities;
        }

        return R.string.classification_sector_unknown;
    }

    public static int classificationStyleNameForStockStyle(int stockStyle) {
        // Any other value, including UNKNOWN, maps to the unknown style string.
        if (stockStyle == HoldingClassificationStockStyle.MEGA_CAP_CORE) {
            return R.string.holdings_style_name_mega_cap_core;
        } else if (stockStyle == HoldingClassificationStockStyle.MEGA_CAP_GROWTH) {
            return R.string.holdings_style_name_mega_cap_growth;
        } else if (stockStyle == HoldingClassificationStockStyle.MEGA_CAP_VALUE) {
            return R.string.holdings_style_name_mega_cap_value;
        } else if (stockStyle == HoldingClassificationStockStyle.LARGE_CAP_CORE) {
            return R.string.holdings_style_name_large_cap_core;
        } else if (stockStyle == HoldingClassificationStockStyle.LARGE_CAP_GROWTH) {
            return R.string.holdings_style_name_large_cap_growth;
        } else if (stockStyle == HoldingClassificationStockStyle.LARGE_CAP_VALUE) {
            return R.string.holdings_style_name_large_cap_value;
        } else if (stockStyle == HoldingClassificationStockStyle.MID_CAP_CORE) {
            return R.string.holdings_style_name_mid_cap_core;
        } else if (stockStyle == HoldingClassificationStockStyle.MID_CAP_GROWTH) {
            return R.string.holdings_style_name_mid_cap_growth;
        } else if (stockStyle == HoldingClassificationStockStyle.MID_CAP_VALUE) {
            return R.string.holdings_style_name_mid_cap_value;
        } else if (stockStyle == HoldingClassificationStockStyle.SMALL_CAP_CORE) {
            return R.string.holdings_style_name_small_cap_core;
        } else if (stockStyle == HoldingClassificationStockStyle.SMALL_CAP_GROWTH) {
            return R.string.holdings_style_name_small_cap_growth;
        } else if (stockStyle == HoldingClassificationStockStyle.SMALL_CAP_VALUE) {
            return R.string.holdings_style_name_small_cap_value;
        }

        return R.string.holdings_style_name_unknown;
    }

    /**
     * @return true if this instance contains meaningful classification data and there are classifications
     */
    public boolean hasClassifications() {
        // A classification whose percentOfTMV is zero or less counts as having no classifications,
        // even when children exist.
        return percentOfTMV > 0 && (null != classifications) && !classifications.isEmpty();
    }

    /**
     * @return true if this instance has a positive value and there are assets
     */
    public boolean hasAssets() {
        // A value of zero or less counts as having no assets, even when the list has entries.
        return value > 0 && (null != assets) && !assets.isEmpty();
    }

    /**
     * @return true if this classification has resolved a grouping for itself
     */
    public boolean hasGrouping() {
        return (-1 != groupingIndex);
    }

    /**
     * @param groupingNames the names of the items that should be grouped
     */
    public void adjustForGrouping(List<List<String>> groupingNames) {
        // Now we need to group the lower level items into the sub groups
        if (null != classifications && !classifications.isEmpty()) {
            // Grouping numbers handed out here start at 1 and rise each time a matched item falls
            // in a different group from the last matched item. Unmatched items do not break a run.
            // Example: items matching groups 0, 0, 1, 0 get grouping indexes 1, 1, 2, 3, so a
            // group that reappears after another one gets a new number.
            int lastGroupIndex = -1;
            int currentGroupIndex = 0;
            for (int existingIndex = 0; existingIndex < classifications.size(); ++existingIndex) {
                Classification item = classifications.get(existingIndex);

                // Children are grouped first with the same grouping names, so the whole subtree is
                // numbered before this level is.
                item.adjustForGrouping(groupingNames);

                // index is overwritten with the position in this list, replacing any value the
                // empty builders set. The color lookups read index, so the list order at this call
                // decides the colors.
                item.index = existingIndex;

                // If there is no grouping to consider then continue to the next item
                if (null != groupingNames) {
                    boolean foundMatch = false;
                    for (int index = 0; !foundMatch && index < groupingNames.size(); ++index) {
                        List<String> subgroups = groupingNames.get(index);

                        for (String subgroup : subgroups) {
                            // Hack to group internal asset allocation categories
                            if (item.classificationTypeName.toLowerCase(Locale.getDefault()).indexOf(subgroup.toLowerCase(Locale.getDefault())) > -1) {
                                // The first match in this list always starts a new group, because
                                // lastGroupIndex is still -1 at that point.
                                if (-1 == lastGroupIndex || lastGroupIndex != index) {
                                    ++currentGroupIndex;
                                    lastGroupIndex = index;
                                }
                                item.groupingIndex = currentGroupIndex;
                                foundMatch = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Build an empty classification tree using the default holding types
     * @param context the context used to resolve the names
     * @return the empty classification root containers for the type tree
     */
    public static Classification emptyTypeClassification(Context context) {
        // The six children follow HoldingClassificationType order from CASH to OTHER. ALL is left
        // out, and no index is set, so each child keeps -1.
        Resources res = context.getResources();

        // The root of this classification
        Classification rootClassification = new Classification();
        // The root's name is the type key itself, not a localized string.
        rootClassification.classificationTypeName = Classification.CLASSIFICATIONTYPE_TYPE;
        rootClassification.classifications = new ArrayList<>(6);

        Classification classification = new Classification();
        classification.classificationTypeName = res.getString(classificationTypeNameForHoldingType(HoldingClassificationType.CASH));
        rootClassification.classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationTypeNameForHoldingType(HoldingClassificationType.BOND));
        rootClassification.classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationTypeNameForHoldingType(HoldingClassificationType.STOCK));
        rootClassification.classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationTypeNameForHoldingType(HoldingClassificationType.FUND));
        rootClassification.classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationTypeNameForHoldingType(HoldingClassificationType.ETF));
        rootClassification.classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationTypeNameForHoldingType(HoldingClassificationType.OTHER));
        rootClassification.classifications.add(classification);

        return rootClassification;
    }

    /**
     * Build a collection of empty classifications for the given custom style
     * @param context the context used to resolve the names
     * @param classificationType the classification custom style to use
     * @param includeTotal should the total category also be included
     * @return the list of classifications to use
     */
    public static List<Classification> emptyClassificationsForStyle(Context context, String classificationType, boolean includeTotal) {
        // Figure out the grouping names for the style
        if (null != classificationType && !classificationType.isEmpty()) {
            if (classificationType.equalsIgnoreCase(CLASSIFICATIONTYPE_SECTORS)) {
                // Only the sector type is handled separately. Null, empty and every other type get
                // the allocation placeholders.
                return emptyUSSectorClassifications(context, includeTotal);
            }
        }

        // Default if not other is with asset classifications
        return emptyAllocationClassifications(context, includeTotal);
    }

    /**
     * Build a collection of empty classifications for use as empty placeholders currently in the seven box asset allocation style
     * @param context the context used to resolve the names
     * @param includeTotal should the total category also be included
     * @return the list of classifications to use
     */
    public static List<Classification> emptyAllocationClassifications(Context context, boolean includeTotal) {
        Resources res = context.getResources();
        // Room for the seven allocation entries plus the optional total.
        List<Classification> classifications = new ArrayList<>(8);

        // Cash, alternatives and unclassified keep groupingIndex -1 (no grouping). Bonds use
        // grouping 1 and stocks use grouping 2.
        Classification classification = new Classification();
        classification.classificationTypeName = res.getString(classificationAllocationNameForHoldingType(HoldingClassificationAllocation.CASH));
        classification.index = HoldingClassificationAllocation.CASH;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationAllocationNameForHoldingType(HoldingClassificationAllocation.INTL_BONDS));
        classification.index = HoldingClassificationAllocation.INTL_BONDS;
        classification.groupingIndex = 1;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationAllocationNameForHoldingType(HoldingClassificationAllocation.US_BONDS));
        classification.index = HoldingClassificationAllocation.US_BONDS;
        classification.groupingIndex = 1;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationAllocationNameForHoldingType(HoldingClassificationAllocation.INTL_STOCKS));
        classification.index = HoldingClassificationAllocation.INTL_STOCKS;
        classification.groupingIndex = 2;
        classifications.add(classification);

        // From here the indexes follow the allocation constants only when no total is added.
        // Without it, US stocks, alternatives and unclassified get 4, 5 and 6. With it, the total
        // takes 4 and they move to 5, 6 and 7. colorForAssetAllocationClassificationType reads
        // index as an allocation constant.
        long nextIndex = HoldingClassificationAllocation.US_STOCKS;

        // Make room for the total
        if (includeTotal) {
            // The total has no name, so colorForTopLevelClassification gives it light gray. It is
            // the only entry here with a non-zero value, and it shares grouping 2 with the stock
            // entries.
            classification = new Classification();
            classification.index = nextIndex++;
            classification.groupingIndex = 2;
            classification.percentOfParent = 100;
            classification.value = 100;
            classifications.add(classification);
        }

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationAllocationNameForHoldingType(HoldingClassificationAllocation.US_STOCKS));
        classification.index = nextIndex++;
        classification.groupingIndex = 2;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationAllocationNameForHoldingType(HoldingClassificationAllocation.ALTERNATIVES));
        classification.index = nextIndex++;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(classificationAllocationNameForHoldingType(HoldingClassificationAllocation.UNCLASSIFIED));
        classification.index = nextIndex++;
        classifications.add(classification);

        return classifications;
    }

    /**
     * Build an empty root classification in the seven box asset allocation style
     * @param context the context used to resolve the names
     * @return the root classification holding the empty placeholders
     */
    public static Classification emptyAllocationClassification(Context context) {
        // The placeholders are built without a total, so their indexes equal the allocation
        // constants.
        Classification rootClassification = new Classification();
        rootClassification.classificationTypeName = Classification.CLASSIFICATIONTYPE_ALLOCATION;

        // Add the sublcassifications
        rootClassification.classifications = emptyAllocationClassifications(context, false);

        return rootClassification;
    }

    /**
     * Build a collection of empty classifications for use as empty placeholders for ussector style classifications
     * @param context the context used to resolve the names
     * @param includeTotal should the total category also be included
     * @return the list of classifications to use
     */
    public static List<Classification> emptyUSSectorClassifications(Context context, boolean includeTotal) {
        Resources res = context.getResources();

        List<Classification> classifications = new ArrayList<>(8);
        // groupingIndex 0 to 4 in this list follows the five sector groups of
        // getGroupingNamesForStyle in order. These count from 0, while adjustForGrouping numbers
        // groups from 1.
        Classification classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.BASIC_MATERIALS));
        classification.index = HoldingClassificationUSSector.BASIC_MATERIALS;
        classification.groupingIndex = 0;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.COMMUNICATION_SERVICES));
        classification.index = HoldingClassificationUSSector.COMMUNICATION_SERVICES;
        classification.groupingIndex = 0;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.CONSUMER_CYCLICAL));
        classification.index = HoldingClassificationUSSector.CONSUMER_CYCLICAL;
        classification.groupingIndex = 1;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.CONSUMER_DEFENSIVE));
        classification.index = HoldingClassificationUSSector.CONSUMER_DEFENSIVE;
        classification.groupingIndex = 1;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.ENERGY));
        classification.index = HoldingClassificationUSSector.ENERGY;
        classification.groupingIndex = 2;
        classifications.add(classification);

        // Same shift as in the allocation list. Without a total, financial services through
        // utilities get 5 to 9, matching the sector constants. With a total, the total takes 5 and
        // they move to 6 through 10, so utilities gets the value of UNKNOWN.
        long nextIndex = HoldingClassificationUSSector.FINANCIAL_SERVICES;

        // Make room for the total
        if (includeTotal) {
            classification = new Classification();
            classification.index = nextIndex++;
            classification.groupingIndex = 2;
            classification.percentOfParent = 100;
            classification.value = 100;
            classifications.add(classification);
        }

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.FINANCIAL_SERVICES));
        classification.index = nextIndex++;
        classification.groupingIndex = 2;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.HEALTHCARE));
        classification.index = nextIndex++;
        classification.groupingIndex = 3;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.INDUSTRIALS));
        classification.index = nextIndex++;
        classification.groupingIndex = 3;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.TECHNOLOGY));
        classification.index = nextIndex++;
        classification.groupingIndex = 4;
        classifications.add(classification);

        classification = new Classification();
        classification.classificationTypeName = res.getString(Classification.classificationUSSectorNameForHoldingType(HoldingClassificationUSSector.UTILITIES));
        // The last entry takes nextIndex without incrementing, since nothing follows it.
        classification.index = nextIndex;
        classification.groupingIndex = 4;
        classifications.add(classification);

        return classifications;
    }

    /**
     * Build an empty root classification in the ussector style
     * @param context the context used to resolve the names
     * @return the root classification holding the empty placeholders
     */
    public static Classification emptyUSSectorCassification(Context context) {
        // The placeholders are built without a total, so their indexes equal the sector constants
        // from BASIC_MATERIALS to UTILITIES.
        Classification rootClassification = new Classification();
        rootClassification.classificationTypeName = Classification.CLASSIFICATIONTYPE_SECTORS;

        // Add the sublcassifications
        rootClassification.classifications = emptyUSSectorClassifications(context, false);

        return rootClassification;
    }

    /**
     * @param aggregateTypeName the aggregate type name we need to determine the color of
     * @return the color for the given classification string
     */
    public static int colorForTopLevelClassification(String aggregateTypeName, Classification classification) {
        // No data and no name gets empty color (light gray)
        if (classification.value == 0 || classification.classificationTypeName.isEmpty()) {
            // A value of exactly zero or an empty name gives opaque light gray. This covers the
            // unnamed total placeholder. The name must be non-null.
            return 0xFFCCCCCC;
        }

        // Setup the proper color for the segement
        if (null != aggregateTypeName && !aggregateTypeName.isEmpty() && aggregateTypeName.equalsIgnoreCase(CLASSIFICATIONTYPE_SECTORS)) {
            // The comparison is case-insensitive. Anything other than the sector type, including
            // null, is colored as an allocation.
            return colorForUSSectorClassificationType(classification);
        } else {
            return colorForAssetAllocationClassificationType(classification);
        }
    }

    /**
     * This is specifically for the top level classification types we need to do our own binding
     * @param classification the classification we are looking to style the segement for
     * @return the color based on the user type itself
     */
    public static int colorForAssetAllocationClassificationType(Classification classification) {
        // We need to determine the color based on the first level top level items and then switch the colors based on the value
        return colorForAssetAllocationClassificationType((int) classification.index);
    }


    /**
     * Anything outside CASH to ALTERNATIVES, including -1 from an unset index, gets the
     * unclassified color. The Classification overload narrows the long index to int before calling
     * this.
     */
    public static int colorForAssetAllocationClassificationType(int allocationType) {
        if (allocationType == HoldingClassificationAllocation.CASH) {
            return PCColors.getGraphModeColor(PCColors.ALLOCATION_CASH);
        } else if (allocationType == HoldingClassificationAllocation.INTL_BONDS) {
            return PCColors.getGraphModeColor(PCColors.ALLOCATION_INTL_BONDS);
        } else if (allocationType == HoldingClassificationAllocation.US_BONDS) {
            return PCColors.getGraphModeColor(PCColors.ALLOCATION_US_BONDS);
        } else if (allocationType == HoldingClassificationAllocation.INTL_STOCKS) {
            return PCColors.getGraphModeColor(PCColors.ALLOCATION_INTL_STOCKS);
        } else if (allocationType == HoldingClassificationAllocation.US_STOCKS) {
            return PCColors.getGraphModeColor(PCColors.ALLOCATION_US_STOCKS);
        } else if (allocationType == HoldingClassificationAllocation.ALTERNATIVES) {
            return PCColors.getGraphModeColor(PCColors.ALLOCATION_ALTERNATIVES);
        } else {
            return PCColors.getGraphModeColor(PCColors.ALLOCATION_UNCLASSIFIED);
        }
    }

    /**
     * This is specifically for the top level classification types we need to do our own binding
     * @param classification the classification we are looking to style the segement for
     * @return the color based on the user type itself
     */
    public static int colorForUSSectorClassificationType(Classification classification) {
        // We need to determine the color based on the first level top level items and then switch the colors based on the value
        if (classification.index == HoldingClassificationUSSector.BASIC_MATERIALS) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_BASIC_MATERIALS);
        } else if (classification.index == HoldingClassificationUSSector.COMMUNICATION_SERVICES) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_COMMUNICATION_SERVICES);
        } else if (classification.index == HoldingClassificationUSSector.CONSUMER_CYCLICAL) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_CONSUMER_CYCLICAL);
        } else if (classification.index == HoldingClassificationUSSector.CONSUMER_DEFENSIVE) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_CONSUMER_DEFENSIVE);
        } else if (classification.index == HoldingClassificationUSSector.ENERGY) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_ENERGY);
        } else if (classification.index == HoldingClassificationUSSector.FINANCIAL_SERVICES) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_FINANCIAL_SERVICES);
        } else if (classification.index == HoldingClassificationUSSector.HEALTHCARE) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_HEALTHCARE);
        } else if (classification.index == HoldingClassificationUSSector.INDUSTRIALS) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_INDUSTRIALS);
        } else if (classification.index == HoldingClassificationUSSector.TECHNOLOGY) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_TECHNOLOGY);
        } else if (classification.index == HoldingClassificationUSSector.UTILITIES) {
            return PCColors.getGraphModeColor(PCColors.SECTOR_UTILITIES);
        } else {
            // This includes an index of -1 that was never set, and any index past UTILITIES.
            return PCColors.getGraphModeColor(PCColors.SECTOR_UNKNOWN);
        }
    }

    /**
     * @param classification the classification we are asking to get the color for
     * @return get the color that follows the normal default behaviour, etf, fund, etc
     */
    public static int colorForChildClassification(Classification classification) {
        // Children are colored from their own value and one-day changes, not from a fixed color
        // per type.
        return PCColors.colorForClassification(classification.value, classification.oneDayPercentChange, classification.oneDayValueChange);
    }
}
