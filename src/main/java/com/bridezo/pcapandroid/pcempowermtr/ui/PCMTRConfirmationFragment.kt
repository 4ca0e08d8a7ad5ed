package com.bridezo.pcapandroid.pcempowermtr.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCAccountListItem
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.util.MTRUtils
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Confirmation of an unenrollment. It lists the accounts whose status the server changed, with
 * their confirmation number and effective date (MTRUtils.userAccountStatus), and says whether other
 * accounts stay managed (argument HAS_UNENROLLED_ACCOUNT: some listed account was left unticked).
 * "Done" tells the navigation delegate and closes the activity.
 */
class PCMTRConfirmationFragment : BaseFragment() {
    private var empowerMTRNavigationDelegate: PCEmpowerMTRNavigationDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        empowerMTRNavigationDelegate =
            arguments?.getSerializable(PCEmpowerMTRNavigationDelegate::class.java.simpleName) as? PCEmpowerMTRNavigationDelegate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        setTitle(R.string.mtr_unenroll_confirmation_title)
        (activity as? BaseToolbarActivity)?.setBarIcon(R.drawable.ic_action_close)

        val context = requireContext()
        val gutter = UIUtils.getDimension(context, R.dimen.gutter)
        val hasUnenrolledAccount = arguments?.getBoolean(HAS_UNENROLLED_ACCOUNT) ?: false

        val contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(PCColors.defaultBackgroundColor())
            setPadding(0, ViewUtils.verticalGroupingOuterPadding(context), 0, ViewUtils.verticalGroupingOuterPadding(context))
        }

        val header = DefaultTextView(context).apply {
            text = StringUtils.getResourceString(R.string.mtr_unenroll_confirmation_header)
            TextViewUtils.applyScreenTitleAttributes(this)
            setPadding(gutter, 0, gutter, ViewUtils.verticalGroupingOuterPadding(context))
        }
        contentView.addView(header)

        ViewUtils.addSeparatorLine(contentView)
        val statuses = MTRUtils.userAccountStatus.value?.spData?.userAccountEnrollmentStatus ?: emptyList()
        for (status in statuses) {
            val account = status.userAccountId?.let { AccountManager.getInstance().getAccountWithUserAccountId(it) }
            val listItem = PCAccountListItem(context)
            listItem.setTitle(account?.firmName ?: "")
            listItem.setSubTitle(account?.name ?: "")
            listItem.setValue(StringUtils.getResourceString(R.string.confirmation_number, status.confirmationNumber ?: ""))
            listItem.setSubValue(status.statusEffectiveDate ?: "")
            listItem.setPadding(gutter, listItem.paddingTop, gutter, listItem.paddingBottom)
            contentView.addView(listItem)
            ViewUtils.addSeparatorLine(contentView)
        }

        val footer = DefaultTextView(context).apply {
            text = StringUtils.getResourceString(
                if (hasUnenrolledAccount) R.string.mtr_unenroll_confirmation_remaining else R.string.mtr_unenroll_confirmation_all)
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setPadding(gutter, ViewUtils.verticalGroupingOuterPadding(context), gutter, 0)
        }
        contentView.addView(footer)

        val doneButton = ButtonUtils.rectButtonWithTitle(context, R.string.btn_done,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true)
        ButtonUtils.setLayoutParamMargins(doneButton, true)
        doneButton.setOnClickListener {
            empowerMTRNavigationDelegate?.unenrollCompleted()
            requireActivity().finish()
        }
        contentView.addView(doneButton)

        val scrollView = ScrollView(context)
        scrollView.addView(contentView)
        rootView.addView(scrollView, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        return rootView
    }

    companion object {
        const val HAS_UNENROLLED_ACCOUNT = "HAS_UNENROLLED_ACCOUNT"
    }
}
