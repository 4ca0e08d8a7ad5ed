/*
 * Builds the success screen shown once an account link finishes, adding every view in code to the
 * inherited mContentView. The screen is a heading, a message naming the firm, three bullet lines
 * loaded by resource name, a footer and a Continue button. The firm name comes from the controller
 * view model's site and falls back to its account. Pressing Continue passes the finish title's
 * string id to the controller view model as the action, the same id this screen uses as its title.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.PCBulletTextView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.DrawableUtils
import com.bridezo.pcapandroid.util.UIUtils

class PCAddOauthAccountSuccessFragment : PCAddOauthAccountLoadingFragment() {

    override fun screenName(): String {
        return "FI Authorization Success"
    }

    /*-- Lifecycle --*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(resources.getString(R.string.title_addaccount_finish))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass result is ignored; views are added to mContentView and rootView is what
        // gets returned.
        super.onCreateView(inflater, container, savedInstanceState)
        val gutter = resources.getDimensionPixelSize(R.dimen.gutter)
        // Double the gutter, so a 16px gutter gives 32px on each side; every block below uses the
        // same value so their text lines up.
        val horizontalPadding = gutter * 2
        val verticalPadding = ViewUtils.verticalGroupingInnerPadding(requireActivity())

        // Title Header
        val firmName = mControllerViewModel.site?.name ?: mControllerViewModel.account?.firmName
        val mStatusTextView = DefaultTextView(requireActivity())
        mStatusTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        TextViewUtils.applyScreenTitleAttributes(mStatusTextView)
        mStatusTextView.text = mStatusTextView.resources.getString(R.string.add_oauth_success_header)
        mStatusTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        mContentView.addView(mStatusTextView)
        val messageTextView = DefaultTextView(requireActivity())
        messageTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        TextViewUtils.applyScreenContentAttributes(messageTextView)
        messageTextView.text = messageTextView.resources.getString(R.string.add_oauth_success_message_1, firmName)
        messageTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0)
        mContentView.addView(messageTextView)
        // Resources add_oauth_success_message_2 to _4 become the bullets, with _1 as the lead
        // message above and _5 as the footer below, so changing this range needs matching string
        // resources.
        for (i in 2..4) {
            val bulletDrawable = ShapeDrawable(OvalShape())
            // A new drawable is built for each row, so no two bullet views share one; 4dp is
            // converted to pixels for the device.
            val bulletDimensions: Int = UIUtils.dpToPixel(context, 4) // In dp
            bulletDrawable.intrinsicWidth = bulletDimensions
            bulletDrawable.intrinsicHeight = bulletDimensions
            DrawableUtils.setDrawableColor(bulletDrawable, PCColors.defaultTextColor())

            val bulletLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bulletLayoutParams.topMargin = UIUtils.dpToPixel(context, 10)
            val stringName = String.format("add_oauth_success_message_%d", i)
            // getIdentifier returns 0 when no string has that name, and getString(0) then throws
            // Resources.NotFoundException, so every name in the range must exist.
            val stringId = resources.getIdentifier(stringName, "string", requireActivity().packageName)
            val bulletContent = resources.getString(stringId)
            val bulletView = PCBulletTextView(context, bulletDrawable, bulletLayoutParams, bulletContent)
            // Takes the bullet view's last child as its text; the content style is applied only
            // when that child is a DefaultTextView, otherwise the row keeps its own styling.
            val messageView = bulletView.getChildAt(bulletView.childCount - 1)
            if (messageView is DefaultTextView) {
                TextViewUtils.applyScreenContentAttributes(messageView)
            }
            bulletView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0)
            mContentView.addView(bulletView)
        }

        // Footer
        val footerTextView = DefaultTextView(requireActivity())
        footerTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        TextViewUtils.applyScreenContentAttributes(footerTextView)
        footerTextView.text = footerTextView.resources.getString(R.string.add_oauth_success_message_5)
        footerTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0)
        mContentView.addView(footerTextView)

        // Continue Link Button
        val mButtonLayout = LinearLayout(requireActivity())
        mButtonLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centers the button within a row that spans the full width.
        mButtonLayout.gravity = Gravity.CENTER_HORIZONTAL
        val button = ButtonUtils.rectButtonWithTitle(requireActivity(), R.string.btn_continue, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true)
        ButtonUtils.setLayoutParamMargins(button, true)
        button.setOnClickListener {
            mControllerViewModel.updateScreenForAction(R.string.title_addaccount_finish)
        }
        mButtonLayout.addView(button)
        mContentView.addView(mButtonLayout)
        return rootView
    }
}
