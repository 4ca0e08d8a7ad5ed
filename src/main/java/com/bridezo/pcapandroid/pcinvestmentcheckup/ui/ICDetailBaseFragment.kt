/*
 * Lays out a detail screen as a takeaway title, a separator line, a subclass-supplied visual view
 * and an explanation paragraph, stacked in that order above the base class's actions. The views
 * are built once in setupUI during onCreateView. Text is filled only in populateUI, after
 * investmentCheckup has been assigned, so getTakeaway and getExplanation may depend on it.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.view.View
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils

abstract class ICDetailBaseFragment: ICBaseFragment() {
    lateinit var takeawayView: DefaultTextView
        private set
    lateinit var visualContentView: View
        private set
    lateinit var explanationView: DefaultTextView
        private set

    abstract fun getTakeaway(): String

    abstract fun createVisualContentView(): View

    abstract fun getExplanation(): String

    override fun setupUI() {
        takeawayView = DefaultTextView(context!!)
        val takeawayParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        takeawayParams.setMargins(smallPadding, 0, smallPadding, 0)
        takeawayView.layoutParams = takeawayParams
        TextViewUtils.applyScreenTitleAttributes(takeawayView)
        // Runs inside onCreateView, ahead of the first populateUI.
        visualContentView = createVisualContentView()

        explanationView = DefaultTextView(context!!)
        val explanationParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        explanationParams.setMargins(smallPadding, contentPadding, smallPadding, 0)
        explanationView.layoutParams = explanationParams
        TextViewUtils.applyScreenContentAttributes(explanationView)

        contentView.addView(takeawayView)
        // The separator is appended right after the takeaway, then given side margins and a top
        // gap of contentPadding; reassigning the params makes the new margins take effect.
        val takeawaySeparatorView = ViewUtils.addTakeawaySeparatorLine(contentView)
        (takeawaySeparatorView.layoutParams as LinearLayout.LayoutParams).setMargins(smallPadding, contentPadding, smallPadding, 0)
        takeawaySeparatorView.layoutParams = (takeawaySeparatorView.layoutParams as LinearLayout.LayoutParams)
        contentView.addView(visualContentView)
        contentView.addView(explanationView)
    }

    override fun populateUI() {
        // The base call rebuilds the actions first; the two text views are then refilled on every
        // update.
        super.populateUI()
        // Both strings are rendered as HTML, with their links made usable.
        TextViewUtils.setTextWithHtmlLinks(takeawayView, getTakeaway(), null)
        TextViewUtils.setTextWithHtmlLinks(explanationView, getExplanation(), null)
    }
}
