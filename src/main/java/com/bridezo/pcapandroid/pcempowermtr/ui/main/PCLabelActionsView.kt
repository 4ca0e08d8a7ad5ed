/*
 * Lays out a vertical, horizontally centred column with an HTML takeaway label above a stack of
 * full-width buttons, one for each UserMessageAction. Callers set the message and then the
 * actions. setActions stores the listener, removes earlier buttons and rebuilds them in list
 * order, and each click reports its own action to the stored listener.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.main

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.defaults.PCButton
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.util.UIUtils

class PCLabelActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface ActionClickedListener {
        fun onActionTapped(action: UserMessageAction)
    }

    /**
     * Click lambdas read this field when tapped, so they always reach the listener from the latest
     * setActions call.
     */
    private var actionClickedListener: ActionClickedListener? = null

    private val actionsLayout: LinearLayout
    private val gutter = UIUtils.getDimension(context, R.dimen.gutter)
    /**
     * 20dp in pixels, used for the label's top margin and the gap below each button.
     */
    private val padding20 = UIUtils.dpToPixel(context, 20)
    private val messageView: DefaultTextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(gutter, 0, gutter, 0)

        messageView = DefaultTextView(context).apply {
            id = ViewUtils.generateViewId()
            setListLabelTextSize()
        }
        val labelParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT)
        // Gives 20dp above the label and 40dp between it and the buttons.
        labelParams.setMargins(0, padding20, 0, UIUtils.dpToPixel(context, 40))
        addView(messageView, labelParams)

        actionsLayout = LinearLayout(context).apply {
            orientation = VERTICAL
        }
        val actionsParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(actionsLayout, actionsParams)
    }

    fun setTakeawayMessage(message: String?) {
        messageView.text = Html.fromHtml(message)
    }

    fun setActions(
        actions: List<UserMessageAction>,
        actionClickedListener: ActionClickedListener
    ) {
        this.actionClickedListener = actionClickedListener

        // Clearing first makes repeated calls replace the buttons instead of appending; an empty
        // list leaves none.
        clearActions()
        // the first action gets the primary button style
        for (x in actions.indices) {
            addActionButton(actions[x], x == 0)
        }

        invalidate()
    }

    fun clearActions() {
        actionsLayout.removeAllViews()
    }

    private fun addActionButton(action: UserMessageAction, primary: Boolean) {
        val button = PCButton(context).apply {
            id = ViewUtils.generateViewId()
        }

        if (primary) {
            // The label is assigned only after styling, so the empty text passed here does not
            // stay.
            ButtonUtils.stylePrimaryButton(button, "", true)
        } else {
            ButtonUtils.styleNeutralButton(button, "", true)
        }

        val actionLabel = action.label
        // A null label leaves the button blank instead of passing null to Html.fromHtml.
        button.text = if (actionLabel == null) {
            null
        } else {
            Html.fromHtml(actionLabel)
        }

        button.setOnClickListener {
            // With no listener set, a tap does nothing.
            actionClickedListener?.onActionTapped(action)
        }

        val actionParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            // These margins add to the parent's gutter padding, so buttons sit two gutters in from
            // the view's outer edges.
            setMargins(gutter, 0, gutter, padding20)
        }

        actionsLayout.addView(button, actionParams)
    }
}
