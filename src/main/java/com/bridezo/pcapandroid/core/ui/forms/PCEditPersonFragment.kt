package com.bridezo.pcapandroid.core.ui.forms

import android.os.Bundle
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Common logic for the "PC style" edit person fragments.
 */
open class PCEditPersonFragment : PCFormFieldListCoordinatorFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { fragmentArgs ->
            val updateSource = fragmentArgs.getInt(Person.PersonUpdateSource::class.java.simpleName, -1)
            // The argument is an ordinal into PersonUpdateSource.values(). A missing argument
            // (default -1) or an out-of-range index leaves the view model's source unchanged.
            if (updateSource > -1 && updateSource < Person.PersonUpdateSource.values().size) {
                (viewModel as? PCEditPersonViewModel)?.updateSource = Person.PersonUpdateSource.values()[updateSource]
            }
        }
    }

    override fun onSubmit() {
        UIUtils.hideSoftKeyboard(activity, view)

        // Create an observer for the view model's LiveData property
        (this.viewModel as? PCEditPersonViewModel)?.also { personViewModel ->
            personViewModel.updatePersonResult.removeObservers(viewLifecycleOwner)
            // Observers from an earlier submit were removed just above, and a result still held
            // from an earlier submit is delivered during observe() and skipped, so each new result
            // leads to exactly one success or error handling.
            var observing = false
            personViewModel.updatePersonResult.observe(viewLifecycleOwner) { successful ->
                if (!observing) return@observe
                if (successful) {
                    postSubmitFormAnalytics(successful = true)
                    onSubmitSuccess()
                } else {
                    postSubmitFormAnalytics(successful = false)
                    onSubmitError()
                }
            }
            observing = true
        }
        // The observer is attached before the base submit runs.
        super.onSubmit()
    }

    /**
     * Override in child classes for actions to take after a successful person update.
     */
    open fun onSubmitSuccess() {
        // By default a successful update closes the whole activity.
        activity?.finish()
    }

    /**
     * Override in child classes for actions to take after an unsuccessful person update.
     */
    open fun onSubmitError() {}

    /**
     * Override in child classes for analytics to post after submitting a person edit.
     */
    open fun postSubmitFormAnalytics(successful: Boolean) {}
}
