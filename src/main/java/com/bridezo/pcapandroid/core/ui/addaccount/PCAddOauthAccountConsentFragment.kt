/*
 * Shows the consent terms that the view model fetches and a Continue button that authorizes them.
 * createLoadingViewModel makes a fragment-scoped view model and observes its consent LiveData.
 * onResume requests the consent on every resume, and each non-null value rebuilds mContentView
 * from scratch. The rebuilt content is the title, the title body, then each scope's heading
 * followed by one bullet row per data type, and the button last. Pressing Continue hands off to
 * authorizeConsent in the view model.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.model.Consent
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.PCBulletTextView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.DrawableUtils
import com.bridezo.pcapandroid.util.UIUtils

class PCAddOauthAccountConsentFragment : PCAddOauthAccountLoadingFragment() {

    // Member Variables
    private lateinit var mConsentViewModel: PCAddOauthAccountConsentViewModel

    // Lifecycle Management
    override fun createLoadingViewModel(): PCAddOauthAccountLoadingViewModel {
        mConsentViewModel = ViewModelProvider(this).get(PCAddOauthAccountConsentViewModel::class.java)
        // Observed with the fragment as lifecycle owner; each emitted consent goes straight to the
        // view rebuild.
        mConsentViewModel.consentLiveData.observe(this, { consent: Consent? ->
            onConsentChanged(consent)
        })

        return mConsentViewModel
    }

    /**
     * Consent is fetched again on every resume, and each result replaces the whole content rather
     * than appending to it.
     */
    override fun onResume() {
        super.onResume()

        // Fetch consent data
        mConsentViewModel.getConsent()
    }

    // Functionality
    override fun screenName(): String {
        return "Consent"
    }

    private fun onConsentChanged(consent: Consent?) {
        // A null consent leaves whatever is already shown untouched.
        consent ?: return

        // Horizontal padding is twice the gutter on each side; a 16 px gutter gives 32 px left and
        // right.
        val padding = resources.getDimensionPixelSize(R.dimen.gutter) * 2
        val verticalPadding = ViewUtils.verticalGroupingInnerPadding(requireActivity())

        // Clearing first keeps repeated emissions from stacking duplicate sections.
        mContentView.removeAllViews()

        // Build bullets
        //  - Title
        DefaultTextView(requireActivity()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            TextViewUtils.applyScreenTitleAttributes(this)
            text = consent.title
            setPadding(padding, 0, padding, 0)
            mContentView.addView(this)
        }

        //  - Title body
        DefaultTextView(requireActivity()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            TextViewUtils.applyScreenContentAttributes(this)
            text = consent.titleBody
            // Only top padding separates the body from the title above it.
            setPadding(padding, verticalPadding, padding, 0)
            mContentView.addView(this)
        }

        //  - Scope
        consent.scope.forEach { scope ->
            DefaultTextView(requireActivity()).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                TextViewUtils.applyScreenTitleAttributes(this)
                text = scope.title
                // Scope headings are padded above and below to separate one scope's group from the
                // previous bullets.
                setPadding(padding, verticalPadding, padding, verticalPadding)
                mContentView.addView(this)
            }

            //  - Types of data
            scope.titleBody.forEach { titleBody ->
                val drawable = ShapeDrawable(OvalShape()).apply {
                    val dimension = UIUtils.dpToPixel(context, 4)
                    intrinsicWidth = dimension
                    intrinsicHeight = dimension

                    DrawableUtils.setDrawableColor(this, PCColors.defaultTextColor())
                }
                val bulletLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // The 10 dp top margin applies to the bullet drawable's layout params passed
                    // to PCBulletTextView.
                    topMargin = UIUtils.dpToPixel(context, 10)
                }

                PCBulletTextView(context, drawable, bulletLayoutParams, titleBody).apply {
                    // Styling is applied only when the row's last child is a DefaultTextView;
                    // otherwise the row keeps its own text style.
                    val child = getChildAt(childCount - 1)
                    if (child is DefaultTextView) {
                        TextViewUtils.applyScreenContentAttributes(child)
                    }
                    // Rows whose text equals the scope's last entry get no bottom padding; all
                    // other rows get verticalPadding. For the list A, B, only B ends flush.
                    setPadding(padding, 0, padding, if (titleBody == scope.titleBody.last()) 0 else verticalPadding)

                    mContentView.addView(this)
                }
            }
        }

        // Add button
        val buttonLayout = LinearLayout(requireActivity()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Centers the single button across the full width.
            gravity = Gravity.CENTER_HORIZONTAL
        }

        ButtonUtils.rectButtonWithTitle(requireActivity(), R.string.btn_continue, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true).apply {
            ButtonUtils.setLayoutParamMargins(this, true)
            setOnClickListener {
                // Authorization and the next step are handled by the view model.
                mConsentViewModel.authorizeConsent()
            }

            buttonLayout.addView(this)
        }

        // Added last so the button sits below every scope.
        mContentView.addView(buttonLayout)
    }
}
