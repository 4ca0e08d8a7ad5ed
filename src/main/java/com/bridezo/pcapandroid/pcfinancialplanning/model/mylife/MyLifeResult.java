/*
 * Turns the raw MyLife response, as it arrives, into a MyLife model for display. translateMyLife
 * copies the text fields and the profile and what-if profiles, and unwraps the projection and
 * thermometer payloads from their data wrappers. It also turns the fixed set of asset-class
 * entries into an ordered, named list. Last, it turns the main takeaway into plain text with
 * filterMainTakeawayString, which may remove a recommendation link. The nested static classes
 * mirror the nesting of the raw data, so that translateMyLife can walk them.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Each of projection, thermometer and assetClassAllocation holds its payload one level down, in a
 * data field, and translateMyLife lifts it out.
 */
public class MyLifeResult implements Serializable {
    public String footer;
    public String explanation;
    public MyLifeProfile profile;
    public MyLifeProfile whatIf;
    public MyLifeProjectionRawData projection;
    public MyLifeThermometerRawData thermometer;
    public MyLifeAssetClassAllocationRawData assetClassAllocation;
    public String mainTakeaway;

    /**
     * Builds a new MyLife from the raw result. It shares the profile, whatIf, projection,
     * thermometer and summary objects with the input rather than copying them, and it writes
     * localized names onto the input's allocation entries.
     */
    public static MyLife translateMyLife(MyLifeResult input) {
        MyLife results = new MyLife();
        // With no input, the result still gets empty profile, whatIf, projection and thermometer
        // objects. Its footer, explanation, assetClassAllocation and mainTakeaway stay null.
        if (input == null) {
            results.profile = new MyLifeProfile();
            results.whatIf = new MyLifeProfile();
            results.projection = new MyLifeProjection();
            results.thermometer = new MyLifeThermometer();
        } else {
            results.footer = input.footer;
            results.explanation = input.explanation;
            results.profile = input.profile;
            results.whatIf = input.whatIf;
            // The projection is left null when either the wrapper or its data is missing. The
            // thermometer below follows the same rule.
            if (input.projection != null) {
                if (input.projection.data != null) {
                    results.projection = input.projection.data;
                }
            }
            if (input.thermometer != null) {
                if (input.thermometer.data != null) {
                    results.thermometer = input.thermometer.data;
                }
            }
            if (input.assetClassAllocation != null) {
                // The allocation object is created whenever the wrapper exists, even when its data
                // is null. In that case it carries only the explanation and takeaway.
                results.assetClassAllocation = new MyLifeAssetClassAllocation();
                results.assetClassAllocation.explanation = input.assetClassAllocation.explanation;
                results.assetClassAllocation.takeaway = input.assetClassAllocation.takeaway;
                if (input.assetClassAllocation.data != null) {
                    if (input.assetClassAllocation.data.allocationSet != null) {
                        ArrayList<AllocationComparisonEntry> assetClassAllocations = new ArrayList<>();
                        AllocationComparisonEntry allocationComparisonEntry;
                        // Each entry present gets its localized label written into its name field,
                        // then it is appended. This keeps the list in a fixed order: cash,
                        // international bonds, US bonds, international stocks, US stocks,
                        // alternatives.
                        allocationComparisonEntry = input.assetClassAllocation.data.allocationSet.cash;
                        if (allocationComparisonEntry != null) {
                            allocationComparisonEntry.name = StringUtils.getResourceString(R.string.classification_allocation_cash);
                            assetClassAllocations.add(input.assetClassAllocation.data.allocationSet.cash);
                        }
                        allocationComparisonEntry = input.assetClassAllocation.data.allocationSet.intlBonds;
                        if (allocationComparisonEntry != null) {
                            allocationComparisonEntry.name = StringUtils.getResourceString(R.string.classification_allocation_intl_bonds);
                            assetClassAllocations.add(input.assetClassAllocation.data.allocationSet.intlBonds);
                        }
                        allocationComparisonEntry = input.assetClassAllocation.data.allocationSet.usBonds;
                        if (allocationComparisonEntry != null) {
                            allocationComparisonEntry.name = StringUtils.getResourceString(R.string.classification_allocation_us_bonds);
                            assetClassAllocations.add(input.assetClassAllocation.data.allocationSet.usBonds);
                        }
                        allocationComparisonEntry = input.assetClassAllocation.data.allocationSet.intlStocks;
                        if (allocationComparisonEntry != null) {
                            allocationComparisonEntry.name = StringUtils.getResourceString(R.string.classification_allocation_intl_stocks);
                            assetClassAllocations.add(input.assetClassAllocation.data.allocationSet.intlStocks);
                        }
                        allocationComparisonEntry = input.assetClassAllocation.data.allocationSet.usStocks;
                        if (allocationComparisonEntry != null) {
                            allocationComparisonEntry.name = StringUtils.getResourceString(R.string.classification_allocation_us_stocks);
                            assetClassAllocations.add(input.assetClassAllocation.data.allocationSet.usStocks);
                        }
                        allocationComparisonEntry = input.assetClassAllocation.data.allocationSet.alternatives;
                        if (allocationComparisonEntry != null) {
                            allocationComparisonEntry.name = StringUtils.getResourceString(R.string.classification_allocation_alternatives);
                            assetClassAllocations.add(input.assetClassAllocation.data.allocationSet.alternatives);
                        }
                        // The list is attached only when all six named classes were present, and
                        // only then is unclassified looked at and added, giving seven entries. For
                        // example, if alternatives is null the size is 5, so allocationSet stays
                        // unset and unclassified is skipped.
                        if (assetClassAllocations.size() == 6) {
                            allocationComparisonEntry = input.assetClassAllocation.data.allocationSet.unclassified;
                            if (allocationComparisonEntry != null) {
                                allocationComparisonEntry.name = StringUtils.getResourceString(R.string.classification_allocation_unclassified);
                                assetClassAllocations.add(input.assetClassAllocation.data.allocationSet.unclassified);
                            }
                            results.assetClassAllocation.allocationSet = assetClassAllocations;
                        }
                    }
                    // The summary is copied whether or not the allocation list was attached.
                    if (input.assetClassAllocation.data.summary != null) {
                        results.assetClassAllocation.summary = input.assetClassAllocation.data.summary;
                    }
                }
            }
            // This runs after the other fields of results are set, because the filter calls
            // results.hasRecommendations. Html.fromHtml then turns the filtered markup into plain
            // text. A null or empty takeaway leaves mainTakeaway null.
            if (!TextUtils.isEmpty(input.mainTakeaway))
                results.mainTakeaway = Html.fromHtml(filterMainTakeawayString(results, input.mainTakeaway)).toString();
        }
        return results;
    }

