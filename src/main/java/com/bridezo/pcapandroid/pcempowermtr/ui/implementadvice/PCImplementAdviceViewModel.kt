/*
 * Builds a sectioned fund table from the retirement data already held by the PCMTRManager
 * singleton, and starts a transaction-execution request whose progress, result and error are
 * published through LiveData. fundTableRows reads cached state only and makes no request.
 * executeTransaction sets loading before the call. Both callbacks clear loading before they
 * publish anything else. Results and error messages are wrapped in Event objects.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.implementadvice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.ui.table.RowData
import com.bridezo.pcapandroid.core.ui.table.SectionHeaderData
import com.bridezo.pcapandroid.core.ui.table.TableData
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.ExecuteTransactionEntity
import com.bridezo.pcapandroid.util.Event
import com.bridezo.pcapandroid.util.FormatNumberUtils

class PCImplementAdviceViewModel : ViewModel() {

    private val pcmtrManager: PCMTRManager = PCMTRManager.getInstance()
    private val accountManager: AccountManager = AccountManager.getInstance()

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _executeTransaction = MutableLiveData<Event<ExecuteTransactionEntity>>()
    val executeTransaction: LiveData<Event<ExecuteTransactionEntity>>
        get() = _executeTransaction

    private val _errorStatus = MutableLiveData<Event<String>>()
    val errorStatus: LiveData<Event<String>>
        get() = _errorStatus

    // One section per account, listing its recommended funds that are not restricted.
    fun fundTableRows(): List<TableData> {
        // If no retirement entity or spData is cached yet, the result is an empty table rather
        // than a partial one.
        val spData = pcmtrManager.myTotalRetirementEntity?.spData ?: return emptyList()
        val rows = mutableListOf<TableData>()
        // Each key is an account id as text, and sections follow the map's iteration order. A key
        // that is not numeric makes toLong below throw NumberFormatException.
        val accountIds = spData.investmentStrategy?.keys ?: return emptyList()
        for (accountId in accountIds) {
            val name = accountManager.getAccountWithUserAccountId(accountId.toLong()).name
            val strategy = spData.investmentStrategy?.get(accountId)
            // Restricted funds map to null and mapNotNull drops them. A missing strategy or
            // allocation gives an empty list, so that account still shows a header with no rows.
            // For example, recommended [A unrestricted, B restricted] yields one row for A.
            val funds =
                strategy?.fundAllocation?.recommended?.mapNotNull {
                    if (it.restricted) {
                        null
                    } else {
                        RowData(
                            listOf(
                                it.description,
                                FormatNumberUtils.formatPercent(it.percentage, true, false, 1),
                            )
                        )
                    }
                } ?: emptyList()

            // The header goes before its funds, so the final list runs header, funds, header,
            // funds in account order.
            val row = listOf(
                SectionHeaderData(
                    listOf(
                        name,
                    )
                )
            ) + funds
            rows.addAll(row)
        }

        return rows
    }

    fun executeTransaction() {
        // postValue lets the listener callbacks update state from a background thread.
        _loading.postValue(true)
        pcmtrManager.executeTransaction(
            false,
            object : RemoteCallListener {
                override fun onRemoteCallComplete(response: Any?) {
                    _loading.postValue(false)
                    // Loading is already cleared here, so a response that is not an
                    // ExecuteTransactionEntity ends the spinner but publishes no result.
                    val executeTransaction = response as? ExecuteTransactionEntity
                        ?: return
                    _executeTransaction.postValue(Event(executeTransaction))
                }

                override fun onRemoteCallError(
                    errorCode: Int,
                    errorMessage: String?,
                    errors: MutableList<PCError>?
                ) {
                    _loading.postValue(false)
                    // The error code and error list are dropped, and only the message reaches
                    // observers.
                    _errorStatus.postValue(Event(errorMessage))
                }
            }
        )
    }
}
