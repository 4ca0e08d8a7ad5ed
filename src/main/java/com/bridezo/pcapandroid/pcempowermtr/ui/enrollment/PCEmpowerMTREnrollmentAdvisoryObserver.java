/*
 * Bridges an observed advisory value to the fragment's static updateAdvisory. Each change passes
 * the scroll view, container, title, button, description, inflater and fragment that were captured
 * at construction. The inflater is forwarded together with the container on every call. Nothing is
 * cached between calls.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.pcempowermtr.model.EnrollmentAdvisoryUiModel;

public final class PCEmpowerMTREnrollmentAdvisoryObserver implements Observer {

    public final NestedScrollView scrollView;
    public final LinearLayout container;
    public final DefaultTextView titleText;
    public final Button button;
    public final DefaultTextView descriptionText;
    public final LayoutInflater inflater;
    public final PCEmpowerMTREnrollmentAdvisoryFragment fragment;

    /**
     * References are kept as given and reused for every update, so they must outlive the observed
     * source's emissions.
     */
    public PCEmpowerMTREnrollmentAdvisoryObserver(NestedScrollView scrollView, LinearLayout container, DefaultTextView titleText, Button button, DefaultTextView descriptionText, LayoutInflater inflater, PCEmpowerMTREnrollmentAdvisoryFragment fragment) {
        this.scrollView = scrollView;
        this.container = container;
        this.titleText = titleText;
        this.button = button;
        this.descriptionText = descriptionText;
        this.inflater = inflater;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        // The raw Object is cast to EnrollmentAdvisoryUiModel. A non-null value of another type
        // fails with ClassCastException before updateAdvisory runs, and null is forwarded
        // unchanged.
        PCEmpowerMTREnrollmentAdvisoryFragment.updateAdvisory(scrollView, container, titleText, button, descriptionText, inflater, fragment, (EnrollmentAdvisoryUiModel) object);
    }

}
