package com.bridezo.pcapandroid.pcempowermtr.ui

import com.bridezo.pcapandroid.core.manager.AppNavigationManager
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.MTRScreen
import com.bridezo.pcapandroid.util.ApplicationUtils

/**
 * Screen stack of the My Total Retirement activity (activity scoped; the screens are the ids of
 * MTRScreen). A user not enrolled in a managed program starts on the marketing splash, an enrolled
 * one on the dashboard. Reaching the dashboard from an enrollment screen marks the enrollment as
 * completed, which the container reports to its delegate when it closes.
 */
class MTRNavigationViewModel : FPNavigationViewModel() {

    var enrollmentCompleted: Boolean = false

    override fun initializeModel() {
        if (PCMTRManager.getInstance().enrollmentStatus ==
                FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_NONE) {
            pushScreen(MTRScreen.MTR_SPLASH, true)
        } else {
            pushScreen(MTRScreen.MTR_MAIN, true)
        }
    }

    override fun pushScreen(screen: Int?, restart: Boolean) {
        if (screen == MTRScreen.MTR_MAIN &&
                (getScreen() == MTRScreen.MTR_ENROLLMENT_MTR || getScreen() == MTRScreen.MTR_ENROLLMENT_OA)) {
            enrollmentCompleted = true
        }
        super.pushScreen(screen, restart)
    }

    /**
     * Ids of the MTR views and menu items; any other id goes to the financial-planning screens.
     */
    override fun updateScreenForAction(id: Int?): Boolean {
        when (id) {
            R.id.mtr_enrollment -> pushScreen(MTRScreen.MTR_ENROLLMENT_MTR, false)
            R.id.mtr_online_advice_enrollment -> pushScreen(MTRScreen.MTR_ENROLLMENT_OA, false)
            R.id.menu_manage_my_own_investments -> pushScreen(MTRScreen.MTR_UNENROLL, false)
            R.id.mtr_investment_strategy_detail -> pushScreen(MTRScreen.MTR_ALLOCATION_SET, false)
            else -> return super.updateScreenForAction(id)
        }
        return true
    }

    /**
     * A headline action whose url names the implement-advice page opens that screen here; any
     * other url is handed to the app navigation as a pending navigation.
     */
    fun navigateToActionScreen(action: UserMessageAction) {
        val url = action.url
        if (url.isNullOrEmpty()) {
            return
        }
        if (url.contains(IMPLEMENT_ADVICE_PATH)) {
            pushScreen(MTR_IMPLEMENT_ADVICE, false)
        } else {
            AppNavigationManager.getInstance().broadcastPendingNavigation(ApplicationUtils.getApplicationContext(), url)
        }
    }

    companion object {
        const val MTR_IMPLEMENT_ADVICE = 107
        const val IMPLEMENT_ADVICE_PATH = "implement-advice"
    }
}
