/*
 * Builds a scrollable marketing and enrollment screen entirely in code, without a layout file, and
 * picks its sections from the profile's funnel attributes and a "direct" argument. onCreateView
 * reads that argument, sets the title and calls populateContent. populateContent creates
 * contentLinearLayout inside a ScrollView attached to rootView, then calls the section builders.
 * Each builder appends to contentLinearLayout, so the order of calls is the order on screen.
 * Buttons do not navigate themselves: they post action ids to an activity-scoped
 * MTRNavigationViewModel, and the phone link dials through OSUtils.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.splash

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.OSUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel
import com.bridezo.pcapandroid.pcempowermtr.ui.PCEmpowerMTRNavigationDelegate
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Holds no content state of its own beyond the container and view model; every view is rebuilt
 * each time onCreateView runs.
 */
class PCEmpowerMTRSplashFragment : BaseFragment() {

    /**
     * Obtained from the activity's ViewModelProvider in onCreateView, so the activity and its
     * other fragments share it and can react to the action ids posted here.
     */
    private lateinit var navigationViewModel: MTRNavigationViewModel

    /**
     * Assigned only in populateContent; every create* helper appends to it, so calling a helper
     * before populateContent throws UninitializedPropertyAccessException.
     */
    private lateinit var contentLinearLayout: LinearLayout

    /**
     * These margin getters convert dp to pixels again on each access and call requireContext, so
     * they throw if read while the fragment is detached.
     */
    private val margin18: Int
        get() = UIUtils.dpToPixel(requireContext(), 18)
    private val margin20: Int
        get() = UIUtils.dpToPixel(requireContext(), 20)
    private val margin37: Int
        get() = UIUtils.dpToPixel(requireContext(), 37)

    /**
     * Both manager getters return the singleton instance on each access rather than caching a
     * reference in the fragment.
     */
    val profileManager: BaseProfileManager
        get() = BaseProfileManager.getInstance()

    val mtrManager: PCMTRManager
        get() = PCMTRManager.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Scoping to requireActivity() rather than the fragment makes the enrollment actions
        // visible to whatever in the activity observes this view model.
        navigationViewModel = ViewModelProvider(requireActivity())[MTRNavigationViewModel::class.java]
        // Bundle.getBoolean already returns false when the key is missing; the elvis only covers
        // the case of no arguments at all, so a missing bundle means the non-direct layout.
        val isDirect = arguments?.getBoolean(PCEmpowerMTRNavigationDelegate::class.java.simpleName) ?: false

        val funnelAttributes = profileManager.funnelAttributes
        // Both branches format the same string resource; only the program name differs. It uses
        // the MTR status when MTR is offered or the screen was opened directly, and the
        // online-advice status otherwise, including when funnelAttributes is null.
        setTitle(
            if (funnelAttributes?.offerMtr == true || isDirect) {
                StringUtils.getResourceString(
                    R.string.mtr_splash_inplan_title,
                    mtrManager.getEmpowerMTRProgramName(FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR)
                )
            } else {
                StringUtils.getResourceString(
                    R.string.mtr_splash_inplan_title,
                    mtrManager.getEmpowerMTRProgramName(FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_ONLINE_ADVICE)
                )
            }
        )

