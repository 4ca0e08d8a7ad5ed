/*
 * Validates and compares FormField prompts part by part. isPromptUnchanged compares parts by
 * position on id, value and valueArray. getPromptError walks the parts in order and returns the
 * first localized message, or null when every part passes. Each part goes through these checks in
 * turn: required emptiness, combined length range, minimum length, maximum length, then numeric
 * range.
 */
package com.bridezo.pcapandroid.core.util

import android.text.TextUtils
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.util.FormatNumberUtils

object FormFieldUtils {

    @JvmStatic
    fun isPromptUnchanged(originalPrompt: FormField, newPrompt: FormField): Boolean {
        // A different part count counts as changed without looking at any content.
        if (originalPrompt.parts.size != newPrompt.parts.size) {
            return false
        }
        var i = 0
        val length = originalPrompt.parts.size
        while (i < length) {
            val o = originalPrompt.parts[i]
            val n = newPrompt.parts[i]
            // Parts are paired by index, so the same parts in a new order count as changed.
            if (o.id != n.id || o.value != n.value || o.valueArray != n.valueArray) {
                return false
            }
            i++
        }
        return true
    }

    @JvmStatic
    fun getPromptError(prompt: FormField): String? {
        var i = 0
        val length = prompt.parts.size
        while (i < length) {
            val part = prompt.parts[i]

            // A part with an empty name is reported under the prompt's own label.
            val label = if (!TextUtils.isEmpty(part.name)) part.name else prompt.label
            // Disabled, optional and image parts may stay empty, and so may every part of a prompt
            // that is not required.
            if (TextUtils.isEmpty(part.value) && prompt.isRequired && part.isEnabled && !part.isOptional && !part.isImage) {
                return "" + StringUtils.getResourceString(R.string.form_error, label)
            }
            if (!TextUtils.isEmpty(part.value)) {
                // With minLength 3 and maxLength 10, the value "ab" returns the combined message
                // naming both bounds. The single-bound messages below are reached only when the
                // other limit is zero.
                if (part.minLength > 0 && part.maxLength > 0
                        && (part.value.length < part.minLength || part.value.length > part.maxLength)) {
                    return "" + StringUtils.getResourceString(R.string.form_error_length, label,
                            StringUtils.getResourceString(R.string.x_characters, part.minLength),
                            StringUtils.getResourceString(R.string.x_characters, part.maxLength))
                }
                if (part.minLength > 0 && part.value.length < part.minLength) {
                    return "" + StringUtils.getResourceString(R.string.form_error_min, label,
                            StringUtils.getResourceString(R.string.x_characters, part.minLength))
                }
                if (part.maxLength > 0 && part.value.length > part.maxLength) {
                    return "" + StringUtils.getResourceString(R.string.form_error_max, label,
                            StringUtils.getResourceString(R.string.x_characters, part.maxLength))
                }
                // Runs only after the length checks pass. For example, with no "$" symbol and an
                // integer filter, minValue 5.0 is shown as "5".
                if (part.characterSet == "NUMERIC") {
                    val minRange: String
                    val maxRange: String
                    if (part.formatSymbol == "$") {
                        minRange = FormatNumberUtils.formatCurrency(part.minValue, true, false, part.formatPrecision)
                        maxRange = FormatNumberUtils.formatCurrency(part.maxValue, true, false, part.formatPrecision)
                    } else {
                        minRange = if (part.filterForIntegers()) {
                            part.minValue.toInt().toString()
                        } else {
                            part.minValue.toString()
                        }
                        maxRange = if (part.filterForIntegers()) {
                            part.maxValue.toInt().toString()
                        } else {
                            part.maxValue.toString()
                        }
                    }
                    val numberValue = FormatNumberUtils.getNumberFromString(part.value)
                    val msg = "" + StringUtils.getResourceString(R.string.form_error_length, label, minRange, maxRange)
                    // The lower bound is always enforced, so a minValue of 0 rejects negative
                    // numbers. The upper bound applies only when maxValue > 0: with maxValue 0,
                    // the value "500" passes.
                    if (numberValue < part.minValue) {
                        return msg
                    }
                    if (part.maxValue > 0 && numberValue > part.maxValue) {
                        return msg
                    }
                }
            }
            i++
        }
        return null
    }
}
