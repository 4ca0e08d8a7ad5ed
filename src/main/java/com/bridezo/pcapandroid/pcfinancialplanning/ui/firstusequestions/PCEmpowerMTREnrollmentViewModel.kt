/*
 * Drives a step-by-step enrollment flow for either online advice or the MTR program, and loads
 * which accounts can enroll. init resets the state and posts the first step. The UI then calls
 * goToNextStep and goBackToPreviousStep, which read the latest step from currentStep and post the
 * next one, or post enrollmentCompleted or dismiss. The selected plan sponsor keys, set from
 * outside, decide how many ALLOCATION screens appear, one per key in list order. Enrollment status
 * is fetched separately through PCMTRManager, with loading and error exposed as LiveData.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.util.PCEditPersonViewModelUtils
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentStatusBySponsorEntity
import com.bridezo.pcapandroid.util.Event

class PCEmpowerMTREnrollmentViewModel: ViewModel() {
    var isOnlineAdvice: Boolean = false
        private set
    private var callingFeature: String = ""
    /**
     * Selections are cleared only when the mode flips, so reopening in the same mode keeps earlier
     * choices; every call restarts the flow at FIRST_STEP.
     */
    fun init(isOnlineAdvice: Boolean, callingFeature: String) {
        if (isOnlineAdvice != this.isOnlineAdvice) {
            selectedAccountIds = listOf()
            sponsorKeysOfSelectedPlans = listOf()
            this.isOnlineAdvice = isOnlineAdvice
        }
        this.callingFeature = callingFeature
        // postValue is delivered later on the main thread, so a step call made right after init,
        // before that task runs, still sees the old step.
        _currentStep.postValue(Event(FIRST_STEP))
    }
    /**
     * True only when callingFeature equals the name of IC or RP; in that case the flow ends after
     * INCOME_SOURCES instead of moving on.
     */
    fun callingFeatureIsICOrRP() =
        callingFeature == PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.IC.name ||
                callingFeature == PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.RP.name

    /**
     * Recomputed on every read, so it follows the current mode.
     */
    val title: String get() = PCMTRManager.getInstance().getEmpowerMTRProgramName(
        if (isOnlineAdvice) FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_ONLINE_ADVICE
        else FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR
    )

    private val _currentStep = MutableLiveData<Event<Pair<EnrollmentStep, String?>>>()
    internal val currentStep: LiveData<Event<Pair<EnrollmentStep, String?>>>
        get() = _currentStep

    private val _dismiss = MutableLiveData<Event<Unit>>()
    internal val dismiss: LiveData<Event<Unit>>
        get() = _dismiss

    private val _enrollmentCompleted = MutableLiveData<Event<Unit>>()
    internal val enrollmentCompleted: LiveData<Event<Unit>>
        get() = _enrollmentCompleted

    fun goToNextStep() {
        // Returns without doing anything if no step has been posted yet.
        val (step, nullablePlanId) = currentStep.value?.peekContent() ?: return
        // Online advice finishes at AGREEMENT and MTR at CONFIRMATION; these are checked before
        // the ordinal math, so completion does not depend on where these steps sit in the enum.
        if ((isOnlineAdvice && step == EnrollmentStep.AGREEMENT) || (!isOnlineAdvice && step == EnrollmentStep.CONFIRMATION)) {
            _enrollmentCompleted.postValue(Event(Unit))
        } else {
            val nextStepPosition = step.ordinal.plus(1)
            // If step is the last enum value and not a completion case, nothing is posted and the
            // flow stays where it is.
            if (nextStepPosition in EnrollmentStep.values().indices) {
                when (step) {
                    EnrollmentStep.PERSONAL_INFO -> {
                        // Married users get the spouse screen; others skip straight to
                        // SAVING_SPENDING.
                        if (PCEditPersonViewModelUtils.getPersonManager().mainPerson.isMarried) {
                            _currentStep.postValue(Event(EnrollmentStep.SPOUSE_INFO to null))
                        } else {
                            _currentStep.postValue(Event(EnrollmentStep.SAVING_SPENDING to null))
                        }
                    }
                    EnrollmentStep.PLAN_SELECTOR -> {
                        // Starts the allocation walk at the first selected plan; with no plans the
                        // key is null.
                        val planId = sponsorKeysOfSelectedPlans.firstOrNull()
                        _currentStep.postValue(Event(EnrollmentStep.ALLOCATION to planId))
                    }
                    EnrollmentStep.ALLOCATION -> {
                        val planId = nullablePlanId ?: sponsorKeysOfSelectedPlans.firstOrNull()
                        // Example: with keys [A, B], A gives index 1, so ALLOCATION for B; B gives
                        // 2, outside the list, so AGREEMENT. A key missing from the list gives -1
                        // + 1 = 0, restarting at the first plan; an empty list goes straight to
                        // AGREEMENT.
                        val nextPlanPosition = sponsorKeysOfSelectedPlans.indexOf(planId).plus(1)
                        if (nextPlanPosition in sponsorKeysOfSelectedPlans.indices) {
                            _currentStep.postValue(Event(EnrollmentStep.ALLOCATION to sponsorKeysOfSelectedPlans[nextPlanPosition]))
                        } else {
                            _currentStep.postValue(Event(EnrollmentStep.AGREEMENT to null))
                        }
                    }
                    EnrollmentStep.INCOME_SOURCES -> {
                        if (callingFeatureIsICOrRP()) {
                            _enrollmentCompleted.postValue(Event(Unit))
                        } else {
                            _currentStep.postValue(Event(EnrollmentStep.values()[nextStepPosition] to null))
                        }
                    }
                    else -> _currentStep.postValue(Event(EnrollmentStep.values()[nextStepPosition] to null))
                }
            }
        }
    }

    fun goBackToPreviousStep() {
        val (step, nullablePlanId) = currentStep.value?.peekContent() ?: return
        when (step) {
            // Back on the first screen does nothing rather than dismissing.
            EnrollmentStep.PERSONAL_INFO -> { }
            // Back from CONFIRMATION closes the flow instead of stepping back.
            EnrollmentStep.CONFIRMATION -> _dismiss.postValue(Event(Unit))
            else -> {
                val previousStepPosition = step.ordinal.minus(1)
                // A step at ordinal 0 other than PERSONAL_INFO posts nothing.
                if (previousStepPosition in EnrollmentStep.values().indices) {
                    when (step) {
                        EnrollmentStep.ALLOCATION -> {
                            if (nullablePlanId == null) {
                                _currentStep.postValue(Event(EnrollmentStep.PLAN_SELECTOR to null))
                            } else {
                                // Mirrors the forward walk: from B in [A, B] this gives 0, so
                                // ALLOCATION for A; from A it gives -1 and returns to
                                // PLAN_SELECTOR, as does a key not in the list (-2).
                                val previousPlanPosition =
                                    sponsorKeysOfSelectedPlans.indexOf(nullablePlanId).minus(1)
                                if (previousPlanPosition in sponsorKeysOfSelectedPlans.indices) {
                                    _currentStep.postValue(Event(EnrollmentStep.ALLOCATION to sponsorKeysOfSelectedPlans[previousPlanPosition]))
                                } else {
                                    _currentStep.postValue(Event(EnrollmentStep.PLAN_SELECTOR to null))
                                }
                            }
                        }
                        EnrollmentStep.SAVING_SPENDING -> {
                            if (PCEditPersonViewModelUtils.getPersonManager().mainPerson.isMarried) {
                                _currentStep.postValue(Event(EnrollmentStep.SPOUSE_INFO to null))
                            } else {
                                _currentStep.postValue(Event(EnrollmentStep.PERSONAL_INFO to null))
                            }
                        }
                        EnrollmentStep.AGREEMENT -> {
                            // Re-enters the allocation walk at the last plan, so going back steps
                            // through plans in reverse; with no plans the key is null, and going
                            // back from there leads to PLAN_SELECTOR.
                            val planId = sponsorKeysOfSelectedPlans.lastOrNull()
                            _currentStep.postValue(Event(EnrollmentStep.ALLOCATION to planId))
                        }
                        else -> _currentStep.postValue(Event(EnrollmentStep.values()[previousStepPosition] to null))
                    }
                }
            }
        }
    }

    /**
     * Set by the screens; init clears both lists when the mode changes. The order of
     * sponsorKeysOfSelectedPlans fixes the order of the ALLOCATION screens.
     */
    var selectedAccountIds: List<Long> = listOf()
    var sponsorKeysOfSelectedPlans: List<String> = listOf()
    private val _enrollmentStatus = MutableLiveData<Map<String, List<EnrollmentStatusBySponsorEntity.UserAccountEnrollment>>>()
    val enrollmentStatus: LiveData<Map<String, List<EnrollmentStatusBySponsorEntity.UserAccountEnrollment>>> get() = _enrollmentStatus
    private val _enrollmentStatusError = MutableLiveData<Event<String>>()
    val enrollmentStatusError: LiveData<Event<String>> get() = _enrollmentStatusError
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading
    /**
     * A null accountIds is passed on to the manager unchanged.
     */
    fun getEnrollmentStatusBySponsor(accountIds: List<Long>? = null) {
        _loading.postValue(true)
        PCMTRManager.getInstance().getEnrollmentStatusBySponsor(
            accountIds,
            object : RemoteCallListener {
                override fun onRemoteCallComplete(responseData: Any?) {
                    // Loading is cleared before the response is examined, so it ends even when the
                    // response has an unexpected type.
                    _loading.postValue(false)
                    // Only an EnrollmentStatusBySponsorEntity updates enrollmentStatus, via
                    // setValue, which LiveData requires on the main thread; any other response is
                    // only logged at debug level and observers get no update.
                    when (responseData) {
                        is EnrollmentStatusBySponsorEntity -> _enrollmentStatus.value =
                            responseData.spData

                        else -> Log.d(
                            PCEmpowerMTREnrollmentViewModel::class.java.simpleName,
                            IllegalStateException("getEnrollmentStatusBySponsor returns an invalid entity!").toString()
                        )
                    }
                }

                override fun onRemoteCallError(errorCode: Int, errorMsg: String?, errors: List<PCError>?) {
                    _loading.postValue(false)
                    // A missing message becomes an empty string, so observers still receive an
                    // error event.
                    _enrollmentStatusError.value = Event(errorMsg ?: "")
                }
            }
        )
    }

    companion object {
        /**
         * Starting step with no plan key, posted by every init.
         */
        private val FIRST_STEP = EnrollmentStep.PERSONAL_INFO to null
        /**
         * For online advice, the account must offer it and have no status or UNENROLL. For MTR,
         * the account must offer MTR and its status must be empty or anything other than MTR, so
         * any non-MTR status still qualifies.
         */
        fun isEnrollableAccount(isOnlineAdvice: Boolean, userAccountEnrollment: EnrollmentStatusBySponsorEntity.UserAccountEnrollment) =
            if (isOnlineAdvice) {
                (userAccountEnrollment.offerOnlineAdvice &&
                        (TextUtils.isEmpty(userAccountEnrollment.enrollmentStatus) ||
                                userAccountEnrollment.enrollmentStatus == "UNENROLL"))
            } else {
                (userAccountEnrollment.offerMtr &&
                        (TextUtils.isEmpty(userAccountEnrollment.enrollmentStatus) ||
                                userAccountEnrollment.enrollmentStatus != "MTR"))
            }
    }
}
