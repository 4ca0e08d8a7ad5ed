/*
 * Shows an efficient-frontier view above a table. The view is a custom chart that places four
 * markers (all stocks, all bonds, target and current allocation) by historical risk and return,
 * with drawn grid lines and labels; the table lists the same four items with their return and
 * risk. createVisualContentView builds the chart, the table header and the RecyclerView. setupUI
 * then keeps the chart's height at half the root container's width, and populateUI feeds the
 * efficient-frontier data to the chart and a four-row list to the table adapter. Every point is
 * mapped through one fixed scale, risk 0 to 21 across and return 2 to 12 upward, both for marker
 * positions and for the curve drawn only when isPC() is true. Table icons are built with the same
 * drawable types and colors as the markers, so each row matches its marker.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.model.Classification.HoldingClassificationAllocation
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader
import com.bridezo.pcapandroid.core.ui.widget.VerticalImageSpan
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupAllocation
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.chart.PCXYChart
import com.bridezo.peacock.axis.PCAxis

class InvestmentCheckupRiskAndReturnFragment : ICDetailBaseFragment() {
    /**
     * Table header with three unsortable columns weighted 0.35, 0.35 and 0.3 of the row width:
     * asset allocation, historical return and historical risk.
     */
    class ValueTableHeaderView(context: Context) : HoldingSortHeader(context, false, false) {
        override fun initializeSortHeaderItems(resources: Resources, isSortable: Boolean) {
            addUnsortHeaderItem(this.resources.getString(R.string.asset_allocation), false, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .35f))
            addUnsortHeaderItem(this.resources.getString(R.string.historical_return), true, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .35f))
            addUnsortHeaderItem(this.resources.getString(R.string.historical_risk), true, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f))
        }
    }

    /**
     * One table row's content: the label, the icon drawn in front of it, and the point whose
     * return and risk fill the two value columns.
     */
    data class RiskAndReturnData(val assetClassName: String, val icon: Drawable, val data: InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnSeriesItem)

    class RiskAndReturnListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Replacing the list refreshes the whole RecyclerView.
         */
        var items: List<RiskAndReturnData> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return RiskAndReturnListItemViewHolder.from(parent.context)
        }

        /**
         * Only one view type exists, so every holder is a RiskAndReturnListItemViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as RiskAndReturnListItemViewHolder).bind(items[position])
        }
    }

    class RiskAndReturnListItemViewHolder(val view: RiskAndReturnListView) : RecyclerView.ViewHolder(view) {
        fun bind(item: RiskAndReturnData) = view.bind(item)

        companion object {
            fun from(context: Context): RiskAndReturnListItemViewHolder = RiskAndReturnListItemViewHolder(RiskAndReturnListView(context))
        }
    }

    /**
     * One table row: an AssetClassItemView with its chicklet and image hidden, followed by a
     * separator line inset by the gutter on both sides.
     */
    class RiskAndReturnListView(context: Context) : LinearLayout(context) {
        val listItem = AssetClassItemView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            chicklet.visibility = View.GONE
            imageView?.visibility = View.GONE
            with(assetClassLabel) {
                layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, .5f).apply {
                    setMargins(padding, padding, 0, padding)
                }
            }
            with(userAllocationLabel) {
                layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, .2f).apply {
                    setMargins(padding, padding, 0, padding)
                }
            }
        }
        val padding = resources.getDimensionPixelSize(R.dimen.gutter)

        init {
            orientation = VERTICAL
            this.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            addView(listItem)
            ViewUtils.addSeparatorLine(this).let {
                it.layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    setMargins(padding, 0, padding, 0)
                }
            }
        }

        fun bind(item: RiskAndReturnData) {
            // The bounds of "Ug" cover both ascender and descender, so the icon is sized to the
            // label's full text height.
            val height: Int = StringUtils.getBounds("Ug", listItem.assetClassLabel.typeface, listItem.assetClassLabel.textSize).height()
            // The leading '*' is only a placeholder: the span over character 0 draws the icon in
            // its place, followed by a space and the name.
            listItem.assetClassLabel.text = SpannableString("* ${item.assetClassName}").also {
                val icon = item.icon
                icon.setBounds(0, 0, height, height)
                it.setSpan(VerticalImageSpan(icon), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // The item view's user and target allocation labels are reused here for the return and
            // risk columns.
            listItem.userAllocationLabel.text = FormatNumberUtils.formatPercent(item.data.expectedReturn, true, false, 1)
            listItem.targetAllocationLabel.text = FormatNumberUtils.formatPercent(item.data.risk, true, false, 1)

        }
    }

    /**
     * Axis decoration for the efficient-frontier chart, stacked vertically. At the top is the
     * highest-return label, then the grid area with the rotated return title, then a bottom row
     * with the lowest return, the risk title and the highest risk. Every label copies the
     * data-label color, size and typeface of a fresh chart's x axis.
     */
    class EfficientFrontierChartLabelAndAxisView(context: Context, baseChart: PCXYChart) : LinearLayout(context) {
        /**
         * The three numeric labels come from EfficientFrontierChart's scale constants, so changing
         * the scale changes them too. The lowest return sits at the bottom-left corner in place of
         * a zero-risk label.
         */
        val minReturnLabel = DefaultTextView(context).apply {
            applyChartLabelStyle(baseChart.getxAxis())
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            text = FormatNumberUtils.formatPercent(EfficientFrontierChart.chartStartReturnValue.toDouble(), true, false, 0)
        }

        val maxReturnLabel = DefaultTextView(context).apply {
            applyChartLabelStyle(baseChart.getxAxis())
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            text = FormatNumberUtils.formatPercent(EfficientFrontierChart.chartEndReturnValue.toDouble(), true, false, 0)
        }

        val maxRiskLabel = DefaultTextView(context).apply {
            applyChartLabelStyle(baseChart.getxAxis())
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            text = FormatNumberUtils.formatPercent(EfficientFrontierChart.chartEndRiskValue.toDouble(), true, false, 0)

        }

        val staticRiskLabel = DefaultTextView(context).apply {
            applyChartLabelStyle(baseChart.getxAxis())
            // Narrow screens get the shorter titles.
            text = resources.getString(if (DeviceUtils.isSmallWidthScreen(context)) R.string.risk else R.string.historical_risk)
            gravity = Gravity.CENTER_HORIZONTAL
            // A weight of 1 lets the title take all the width left between the two end labels and
            // center within it.
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        }

        val staticReturnLabel = DefaultTextView(context).apply {
            applyChartLabelStyle(baseChart.getxAxis())
            text = resources.getString(if (DeviceUtils.isSmallWidthScreen(context)) R.string.return_ else R.string.historical_return)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
        }

        val riskLabelContainer = LinearLayout(context).apply {
            this.orientation = HORIZONTAL
            this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            addView(minReturnLabel)
            addView(staticRiskLabel)
            addView(maxRiskLabel)
        }

        val numTickLines = 6

        /**
         * A top separator plus one bottom separator in each of numTickLines - 1 equal-weight boxes
         * gives numTickLines lines: with 6, six lines bound five equal bands.
         */
        val axisLinesContainer = LinearLayout(context).apply {
            this.orientation = VERTICAL
            this.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            ViewUtils.addSeparatorLine(this)
            for (i in 1..(numTickLines - 1)) {
                addView(LinearLayout(context).apply {
                    orientation = VERTICAL
                    gravity = Gravity.BOTTOM
                    layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
                    ViewUtils.addSeparatorLine(this)
                })
            }
        }

        /**
         * The grid and the return title share this RelativeLayout, which takes all the height
         * between the top label and the bottom row through its weight of 1.
         */
        val axisLinesLabelContainer = RelativeLayout(context).apply {
            this.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
            addView(axisLinesContainer)
            addView(staticReturnLabel)
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            // Rotation and translation stay on the view between passes, so they are recomputed
            // only when the bounds change.
            if (!changed) {
                return
            }
            with (staticReturnLabel) {
                val bounds = StringUtils.getBounds(staticReturnLabel.text.toString(), staticReturnLabel.typeface, staticReturnLabel.textSize)
                // Rotation is about the view's center. Shifting by half the measured width moves
                // that center onto the left edge. After the turn, the text line (centered
                // vertically in the view) is h pixels across, so adding the integer half of h puts
                // its left side on the edge, plus a 1dp gap. For example, width 120, text height
                // 30 and 1dp = 3px give -60 + 15 + 3 = -42.
                translationX = -measuredWidth / 2f + bounds.height() / 2 + UIUtils.dpToPixel(context, 1)
                rotation = -90f
            }
        }


        init {
            this.orientation = VERTICAL
            addView(maxReturnLabel)
            addView(axisLinesLabelContainer)
            addView(riskLabelContainer)
        }
    }

    /**
     * Frontier plot: the axis view and the curve view are stacked under four marker views, and
     * onLayout positions the markers from data.
     */
    class EfficientFrontierChart(context: Context) : FrameLayout(context) {
        companion object {
            /**
             * Fixed plot scale: risk from 0 to 21 on x and return from 2 to 12 on y, giving ranges
             * of 21 and 10.
             */
            val chartStartRiskValue = 0F
            val chartEndRiskValue = 21f
            val chartStartReturnValue = 2F
            val chartEndReturnValue = 12f
            val horizontalRange: Float = chartEndRiskValue - chartStartRiskValue
            val verticalRange: Float = chartEndReturnValue - chartStartReturnValue

            /**
             * Maps a point to pixels in a width-by-height box, with y flipped because screen y
             * grows downward. For example, width 420, height 200, risk 10.5 and return 7 give x =
             * 10.5 × 20 = 210 and y = 200 − 5 × 20 = 100. Values outside the scale land outside
             * the box.
             */
            fun pointForPlotObject(plotObj: InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnSeriesItem, width: Int, height: Int): PointF {
                return PointF((plotObj.risk.toFloat() - chartStartRiskValue) * (width / horizontalRange), height - (plotObj.expectedReturn.toFloat() - chartStartReturnValue) * (height.toFloat() / verticalRange).toFloat())
            }
        }

        var data = InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnData()
            set(value) {
                field = value
                // The extremes are never reset, so over repeated assignments they can only widen
                // to cover every series seen.
                value.series.forEach {
                    if (it.risk < plotSeriesMinRisk) {
                        plotSeriesMinRisk = it.risk.toFloat()
                    }
                    if (it.risk > plotSeriesMaxRisk) {
                        plotSeriesMaxRisk = it.risk.toFloat()
                    }
                    if (it.expectedReturn < plotSeriesMinReturn) {
                        plotSeriesMinReturn = it.expectedReturn.toFloat()
                    }
                    if (it.expectedReturn > plotSeriesMaxReturn) {
                        plotSeriesMaxReturn = it.expectedReturn.toFloat()
                    }
                }
                // Control point for the curve: each coordinate is the series span times a fixed
                // factor. For example, risk from 2 to 22 (span 20) gives about 1.497, and return
                // from 3 to 11 (span 8) gives about 8.742.
                controlObject = InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnSeriesItem().apply {
                    risk = (plotSeriesMaxRisk - plotSeriesMinRisk) * .0748546496
                    expectedReturn = (plotSeriesMaxReturn - plotSeriesMinReturn) * 1.0928030
                }
                // The curve is built only when isPC() is true. first() and last() throw
                // NoSuchElementException on an empty list, so series must hold at least one item
                // here.
                if (PCCoreUtils.isPC()) {
                    // The curve runs from the first to the last series item, bent toward
                    // controlObject.
                    seriesLineView.background = SeriesDrawable(PCColors.defaultTextColor(),
                        UIUtils.dpToPixel(context, 3).toFloat(),
                        data.series.first(), data.series.last(),
                        controlObject)
                }
                // Requests a layout pass so onLayout can reposition the markers.
                requestLayout()
            }

        val paint: Paint = Paint()
        val path: Path = Path()

        /**
         * The DefaultPCXYChart is created only so the labels can copy its x-axis style.
         */
        val labelAndAxisView = EfficientFrontierChartLabelAndAxisView(context, DefaultPCXYChart(context))
        val seriesLineView = View(context)

        /**
         * Marker sizes in dp: squares are 12 on narrow screens and 20 otherwise; the circle and
         * cross are 15 and 20.
         */
        val squareWidth = UIUtils.dpToPixel(context, if (DeviceUtils.isSmallWidthScreen(context)) 12 else 20)
        val outerDiameter = UIUtils.dpToPixel(context, if (DeviceUtils.isSmallWidthScreen(context)) 15 else 20)

        val stocksPoint = View(context).apply {
            // The US stocks color marks the stocks point and the US bonds color the bonds point.
            // The table icons built in populateUI use the same colors.
            this.background = RectDrawable(Classification.colorForAssetAllocationClassificationType(HoldingClassificationAllocation.US_STOCKS), 0, 0F)
            this.layoutParams = LayoutParams(squareWidth, squareWidth)
        }

        val bondsPoint = View(context).apply {
            this.background = RectDrawable(Classification.colorForAssetAllocationClassificationType(HoldingClassificationAllocation.US_BONDS), 0, 0F)
            this.layoutParams = LayoutParams(squareWidth, squareWidth)
        }

        val targetPoint = View(context).apply {
            // Same drawable type, color and stroke width (4dp on narrow screens, else 6dp) as the
            // matching table icon built in populateUI.
            this.background = HollowCircleDrawable(PCColors.TARGET_ALLOCATION_DATA, UIUtils.dpToPixel(context, if (DeviceUtils.isSmallWidthScreen(context)) 4 else 6).toFloat())
            this.layoutParams = LayoutParams(outerDiameter, outerDiameter)
        }

        val userPoint = View(context).apply {
            this.background = CrossDrawable(PCColors.subtitleColor(), UIUtils.dpToPixel(context, if (DeviceUtils.isSmallWidthScreen(context)) 4 else 6).toFloat())
            this.layoutParams = LayoutParams(outerDiameter, outerDiameter)
        }

        /**
         * Running minimum and maximum of risk and return over the series, starting from the Float
         * extremes and changed only by the data setter.
         */
        var plotSeriesMinRisk: Float = Float.MAX_VALUE
            private set

        var plotSeriesMaxRisk = Float.MIN_VALUE
            private set

        var plotSeriesMinReturn = Float.MAX_VALUE
            private set

        var plotSeriesMaxReturn = Float.MIN_VALUE
            private set

        /**
         * Replaced in the data setter; until then it is a default item.
         */
        var controlObject = InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnSeriesItem()

        /**
         * FrameLayout draws children in the order they are added, so the markers appear over the
         * curve and the axis view, with the current-allocation cross on top.
         */
        init {
            addView(labelAndAxisView)
            addView(seriesLineView)
            addView(stocksPoint)
            addView(bondsPoint)
            addView(targetPoint)
            addView(userPoint)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Markers move only when the frame's bounds change.
            if (!changed) {
                return
            }
            // Each point becomes the marker view's top-left corner, because x and y set the view's
            // left and top position; width and height here are the frame's own size.
            pointForPlotObject(data.stocksPoint, width, height).let {
                stocksPoint.x = it.x
                stocksPoint.y = it.y
            }
            pointForPlotObject(data.bondsPoint, width, height).let {
                bondsPoint.x = it.x
                bondsPoint.y = it.y
            }
            pointForPlotObject(data.targetPoint, width, height).let {
                targetPoint.x = it.x
                targetPoint.y = it.y
            }
            pointForPlotObject(data.userPoint, width, height).let {
                userPoint.x = it.x
                userPoint.y = it.y
            }

        }
    }

    /**
     * Set in createVisualContentView; reading any of these three before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chart: EfficientFrontierChart
        private set

    lateinit var valueTableHeader: ValueTableHeaderView
        private set

    lateinit var valueTable: RecyclerView
        private set

    override fun onResume() {
        super.onResume()
        setTitle(R.string.risk_and_return)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // When isPC() is false, every menu item left by super is removed.
        if (!PCCoreUtils.isPC())
            menu.clear()
    }

    override fun createVisualContentView(): View {
        // Throws if the fragment is not attached to a context.
        val context = context!!
        chart = EfficientFrontierChart(context).apply {
            // Height starts as wrap content and is replaced by the listener added in setupUI.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                it.setMargins(smallPadding, 0, smallPadding, 0)
            }
        }
        valueTableHeader = ValueTableHeaderView(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = contentPadding
            }
        }
        valueTable = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter stays empty until populateUI sets its items.
            adapter = RiskAndReturnListAdapter()
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = contentPadding
            }
            addView(chart)
            addView(valueTableHeader)
            addView(valueTable)
        }
    }

    override fun getTakeaway(): String = investmentCheckup.allocation.efficientFrontier.takeaway

    override fun getExplanation(): String = investmentCheckup.allocation.efficientFrontier.explanation

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> = investmentCheckup.allocation.actions


    private fun getTargetText(): String {
        if (!PCCoreUtils.isPC()) {
            val funnelAttributes = BaseProfileManager.getInstance().funnelAttributes
            // Non-enrolled users get the alternative label when isPC() is false; missing funnel
            // attributes and every other case get the target label.
            if (funnelAttributes?.isNonEnrolledUser == true) {
                return resources.getString(R.string.alternative)
            }
        }

        return resources.getString(R.string.target)
    }

    override fun setupUI() {
        super.setupUI()
        // Keeps the chart height at half the container width; for example, 1080 px wide gives 540
        // px. Passes that leave the width unchanged return early, so the relayout requested here
        // does not repeat the resize unless the width has changed.
        rootContainer.addOnLayoutChangeListener(View.OnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (oldRight - oldLeft == right - left) {
                return@OnLayoutChangeListener
            }
            chart.layoutParams.let {
                it.height = (right - left) / 2
                visualContentView.requestLayout()
            }
        })
    }

    /**
     * Draws the frontier as one quadratic Bézier from firstPoint to secondPoint with controlPoint
     * as its handle. All three are mapped through pointForPlotObject using this drawable's bounds,
     * so the curve scales with the view it backs.
     */
    class SeriesDrawable(val color: Int, val strokeWidth: Float, val firstPoint: InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnSeriesItem, val secondPoint: InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnSeriesItem, val controlPoint: InvestmentCheckupAllocation.RiskAndReturnSubSection.RiskAndReturnSeriesItem) : ShapeDrawable(RectShape()) {
        override fun draw(canvas: Canvas) {
            val width = bounds.width()
            val height = bounds.height()
            // Reuses ShapeDrawable's own paint, switched to an anti-aliased stroke.
            paint.let {
                it.style = Paint.Style.STROKE
                it.color = color
                it.strokeWidth = strokeWidth
                it.isAntiAlias = true
            }
            val path = Path().apply {
                val firstPnt = EfficientFrontierChart.pointForPlotObject(firstPoint, width, height)
                val secondPnt = EfficientFrontierChart.pointForPlotObject(secondPoint, width, height)
                val controlPnt = EfficientFrontierChart.pointForPlotObject(controlPoint, width, height)
                moveTo(firstPnt.x, firstPnt.y)
                quadTo(controlPnt.x, controlPnt.y, secondPnt.x, secondPnt.y)
            }

            canvas.drawPath(path, paint)
        }
    }

    /**
     * Ring centered in the bounds, whose radius is half the bounds width less half the stroke, so
     * the stroke's outer edge touches the right edge. For example, width 20 and stroke 6 give
     * radius 10 − 3 = 7, with the stroke spanning 4 to 10 from the center.
     */
    class HollowCircleDrawable(val color: Int, val strokeWidth: Float) : ShapeDrawable(RectShape()) {
        override fun draw(canvas: Canvas) {
            paint.let {
                it.style = Paint.Style.STROKE
                it.color = color
                it.strokeWidth = strokeWidth
            }
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.right - bounds.exactCenterX() - strokeWidth / 2, paint)
        }
    }

    /**
     * X shape made of the two diagonals of the bounds.
     */
    class CrossDrawable(val color: Int, val strokeWidth: Float) : ShapeDrawable(RectShape()) {
        override fun draw(canvas: Canvas) {
            paint.let {
                it.style = Paint.Style.STROKE
                it.color = color
                it.strokeWidth = strokeWidth
            }
            // Line ends are inset by half the stroke so the stroke stays inside the bounds.
            val shift = strokeWidth / 2

            val path = Path().apply {
                // Top left -> bottom right
                moveTo(bounds.left + shift, bounds.top + shift)
                lineTo(bounds.right - shift, bounds.bottom - shift)

                // Bottom left -> top right
                moveTo(bounds.left + shift, bounds.bottom - shift)
                lineTo(bounds.right - shift, bounds.top + shift)
            }
            canvas.drawPath(path, paint)
        }
    }

    override fun populateUI() {
        super.populateUI()

        // Assigning data runs the chart's setter, which updates the extremes, the control point
        // and the curve, and requests layout. The table then gets four rows in the order current,
        // target, all bonds and all stocks, each with an icon built like its chart marker.
        chart.data = investmentCheckup.allocation.efficientFrontier.data

        (valueTable.adapter as RiskAndReturnListAdapter).items = listOf(
            RiskAndReturnData(
                resources.getString(R.string.current),
                CrossDrawable(PCColors.subtitleColor(), UIUtils.dpToPixel(context, if (DeviceUtils.isSmallWidthScreen(context)) 4 else 6).toFloat()),
                investmentCheckup.allocation.efficientFrontier.data.userPoint),
            RiskAndReturnData(
                getTargetText(),
                HollowCircleDrawable(PCColors.TARGET_ALLOCATION_DATA, UIUtils.dpToPixel(context, if (DeviceUtils.isSmallWidthScreen(context)) 4 else 6).toFloat()),
                investmentCheckup.allocation.efficientFrontier.data.targetPoint),
            RiskAndReturnData(
                resources.getString(R.string.hundred_us_bonds),
                RectDrawable(Classification.colorForAssetAllocationClassificationType(HoldingClassificationAllocation.US_BONDS), 0, 0F),
                investmentCheckup.allocation.efficientFrontier.data.bondsPoint),
            RiskAndReturnData(
                resources.getString(R.string.hundred_us_stocks),
                RectDrawable(Classification.colorForAssetAllocationClassificationType(HoldingClassificationAllocation.US_STOCKS), 0, 0F),
                investmentCheckup.allocation.efficientFrontier.data.stocksPoint)
        )

    }
}

/**
 * Copies an axis's data-label color, font size and typeface onto a text view. The pixel font size
 * is truncated to whole pixels and converted to dp before setAdjustedFontSize is called.
 */
fun DefaultTextView.applyChartLabelStyle(axis: PCAxis) {
    setTextColor(axis.dataLabelTextColor)
    setAdjustedFontSize(UIUtils.pixelToDP(context, axis.dataLabelFont.fontSize.toInt()).toFloat())
    typeface = axis.dataLabelFont.typeface
}
