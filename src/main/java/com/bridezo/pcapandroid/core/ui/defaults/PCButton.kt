/*
 * Styles every button by app flavour: isPC() is passed to setBold, and all-caps is on only when
 * isPC() is false. Each instance also gets the shared button font size and a generated view id.
 */
package com.bridezo.pcapandroid.core.ui.defaults

import android.content.Context

import androidx.appcompat.widget.AppCompatButton

import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.FlavorUtils
import com.bridezo.pcapandroid.core.util.ViewUtils

open class PCButton(context: Context) : AppCompatButton(context) {
    init {
        this.transformationMethod = null
        val isPC = FlavorUtils.isPC()
        ButtonUtils.setBold(this, isPC)
        this.isAllCaps = isPC.not()
        this.textSize = ButtonUtils.buttonFontSize(context)
        id = ViewUtils.generateViewId()
    }
}
