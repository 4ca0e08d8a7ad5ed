/*
 * Builds and refreshes a retirement savings detail screen with a header, an arc chart with the
 * current and target amounts drawn over it, a category table and an account list.
 * setupResourceView and setupAccountList create the views once and keep them in lateinit fields.
 * updateUI later fills those views from the activity-scoped SPRetirementSavingsViewModel, so it
 * can only run after both setup methods have run. The edit button opens a yearly withdrawal or
 * yearly savings plan screen depending on isRetired. onActivityResult reads a boolean extra keyed
 * by that same screen's simple class name to decide whether to reload the view model, and two
 * nested adapters bind account and category rows into list items.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.chart.ChartHeaderView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItem
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.util.FlavorUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.AccountCategoryType
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerAccountInfo
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPRetirementSavingsViewModel.ChartData
import com.bridezo.pcapandroid.util.DrawableUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.axis.PCAxisPlacement
import com.bridezo.peacock.chart.PCArcChart
import com.bridezo.peacock.core.PCFill

class SPRetirementSavingsFragment : SPDetailBaseFragment() {
	// region View Variables
	private lateinit var chartHeaderView: ChartHeaderView
	/**
	 * The chart fields below are assigned in setupResourceView and the left and right header
	 * labels in setupAccountList; reading any lateinit field before its setup has run throws.
	 */
	private lateinit var chartView: PCArcChart
	private lateinit var leftAccountsExplanationTextView: DefaultTextView
	private lateinit var rightAccountsExplanationTextView: DefaultTextView
	private lateinit var currentTextView: DefaultTextView
	private lateinit var targetTextView: DefaultTextView
	private lateinit var editButton: ImageView
	private lateinit var savingsTargetLayout: LinearLayout
	/**
	 * The category header and table start out GONE and only become visible in updateUI, once the
	 * chart has non-empty list data.
	 */
	private lateinit var taxStatusTableHeader: RetirementAccountCategoryTableHeader
	private lateinit var taxStatusRecyclerView: RecyclerView
	// endregion

	// region SPDetailBaseFragment overrides
	override fun initializeModel(): SPDetailBaseViewModel {
		val activity = requireActivity()
		// Scoping the provider to the activity means every fragment of that activity asking for
		// this class gets the same view model instance.
		return ViewModelProvider(activity).get(SPRetirementSavingsViewModel::class.java)
	}

	/**
	 * Appends the header, the chart block and the hidden category table to rootContainer in that
	 * order, which is the order they appear on screen.
	 */
	override fun setupResourceView() {
		// Header
		val headerBar = ChartHeaderView(context!!)
		headerBar.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
		headerBar.setPadding(0, mSmallPadding, 0, 0)
		headerBar.setHeaderTextView(headerBar.topLeftTextView, mViewModel.headerData.title, mViewModel.headerData.titleInfo)
		rootContainer.addView(headerBar)
		// The positive colour is set once here; updateUI later changes only the text of these
		// labels, so the colour stays.
		headerBar.bottomLeftTextView.setTextColor(PCColors.POSITIVE_COLOR)
		headerBar.bottomRightTextView.setTextColor(PCColors.POSITIVE_COLOR)
		chartHeaderView = headerBar

		// Chart
		val chartContainer = FrameLayout(context!!)
		chartContainer.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, UIUtils.getDimension(chartContainer.context, R.dimen.retirement_savings_chart_height))
		chartContainer.setPadding(mSmallPadding, 0, mSmallPadding, 0)
		rootContainer.addView(chartContainer)

		val chart = PCArcChart(context)
		// The chart uses the same dimension as its container, so the labels overlaid in the
		// container line up with the chart's full height.
		chart.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, UIUtils.getDimension(chart.context, R.dimen.retirement_savings_chart_height))
		chart.setArcBackgroundFill(PCFill(PCColors.dividerColor()))
		chart.axis.placement = PCAxisPlacement.PRE
		chart.axis.numAxisPoints = 1
		chartContainer.addView(chart)
		chartView = chart

		currentTextView = DefaultTextView(context).apply {
			layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
			TextViewUtils.applyChartTitleAttributes(this)
		}
		targetTextView = DefaultTextView(context).apply {
			layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
			TextViewUtils.applyScreenAmountAttributes(this)
			setMediumTextSize()
			setSubtitleTextColor()
		}
		val editDrawable = DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context!!, R.drawable.ic_action_edit), FlavorUtils.getLinkColor())
		editButton = ImageView(context).apply {
			setBackgroundColor(Color.TRANSPARENT)
			layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
			setPadding(mSmallPadding, 0, 0, 0)
			setImageDrawable(editDrawable)
			setOnClickListener {
				// The screen opened depends on isRetired, and onActivityResult makes the same
				// choice so that it reads the result extra under the matching class name.
				val nextFragmentClass = if ((mViewModel as SPRetirementSavingsViewModel).isRetired) SPYearlyWithdrawalPlanFragment::class.java else SPYearlySavingsPlanFragment::class.java
				// An empty Bundle is passed and the class simple name serves as the tag;
				// onActivityResult below reacts only to UPDATE_VALUE with RESULT_OK.
				TimeoutToolbarActivity.displayFragmentForResult(
						this@SPRetirementSavingsFragment,
						nextFragmentClass,
						TimeoutToolbarActivity.softInputMode(false),
						Bundle(),
						nextFragmentClass.simpleName
				)
			}
		}
		savingsTargetLayout = LinearLayout(context).apply {
			orientation = LinearLayout.HORIZONTAL
			layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
			// The left padding equals the edit icon's intrinsic width, which roughly offsets the
			// icon on the right so the target text sits near the centre of the horizontally
			// centred column.
			setPadding(editDrawable!!.intrinsicWidth, 0, 0, 0)
			addView(targetTextView)
			addView(editButton)
		}
		val currentTargetContainer = LinearLayout(context)
		currentTargetContainer.apply {
			orientation = LinearLayout.VERTICAL
			layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
				// Anchoring the column at the bottom centre of the FrameLayout places the current
				// and target labels over the lower middle of the chart area.
				gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
			}
			setPadding(0, 0, 0, mSmallPadding * 2)
			gravity = Gravity.CENTER_HORIZONTAL
			addView(currentTextView)
			addView(savingsTargetLayout)
		}
		// FrameLayout draws later children on top, so adding this after the chart keeps the labels
		// above the arc.
		chartContainer.addView(currentTargetContainer)

		// Account category table header
		taxStatusTableHeader = RetirementAccountCategoryTableHeader(requireContext(), (mViewModel as SPRetirementSavingsViewModel).categoryTableHeaders)
		taxStatusTableHeader.visibility = View.GONE
		rootContainer.addView(taxStatusTableHeader)

		// Category table
		taxStatusRecyclerView = RecyclerView(requireActivity()).apply {
			layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
			layoutManager = LinearLayoutManager(context)
			addItemDecoration(PCDividerItemDecoration())
			visibility = View.GONE
		}
		rootContainer.addView(taxStatusRecyclerView)
	}

	/**
	 * Refills the views from the view model on every call, so it can run repeatedly after a data
	 * reload without rebuilding the layout.
	 */
	override fun updateUI() {
		super.updateUI()

		chartHeaderView.setHeaderTextView(
				chartHeaderView.topLeftTextView,
				mViewModel.headerData.title,
				mViewModel.headerData.titleInfo
		)
		// When subValue is null, the bottom-left subtitle is also given null title and info, so a
		// subtitle is never shown without its value; the bottom-right label receives subValue in
		// both cases.
		if (mViewModel.headerData.subValue == null) {
			chartHeaderView.setHeaderTextView(
					chartHeaderView.bottomLeftTextView,
					null,
					null
			)
		} else {
			chartHeaderView.setHeaderTextView(
					chartHeaderView.bottomLeftTextView,
					mViewModel.headerData.subTitle,
					mViewModel.headerData.subTitleInfo
			)
		}
		chartHeaderView.setHeaderTextView(
				chartHeaderView.bottomRightTextView,
				mViewModel.headerData.subValue,
				null
		)

		// A null chart model leaves the chart, the labels and the category table exactly as the
		// previous call left them.
		val chartModel = (mViewModel as SPRetirementSavingsViewModel).getResourceData(false)
		if (chartModel != null) {
			currentTextView.text = chartModel.currentValue
			// An overdrawn plan shows the current amount in the negative performance colour
			// instead of the default text colour.
			currentTextView.setTextColor(if (chartModel.isOverdrawn) PCColors.NEGATIVE_PERFORMANCE_COLOR else PCColors.defaultTextColor())
			targetTextView.text = chartModel.targetValue

			chartModel.mChartListData?.let { data ->
				if (data.isNotEmpty()) {
					// The target value and 0.0 are set as the axis bounds before the series are
					// rebuilt, so the scale follows the current target.
					chartView.axis.setLowestMaximumHighestMinimumValues(chartModel.targetValueDouble, 0.0, true)
					with(chartView) {
						// Clearing the series first keeps repeated updates from stacking duplicate
						// series on the chart.
						removeAllDataSeries()
						for (series in chartModel.mChartSeries) {
							addDataSeries(series)
						}
						renderChart()
					}

					if (chartModel.hasColumnHeaders) {
						with(taxStatusTableHeader) {
							visibility = View.VISIBLE
							hasPlannedColumn = chartModel.hasPlannedColumn
						}
					}

					// A fresh adapter is built on every update, so its row type always matches the
					// current hasPlannedColumn flag.
					val adapter = RetirementCategoryDataAdapter().apply {
						setData(chartModel.mChartListData, chartModel.hasPlannedColumn)
					}

					taxStatusRecyclerView.apply {
						visibility = View.VISIBLE
						this.adapter = adapter
					}
				}
			}
		}

		// The account list is shown only for a non-empty list and hidden otherwise.
		mViewModel.accountListData?.let { data ->
			if (!data.accountList.isNullOrEmpty()) {
				// When the list is null or empty, these header texts keep their previous values
				// and only the recycler is hidden.
				leftAccountsExplanationTextView.text = data.titleName
				rightAccountsExplanationTextView.text = data.valueName
				// accountsRecyclerView is not created here; it is expected to already exist by the
				// time updateUI runs.
				accountsRecyclerView.let { list ->
					val adapter = RetirementAccountDataAdapter().apply {
						setData(data.accountList, data.showTarget)
					}

					list.adapter = adapter
					list.visibility = View.VISIBLE
				}
			} else {
				accountsRecyclerView.visibility = View.GONE
			}
		}
	}

	/**
	 * Builds a two-column header between two separator lines and adds it to rootContainer before
	 * delegating to the base method.
	 */
	override fun setupAccountList() {
		val accountsTableHeader = LinearLayout(context)
		accountsTableHeader.apply {
			layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
			orientation = LinearLayout.HORIZONTAL
			setPadding(mSmallPadding, mSmallPadding, mSmallPadding, mSmallPadding)
		}
		leftAccountsExplanationTextView = DefaultTextView(context).apply {
			TextViewUtils.applyScreenSubtitleAttributes(this)
			setBold(true)
			setDefaultTextColor()
		}
		// Zero width with weight 1 lets the left label take up the remaining space, which pushes
		// the right label to the far edge.
		accountsTableHeader.addView(leftAccountsExplanationTextView, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
		rightAccountsExplanationTextView = DefaultTextView(context).apply {
			TextViewUtils.applyScreenSubtitleAttributes(this)
			setBold(true)
			setDefaultTextColor()
		}
		accountsTableHeader.addView(rightAccountsExplanationTextView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))

		val headerContainer = LinearLayout(context)
		headerContainer.apply {
			layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
			setPadding(0, mSmallPadding * 2, 0, 0)
			orientation = LinearLayout.VERTICAL
			ViewUtils.addSeparatorLine(this)
			addView(accountsTableHeader)
			ViewUtils.addSeparatorLine(this)
		}
		rootContainer.addView(headerContainer)

		// super is called last, so anything it appends to rootContainer comes after this header.
		super.setupAccountList()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// The request code is compared against the enum ordinal, and a cancelled or otherwise
		// non-OK result is ignored.
		if (requestCode == ActivityRequestCode.UPDATE_VALUE.ordinal && resultCode == Activity.RESULT_OK) {
			val simpleClassName = if ((mViewModel as SPRetirementSavingsViewModel).isRetired) SPYearlyWithdrawalPlanFragment::class.java.simpleName else SPYearlySavingsPlanFragment::class.java.simpleName
			// data may be null, which makes planChanged nullable; the == true check treats null
			// and false the same way, so no reload happens.
			val planChanged = data?.getBooleanExtra(simpleClassName, false)
			if (planChanged == true) {
				(mViewModel as SPRetirementSavingsViewModel).updateData()
			}
		}
	}
	// endregion

	// region Recycler Classes
	class RetirementAccountDataAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * The cast holds because onCreateViewHolder only ever creates PCChickletListItem views.
		 */
		class DataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
			val item: PCChickletListItem = view as PCChickletListItem
		}

		private var showTarget: Boolean = false
		private var retirementAccountItems: List<SavingsPlannerAccountInfo> = listOf()

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			val view = PCChickletListItem(parent.context).apply { setChickletVisibility(View.VISIBLE) }
			return DataViewHolder(view)
		}

		override fun getItemCount() = retirementAccountItems.size
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			// AccountCategoryType.valueOf throws IllegalArgumentException when accountCategoryType
			// does not exactly match an enum constant name.
			val item = retirementAccountItems[position]
			// When showTarget is false, an empty string goes in the target slot instead of the
			// formatted target savings text.
			val targetOverride = if (showTarget) { StringUtils.getResourceString(R.string.retirement_savings_target, FormatNumberUtils.formatCurrency(item.targetSavings.value, true, false, 0)) } else { "" }
			(holder as DataViewHolder).item.setData(
					item.firmName,
					item.accountName,
					FormatNumberUtils.formatCurrency(item.ytdAccountSavings.value, true, false, 0),
					targetOverride,
					AccountCategoryType.valueOf(item.accountCategoryType).color
			)
		}

		/**
		 * Replaces the whole list and redraws every row; the list is kept as given, not copied.
		 */
		fun setData(retirementAccountsInput: List<SavingsPlannerAccountInfo>, showTarget: Boolean) {
			this.showTarget = showTarget
			retirementAccountItems = retirementAccountsInput
			notifyDataSetChanged()
		}
	}

	/**
	 * The row kind depends on a single adapter-wide flag rather than on each item, because
	 * getItemViewType is not overridden and all holders share one view type.
	 */
	class RetirementCategoryDataAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		class DefaultDataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
			val item: PCChickletListItem = view as PCChickletListItem
		}
		class WithPlannedDataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
			val item: RetirementSavingsAccountListItem = view as RetirementSavingsAccountListItem
		}

		private var hasPlannedColumn = false
		private var retirementCategoryItems: List<ChartData> = listOf()

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			val viewHolder: RecyclerView.ViewHolder

			if (hasPlannedColumn) {
				val item = RetirementSavingsAccountListItem(parent.context)
				viewHolder = WithPlannedDataViewHolder(item)
			} else {
				val listItem = PCChickletListItem(parent.context).apply { setChickletVisibility(View.VISIBLE) }
				viewHolder = DefaultDataViewHolder(listItem)
			}

			return viewHolder
		}

		override fun getItemCount() = retirementCategoryItems.size
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val item = retirementCategoryItems[position]
			// With the planned column, the whole ChartData goes to the custom row; otherwise only
			// the title, the middle value and the legend colour are shown, with blank second and
			// fourth fields.
			if (hasPlannedColumn) {
				(holder as WithPlannedDataViewHolder).item.setData(item)
			} else {
				(holder as DefaultDataViewHolder).item.setData(
						item.title,
						"",
						item.middleValue,
						"",
						item.legendColor
				)
			}
		}

		/**
		 * The list and the flag are both set before notifyDataSetChanged, so rows bound after the
		 * refresh use the new flag.
		 */
		fun setData(retirementCategoryInput: List<ChartData>, hasPlannedColumn: Boolean) {
			retirementCategoryItems = retirementCategoryInput
			this.hasPlannedColumn = hasPlannedColumn
			notifyDataSetChanged()
		}
	}
	// endregion
}
