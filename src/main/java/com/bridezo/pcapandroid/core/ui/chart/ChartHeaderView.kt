/*
 * Places up to four text labels in the corners of a chart header: a title at top left, an amount
 * at top right, and two subtitles below them. Only the title starts visible. Callers reveal the
 * others through setHeaderTextView, which can attach an info tooltip, or setHeaderTextViewLegend,
 * which adds a color square before the text. The title is kept to the left of the amount and on
 * its baseline, so the two line up and a long title is cut off instead of overlapping.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.UIUtils

open class ChartHeaderView(context: Context) : RelativeLayout(context) {
    val mPadding = UIUtils.getDimension(context, R.dimen.gutter)
    /**
     * Declared first because the title's LEFT_OF and ALIGN_BASELINE rules read this view's
     * generated id while the title is being built.
     */
    val topRightTextView = DefaultTextView(context).apply {
        id = View.generateViewId()
        visibility = View.GONE
        gravity = Gravity.END
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(ALIGN_PARENT_TOP)
        }
        setPadding(mPadding / 2, mPadding / 2, mPadding, mPadding / 2)
        TextViewUtils.applyScreenAmountAttributes(this)
    }
    val topLeftTextView = DefaultTextView(context).apply {
        id = View.generateViewId()
        gravity = Gravity.START
        isSingleLine = true
        // Works with the single-line setting and the LEFT_OF rule so that a title too long for its
        // space is shortened instead of running under the amount.
        setEllipsize()
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_LEFT)
            addRule(ALIGN_PARENT_TOP)
            addRule(LEFT_OF, topRightTextView.id)
            addRule(ALIGN_BASELINE, topRightTextView.id)
        }
        setPadding(mPadding, mPadding / 2, mPadding / 2, mPadding / 2)
        TextViewUtils.applyScreenTitleAttributes(this)
    }
    val bottomRightTextView = DefaultTextView(context).apply {
        id = View.generateViewId()
        visibility = View.GONE
        gravity = Gravity.RIGHT
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_RIGHT)
            // Both bottom labels are anchored below the title, not below the amount.
            addRule(BELOW, topLeftTextView.id)
        }
        setPadding(mPadding / 2, 0, mPadding, 0)
        TextViewUtils.applyScreenSubtitleAttributes(this)
    }
    val bottomLeftTextView = DefaultTextView(context).apply {
        id = View.generateViewId()
        visibility = View.GONE
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_LEFT)
            addRule(BELOW, topLeftTextView.id)
        }
        setPadding(mPadding, 0, mPadding / 2, 0)
        TextViewUtils.applyScreenSubtitleAttributes(this)
    }

    init {
        id = View.generateViewId()
        ViewUtils.setDefaultBackgroundColor(this)
        addView(topRightTextView)
        addView(topLeftTextView)
        addView(bottomRightTextView)
        addView(bottomLeftTextView)
    }

    fun setHeaderTextView(textView: DefaultTextView, textHeader: String?, infoMessage: String?) {
        // Only null hides the label. An empty string still shows it.
        if (textHeader == null) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            if (TextUtils.isEmpty(infoMessage)) {
                textView.text = textHeader
            } else {
                val tooltipString = StringBuilder()
                // The asterisk goes on the inner side of the label. For example, "Total" becomes
                // "* Total" on a right label and "Total *" on a left one.
                if (textView == topRightTextView || textView == bottomRightTextView) {
                    tooltipString.append("* ")
                    tooltipString.append(textHeader)
                } else {
                    tooltipString.append(textHeader)
                    tooltipString.append(" *")
                }
                textView.text = StringUtils.getStringWithEmbeddedInfoIcon(context, tooltipString.toString(), infoMessage)
                // LinkMovementMethod lets clickable spans in the text react to taps. Only this
                // branch sets these two properties, and a later call without an info message does
                // not undo them.
                textView.isClickable = true
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    fun setHeaderTextViewLegend(textView: DefaultTextView, text: String, color: Int) {
        textView.visibility = View.VISIBLE
        textView.text = text
        // Empty text is replaced by "Unknown" only for measuring, so the bullet still gets a size
        // from real glyphs.
        val measuringText = if (TextUtils.isEmpty(text)) "Unknown" else text

        val bullet = RectDrawable(color, 0, 0F)
        val textSize = StringUtils.getBounds(measuringText, textView.typeface, textView.textSize).height()

        // setCompoundDrawables draws a drawable at the bounds it already has, unlike the
        // WithIntrinsicBounds variant, so the bullet is given a square bounding box sized to the
        // text height.
        bullet.setBounds(0, 0, textSize, textSize)
        // The gap between the bullet and the text is one full gutter.
        textView.compoundDrawablePadding = mPadding
        textView.setCompoundDrawables(bullet, null, null, null)
        textView.setDefaultTextColor()
    }
}
