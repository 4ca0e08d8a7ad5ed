package com.bridezo.pcapandroid.core.ui.addaccount.addaccountoptinterms

/**
 * Told by [AddAccountOptInTermsContentView] when the user taps its agree button.
 */
interface AddAccountOptInTermsContentViewDelegate {
    fun actionButtonTapped()
}
