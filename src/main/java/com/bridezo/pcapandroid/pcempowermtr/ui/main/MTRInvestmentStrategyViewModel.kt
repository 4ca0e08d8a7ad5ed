/*
 * Builds the data for the investment strategy screen from the retirement data held by
 * PCMTRManager. A loading flag follows the manager's status LiveData. getResourceData picks one
 * investment strategy, either by account id or the first one in the map. It turns that strategy's
 * allocation set, its unrestricted recommended funds and its restricted funds into chicklet list
 * items. The account list comes from the strategy map's keys, matched against AccountManager.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.model.PCMTRAccount
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.extension.toPCChickletListItems
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.PCFundHoldingItem
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.PCInvestmentStrategy
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.PCMyTotalRetirementEntity
import com.bridezo.pcapandroid.util.FormatNumberUtils

import java.util.ArrayList

class MTRInvestmentStrategyViewModel : ViewModel() {

    /**
     * The mediator recomputes on each emission of the manager's status, so isLoading is true
     * exactly while that status contains REFRESHING.
     */
    private val loadingStatus = MediatorLiveData<Boolean>().apply {
        addSource(pcmtrManager.myTotalRetirementStatusLiveData) { value = it.contains(DataStatus.REFRESHING) }
    }

    val enrollmentStatus: FunnelAttributes.EmpowerMTREnrollmentStatus
        get() = pcmtrManager.enrollmentStatus
    val isLoading: LiveData<Boolean> get() = loadingStatus
    val title: String
        get() = StringUtils.getResourceString(R.string.mtr_investment_strategy_title)
    val subtitle: String
        get() = StringUtils.getResourceString(R.string.mtr_investment_strategy_subtitle)

    /**
     * This is a getter with no backing field, so each access fetches the singleton again. That is
     * also why loadingStatus can use it during construction even though it is declared later.
     */
    private val pcmtrManager get() = PCMTRManager.getInstance()

    data class Resource(
        val myTotalRetirement: PCMyTotalRetirementEntity,
        val allocationSetData: ArrayList<PCChickletListItemData>,
        val fundAllocationData: ArrayList<PCChickletListItemData>,
        val restrictedFundAllocationData: ArrayList<PCChickletListItemData>,
        val riskLevel: String,
    )

    val defaultResourceData: Resource?
        get() = getResourceData(null)

    /**
     * Returns null only when the manager has no retirement entity. A missing strategy map or an id
     * with no entry still yields a Resource, with empty lists and an empty risk level. Strategy
     * keys are strings, so an id of 42 looks up "42".
     */
    fun getResourceData(userAccountId: Long?): Resource? {
        val myTotalRetirement = pcmtrManager.myTotalRetirementEntity ?: return null
        // Without an account id, the first available strategy is used
        val investmentStrategy = myTotalRetirement.spData?.investmentStrategy.let { investmentStrategies ->
            if (userAccountId == null) {
                investmentStrategies?.values?.firstOrNull()
            } else {
                investmentStrategies?.get(userAccountId.toString())
            }
        }

        return Resource(
            myTotalRetirement = myTotalRetirement,
            allocationSetData = parseAllocationSet(investmentStrategy),
            fundAllocationData = parseFundAllocationData(investmentStrategy),
            restrictedFundAllocationData = parseRestrictedAssets(investmentStrategy),
            riskLevel = investmentStrategy?.riskProfileDisplayName ?: ""
        )
    }

    /**
     * The strategy map's keys are treated as user account ids in string form, and the list keeps
     * the map's key order.
     */
    private fun getEnrolledAccountIds(): List<String> {
        return pcmtrManager.myTotalRetirementEntity?.spData?.investmentStrategy?.keys?.toList()
            ?: emptyList()
    }

    fun getUserAccounts(): List<PCMTRAccount> {
        val accountIds = getEnrolledAccountIds()
        val accountManager = AccountManager.getInstance()

        // Ids with no matching account in AccountManager are dropped by mapNotNull, so the result
        // can be shorter than the strategy map.
        return accountIds.mapNotNull { userAccountId ->
            accountManager.getAccountWithUserAccountId(userAccountId.toLong())?.let { account ->
                PCMTRAccount(
                    account.userAccountId,
                    account.accountId,
                    account.firmName,
                    account.name,
                    account.getFormattedBalance(true, true, 2),
                    account.getFormattedLastRefreshedDate(true)
                )
            }
        }
    }

    /**
     * Rebuilds the whole account list on every call and returns the first entry with that id, or
     * null.
     */
    fun getUserAccountById(userAccountId: Long) =
        getUserAccounts().find { it.userAccountId == userAccountId }

    private fun parseAllocationSet(strategy: PCInvestmentStrategy?): ArrayList<PCChickletListItemData> {
        return (strategy?.allocationSet ?: emptyList()).toPCChickletListItems() as ArrayList<PCChickletListItemData>
    }

    private fun parseFundAllocationData(strategy: PCInvestmentStrategy?): ArrayList<PCChickletListItemData> {
        // Colors are assigned by position among the unrestricted funds only. If the list is
        // [restricted A, B], B is at index 0 after the filter and gets the first color.
        return (strategy?.fundAllocation?.recommended ?: emptyList())
            .filterNot { it.restricted }
            .mapIndexedTo(ArrayList<PCChickletListItemData>()) { index, item ->
                val color = PCColors.EMPOWER_FUND_ALLOCATION_COLORS[index]
                mapFundAllocationItemToPCChickletListItemData(color, item)
            }
    }

    /**
     * Every restricted fund gets color 0, and its value shows a balance rather than a percentage.
     */
    private fun parseRestrictedAssets(investmentStrategy: PCInvestmentStrategy?): ArrayList<PCChickletListItemData> {
        return (investmentStrategy?.fundAllocation?.recommended ?: emptyList())
            .filter { it.restricted }
            .mapTo(ArrayList<PCChickletListItemData>()) { mapRestrictedAssetItemToPCChickletListItemData(0, it) }
    }

    /**
     * percentage is on a 0–100 scale. percentOfTotal divides by 100, so 25.0 becomes 0.25, while
     * value holds the formatted percentage.
     */
    private fun mapFundAllocationItemToPCChickletListItemData(color: Int, item: PCFundHoldingItem): PCChickletListItemData {
        return PCChickletListItemData(
            color = color,
            title = item.symbol,
            value = FormatNumberUtils.formatPercent(item.percentage, true, false, 1),
            subtitle = item.description,
            percentOfTotal = item.percentage / 100.0
        )
    }

    /**
     * Same shape as the fund mapping, except value shows the item's balance formatted as currency.
     * percentOfTotal still comes from percentage.
     */
    private fun mapRestrictedAssetItemToPCChickletListItemData(color: Int, item: PCFundHoldingItem): PCChickletListItemData {
        return PCChickletListItemData(
            color = color,
            title = item.symbol,
            value = FormatNumberUtils.formatCurrency(item.balance, true, false, 2),
            subtitle = item.description,
            percentOfTotal = item.percentage / 100.0
        )
    }
}
