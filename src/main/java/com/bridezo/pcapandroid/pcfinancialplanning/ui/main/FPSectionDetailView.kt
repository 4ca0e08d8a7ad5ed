/*
 * Builds a fixed-height dashboard row. The left side holds a title, a large value, a side value
 * and a subtitle, and the right side holds a chart thumbnail. A loader overlay and a hidden "not
 * available" panel, with a message and an action button, sit over the row. showNAView switches
 * between the two states. Showing the panel lets the row wrap its content and removes the row's
 * click listener. Hiding it restores HEIGHT and the listener. When onDismissListener is given, the
 * panel's message gets a close button wired to it. The setters only change text, chart content and
 * sizes of the child views built at construction.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bridezo.pcapandroid.core.ui.banner.BannerViewCloseButton
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.chart.PCXYChart

/**
 * message, titleResId and buttonId are used only to build the "not available" panel; listener
 * serves both the row click and that panel's button.
 */
class FPSectionDetailView(context: Context, message: String, titleResId: Int, buttonId: Int,
                          val listener: View.OnClickListener?, val onDismissListener: View.OnClickListener? = null) : RelativeLayout(context) {
    private val HEIGHT = UIUtils.getDimension(context, R.dimen.fp_section_height)
    private val THUMBNAIL_WIDTH = UIUtils.getDimension(context, R.dimen.thumbnail_width)
    private val THUMBNAIL_HEIGHT = UIUtils.getDimension(context, R.dimen.thumbnail_height)
    private val mPadding = UIUtils.getDimension(context, R.dimen.gutter)

    /**
     * Inside the LayoutParams block, id resolves to the FrameLayout's id because the params have
     * no id property; the same holds for the text views below.
     */
    private val chartLayout = FrameLayout(context).apply {
        layoutParams = RelativeLayout.LayoutParams(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT).apply {
            id = R.id.fp_section_thumbnail_id
            addRule(ALIGN_PARENT_RIGHT)
            addRule(CENTER_VERTICAL)
            leftMargin = mPadding * 2
            rightMargin = mPadding
        }
    }

    /**
     * The title is placed above the vertically centred value view, so title, value and subtitle
     * stack around the row's centre.
     */
    private val titleView = DefaultTextView(context).apply {
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            id = R.id.fp_section_title_id
            addRule(RelativeLayout.ABOVE, R.id.fp_section_value_id)
            addRule(ALIGN_PARENT_LEFT)
            leftMargin = mPadding
        }
        TextViewUtils.applyListItemSubtitleAttributes(this)
        setDefaultTextColor()
        setBold(true)
        // Each text view shows the "data not available" string until its setter replaces it.
        text = StringUtils.getResourceString(R.string.data_not_available)
    }

    private val valueView = DefaultTextView(context).apply {
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            id = R.id.fp_section_value_id
            addRule(CENTER_VERTICAL)
            addRule(ALIGN_PARENT_LEFT)
            leftMargin = mPadding
        }
        setExtraLargeTextSize()
        setBold(true)
        text = StringUtils.getResourceString(R.string.data_not_available)
    }

    private val sideValueView = DefaultTextView(context).apply {
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            id = R.id.fp_section_side_value_id
            // The side value sits right of the value and shares its text baseline, so the two read
            // as one line despite different text sizes.
            addRule(RIGHT_OF, R.id.fp_section_value_id)
            addRule(ALIGN_BASELINE, R.id.fp_section_value_id)
            leftMargin = mPadding
        }
        TextViewUtils.applyListItemSubtitleAttributes(this)
        setDefaultTextColor()
        text = StringUtils.getResourceString(R.string.data_not_available)
    }

    private val subtitleView = DefaultTextView(context).apply {
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            id = R.id.fp_section_subtitle_id
            addRule(BELOW, R.id.fp_section_value_id)
            addRule(ALIGN_PARENT_LEFT)
            leftMargin = mPadding
        }
        TextViewUtils.applyScreenSubtitleAttributes(this)
        text = StringUtils.getResourceString(R.string.data_not_available)
    }

    /**
     * The loader fills the whole row and is added last in init, so it draws over every other
     * child.
     */
    private val progressBar = PCLoaderView(context, false).apply {
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * The panel starts GONE and has its own background, so when shown it hides the text views
     * drawn beneath it.
     */
    private val naView = LinearLayout(context).apply {
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(PCColors.defaultBackgroundColor())
        // Without a dismiss listener the message is plain text; with one, it is wrapped with a
        // close button.
        if (onDismissListener == null) {
            addView(DefaultTextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                setPadding(mPadding, mPadding, mPadding, 0)
                text = message
            })
        } else {
            addView(getDismissibleView(message))
        }
        addView(ButtonUtils.rectButtonWithTitle(context, titleResId, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true).apply {
            // The button takes the caller's id and the same listener as the row click, so the
            // caller can tell a button tap from a row tap by view id.
            id = buttonId
            ButtonUtils.setButtonLayoutParamMargins(this, false, false)
            (layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = ViewUtils.verticalGroupingInnerPadding(context)
                bottomMargin = ViewUtils.verticalGroupingInnerPadding(context)
            }
            setOnClickListener(listener)
        })
        visibility = View.GONE
    }

    /**
     * The order of addView calls sets the drawing order: the chart first, then the texts, then the
     * panel, then the loader on top.
     */
    init {
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, HEIGHT)
        setPadding(mPadding, 0, mPadding, 0)
        addView(chartLayout)
        addView(valueView)
        addView(titleView)
        addView(sideValueView)
        addView(subtitleView)
        addView(naView)
        addView(progressBar)
        setBackgroundColor(PCColors.defaultBackgroundColor())
        val currentListener = listener
        setOnClickListener(currentListener)
        // The separator's params are copied into RelativeLayout params so that its size is kept
        // and it can be pinned to the bottom edge.
        ViewUtils.addSeparatorLine(this).apply {
            layoutParams = RelativeLayout.LayoutParams(layoutParams).apply {
                addRule(ALIGN_PARENT_BOTTOM)
            }
        }
    }

    /**
     * The message has width 0 and weight 1, so it fills whatever width the fixed-size close button
     * leaves.
     */
    private fun getDismissibleView(message: String): View {

        return LinearLayout(context).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
            addView(DefaultTextView(this.context).apply {
                layoutParams = LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1.0f
                }
                setPadding(mPadding, mPadding, mPadding, 0)
                text = message
            })
            addView(BannerViewCloseButton(this.context, PCColors.defaultTextColor()).apply {
                // The button box is the close icon size plus padding on both sides; for example,
                // an icon of 24 with padding 8 gives a 40 by 40 square.
                val size = UIUtils.getDimension(this.context, R.dimen.banner_close_button_size) + (mPadding * 2)
                layoutParams = LayoutParams(size, size)
                gravity = Gravity.TOP
                setPadding(mPadding, mPadding, mPadding, mPadding)
                setOnClickListener(onDismissListener)
            })
        }
    }

    fun showNAView(show: Boolean) {
        if (show) {
            // Reassigning layoutParams requests a new layout, so the row grows to fit the panel
            // instead of staying at HEIGHT.
            layoutParams = layoutParams.apply {
                width = LayoutParams.MATCH_PARENT
                height = LayoutParams.WRAP_CONTENT
            }
            setPadding(mPadding, 0, mPadding, 0)
            naView.visibility = View.VISIBLE
            // The row click is cleared while the panel shows, so only the panel's button and close
            // button respond to taps.
            setOnClickListener(null)
        } else {
            layoutParams = layoutParams.apply {
                width = LayoutParams.MATCH_PARENT
                height = HEIGHT
            }
            setPadding(mPadding, 0, mPadding, 0)
            naView.visibility = View.GONE
            setOnClickListener(listener)

        }
    }

    fun addChart(chart: PCXYChart) {
        // Removing old views first means the thumbnail holds at most one chart, even across
        // repeated calls.
        chartLayout.removeAllViews()
        val chartParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        chart.layoutParams = chartParams
        // A zero inset lets the chart fill the thumbnail frame edge to edge.
        chart.inset.set(0f, 0f, 0f, 0f)
        chartLayout.addView(chart)
    }

    fun addChart(chart: PCXYChart, height: Int) {
        // This mutates the shared params object, so the new height stays for later addChart calls
        // without a height.
        chartLayout.layoutParams.height = height
        addChart(chart)
    }

    fun setChartVisible(visible: Boolean) {
        chartLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setValue(value: String) {
        valueView.text = value
    }

    fun setValueWithFontSize(value: String, textSize: Float, verticalMargin: Int) {
        setValue(value)
        // TextView's float textSize is read in sp units.
        valueView.textSize = textSize
        (valueView.layoutParams as? RelativeLayout.LayoutParams)?.apply {
            // verticalMargin is taken in dp and applied to both top and bottom, while the existing
            // left and right margins are kept.
            val margin = UIUtils.dpToPixel(valueView.context, verticalMargin)
            val marginParams = valueView.layoutParams as? MarginLayoutParams
            setMargins(
                marginParams?.leftMargin ?: 0,
                margin,
                marginParams?.rightMargin ?: 0,
                margin
            )
            valueView.layoutParams = this
        }
    }

    fun setSideValue(sideValue: String) {
        sideValueView.text = sideValue
    }

    fun setSubTitle(subTitle: String) {
        subtitleView.text = subTitle
    }

    fun showProgressBar(show: Boolean) {
        // Shows or hides the loader overlay without touching the other children.
        progressBar.displayLoader(show)
    }
}
