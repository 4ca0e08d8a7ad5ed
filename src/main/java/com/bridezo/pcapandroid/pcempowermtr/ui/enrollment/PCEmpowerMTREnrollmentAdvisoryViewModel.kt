/*
 * Holds the state for an enrollment advisory screen. It fetches enrollment confirmation data
 * grouped by sponsor key, caches it, and publishes it through LiveData: asset allocations, the
 * advisory list, a loading flag, one-shot error messages and a one-shot enrollment success signal.
 * getEnrollmentConfirmationBySponsor answers a repeat request from the cache when the advice mode,
 * sponsor and account set all match. Otherwise it clears the cache and asks the MTR manager.
 * updateEnrollmentStatus sends the chosen mode for the given accounts, then refreshes funnel
 * attributes before it reports success. All updates go through postValue, which may be called from
 * background threads.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.model.AssetAllocationsUiModel
import com.bridezo.pcapandroid.pcempowermtr.model.EnrollmentAdvisoryUiModel
import com.bridezo.pcapandroid.pcempowermtr.util.PCMTRViewModelUtils
import com.bridezo.pcapandroid.pcfinancialplanning.model.EnrollmentStatus
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentConfirmationBySponsorEntity
import com.bridezo.pcapandroid.util.Event

internal class PCEmpowerMTREnrollmentAdvisoryViewModel : ViewModel() {

    /**
     * Advice mode of the cached data; null means nothing is cached, so useCache fails until a
     * successful fetch sets it.
     */
    private var onlineAdvice : Boolean? = null

    private val _assetAllocationsUiModel = MutableLiveData<AssetAllocationsUiModel>()
    val assetAllocationsUiModel: LiveData<AssetAllocationsUiModel> get() = _assetAllocationsUiModel

    private val _advisoryUiModel = MutableLiveData<EnrollmentAdvisoryUiModel>()
    val advisoryUiModel: LiveData<EnrollmentAdvisoryUiModel> get() = _advisoryUiModel

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> get() = _errorMessage

    private val _enrollmentSuccess = MutableLiveData<Event<Unit>>()
    val enrollmentSuccess: LiveData<Event<Unit>> get() = _enrollmentSuccess

    /**
     * Cache of confirmation data keyed by sponsor key, replaced as a whole by each fetch that
     * returns a non-empty map.
     */
    private var dataMap: Map<String, EnrollmentConfirmationBySponsorEntity.EnrollmentConfirmation> = emptyMap()

    fun getEnrollmentConfirmationBySponsor(isOnlineAdvice: Boolean, selectedAccountIds: List<Long>, sponsorKey: String?) {
        // A cache hit reposts only the asset allocations; advisoryUiModel keeps the value from the
        // fetch that filled the cache.
        if (useCache(isOnlineAdvice, sponsorKey, selectedAccountIds)) {
            // The !! cannot throw, because useCache has already checked that sponsorKey is
            // non-null and present in dataMap.
            val spData = dataMap[sponsorKey]!!
            _assetAllocationsUiModel.postValue(AssetAllocationsUiModel.from(isOnlineAdvice, spData))
        } else {
            // Clearing first means a failed or empty response leaves nothing behind for the next
            // useCache check.
            clearCache()

            _loading.postValue(true)
            val accountStatus = if(isOnlineAdvice) EnrollmentStatus.ONLINE_ADVICE else EnrollmentStatus.MTR

            PCMTRViewModelUtils.getMTRManager().getEnrollmentConfirmationBySponsor(accountStatus, selectedAccountIds, object : RemoteCallListener {
                override fun onRemoteCallComplete(payload: Any?) {
                    _loading.postValue(false)
                    val confirmationEntity = payload as? EnrollmentConfirmationBySponsorEntity
                    val spDataMap = confirmationEntity?.spData

                    // Both hasPayload and a non-empty sponsor map are required; otherwise the
                    // generic network error is posted and the cache stays empty.
                    if (confirmationEntity?.hasPayload == true && (spDataMap != null && spDataMap.isNotEmpty())) {
                        this@PCEmpowerMTREnrollmentAdvisoryViewModel.onlineAdvice = isOnlineAdvice
                        this@PCEmpowerMTREnrollmentAdvisoryViewModel.dataMap = spDataMap

                        // With no sponsor key requested, the first key is used; first() cannot
                        // throw because the map was just checked to be non-empty.
                        val currentSponsor = sponsorKey ?: dataMap.keys.first()

                        // An unknown sponsor key also falls back to the first entry, e.g. asking
                        // for "B" from a map holding only "A" shows A's allocations.
                        val (key, spData) = if (dataMap.containsKey(currentSponsor)) {
                            currentSponsor to dataMap[currentSponsor]!!
                        } else {
                            dataMap.entries.first().run {  key to value }
                        }

                        _assetAllocationsUiModel.postValue(AssetAllocationsUiModel.from(isOnlineAdvice, spData))
                        // The advisory model is built from every sponsor entry, not just the
                        // selected one.
                        _advisoryUiModel.postValue(EnrollmentAdvisoryUiModel.from(dataMap.toList()))
                    } else {
                        _errorMessage.postValue(Event(StringUtils.getResourceString(R.string.dialog_message_network_request_error)))
                    }
                }

                override fun onRemoteCallError(errorCode: Int, errorMessage: String?, errors: MutableList<PCError>?) {
                    _loading.postValue(false)
                    // The server's message is preferred, with the generic resource string used
                    // when it is null.
                    _errorMessage.postValue(Event(errorMessage ?: StringUtils.getResourceString(R.string.dialog_message_network_request_error)))
                }
            })
        }
    }

    /**
     * Gathers cached account IDs from the keys of each sponsor's fee map and compares them as
     * sets, so order and duplicates are ignored: cached fee keys {1, 2} match a selection of [2,
     * 1, 1]. Entries with a null fee add no IDs.
     */
    private fun useCache(isOnlineAdvice: Boolean, sponsorKey: String?, selectedAccountIds: List<Long>): Boolean {
        val cachedAccountIds = mutableListOf<Long>().apply {
            dataMap.values.forEach { data -> addAll(data.fee?.keys ?: emptySet()) }
        }

        return onlineAdvice == isOnlineAdvice && dataMap.isNotEmpty() && sponsorKey != null
                && dataMap.containsKey(sponsorKey) && cachedAccountIds.toSet() == selectedAccountIds.toSet()
    }

    fun clearCache() {
        dataMap = emptyMap()
        onlineAdvice = null
    }

    fun updateEnrollmentStatus(isOnlineAdvice: Boolean, userAccountIds: List<Long>) {
        // An empty account list posts an error without any network call and without touching the
        // loading flag.
        if(userAccountIds.isNotEmpty()) {
            _loading.postValue(true)
            val accountStatus = if(isOnlineAdvice) EnrollmentStatus.ONLINE_ADVICE else EnrollmentStatus.MTR

            PCMTRViewModelUtils.getMTRManager().updateEnrollmentStatus(accountStatus, userAccountIds, object : RemoteCallListener {
                override fun onRemoteCallComplete(payload: Any?) {
                    // Success is reported only after the funnel attributes refresh completes; if
                    // that refresh fails, an error is posted even though the status update itself
                    // succeeded.
                    BaseProfileManager.getInstance().queryFunnelAttributes(object : BaseProfileManager.GetFunnelAttributesListener {
                        override fun onGetFunnelAttributesComplete(attributes: FunnelAttributes?) {
                            _loading.postValue(false)
                            _enrollmentSuccess.postValue(Event(Unit))
                        }

                        override fun onGetFunnelAttributesError(errorCode: Int, errorMessage: String?, errors: MutableList<PCError>?) {
                            _loading.postValue(false)
                            _errorMessage.postValue(Event(errorMessage ?: StringUtils.getResourceString(R.string.dialog_message_network_request_error)))
                        }
                    })
                }

                override fun onRemoteCallError(errorCode: Int, errorMessage: String?, errors: MutableList<PCError>?) {
                    _loading.postValue(false)
                    _errorMessage.postValue(Event(errorMessage ?: StringUtils.getResourceString(R.string.dialog_message_network_request_error)))
                }
            })
        } else {
            _errorMessage.postValue(Event(StringUtils.getResourceString(R.string.dialog_message_network_request_error)))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the cached sponsor data so it does not outlive this view model.
        clearCache()
    }
}