    /**
     * Wrapper whose data field holds the projection payload.
     */
    public static class MyLifeProjectionRawData {
        public MyLifeProjection data;
    }

    /**
     * Wrapper whose data field holds the thermometer payload.
     */
    public static class MyLifeThermometerRawData {
        public MyLifeThermometer data;
    }

    /**
     * Asset-class entries, keyed by field. translateMyLife reads them in a fixed order and names
     * each one.
     */
    public static class MyLifeAssetClassAllocationSetRawData {
        public AllocationComparisonEntry cash;
        public AllocationComparisonEntry intlBonds;
        public AllocationComparisonEntry usBonds;
        public AllocationComparisonEntry intlStocks;
        public AllocationComparisonEntry usStocks;
        public AllocationComparisonEntry alternatives;
        public AllocationComparisonEntry unclassified;
    }

    public static class MyLifeAssetClassAllocationRawDataData {
        public MyLifeAssetClassAllocationSetRawData allocationSet;
        public MyLifeAssetClassAllocationSummary summary;
    }

    public static class MyLifeAssetClassAllocationRawData {
        public MyLifeAssetClassAllocationRawDataData data;
        public String explanation;
        public String takeaway;
    }

    /**
     * On the PC flavor the string comes back unchanged. Otherwise, when the model has
     * recommendations, the "How Can I Improve This?" recommendation anchor is removed. A null
     * string comes back as null.
     */
    @Nullable
    public static String filterMainTakeawayString(@NonNull final MyLife myLife, @Nullable final String takeawayString) {
        if (FlavorUtils.isPC()) {
            return takeawayString;
        } else {
            if (takeawayString != null && myLife.hasRecommendations()) {
                // Pattern.quote makes the anchor markup match literally, and the (?i) prefix
                // ignores case. Every occurrence is replaced with nothing.
                return takeawayString
                        .replaceAll("(?i)" + Pattern.quote(
                                "<a href=\"#/recommendation\">How Can I Improve This?</a>"), "");
            } else {
                return takeawayString;
            }
        }
    }
}
