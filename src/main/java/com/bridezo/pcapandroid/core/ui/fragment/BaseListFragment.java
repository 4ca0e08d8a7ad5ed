/*
 * Fragment whose view is a vertical LinearLayout holding one list with the id android.R.id.list.
 * onCreateView creates the container, then the list, then adds the list to the container.
 * addListView needs both fields already set, so the order matters. The create methods are public
 * and can be overridden to swap in other views. BaseFragment.onCreateView is not called, so its
 * rootView stays unset here.
 */
package com.bridezo.pcapandroid.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class BaseListFragment extends BaseFragment {

    /**
     * Set by onCreateView, along with listView below, before anything reads it.
     */
    private ViewGroup containerView;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Container first, list second, then addListView, which reads both fields.
        this.containerView = createContainerView(this.getActivity());
        this.listView = this.createListView(this.getActivity());
        this.addListView();
        return this.getContainerView();
    }

    public ViewGroup createContainerView(Context context) {

        LinearLayout containerView = new LinearLayout(context);

        // A fixed resource id, so the container can be found by id.
        containerView.setId(R.id.container_view);
        containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setDefaultBackgroundColor(containerView);

        return containerView;
    }

    public ViewGroup getContainerView() {
        return this.containerView;
    }

    public ListView createListView(Context context) {

        DefaultListView listView = new DefaultListView(context);

        listView.setId(android.R.id.list);
        ViewUtils.setDefaultBackgroundColor(listView);
        // A zero height with weight 1 lets the list's empty view take the remaining vertical space
        // of the LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        listView.setEmptyViewLayoutParams(layoutParams);
        return listView;
    }

    public void addListView() {
        // The list is added with full width and height, so it fills the container.
        this.getContainerView().addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return this.listView;
    }

}
