package com.bridezo.pcapandroid.core.ui.forms

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText
import com.bridezo.pcapandroid.util.PCNumberUtils
import java.text.DecimalFormatSymbols
import kotlin.math.min

/**
 * This class handles all of the logic for formatting quantity values while a user is typing into a
 * text field.
 *
 * @param [editText] - The [DefaultEditText] view that this [PCQuantityTextWatcher] is responsible for formatting.
 * @param [formatSymbol] - The delimiter symbol passed on to the input formatting.
 * @param [precision] - The desired amount of places after the decimal point.
 */
class PCQuantityTextWatcher(
    private val editText: DefaultEditText,
    private val formatSymbol: String?,
    private val precision: Int,
    private val maxLength: Int? = null
) : TextWatcher {

    companion object {
        @JvmStatic
        private var formatSymbols = DecimalFormatSymbols()

        /**
         * Shortening or keeping the length is always allowed, and a null or 0 maxLength means no
         * limit. With maxLength 5 and current "123", "123456" is rejected.
         */
        fun isChangeValid(to: String, currentText: String?, maxLength: Int?): Boolean =
                to.length <= (currentText?.length ?: 0) || maxLength == null || maxLength == 0 || to.length <= maxLength
    }

    private var currentText: String? = null

    init {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        if (precision != 0) {
            editText.inputType = editText.inputType or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // Limits keys to digits plus the locale's decimal separator. This only applies when
            // decimals are allowed.
            editText.keyListener = DigitsKeyListener.getInstance("0123456789" + DecimalFormatSymbols().decimalSeparator)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val previousText = s?.toString() ?: ""

        val formattedText = PCNumberUtils.formatInput(previousText, precision, formatSymbol)

        val text = currentText

        // The first change has nothing to compare against, so it is always accepted.
        if(text == null) {
            setText(formattedText, previousText)
        }
        else if (formattedText == null || !isChangeValid(formattedText, text, maxLength)) {
            setText(currentText, previousText)
            return
        }
        else if (previousText != formattedText) {
            setText(formattedText, previousText)
        }
        else {
            currentText = formattedText
        }
    }

    private fun setText(formatted: String?, previousText: String) {
        currentText = formatted
        val formattedLength = formatted?.length ?: 0

        // Set cursor
        var cursorPos = editText.selectionStart + (formattedLength - previousText.length)
        editText.setText(formatted)
        if (cursorPos >= 0) {
            cursorPos = min(cursorPos, formattedLength)
        } else {
            cursorPos = 0
        }

        editText.setSelection(cursorPos)
    }
}
