/*
 * Builds one list row: a vertical container that holds a horizontal line (a text column with a
 * header and an optional takeaway, then a trailing arrow icon), followed by a separator line. The
 * whole view tree is built once in the constructor. setData then fills the texts and switches the
 * row between a clickable look and a plain look, based on whether a listener is given.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.pcapandroid.util.DrawableUtils

class ICMenuItemView(context: Context) : LinearLayout(context) {
    private val headerView: DefaultTextView
    private val takeawayView: DefaultTextView
    private val imageView: ImageView

    /**
     * The gutter dimension is the one spacing unit for every child margin and for the separator
     * inset.
     */
    private val padding: Int = context.resources.getDimensionPixelSize(R.dimen.gutter)

    init {
        headerView = DefaultTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(padding, padding, padding, padding)
            }
            // Tablets get screen-title styling for the header, and phones only make it bold.
            if (DeviceUtils.isTablet(context))
                TextViewUtils.applyScreenTitleAttributes(this)
            else setBold(true)
        }

        takeawayView = DefaultTextView(context).apply {
            // The top margin is 0 because the header's bottom margin already spaces the takeaway
            // below it.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                setMargins(padding, 0, padding, padding)
            }
        }

        imageView = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, padding, padding, padding)
            }
            setImageDrawable(DrawableUtils.setDrawableColor(context, R.drawable.ic_action_next, PCColors.subtitleColor()))
        }

        orientation = LinearLayout.VERTICAL
        // RecyclerView.LayoutParams let the row fill a RecyclerView's width while wrapping its own
        // height.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Pressed and other drawable states of the children are merged into this view's state.
        setAddStatesFromChildren(true)
        gravity = Gravity.CENTER_VERTICAL

        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // Width 0 with weight 1 gives the text column all the width the arrow icon leaves
                // over.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f).apply {
                    rightMargin = padding
                }
                setAddStatesFromChildren(true)
                addView(headerView)
                addView(takeawayView)
            }.let { addView(it) }
            addView(imageView)
        }.let { addView(it) }

        // The separator is added after the row, so it is the last child, and its side margins are
        // set to inset it by the gutter.
        ViewUtils.addSeparatorLine(this).apply {
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(padding, 0, padding, 0)
            }
        }
    }

    fun setData(header: String, takeaway: String, listener: View.OnClickListener?) {
        // INVISIBLE rather than GONE keeps the icon's space, so text wraps at the same width
        // whether or not the row has a listener.
        imageView.visibility = if (listener != null) View.VISIBLE else View.INVISIBLE
        // The listener is not set on the row here. It only decides the icon and the background,
        // and it is handed to setTextWithHtmlLinks.
        background =  if (listener == null) null else DefaultSelector()
        headerView.text = header
        // An empty takeaway hides its view.
        if (takeaway != "") {
            takeawayView.visibility = View.VISIBLE
            TextViewUtils.setTextWithHtmlLinks(takeawayView, takeaway, listener)
        } else {
            takeawayView.visibility = View.GONE
        }
    }
}
