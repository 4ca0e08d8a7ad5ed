/*
 * Post-processes a MyLifeRecommendations payload after the base entity's own updateProperties has
 * run. It checks four known recommendation slots. For each slot that is present, it writes the
 * slot's name into type and turns HTML explanation text into plain text.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import android.text.Html;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendations;

public class GetRecommendationsEntity extends BaseWebEntity {
    public MyLifeRecommendations spData;

    /**
     * Not idempotent: a second run would parse already-decoded text as HTML, so "a &lt;b&gt;"
     * turns into "a <b>" and then loses "<b>".
     */
    @Override
    public void updateProperties() {
        // Runs the base class's processing before spData is touched.
        super.updateProperties();
        if (spData != null) {
            // type is set from the slot the recommendation was read from, so later code can tell
            // the four apart; for example, the IDLE_CASH slot gets type "IDLE_CASH".
            MyLifeRecommendation recommendation = spData.IDLE_CASH;
            if (recommendation != null) {
                recommendation.type = "IDLE_CASH";
                if (!TextUtils.isEmpty(recommendation.explanation)) {
                    // Html.fromHtml parses markup and entities, and toString drops the styling.
                    // For example, "<b>Idle</b> cash &amp; fees" becomes "Idle cash & fees". Null
                    // or empty text is skipped.
                    recommendation.explanation = Html.fromHtml(recommendation.explanation).toString();
                }
            }
            recommendation = spData.FUND_FEE;
            if (recommendation != null) {
                recommendation.type = "FUND_FEE";
                if (!TextUtils.isEmpty(recommendation.explanation)) {
                    recommendation.explanation = Html.fromHtml(recommendation.explanation).toString();
                }
            }
            recommendation = spData.HARVESTING_BENEFIT;
            if (recommendation != null) {
                recommendation.type = "HARVESTING_BENEFIT";
                if (!TextUtils.isEmpty(recommendation.explanation)) {
                    recommendation.explanation = Html.fromHtml(recommendation.explanation).toString();
                }
            }
            recommendation = spData.ASSET_LOCATION;
            if (recommendation != null) {
                recommendation.type = "ASSET_LOCATION";
                if (!TextUtils.isEmpty(recommendation.explanation)) {
                    recommendation.explanation = Html.fromHtml(recommendation.explanation).toString();
                }
            }
        }
    }
}
