/*
 * Builds a prompt asking the user to complete their profile, with a title, a summary, an image and
 * one positive button, all set up in init so the view is ready once constructed.
 * PCCoreUtils.isPC() decides both the image and where the button leads. One branch opens the
 * investment profile screen through BaseAppRouterManager; the other adds
 * PCEmpowerMTREnrollmentFragment to the hosting activity.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.view.View

import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.contentview.PCContentView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.analytics.ICAnalyticsUtils

class ICIncompleteProfileView(context: Context) : PCContentView(context) {
    init {
        setTitle(resources.getString(R.string.ic_message_complete_profile_title))
        setSummary(resources.getString(R.string.ic_message_complete_profile_message))
        // The same check is made again on click, so the image and the destination always follow
        // the same branch.
        if (PCCoreUtils.isPC()) {
            setResource(resources.getDrawable(
                    R.drawable.ic_complete_profile
            ))
        } else {
            setResource(resources.getDrawable(
                    R.drawable.ic_empower_complete_profile
            ))
        }

        addAction(
                resources.getString(R.string.ic_action_complete_profile),
                null,
                0,
                ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE,
                View.OnClickListener {
                    // The click is logged on every tap, before any navigation starts.
                    ICAnalyticsUtils.clickICCompleteProfile()

                    if (PCCoreUtils.isPC()) {
                        // Both branches cast context to BaseToolbarActivity, so this view must be
                        // created with such an activity as its context, or a tap throws
                        // ClassCastException.
                        BaseAppRouterManager.getInstance().viewInvestmentProfile(
                                context as BaseToolbarActivity,
                                Person.PersonUpdateSource.IC
                        )
                    } else {
                        (context as BaseToolbarActivity).addFragment(
                                PCEmpowerMTREnrollmentFragment(),
                                PCEmpowerMTREnrollmentFragment.getFragmentArguments(
                                        false,
                                        PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.IC.name
                                )
                        )
                    }
                }
        )
    }
}
