/*
 * Shows an editable personal contact form for the main person and saves it through
 * PCEditContextProfileViewModel. The fragment builds the prompts from the person's home-address
 * context profile and stores that profile in the view model. ContactInfoAdapter renders the
 * prompts. Until the user asks for it, the international phone row is drawn as an "add" button.
 * When editing ends on a country part, the adapter rewrites the matching postal code, state and
 * city prompts; when it ends on "mailingAddress", it toggles which mailing fields are required. On
 * submit, the fragment observes updateUserContact, calls it, and finishes the activity on success.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.forms.EditPersonFragment
import com.bridezo.pcapandroid.core.ui.forms.EditPromptListAdapter
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.StringUtils

class PCPersonalContactInfoFragment : EditPersonFragment() {

    /**
     * showInternationalPhonePrompts starts from the fragment's check of the stored phone and is
     * set to true once the add button is tapped; nothing in the adapter sets it back to false.
     */
    class ContactInfoAdapter(context: Context, var showInternationalPhonePrompts: Boolean) : EditPromptListAdapter(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            if (showInternationalPhonePrompts) {
                return super.getView(position, convertView, parent)
            }

            // Until requested, the international phone prompt is replaced by an "add" button
            val item = getItem(position)
            // Only a FormField with a part whose id is "internationalPhone.callingCode" is
            // replaced; every other row uses the default view.
            if (item is FormField && item.parts.any { it.id == "internationalPhone.callingCode" }) {
                return with (context) {
                    val button = ButtonUtils.rectButtonWithTitle(this, context.getString(R.string.add_international_phone), ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true).apply {
                        setOnClickListener {
                            // Marking the field required and redrawing makes this row go through
                            // super.getView from now on.
                            item.isRequired = true
                            showInternationalPhonePrompts = true
                            notifyDataSetChanged()
                        }
                    }
                    FrameLayout(this).apply {
                        // The button is inset by twice the gutter on the left and right only.
                        val pad = context.resources.getDimensionPixelSize(R.dimen.gutter) * 2
                        addView(button, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                            setMargins(pad, 0, pad, 0)
                        })
                    }
                }
            } else {
                return super.getView(position, convertView, parent)
            }
        }

        override fun didEndEditing(formEditPromptView: FormEditPromptView, promptPartId: String) {
            super.didEndEditing(formEditPromptView, promptPartId)

            // For a part id such as "x.country", the prefix "x" selects the sibling parts
            // "x.postalCode", "x.state" and "x.city", which may sit in other form fields.
            if (promptPartId.endsWith("country")) {
                val part = formEditPromptView.prompt.parts.first { it.id == promptPartId }
                // The country counts as US when its display text equals "United States" ignoring
                // case, or when its raw value is "US".
                val isUnitedStates = "United States".equals(part.displayValue(), true) || formEditPromptView.prompt.parts.first { it.id == promptPartId }.value == "US"
                val listData = (listData as List<FormField>)

                // US addresses use a numeric 5- or 9-digit ZIP and a state part; others drop the state
                for (formField in listData) {
                    // Parts are copied into a mutable list so the state part can be added or
                    // removed, and the list is written back to formField.parts.
                    val partsList = formField.parts.toMutableList()
                    for (promptPart in partsList) {
                        // This lookup is redone for each part and gives -1 when the field has no
                        // state part.
                        val indexOfState = partsList.indexOfFirst { it.id == promptPartId.removeSuffix(".country") + ".state" }
                        if (promptPart.id == promptPartId.removeSuffix(".country") + ".postalCode") {
                            promptPart.minLength = if (isUnitedStates) 5 else 0
                            promptPart.characterSet = if (isUnitedStates) "NUMERIC" else "ALPHANUMERIC"
                            // For example, a US country with stored postal value "123456789" gives
                            // maxLength 9, a 5-digit value gives 5, and a non-US country gives min
                            // 0, max 10 and alphanumeric input.
                            promptPart.maxLength = if (isUnitedStates) {
                                if (promptPart.value?.length == 9) 9 else 5
                            } else 10
                            formField.label = if (isUnitedStates) "" else StringUtils.getResourceString(R.string.form_question_addresszip)
                            if (!isUnitedStates) {
                                if (indexOfState != -1) {
                                    partsList.removeAt(indexOfState)
                                }
                            } else if (partsList.size == 1) {
                                // When postal code is the field's only part, a new state part is
                                // inserted in front of it, so a US address shows state before ZIP.
                                partsList.add(0, Person.getStatePromptPart(null, promptPartId.removeSuffix(".country")))
                            }
                            formField.parts = partsList
                            // Leaving the loop here also keeps the for-loop from iterating
                            // partsList again after a removal, which would throw
                            // ConcurrentModificationException.
                            break
                        } else if (promptPart.id == promptPartId.removeSuffix(".country") + ".city") {
                            // The city label asks for city alone for US addresses and for city and
                            // state otherwise, since non-US fields lose their state part.
                            formField.label = StringUtils.getResourceString(if (isUnitedStates) R.string.form_question_addresscity else R.string.form_question_addresscitystate)
                        }
                    }
                }
                this.listData = listData
                notifyDataSetChanged()
            } else if (promptPartId == "mailingAddress") {
                val part = formEditPromptView.prompt.parts.first { it.id == promptPartId }
                // A separate mailing address is required only when the part's value is exactly
                // "1".
                val requireMailingAddress = (!part.value.isNullOrEmpty() && part.value == "1")
                val listData = (this.listData as? MutableList<FormField>)
                listData?.let {
                    // Mailing address prompts are required only when a separate mailing address is chosen
                    for (field in it) {
                        if (field.parts.any { it.id.startsWith("mailingAddress.") }) {
                            field.isRequired = requireMailingAddress
                        }
                    }
                    // numPrompts is recounted as the number of required fields after the toggle.
                    this.numPrompts = listData?.count { it.isRequired } ?: 0
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * mainPerson is read from PersonManager on first use and kept for the fragment's lifetime.
     */
    private val mainPerson by lazy { PersonManager.getInstance().mainPerson }
    private lateinit var viewModel: PCEditContextProfileViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitle(R.string.empower_personal_contact_information)
        // A null event content is ignored. An empty message skips the dialog but still re-enables
        // the UI, so a failed save never leaves the form locked.
        viewModel = ViewModelProvider(this)[PCEditContextProfileViewModel::class.java].apply {
            errorMessage.observe(viewLifecycleOwner) {
                val message = it.contentIfNotHandled
                if (message != null) {
                    if (message.isNotEmpty()) {
                        AlertUtils.displayGenericErrorDialog(requireActivity(), null, message) { _, _ -> }
                    }
                    enableUI(true)
                }
            }
            isLoading.observe(viewLifecycleOwner) { isLoading ->
                displayLoader(isLoading)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initializePrompts() {
        val profile = mainPerson.getContextProfileForHomeAddressPrompts()
        // The profile is stored in the view model before the prompts are built from it.
        viewModel.userContextProfile = profile
        refreshPrompts(mainPerson.getPersonalContactInfoPrompts(profile))
    }

    override fun navigationItemResourceId() = R.string.btn_save

    override fun createPromptsListAdapter() {
        // A stored international phone counts only when both the calling code and the number are
        // non-empty; a null internationalPhone gives false.
        val hasInternationalPhone = mainPerson.internationalPhone?.run { !callingCode.isNullOrEmpty() && !phoneNumber.isNullOrEmpty() } ?: false

        promptsListAdapter = ContactInfoAdapter(requireContext(), hasInternationalPhone).also {
            promptsView.adapter = it
        }
    }

    override fun onSubmit() {
        preSubmitPrompts()
        (promptsListAdapter.listData as? List<FormField>)?.let {
            // Earlier observers are removed so repeated submits do not stack result handlers.
            viewModel.updateUserContact.removeObservers(viewLifecycleOwner)
            viewModel.updateUserContact.observe(viewLifecycleOwner) { success ->
                enableUI(true)
                // On failure the screen stays open with its controls re-enabled.
                if (success) {
                    activity?.finish()
                }
            }
            viewModel.updateUserContact(it)
        }
    }
}
