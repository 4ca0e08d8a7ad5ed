/*
 * Shows a PCContentView filled from an activity-scoped PCContentViewModel. onCreateView fetches
 * the model, sets the screen title, builds and populates the content view, and then lays a
 * full-screen loader over it; the model must exist before populateContent and onClick read from
 * it. Buttons are built from the model's list of string resource ids, and a click maps the button
 * text back to its id to report analytics and ask the model to update the screen.
 */
package com.bridezo.pcapandroid.core.ui.contentview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.List;

public class PCContentViewFragment extends BaseFragment implements View.OnClickListener {

    public PCContentViewModel viewModel;
    public PCContentView contentView;
    public PCLoaderView loadingView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call comes first because rootView is used below.
        super.onCreateView(inflater, container, savedInstanceState);

        viewModel = createViewModel();
        setTitle(viewModel.getTitle());

        createContentView();
        populateContent();
        rootView.addView(contentView);
        // Added after the content so the loader lies above it in the root layout.
        createLoaderView();

        return rootView;
    }

    @NonNull
    public PCContentViewModel createViewModel() {
        // Scoped to the activity, so every fragment of that activity asking for this class gets
        // the same model instance.
        return new ViewModelProvider(requireActivity()).get(PCContentViewModel.class);
    }


    //region contentView

    public void populateContent() {
        contentView.setTitle(viewModel.getContentTitle());
        contentView.setExplanation(viewModel.getContentExplanation());
        setResource();
        setSummary();
        setContentButtons(viewModel.getContentButtonTitles());
    }

    public void createContentView() {
        contentView = new PCContentView(getActivity());
    }

    public void createLoaderView() {
        loadingView = new PCLoaderView(requireActivity(), false);
        RelativeLayout.LayoutParams loaderViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(loadingView, loaderViewParams);
    }

    public void displayLoader(final boolean displayLoader) {
        if (loadingView != null) {
            // Brought to the front again in case views were added to the root after the loader.
            loadingView.bringToFront();
            loadingView.displayLoader(displayLoader);
        }
    }

    public void setResource() {
        // To be overridden if required
    }

    public void setSummary() {
        contentView.setSummary(viewModel.getContentSummary());
    }
    //endregion

    //region contentButtons

    public void setContentButtons(List<Integer> contentButtonTitles) {
        // A null list adds no buttons; the loop index sets each button's top margin and, through
        // getContentButtonType, its style.
        if (contentButtonTitles != null) {
            for (int i = 0; i < contentButtonTitles.size(); i++) {
                contentView.addAction(StringUtils.getResourceString(contentButtonTitles.get(i)),
                        null,
                        i,
                        viewModel.getContentButtonType(i),
                        this);
            }
        }
    }

    @Override
    public void onClick(View selectedButton) {
        // Buttons are matched by their displayed text, so two ids whose strings are equal would
        // both be reported and both update the screen on a single click.
        if (selectedButton instanceof Button) {
            String buttonTitle = ((Button) selectedButton).getText().toString();
            List<Integer> contentButtonTitles = viewModel.getContentButtonTitles();
            int buttonCount = 0;
            if (contentButtonTitles != null) {
                buttonCount = contentButtonTitles.size();
            }

            // buttonCount stays 0 when the model has no button list, so no action is sent.
            for (int i = 0; i < buttonCount; i++) {
                if (buttonTitle.equals(StringUtils.getResourceString(contentButtonTitles.get(i)))) {
                    sendActionAnalytics(contentButtonTitles.get(i));
                    viewModel.updateScreenForAction(contentButtonTitles.get(i));
                }
            }
        }
    }

    public void sendActionAnalytics(Integer action) {
        // To be overridden if required
    }
    //endregion

}
