package com.bridezo.pcapandroid.core.ui.addaccount.addaccountoptinterms

/**
 * Told when the user taps the terms screen's agree button.
 */
interface AddAccountOptInTermsContentViewDelegate {
    fun actionButtonTapped()
}
