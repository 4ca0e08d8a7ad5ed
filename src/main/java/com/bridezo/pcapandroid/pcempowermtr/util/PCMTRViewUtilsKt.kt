/*
 * Extension that replaces the fragment's action-bar up icon with the back drawable tinted in the
 * toolbar tint color, and does nothing when there is no action bar.
 */
@file:JvmName("PCMTRViewUtilsKt")

package com.bridezo.pcapandroid.pcempowermtr.util

import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.util.DrawableUtils

fun BaseFragment.showToolbarBackArrow() {
    actionBar?.setHomeAsUpIndicator(
        DrawableUtils.setDrawableColor(
            requireContext(),
            R.drawable.ic_action_back,
            PCColors.toolbarTintColor()
        )
    )
}
