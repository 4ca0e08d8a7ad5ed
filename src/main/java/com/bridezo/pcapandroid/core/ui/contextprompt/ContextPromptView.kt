/*
 * Builds a prompt screen from a ContextPrompt by overriding the layout hooks of PCContentView. The
 * init block sets a fixed view id, runs setupUI, and then fills in the title, the explanation
 * (from the prompt's header) and the action buttons. The title is a horizontal row: an optional
 * tinted icon, then the title text. On tablets the action buttons are pinned to the right edge of
 * the scrolling content and the summary sits to their left; on phones the buttons sit below the
 * summary. Every button click goes to the listener passed into the constructor.
 */
package com.bridezo.pcapandroid.core.ui.contextprompt

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.bridezo.pcapandroid.contextprompt.ContextPrompt
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.contentview.PCContentView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.AutomationUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.pcapandroid.util.DrawableUtils

open class ContextPromptView(context: Context, contextPrompt: ContextPrompt, buttonListener: View.OnClickListener) : PCContentView(context) {
    var mContextPrompt: ContextPrompt = contextPrompt
    val mDelegate: View.OnClickListener = buttonListener

    init {
        id = R.id.context_prompt_id
        setupUI()
        populateContent()
    }

    /**
     * init calls this after mContextPrompt and mDelegate are assigned. The null check lets an
     * earlier call, made while mContextPrompt is still unset, return without building anything.
     */
    override fun setupUI() {
        // The super constructor calls this before the prompt has been assigned
        if (mContextPrompt != null) {
            super.setupUI()
        }
    }

    /**
     * Runs after setupUI because setTitle casts titleView to a LinearLayout and reads its
     * children, so the title row must already exist.
     */
    private fun populateContent() {
        setTitle(mContextPrompt.title)
        setExplanation(mContextPrompt.header)
        setActionButtons(mContextPrompt.contentButtons)
    }

    /**
     * Builds one horizontal row that becomes titleView, holding an optional icon and then the
     * title text. setTitle relies on the text view being the last child added here.
     */
    override fun createTitleView() {
        val titleContainerView = LinearLayout(context)
        titleContainerView.orientation = LinearLayout.HORIZONTAL
        titleContainerView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        titleContainerView.id = R.id.message_view_title_view
        titleView = titleContainerView

        // The icon is looked up by resource name. An empty name, or a lookup result of 0, leaves
        // the row with only the title text view.
        if (!TextUtils.isEmpty(mContextPrompt.headerIcon)) {
            val drawableId = DrawableUtils.getDrawableIDByResourceName(mContextPrompt.headerIcon)
            if (drawableId != 0) {
                val imageView = ImageView(context)
                val lp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                // The right margin separates the icon from the title text, and the icon is tinted
                // with the default text colour so it matches the text.
                lp.rightMargin = ViewUtils.verticalGroupingInnerPadding(context)
                imageView.layoutParams = lp
                imageView.setImageDrawable(DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context, drawableId), PCColors.defaultTextColor()))
                (titleView as LinearLayout).addView(imageView)
            }
        }

        val titleTextView = DefaultTextView(context)
        titleTextView.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleTextView.gravity = Gravity.START
        TextViewUtils.applyScreenTitleAttributes(titleTextView)
        (titleView as LinearLayout).addView(titleTextView)

        // Side padding uses horizontalScreenMargin, the same value the summary uses, so the title
        // and summary text line up on the left.
        titleView.setPadding(horizontalScreenMargin, startContentY(), horizontalScreenMargin, verticalPadding)
    }

    /**
     * Reads the last child of the title row, which is the text view even when an icon comes before
     * it. The safe cast turns this into a no-op if that child is not a DefaultTextView.
     */
    override fun setTitle(title: CharSequence?) {
        val linearLayout = titleView as LinearLayout
        val titleTextView = (linearLayout.getChildAt(linearLayout.childCount - 1)) as? DefaultTextView
        titleTextView?.text = title
    }

    override fun addResourceContentView() {
        val layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, verticalPadding)
        layoutParams.addRule(RelativeLayout.LEFT_OF, titleView.id)
        scrollingContentLayout.addView(resourceContentLayout, layoutParams)
    }

    /**
     * The summary text comes straight from the prompt. Bottom padding is added only on tablets,
     * where the summary sits beside the buttons instead of above them.
     */
    override fun createSummaryView() {
        val summaryTextView = DefaultTextView(context)
        summaryTextView.id = R.id.message_view_summary_view
        summaryTextView.setPadding(horizontalScreenMargin, 0, horizontalScreenMargin, if(DeviceUtils.isTablet(summaryTextView.context)) verticalPadding else 0)
        summaryTextView.gravity = Gravity.START
        TextViewUtils.applyScreenContentAttributes(summaryTextView)
        summaryTextView.text = mContextPrompt.summary
        summaryView = summaryTextView
    }

    /**
     * Anchored below explanationView, so that view needs a valid id. On tablets the summary also
     * stays left of actionsLayout, which addActionButtonsView pins to the right edge.
     */
    override fun addSummaryView() {
        val layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.BELOW, explanationView.id)
        if (DeviceUtils.isTablet(context)) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, actionsLayout.id)
        }
        scrollingContentLayout.addView(summaryView, layoutParams)
    }

    /**
     * On tablets the button column spans the full height at the right edge. On phones it fills the
     * width under summaryView, which relies on the id set in createSummaryView.
     */
    override fun addActionButtonsView() {
        val layoutParams = if (DeviceUtils.isTablet(context)) {
            val lp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            lp
        } else {
            val lp = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.BELOW, summaryView.id)
            lp
        }
        scrollingContentLayout.addView(actionsLayout, layoutParams)
    }

    /**
     * Adds one action per label, in list order. Only index 0 gets the positive style: for two
     * labels, button 0 is positive and button 1 is default. Each button is tagged
     * "ContextPromptButton" plus its index for automation, and all clicks go to mDelegate. An
     * empty list adds no buttons.
     */
    private fun setActionButtons(buttons: List<String>) {
        buttons.indices.forEach { i ->
            var buttonType = ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT
            if (i == buttons.indices.first) {
                buttonType = ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE
            }

            val button = addAction(buttons[i], null, i, buttonType, mDelegate)
            AutomationUtils.setAutomationTagForComponent("ContextPromptButton" + i, button)
        }
    }

    override fun getActionButtonHorizontalPadding(): Int {
        return 0
    }
}
