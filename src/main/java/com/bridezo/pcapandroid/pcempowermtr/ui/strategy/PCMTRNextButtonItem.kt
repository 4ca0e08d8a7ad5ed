/*
 * A tappable list row that shows a label with a tinted next arrow at its end, framed by separator
 * lines above and below. Its layout params are RecyclerView ones, so an adapter can use it
 * directly as an item view, and callers read or change the label through text.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.util.DrawableUtils

class PCMTRNextButtonItem(context: Context) : LinearLayout(context) {

    /**
     * The gutter size, used as the label's top and bottom padding.
     */
    private val padding: Int = resources.getDimensionPixelSize(R.dimen.gutter)
    /**
     * A generated id lets the arrow be positioned relative to the label with ALIGN_END.
     */
    private val labelId = ViewUtils.generateViewId()
    private val label: DefaultTextView = DefaultTextView(context)
    private val imageView = ImageView(context)

    var text: String
        get() = label.text.toString()
        set(value) {
            label.text = value
        }

    init {
        label.id = labelId
        val labelLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        label.setPadding(0, padding, 0, padding)
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        label.layoutParams = labelLayoutParams
        TextViewUtils.applyListItemTitleAttributes(label)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The label spans the full width, so aligning the arrow's end to it puts the arrow at the
        // row's end, centered vertically.
        layoutParams.addRule(RelativeLayout.ALIGN_END, labelId)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        imageView.layoutParams = layoutParams
        imageView.setImageDrawable(
            DrawableUtils.setDrawableColor(
                context,
                R.drawable.ic_action_next,
                PCColors.subtitleColor()
            )
        )
        orientation = VERTICAL
        this.layoutParams =
            RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        gravity = Gravity.CENTER_VERTICAL
        background = DefaultSelector()
        // Start is inset by the chicklet width and end by the gutter, keeping the existing top and
        // bottom padding.
        setPadding(
            resources.getDimensionPixelSize(R.dimen.chicklet_width),
            paddingTop,
            resources.getDimensionPixelSize(R.dimen.gutter),
            paddingBottom
        )

        val container = RelativeLayout(context)
        container.addView(label)
        container.addView(imageView)
        // Order matters: separator, then the label row, then a second separator.
        ViewUtils.addSeparatorLine(this)
        addView(container)
        ViewUtils.addSeparatorLine(this)
    }
}
