/*
 * Hosts PCSettingsProfileFragment as the root fragment of a full-size FrameLayout added to
 * fragmentContentView. A navigation code ordinal from the intent is passed on only when it indexes
 * AppNavigationUtils.NAVIGATION_CODES. The keyboard starts hidden, and the window pans instead of
 * resizing.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.bridezo.pcapandroid.core.ui.PCEmpowerActivity
import com.bridezo.pcapandroid.core.util.AppNavigationUtils
import com.bridezo.pcapandroid.core.util.ViewUtils

class PCProfileActivity : PCEmpowerActivity() {
    private lateinit var fragmentContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        createContentView()
        setBarBackgroundColor(false)
        readArguments()

        // The container gets a generated unique id.
        fragmentContainer = FrameLayout(this).apply {
            id = ViewUtils.generateViewId()
        }
        fragmentContentView.addView(fragmentContainer, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))

        val profileFragment = PCSettingsProfileFragment()

        val bundle = Bundle()
        // The default -1 fails the range check, and so does an ordinal equal to
        // NAVIGATION_CODES.size; in both cases the fragment gets an empty bundle.
        val navigationCodeOrdinal = intent.getIntExtra("NAVIGATION_CODE_ORDINAL", -1)
        if (navigationCodeOrdinal >= 0 && navigationCodeOrdinal < AppNavigationUtils.NAVIGATION_CODES.size) {
            bundle.putInt("NAVIGATION_CODE_ORDINAL", navigationCodeOrdinal)
        }

        addRootFragment(profileFragment, bundle)
    }

    /**
     * fragmentContainer is lateinit and is assigned in onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    override fun getMainContentView() = fragmentContainer
}
