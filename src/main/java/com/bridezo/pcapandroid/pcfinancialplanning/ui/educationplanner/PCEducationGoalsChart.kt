/*
 * Draws each education goal's yearly college cost as a stacked bar chart across every year in
 * which any goal is in college. updateChartData is the entry point. It has setupChartData turn the
 * planner's goals into one list of points per goal plus year labels, clears the old series and
 * y-axis limits, and adds one bar series per goal in a single stack group before rendering.
 * axisDataLabelText later reads those year labels and thins or shortens them according to the
 * point count, the device type and the thresholds set in the constructor.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context

import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.peacock.axis.PCAxis
import com.bridezo.peacock.axis.PCAxisType
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.plot.PCDataSeriesType
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries
import com.bridezo.peacock.plot.dataseries.PCDataSeries

import java.util.ArrayList
import java.util.Collections
import kotlin.math.max

class PCEducationGoalsChart : DefaultPCXYChart {
    @JvmOverloads
    constructor(context: Context, thumbnail: Boolean = false) : super(context) {
        // Labels are years. The bounds below are point counts that decide in axisDataLabelText
        // when labels drop to every other or every fifth and when they are shortened, and tablets
        // keep full labels up to higher counts than handsets.
        setxAxisLabelDateFormat("yyyy")
        setStackBarSeries(true)
        setThumbnail(thumbnail)
        setxAxisLabelMonthlyTabletLowerBound(20)
        setxAxisLabelMonthlyHandsetLowerBound(10)
        setxAxisLabelMonthlyTabletUpperound(35)
        setxAxisLabelMonthlyHandsetUpperound(20)
        setxAxisLabelDailyTabletBound(50)
        setxAxisLabelDailyHandsetBound(28)
    }

    private val EDUCATION_PLANNER_CHART = "EDUCATION_PLANNER_CHART"
    /**
     * Every series gets this stack group id, so goals whose years overlap stack their costs in one
     * bar.
     */
    private val SERIES_GROUP_ID = "EducationGoalsFragment.SERIES_GROUP_ID"
    /**
     * One point list per goal, each spanning the whole chart year range; null when the planner has
     * no goals.
     */
    private var mSeries: List<List<PCDataPoint>>? = null
    private var xAxisValues: ArrayList<Int>? = null
    /**
     * Year labels looked up by x index in axisDataLabelText.
     */
    private var xAxisDataLabels: ArrayList<String>? = null
    fun updateChartData(collegePlannerData: CollegePlanner) {
        setupChartData(collegePlannerData)
        removeAllDataSeries()
        yAxis.removeAllAnnotations()
        yAxis.clearMinimumMaximumValues()
        yAxis.setHighestMinimumValue(0.0, true)
        // When there are no goals the old series are already removed, but nothing is rendered.
        if (mSeries != null) {
            // The palette is sized to the goal count, and the modulo keeps the index in range if
            // it returns fewer colors.
            val colorMap = PCColors.ColorGroup.LIABILITY.getColors(
                    mSeries!!.size)
            var i = 0
            while (i < mSeries!!.size) {
                val dataSeries = PCBarDataSeries(EDUCATION_PLANNER_CHART + i,
                        null, PCFill(colorMap[i % colorMap.size]), null)
                dataSeries.stackGroupSeriesId = SERIES_GROUP_ID
                dataSeries.addDataPoints(mSeries!![i])
                addDataSeries(dataSeries)
                i++
            }
            xAxis.setDataSource(this)
            renderChart()
        }
    }

    private fun setupChartData(plannerInfo: CollegePlanner) {
        if (plannerInfo.profile.collegeGoals == null) {
            mSeries = null
            return
        }
        val series: MutableList<List<PCDataPoint>> = ArrayList()
        xAxisValues = ArrayList()
        xAxisDataLabels = ArrayList()
        // Goals are copied before sorting, so the profile's own list keeps its order. The range
        // starts at the first sorted goal's start year, and at least one goal is expected.
        val goals: List<CollegePlannerProfile.CollegePlannerGoal> = ArrayList(plannerInfo.profile.collegeGoals)
        Collections.sort(goals, CollegePlannerProfile.SORT)

        // find earliest start year and latest end year for the chart range
        val startYear = goals[0].collegeGoal.birthYear + goals[0].collegeGoal.collegeStartAge
        var endYear = 0
        for (goalItem in goals) {
            // A goal's last college year is birth year plus start age plus duration minus one; for
            // example, born 2010, start age 18 and four years gives 2028 to 2031.
            endYear = max(endYear, goalItem.collegeGoal.let { it.birthYear + it.collegeStartAge + it.collegeDuration - 1 })
        }
        for (goalItem in goals) {
            val dataPoints: MutableList<PCDataPoint> = ArrayList()
            // Each goal gets a point for every year in the range, zero outside its own college
            // years, so all series share x indexes 0 to endYear - startYear and stay aligned. For
            // example, goals spanning 2028-2031 and 2030-2033 give six points each, and the second
            // is zero at x 0 and 1.
            for (year in startYear..endYear) {
                if (year >= goalItem.collegeGoal.let { it.birthYear + it.collegeStartAge } && year < goalItem.collegeGoal.let { it.birthYear + it.collegeStartAge + it.collegeDuration }) {
                    dataPoints.add(PCDataPoint(PCDataSeriesType.BAR, EDUCATION_PLANNER_CHART, (year - startYear).toLong(), goalItem.collegeGoal.annualCostToBeCovered))
                } else {
                    dataPoints.add(PCDataPoint(PCDataSeriesType.BAR, EDUCATION_PLANNER_CHART, (year - startYear).toLong(), 0.0))
                }
                // Labels are appended once per goal, so the list repeats the year range for each
                // goal, and the first run answers indexes 0 onward.
                if (xAxisValues != null) {
                    xAxisValues!!.add(year)
                }
                if (xAxisDataLabels != null) {
                    xAxisDataLabels!!.add(year.toString())
                }
            }
            series.add(dataPoints)
        }
        mSeries = series
    }

    override fun axisDataLabelText(axis: PCAxis, index: Int, value: Double): String? {
        if (axis.type == PCAxisType.X) {
            if (isThumbnail) {
                return ""
            }
            var series: PCDataSeries? = null
            if (hasDataSeries()) {
                series = dataSeries.firstElement() as PCDataSeries
            }
            var numPoints = 0
            // The point count comes from the manual axis labels when they are set, otherwise from
            // the first series.
            if (axis.hasManualDataLabelValues()) {
                if (axis.getDataLabels() != null) {
                    numPoints = axis.getDataLabels().size
                }
            } else if (series != null) {
                numPoints = series!!.dataPoints.size
            }
            var dataValue = ""
            if (xAxisDataLabels != null) {
                dataValue = if (index < xAxisDataLabels!!.size) {
                    xAxisDataLabels!![index]
                } else {
                    ""
                }
            }
            // Below the lower bound, for example under 10 points on a handset, every full year is
            // shown.
            if (DeviceUtils.isTablet(context) && numPoints < xAxisLabelMonthlyTabletLowerBound
                    || !DeviceUtils.isTablet(context) && numPoints < xAxisLabelMonthlyHandsetLowerBound) {
                return dataValue
            }
            // Below the upper bound, for example 10 to 19 points on a handset, every other full
            // year is shown. A label shorter than two characters also takes this branch.
            if (dataValue.length < 2 || DeviceUtils.isTablet(context)
                    && numPoints < xAxisLabelMonthlyTabletUpperound || !DeviceUtils.isTablet(context)
                    && numPoints < xAxisLabelMonthlyHandsetUpperound) {
                return if (index % 2 == 0) dataValue else ""
            }
            // Beyond that, 2028 becomes '28 and appears on every other label under the daily bound
            // (28 points on a handset) and on every fifth label above it.
            dataValue = dataValue.substring(2)
            dataValue = "'$dataValue"
            return if (DeviceUtils.isTablet(context) && numPoints < xAxisLabelDailyTabletBound
                    || !DeviceUtils.isTablet(context) && numPoints < xAxisLabelDailyHandsetBound) {
                if (index % 2 == 0) dataValue else ""
            } else {
                if (index % 5 == 0) dataValue else ""
            }
        }
        return super.axisDataLabelText(axis, index, value)
    }

}
