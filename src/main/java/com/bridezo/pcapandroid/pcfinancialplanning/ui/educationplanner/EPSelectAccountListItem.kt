/*
 * One selectable account row for the education planner. On top of the base row it adds a
 * right-aligned balance label and a FormEditPromptView placed under the subtitle. The init block
 * builds and positions these views and hands clicks to the checkbox. setData then places the title
 * between the checkbox and the balance, and setChecked shows the form only while the row is
 * checked. The adapter reaches formView and checkBox directly to keep the form in step with
 * clicks.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsListItem
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.FormatNumberUtils

class EPSelectAccountListItem( context: Context?, balance: Double?, formField: FormField, val viewModel: PCEPAccountSelectionViewModel) : SelectAccountsListItem(context) {

    val amountView: View
    val formView: FormEditPromptView

    init {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams = params
        // Without a context the gutter is 0, so the row and its children get no padding.
        val gutter = context?.resources?.getDimensionPixelSize(R.dimen.gutter) ?: 0
        setPadding(gutter, gutter, gutter, gutter)

        val amountLabel = DefaultTextView(context).apply {
            val params = RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule( RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule( RelativeLayout.ALIGN_PARENT_TOP)
            }
            layoutParams = params
            setPadding(gutter / 2, 0, 0, 0)
            // The generated id is needed because setData places the title LEFT_OF this label.
            id =  View.generateViewId()
            // A null balance hides the label. Its text is still formatted from 0.0, with two
            // decimals.
            visibility = if (balance == null) View.GONE else  View.VISIBLE
            text = FormatNumberUtils.formatCurrency(balance ?: 0.0, true, false, 2)
        }
        addView(amountLabel)
        amountView = amountLabel
        titleLabel.setEllipsize()

        val editPromptView = FormEditPromptView(context, formField).apply {
            id = ViewUtils.generateViewId()
            val params = RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                // The form lines up with the title's left edge and sits below the subtitle, so it
                // appears under the account text.
                addRule( RelativeLayout.ALIGN_LEFT, titleLabel.id)
                addRule( RelativeLayout.BELOW, subtitleLabel.id)
            }
            layoutParams = params
            setPadding(0, gutter, 0, 0)
        }
        formView = editPromptView
        addView(formView)

        // Clicks go to the checkbox rather than the whole row, so the adapter's checkbox listener
        // is what handles a tap.
        checkBox.isClickable = true
        isClickable = false

        val relativeLayoutParams = RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule( RelativeLayout.ALIGN_PARENT_LEFT)
            addRule( RelativeLayout.ALIGN_BOTTOM, subtitleLabel.id)
            addRule( RelativeLayout.ALIGN_PARENT_TOP)
            // If the subtitle is GONE, alignWithParent makes RelativeLayout use the parent as the
            // anchor for the ALIGN_BOTTOM rule.
            alignWithParent = true
        }
        checkBox.layoutParams = relativeLayoutParams
    }

    override fun setData( title: String?,  subtitle: String?) {
        super.setData(title, subtitle)
        // A null title leaves the title's layout params as the base class set them.
        title?.let {
            val params = RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule( RelativeLayout.RIGHT_OF, checkBox.id)
                addRule( RelativeLayout.LEFT_OF, amountView.id)
            }
            titleLabel.layoutParams = params
        }
    }

    override fun setChecked (chkd: Boolean) {
        super.setChecked(chkd)
        // Visibility is read from isChecked after super runs, so the form follows the state the
        // base class actually holds.
        formView.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

}
