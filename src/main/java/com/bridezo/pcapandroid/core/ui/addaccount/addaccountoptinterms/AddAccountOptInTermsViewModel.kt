/*
 * Supplies the terms-and-conditions title and leaves model setup empty, because the fragment sets
 * all content from string resources.
 */
package com.bridezo.pcapandroid.core.ui.addaccount.addaccountoptinterms

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.contentview.PCContentViewModel
import com.bridezo.pcapandroid.core.util.StringUtils

class AddAccountOptInTermsViewModel : PCContentViewModel() {
    override fun getTitle(): String = StringUtils.getResourceString(R.string.terms_and_conditions)

    override fun initializeModel() {}
}
