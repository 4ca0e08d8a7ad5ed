/*
 * Provides small extensions for fragments, views and view models. The window helpers measure the
 * host activity's window, using window metrics minus system bar insets on API 30 and above and the
 * default display's metrics below that. The bind helpers push LiveData values into a TextView's
 * text or a View's visibility while the lifecycle owner is active. getString resolves a string
 * resource through StringUtils.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui

import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.bridezo.pcapandroid.core.util.StringUtils

@RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
fun Fragment.getWindowHeight(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = requireActivity().windowManager.currentWindowMetrics
        val insets = windowMetrics.windowInsets
            .getInsets(WindowInsets.Type.systemBars())
        // The window bounds minus the top and bottom system bar insets give the height left for
        // content; the older branch reports display metrics instead, so the two branches can
        // return different numbers on the same screen.
        windowMetrics.bounds.height() - insets.bottom - insets.top
    } else {
        val outSize = DisplayMetrics()
        // activity!! throws when the fragment is not attached, as requireActivity does in the
        // other branch.
        activity!!.windowManager.defaultDisplay.getMetrics(outSize)
        outSize.heightPixels
    }
}

@RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
fun Fragment.getWindowWidth(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = requireActivity().windowManager.currentWindowMetrics
        val insets = windowMetrics.windowInsets
            .getInsets(WindowInsets.Type.systemBars())
        windowMetrics.bounds.width() - insets.left - insets.right
    } else {
        val outSize = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(outSize)
        outSize.widthPixels
    }
}

fun TextView.bind(textData: LiveData<CharSequence>, owner: LifecycleOwner) {
    textData.observe(owner) { this.text = it }
}

fun View.bindVisibility(isVisible: LiveData<Boolean>, owner: LifecycleOwner) {
    // Both null and false map to GONE, which also removes the view from layout.
    isVisible.observe(owner) { this.visibility = if (it == true) View.VISIBLE else View.GONE }
}

/**
 * The receiver is not used, and the lookup goes through StringUtils, so no Context has to be
 * passed in.
 */
fun ViewModel.getString(@StringRes stringRes: Int): String {
    return StringUtils.getResourceString(stringRes)
}
