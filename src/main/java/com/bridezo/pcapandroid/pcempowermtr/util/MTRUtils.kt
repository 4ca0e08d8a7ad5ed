/*
 * Singleton that holds shared state: an enrollment-status LiveData that callers observe and update
 * through setUserAccountStatus, a selected account id, and a way to reach the PCMTRManager.
 */
package com.bridezo.pcapandroid.pcempowermtr.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.PCUpdateEnrollmentStatusEntity

object MTRUtils {

    private val _userAccountStatus = MutableLiveData<PCUpdateEnrollmentStatusEntity>()
    val userAccountStatus: LiveData<PCUpdateEnrollmentStatusEntity> get() = _userAccountStatus

    private var mtrManager: PCMTRManager? = null
    /**
     * Uses PCMTRManager.getInstance() whenever mtrManager is null.
     */
    fun getMTRManager(): PCMTRManager = mtrManager ?: PCMTRManager.getInstance()

    var selectedUserAccountId: Long? = null

    fun getMyTotalRetirement() {
        getMTRManager().getMyTotalRetirement(null)
    }

    fun setUserAccountStatus(pcUpdateEnrollmentStatusEntity: PCUpdateEnrollmentStatusEntity) {
        // Sets the LiveData value directly, so this must be called on the main thread.
        _userAccountStatus.value = pcUpdateEnrollmentStatusEntity
    }
}