        // Must run before returning rootView, because it is what adds the scroll view and all
        // content to rootView.
        populateContent(direct = isDirect)
        return rootView
    }

    /**
     * Section order for each case: direct gives get-started (no button), planner and disclaimer.
     * Non-direct with offerMtr gives get-started with button, planner, advice card if
     * offerOnlineAdvice, need-help card and disclaimer. Non-direct without offerMtr gives only the
     * optional advice card, need-help and disclaimer. The disclaimer is added in every case.
     */
    private fun populateContent(direct: Boolean) {
        contentLinearLayout = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(PCColors.defaultBackgroundColor())
            setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
            orientation = LinearLayout.VERTICAL
        }

        // ScrollView takes a single child, so all sections go into contentLinearLayout rather than
        // straight into the scroll view.
        val scrollView = ScrollView(requireContext()).apply {
            addView(contentLinearLayout)
        }
        rootView.addView(
            scrollView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            }
        )

        // A null funnelAttributes makes offerMtr read as not true, so only the direct flag can
        // still show the MTR sections.
        val funnelAttributes = profileManager.funnelAttributes
        if (funnelAttributes?.offerMtr == true || direct) {
            createGetStartedSection(direct)
            createRetirementPlannerSection()
        }

        // The advice offer is never shown in direct mode, even when offerOnlineAdvice is true.
        if (profileManager.funnelAttributes?.offerOnlineAdvice == true && !direct) {
            createAdviceCard()
        }
        // The need-help card with its phone link appears only in the non-direct layout.
        if (!direct) {
            createNeedHelpCard()
        }
        createDisclaimerSection()
    }

    /**
     * Builds the top block as its own vertical container: header image, centered title, summary
     * naming the MTR program and, when not direct, a Get Started button.
     */
    private fun createGetStartedSection(direct: Boolean) {
        val getStartedLinearLayout = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setBackgroundColor(PCColors.defaultBackgroundColor())
            setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
            orientation = LinearLayout.VERTICAL
        }

        val imageView = ImageView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            adjustViewBounds = true
            // FIT_XY with adjustViewBounds and MATCH_PARENT width stretches the header image
            // across the screen width minus the 18dp side margins.
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.image_marketing_header)
        }

        val imageViewLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = margin18
            marginEnd = margin18
        }
        getStartedLinearLayout.addView(imageView, imageViewLayoutParams)

        val headerTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            TextViewUtils.applyScreenTitleAttributes(this)
            gravity = Gravity.CENTER
            setText(R.string.mtr_splash_content_title)
        }

        val headerLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = margin37
            marginEnd = margin37
            topMargin = UIUtils.dpToPixel(requireContext(), 23)
        }
        getStartedLinearLayout.addView(headerTextView, headerLayoutParams)

        val subtitleTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setDefaultTextColor()
            gravity = Gravity.CENTER
            // The summary always names the program with the MTR status, unlike the title, which
            // can use the online-advice status.
            text = StringUtils.getResourceString(
                R.string.mtr_splash_content_summary,
                mtrManager.getEmpowerMTRProgramName(
                    FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR
                )
            )
        }

        val subtitleLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = margin37
            marginEnd = margin37
            topMargin = UIUtils.dpToPixel(requireContext(), 23)
        }
        getStartedLinearLayout.addView(subtitleTextView, subtitleLayoutParams)

        // Direct mode drops this button, but createRetirementPlannerSection still adds its own Get
        // Started button, so enrollment stays reachable.
        if (!direct) {
            val getStartedButton = ButtonUtils.rectButtonWithTitle(
                context,
                R.string.get_started,
                ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE,
                true
            )
            getStartedButton.setOnClickListener {
                startMtrEnrollment()
            }

            ButtonUtils.setLayoutParamMargins(getStartedButton, true, true)
            getStartedLinearLayout.addView(getStartedButton)
        }

        // No layout params are passed, so the MATCH_PARENT/WRAP_CONTENT params set on the
        // container in its apply block are the ones used.
        contentLinearLayout.addView(getStartedLinearLayout)
    }

    /**
     * Adds a separator, a padded header on a shaded background, another separator, one card per
     * CARDS entry (each with a separator inside), a Get Started button and a thick separator.
     */
    private fun createRetirementPlannerSection() {
        ViewUtils.addSeparatorLine(contentLinearLayout)

        val headerTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            TextViewUtils.applyScreenTitleAttributes(this)
            gravity = Gravity.CENTER
            text = StringUtils.getResourceString(
                R.string.mtr_splash_content_header,
                mtrManager.getEmpowerMTRProgramName(
                    FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR
                )
            )
            setPadding(UIUtils.dpToPixel(requireContext(), 25), margin37, UIUtils.dpToPixel(requireContext(), 25), margin37)
            // The literal does not fit in an Int, so Kotlin types it as Long; toInt keeps its 32
            // ARGB bits. The disclaimer background uses the same literal.
            setBackgroundColor(0xFFEDEDED.toInt())
        }

        contentLinearLayout.addView(
            headerTextView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        ViewUtils.addSeparatorLine(contentLinearLayout)

        // Each Triple is destructured in title, icon, summary order, so the order of CARDS entries
        // is the order the cards are stacked.
        CARDS.forEach { (titleRes, iconRes, summaryRes) ->
            createCard(titleRes, iconRes, summaryRes, true)
        }

        val getStartedButton = ButtonUtils.rectButtonWithTitle(
            context,
            R.string.get_started,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE,
            true
        )
        getStartedButton.setOnClickListener {
            startMtrEnrollment()
        }

        ButtonUtils.setLayoutParamMargins(getStartedButton, true, true)
        contentLinearLayout.addView(getStartedButton)

        createBigSeparator()
    }

    /**
     * Unlike the planner cards, this card has no separator inside it; the thick separator after
     * the button closes the block instead.
     */
    private fun createAdviceCard() {
        createCard(
            R.string.mtr_splash_content_online_advice_title,
            R.drawable.ic_online_advice,
            R.string.mtr_splash_content_online_advice_summary,
            false
        )

        val getStartedButton = ButtonUtils.rectButtonWithTitle(
            context,
            R.string.get_some_advice,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE,
            true
        )
        // Routes to the online-advice action id, not the MTR enrollment id the Get Started buttons
        // use.
        getStartedButton.setOnClickListener {
            startOnlineAdviceEnrollment()
        }

        ButtonUtils.setLayoutParamMargins(getStartedButton, true, true)
        contentLinearLayout.addView(getStartedButton)

        createBigSeparator()
    }

    /**
     * Adds a card, a centered "get in touch" label, a tappable footer value and a separator line;
     * it is built only in non-direct mode.
     */
    private fun createNeedHelpCard() {
        createCard(
            R.string.mtr_splash_content_need_help_title,
            R.drawable.ic_customer_service,
            R.string.mtr_splash_content_need_help_summary,
            false
        )

        val getInTouchTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            gravity = Gravity.CENTER
            setTextSize(UIUtils.convertPixelToFontSize(requireContext(), 16.0f))
            setText(R.string.get_in_touch)
        }

        val getInTouchLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        contentLinearLayout.addView(getInTouchTextView, getInTouchLayoutParams)

        val footerValueTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            // The visible text comes from the footer value resource, while the dialed number comes
            // from the separate plain resource in onPhoneNumberClicked; the two have to be kept in
            // step.
            val footerValueText = StringUtils.getResourceString(R.string.mtr_splash_content_need_help_footer_value)
            gravity = Gravity.START
            setTextSize(UIUtils.convertPixelToFontSize(requireContext(), 16.0f))
            text = footerValueText
            // A tap on the linked text ignores the callback's two arguments and only calls
            // onPhoneNumberClicked.
            TextViewUtils.setHyperlinkInText(this, footerValueText, "") { _, _ ->
                onPhoneNumberClicked()
            }
        }

        val footerValueLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            bottomMargin = margin20
            topMargin = UIUtils.dpToPixel(requireContext(), 10)
        }
        contentLinearLayout.addView(footerValueTextView, footerValueLayoutParams)

        ViewUtils.addSeparatorLine(contentLinearLayout)
    }

    /**
     * Builds the last section: a shaded vertical block holding a footer title and the disclaimer
     * text, with 80dp bottom padding so the scroll ends with space under the text.
     */
    private fun createDisclaimerSection() {
        val disclaimerLinearLayout = LinearLayout(requireContext()).apply {
            setBackgroundColor(0xFFEDEDED.toInt())
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            setPadding(margin18, margin20, margin18, UIUtils.dpToPixel(requireContext(), 80))
        }

        val wealthSchoolTitleTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setDefaultTextColor()
            setTextSize(UIUtils.convertPixelToFontSize(requireContext(), 12.0f))
            setText(StringUtils.getResourceString(R.string.mtr_splash_content_footer))
        }

        val wealthSchoolTitleTextViewLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = margin20
        }
        disclaimerLinearLayout.addView(wealthSchoolTitleTextView, wealthSchoolTitleTextViewLayoutParams)

        val disclaimerLargeTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setDefaultTextColor()
            setTextSize(UIUtils.convertPixelToFontSize(requireContext(), 12.0f))
            // orEmpty turns a missing funnelAttributes or a null disclosureText into an empty
            // string, so the format argument is never null.
            val disclosureText = profileManager.funnelAttributes?.disclosureText.orEmpty()
            setText(
                StringUtils.getResourceString(R.string.mtr_splash_content_disclaimer, disclosureText)
            )
        }

        val disclaimerLargeTextViewLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = margin20
        }
        disclaimerLinearLayout.addView(disclaimerLargeTextView, disclaimerLargeTextViewLayoutParams)

        // Added last in every layout, and added without explicit params, so the params set in the
        // container's apply block take effect.
        contentLinearLayout.addView(disclaimerLinearLayout)
    }

    /**
     * Builds one vertical card (uppercase title, 104dp square icon centered horizontally, centered
     * summary), optionally ends it with a separator inside the card, and appends it to
     * contentLinearLayout.
     */
    private fun createCard(
        @StringRes titleRes: Int,
        @DrawableRes iconRes: Int,
        @StringRes summaryRes: Int,
        addSeparator: Boolean
    ) {
        val cardLinearLayout = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Margins are uneven: 18dp start, 16dp end, no top and 18dp bottom. The later
                // addView passes no params, so these params set on the view are kept.
                setMargins(margin18, 0, UIUtils.dpToPixel(requireContext(), 16), margin18)
            }
            setBackgroundColor(PCColors.defaultBackgroundColor())
            orientation = LinearLayout.VERTICAL
        }

        val titleTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            TextViewUtils.applyScreenTitleAttributes(this)
            gravity = Gravity.CENTER
            isAllCaps = true
            setTextSize(UIUtils.convertPixelToFontSize(requireContext(), 12.0f))
            setText(titleRes)
        }

        val titleTextViewLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                margin18,
                UIUtils.dpToPixel(requireContext(), 16),
                margin18,
                UIUtils.dpToPixel(requireContext(), 10)
            )
        }
        cardLinearLayout.addView(titleTextView, titleTextViewLayoutParams)

        val imageView = ImageView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            setImageResource(iconRes)
        }
        val imageViewLayoutParams = LinearLayout.LayoutParams(
            UIUtils.dpToPixel(requireContext(), 104),
            UIUtils.dpToPixel(requireContext(), 104)
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        cardLinearLayout.addView(imageView, imageViewLayoutParams)

        val summaryTextView = DefaultTextView(requireContext()).apply {
            id = ViewUtils.generateViewId()
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setDefaultTextColor()
            setTextSize(UIUtils.convertPixelToFontSize(requireContext(), 12.0f))
            gravity = Gravity.CENTER
            // The first argument is extra line spacing added to the text's normal spacing; the
            // 1.0f multiplier leaves that spacing unscaled.
            setLineSpacing(UIUtils.convertPixelToFontSize(requireContext(), 4.0f), 1.0f)
            setText(summaryRes)
        }

        val summaryTextViewLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                margin18,
                UIUtils.dpToPixel(requireContext(), 10),
                margin18,
                UIUtils.dpToPixel(requireContext(), 19)
            )
        }
        cardLinearLayout.addView(summaryTextView, summaryTextViewLayoutParams)

        // True for the four planner cards and false for the advice and need-help cards, which are
        // followed by their own button or link and separator.
        if (addSeparator) {
            ViewUtils.addSeparatorLine(cardLinearLayout)
        }

        contentLinearLayout.addView(cardLinearLayout)
    }

    /**
     * Draws a 6dp line in the divider colour with a fresh view id, closing the planner and advice
     * blocks; the other separators use ViewUtils defaults.
     */
    private fun createBigSeparator() {
        ViewUtils.addSeparatorLine(
            contentLinearLayout,
            ViewUtils.generateViewId(),
            PCColors.dividerColor(),
            UIUtils.dpToPixel(requireContext(), 6)
        )
    }

    /**
     * Navigation is left to whatever observes the shared view model; this only posts the MTR
     * enrollment action id.
     */
    private fun startMtrEnrollment() {
        navigationViewModel.updateScreenForAction(R.id.mtr_enrollment)
    }

    private fun startOnlineAdviceEnrollment() {
        navigationViewModel.updateScreenForAction(R.id.mtr_online_advice_enrollment)
    }

    /**
     * Dials the plain variant of the footer number resource, not the text shown in the linked
     * view.
     */
    private fun onPhoneNumberClicked() {
        OSUtils.callPhoneNumber(requireContext(), getString(R.string.mtr_splash_content_need_help_footer_value_plain))
    }

    companion object {
        // Title, icon and summary resources of each marketing card
        private val CARDS = listOf(
            Triple(R.string.mtr_splash_content_strategy_title, R.drawable.ic_personalized_strategy, R.string.mtr_splash_content_strategy_summary),
            Triple(R.string.mtr_splash_content_plan_title, R.drawable.ic_invest_strat, R.string.mtr_splash_content_plan_summary),
            Triple(R.string.mtr_splash_content_team_title, R.drawable.ic_one_to_one, R.string.mtr_splash_content_team_summary),
            Triple(R.string.mtr_splash_content_simplicity_title, R.drawable.ic_simple, R.string.mtr_splash_content_simplicity_summary)
        )
    }
}
