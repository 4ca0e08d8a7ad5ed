/*
 * Shows a loading screen while a new or updated account link finishes, polling the session every 5
 * seconds on the main looper. onResume always refreshes the view model. Only while the controller
 * is connecting does it also subscribe to the site aggregation failure broadcast, query the
 * session once and schedule the check runnable. Each run checks the account lookup and, if no
 * result has arrived, queries again and reschedules itself, so polling ends on its own after a
 * hit. onPause, under the same connecting check, removes the observer and any pending run.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils
import com.bridezo.pcapandroid.util.broadcast.PCObserver

class PCAddOauthAccountConnectionWaitingFragment : PCAddOauthAccountLoadingFragment() {

    // Member Variables
    private lateinit var mQuerySessionHandler: Handler
    private lateinit var mCheckAccountsRunnable: Runnable
    /**
     * 5000 ms, so checks run at about 5 s, 10 s and 15 s after resume, and so on, until a result
     * is found.
     */
    private val mQuerySessionDelayMS = 5000L
    private lateinit var mConnectionWaitingViewModel: PCAddOauthAccountConnectionWaitingViewModel

    // Lifecycle Management
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mQuerySessionHandler = Handler(Looper.getMainLooper())
        // When checkAccountUpdates() returns true, nothing is reposted, which stops the loop. For
        // example, a miss at 5 s queries the session and schedules the next check for 10 s.
        mCheckAccountsRunnable = Runnable {
            val linkResultsReceived = mConnectionWaitingViewModel.checkAccountUpdates()
            if (!linkResultsReceived) {
                mConnectionWaitingViewModel.querySession()

                mQuerySessionHandler.postDelayed(mCheckAccountsRunnable, mQuerySessionDelayMS)
            }
        }
    }

    // Lifecycle Methods
    override fun createLoadingViewModel(): PCAddOauthAccountLoadingViewModel {
        // Scoped to this fragment rather than the activity. It is kept in a field because onResume
        // and the runnable call methods on it directly.
        mConnectionWaitingViewModel = ViewModelProvider(this).get(PCAddOauthAccountConnectionWaitingViewModel::class.java)

        return mConnectionWaitingViewModel
    }

    override fun onResume() {
        super.onResume()

        mConnectionWaitingViewModel.update()

        if (mControllerViewModel.isConnecting) {
            // Registered only while connecting, which matches the condition under which onPause
            // removes it.
            PCBroadcastUtils.observe("USER_SITE_AGGR_FAILED", mSiteAggregationErrorObserver)

            mConnectionWaitingViewModel.querySession()

            mQuerySessionHandler.postDelayed(mCheckAccountsRunnable, mQuerySessionDelayMS)
        }
    }

    override fun onPause() {
        super.onPause()

        if (mControllerViewModel.isConnecting) {
            PCBroadcastUtils.removeObserver("USER_SITE_AGGR_FAILED", mSiteAggregationErrorObserver)

            // Drops any pending check, so no poll runs while the fragment is paused.
            mQuerySessionHandler.removeCallbacks(mCheckAccountsRunnable)
        }
    }

    // Functionality
    private val mSiteAggregationErrorObserver = object : PCObserver<Intent>() {
        // A failed aggregation switches the controller to the cancel action, which ends the
        // waiting screen's purpose.
        override fun onChanged(intent: Intent) {
            // New account failed to link
            mControllerViewModel.updateScreenForAction(R.string.btn_cancel)
        }
    }
}
