/*
 * Adds a labelled currency input row inside the chart of a HeaderInjectedAnnotatedPCXYChart and
 * reports the typed value when the field loses focus. The row is a horizontal LinearLayout: a
 * fixed label followed by an edit text that takes the rest of the width. Callers fill or lock the
 * field through setInputField and receive edits through listener, which may be null, in which case
 * submissions are dropped.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.PCQuantityTextWatcher
import com.bridezo.pcapandroid.core.util.EditTextUtils
import com.bridezo.pcapandroid.util.DeviceUtils

@SuppressLint("ViewConstructor")
class HeaderInjectedInputAnnotatedPCXYChart(context: Context, headerOverlay: View) : HeaderInjectedAnnotatedPCXYChart(context, headerOverlay) {

    val inputLabel: DefaultTextView
    val inputEditText: DefaultEditText
    val inputContainer: LinearLayout

    /**
     * Set by the caller; it is invoked only from the field's focus-loss handler.
     */
    var listener: InputListener? = null

    interface InputListener {

        fun onValueSubmitted(value: String)
    }

    init {
        inputLabel = DefaultTextView(context).apply {
            text = resources.getString(R.string.cash)
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            setPadding(padding, paddingTop, padding, paddingBottom)

            setInputHeaderTextColor()
            setInputHeaderTextSize()
        }
        inputEditText = EditTextUtils.newTextInputField(context, InputType.TYPE_CLASS_TEXT, "").apply {
            // Zero width with weight 1 lets the field take all the row width the label leaves.
            layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            setPadding(paddingLeft, paddingTop, padding, paddingBottom)
            // Formats the typed text as a quantity, passing "$" and 2 to the watcher.
            addTextChangedListener(PCQuantityTextWatcher(this, "$", 2))
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Submission happens on focus loss, not per keystroke; a null text is sent as
                    // an empty string.
                    listener?.onValueSubmitted(text?.toString() ?: "")
                }
            }
        }
        inputContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            addView(inputLabel)
            addView(inputEditText)
        }
        chart.addView(inputContainer)
        // Posted so chart.width is measured. On tablets the row is cut to half the chart width,
        // e.g. 400 px for an 800 px chart.
        inputContainer.post {
            if (DeviceUtils.isTablet(context)) {
                inputContainer.layoutParams = inputContainer.layoutParams.apply {
                    width = chart.width / 2
                }
            }
        }

        // Making the container focusable, also in touch mode, gives focus a place to move to when
        // it leaves the edit text, which is what triggers submission.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * setText fires the quantity watcher but does not change focus, so setting a value here does
     * not call the listener.
     */
    fun setInputField(value: String, isEnabled: Boolean) {
        inputEditText.apply {
            this.isEnabled = isEnabled
            setText(value)
        }
    }
}
