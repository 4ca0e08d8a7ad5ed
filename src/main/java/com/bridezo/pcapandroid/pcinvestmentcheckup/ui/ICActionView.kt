/*
 * Builds a centered vertical block for one investment checkup action: a summary text above a
 * positive-style button. Tapping the button records an analytics click when the action has a uri
 * and a non-empty key. It then always broadcasts navigation to the action's uri. The constructor's
 * analytics label is only passed through to that click event.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.AppNavigationManager
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.messages.ActionButton
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.pcapandroid.util.UriUtils

class ICActionView(context: Context,
                   action: InvestmentCheckupSection.InvestmentCheckupAction,
                   analyticsLabel: String?) : LinearLayout(context) {

    val actionSummary: DefaultTextView

    val verticalInnerPadding = ViewUtils.verticalGroupingInnerPadding(context)

    val verticalOuterPadding = ViewUtils.verticalGroupingOuterPadding(context)

    /**
     * Property initializers run before init in declaration order, so all three paddings are ready
     * when init builds the children.
     */
    val padding = context.resources.getDimensionPixelSize(R.dimen.gutter)

    val actionButton: ActionButton

    init {
        actionSummary = DefaultTextView(context).apply {
            text = action.summary
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(padding, verticalInnerPadding, padding, verticalOuterPadding)
            }
        }

        // The button is given a navigation uri built from action.url, while the click handler
        // below reads action.uri.
        actionButton = ActionButton(
            context,
            action.title,
            UriUtils.buildNavigationUri(action.url),
            0,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE
        ).apply {
            // This copies the params the button already carries and adds side and bottom margins
            // with no top margin, so the button sits right under the summary.
            layoutParams = LayoutParams(this.layoutParams).apply {
                setMargins(padding, 0, padding, verticalOuterPadding)
            }

            setOnClickListener {
                val url = action.uri
                // For a key of X, the source INVESTMENT_CHECKUP--X is appended as a query
                // parameter to the logged url only.
                url?.let {
                    if (!TextUtils.isEmpty(action.key)) {
                        val source = "INVESTMENT_CHECKUP--${action.key}"
                        val uri = url.buildUpon().appendQueryParameter("source", source).build()
                        AnalyticsManager.getInstance().clickGenericButton(context, action.title, uri.toString(), "Investment Checkup", analyticsLabel)
                    }
                }
                // This runs whether or not analytics fired, and passes action.uri even when it is
                // null.
                AppNavigationManager.getInstance().broadcastPendingNavigation(context, action.uri, false)
            }
        }

        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(PCColors.tableSectionHeaderBackgroundColor())

        addView(actionSummary)
        addView(actionButton)
    }

}
