/*
 * Builds the whole view of an account-credentials screen in code. A full-size scroll view wraps a
 * vertical, horizontally centred container. That container holds one vertical `fieldsView`, tagged
 * "prompts_view" for automation, which starts empty. The three public view fields keep references
 * to these views so that code reaching the fragment can add rows to `fieldsView`. They stay null
 * until `onCreateView` has run.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

public class AccountCredentialsFragment extends BaseFragment {
    public LinearLayout containerView;
    public ScrollView containerScrollView;
    public LinearLayout fieldsView;
    public String screenTitle = "";

    public AccountCredentialsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated, and container is not used as a parent. The returned ScrollView is
        // the whole view.
        containerScrollView = new ScrollView(getActivity());
        containerScrollView.setBackgroundColor(PCColors.defaultBackgroundColor());
        containerScrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        containerView = new LinearLayout(getActivity());
        UIUtils.disableViewGroupDescendantAutoFocus(containerView);
        containerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setGravity(Gravity.CENTER_HORIZONTAL);
        containerView.setBackgroundColor(PCColors.defaultBackgroundColor());

        fieldsView = new LinearLayout(getActivity());
        fieldsView.setOrientation(LinearLayout.VERTICAL);
        AutomationUtils.setAutomationTagForComponent("prompts_view", fieldsView);
        // `fieldsView` matches the parent's width but wraps its content's height, so the container
        // grows as rows are added and the scroll view only scrolls once they exceed the screen.
        containerView.addView(fieldsView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        containerScrollView.addView(containerView);
        return containerScrollView;
    }
}
