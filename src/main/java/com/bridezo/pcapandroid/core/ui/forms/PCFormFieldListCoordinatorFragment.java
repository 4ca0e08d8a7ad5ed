/*
 * Builds a scrolling form screen from the list view models held by
 * PCFormFieldListCoordinatorViewModel. It shows one PCFormFieldListView per list, an optional
 * screen header, optional sub-list headers with per-group amount-remaining text, and a two-button
 * group footer. onCreate wires the view model's LiveData to the options menu, the loader, error
 * dialogs and container rebuilds, and onCreateView assembles the scroll view, container and loader
 * into rootView. A group-list change rebuilds the whole container, while editability or
 * modification changes in any list re-place the amount-remaining views. Many methods return empty
 * defaults so subclasses can supply headers, titles and the save label.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PCFormFieldListCoordinatorFragment extends BaseFragment
		implements FormEditPromptView.FormEditPromptViewDelegate,
		PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewDelegate {
	
	/**
	 * Created in onCreate, before any view or callback below uses it.
	 */
	public PCFormFieldListCoordinatorViewModel viewModel;
	public PCLoaderView mLoadingView;
	public LinearLayout containerView;
	public NestedScrollView scrollView;
	public PCFormFieldListGroupFooterView footerView;
	/**
	 * Keyed by group id. The container build adds one view for each group that got a sub-list
	 * header, and showAmountRemainingFooterViews re-places them.
	 */
	public Map<Integer, DefaultTextView> amountRemainingFooterViews = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = createViewModel();
		// Every change, true or false, only invalidates the menu, so onCreateOptionsMenu re-checks
		// isListModified and adds or drops the save item.
		viewModel.getIsModifiedLiveData().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aValue) {
				onLiveDataChanged();
			}
		});
		viewModel.getIsLoadingLiveData().observe(this, new Observer<Boolean>() {
			// These observers use the fragment as owner, so LiveData delivers only once it is
			// started, after onCreateView has created mLoadingView. A null value counts as not
			// loading: the UI is enabled and the loader hidden.
			@Override
			public void onChanged(@Nullable Boolean isLoading) {
				enableUI((isLoading == null || !isLoading));
				mLoadingView.displayLoader(isLoading != null ? isLoading : false);
			}
		});
		viewModel.getErrorMessageLiveData().observe(this, new Observer<String>() {
			@Override
			public void onChanged(@Nullable String errorMessage) {
				// clearErrorMessage posts null after the dialog is dismissed; skipping it keeps
				// the dialog from reopening when LiveData redelivers its last value.
				if (errorMessage == null) return;
				onShowErrorMessage(errorMessage);
			}
		});
		viewModel.getGroupListChangedLiveData().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean changed) {
				if (changed == null) return;
				onGroupListChanged();
			}
		});
	}

	public PCFormFieldListCoordinatorViewModel createViewModel() {
		return new ViewModelProvider(this).get(PCFormFieldListCoordinatorViewModel.class);
	}

	@Override
	public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setTitle(viewModel.getTitle());

		scrollView = createScrollView();
		containerView = createContainerView();

		// Must run after the containerView field is assigned, because it scans that field's
		// children to position the amount-remaining views.
		showAmountRemainingFooterViews();

		scrollView.addView(containerView);
		rootView.addView(scrollView);

		// Added last so it sits above the scroll view in rootView and covers the form while shown.
		mLoadingView = new PCLoaderView(requireActivity(), false);
		mLoadingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.addView(mLoadingView);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground makes every list view model re-evaluate its fields.
		viewModel.notifyFormFieldChanged();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		// The accept item exists only while some list reports modified; onLiveDataChanged and
		// enableUI invalidate the menu so this runs again.
		if (viewModel.isListModified()) {
			MenuItem acceptItem = menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, navigationItemStringResId());
			acceptItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int currentItemId = item.getItemId();
		if (currentItemId == R.id.menu_accept) {
			onSubmit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onLiveDataChanged() {
		requireActivity().invalidateOptionsMenu();
	}

	public void onShowErrorMessage(String errorMessage) {
		// Dismissing the dialog clears the message, and the error observer then ignores the null.
		AlertUtils.displayGenericErrorDialog(requireActivity(), null, errorMessage,
			(dialog, which) -> viewModel.clearErrorMessage());
	}

	public void onGroupListChanged() {
		// The container is rebuilt whole because lists may have been added or removed; the
		// background is recomputed because it depends on the list count.
		scrollView.removeView(containerView);
		containerView = createContainerView();
		showAmountRemainingFooterViews();
		scrollView.addView(containerView);
		scrollView.setBackgroundColor(getScrollViewBackgroundColor());
		viewModel.notifyFormFieldChanged();
		updateGroupListFooterData();
	}

	@ColorInt
	public int getScrollViewBackgroundColor() {
		// More than one list, e.g. two sub-lists, gets the tinted background; a single list uses
		// the default background.
		return (viewModel.getListViewModels().size() > 1) ? PCColors.controlBackgroundTintColor() : PCColors.defaultBackgroundColor();
	}

	public void updateGroupListFooterData() {
		String primaryTitle = viewModel.getGroupListFooterPrimaryTitle();
		String secondaryTitle = viewModel.getGroupListFooterSecondaryTitle();
		// An empty or null title hides its button; updateData then skips that title, so a hidden
		// button keeps its old text.
		footerView.updateButtonState(TextUtils.isEmpty(primaryTitle), TextUtils.isEmpty(secondaryTitle));
		footerView.updateData(primaryTitle, secondaryTitle);
	}

	public int navigationItemStringResId() {
		return R.string.btn_save;
	}

	public NestedScrollView createScrollView() {
		NestedScrollView view = new NestedScrollView(requireActivity());
		view.setBackgroundColor(getScrollViewBackgroundColor());
		view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public LinearLayout createContainerView() {
		int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);

		LinearLayout containerView = new LinearLayout(getContext());
		containerView.setOrientation(LinearLayout.VERTICAL);

		View headerView = createHeaderView();
		if (headerView != null) {
			LinearLayout.LayoutParams layoutParams =
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			containerView.addView(headerView, layoutParams);
		}

		// Group id of the last sub-list header added; -1 lets the first sub-list that has a header
		// get it.
		int groupId = -1;
		for (int i = 0; i < viewModel.getListViewModels().size(); i++) {
			PCFormFieldListViewModel listViewModel = viewModel.getListViewModels().get(i);
			// Removing before observing keeps one registration per list when the container is
			// rebuilt over the same view models.
			listViewModel.getIsEditableLiveData().removeObserver(mIsEditableObserver);
			listViewModel.getIsEditableLiveData().observe(this, mIsEditableObserver);
			listViewModel.getIsModifiedLiveData().removeObserver(mIsModifiedObserver);
			listViewModel.getIsModifiedLiveData().observe(this, mIsModifiedObserver);

			View subListHeaderView = createSubListHeaderView(listViewModel);
			// A header is added only when the group id differs from the last header's group: lists
			// in groups 1, 1, 2 get headers before the first and the third. Each such group also
			// gets a fresh amount-remaining view, replacing any earlier one in the map.
			if (listViewModel.getGroupId() != groupId && listViewModel.isSubList() && subListHeaderView != null) {
				groupId = listViewModel.getGroupId();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(gutter, gutter, 0, 0);
				containerView.addView(subListHeaderView, layoutParams);

				amountRemainingFooterViews.put(groupId, createAmountRemainingFooterView(groupId));
			}

			PCFormFieldListView listView = createListView(listViewModel);
			listView.setDelegate(this);
			// The tag carries the list's position, e.g. the third list gets the class name
			// followed by 2.
			AutomationUtils.setAutomationTagForComponent(PCFormFieldListView.class.getSimpleName() + i, listView);
			containerView.addView(listView);
		}

		// A rebuild runs while the old container still holds the previous footer, so that footer
		// is detached first.
		if (footerView != null) ((ViewGroup) footerView.getParent()).removeView(footerView);
		footerView = createFooterView();
		footerView.setDelegate(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int inset = ViewUtils.verticalGroupingInnerPadding(requireActivity());
		layoutParams.setMargins(0, inset, 0, 0);
		containerView.addView(footerView, layoutParams);

		// Runs here because footerView was just replaced and starts with empty titles.
		updateGroupListFooterData();

		LayoutTransition transition = new LayoutTransition();
		// CHANGING animates child layout changes, such as amount-remaining views being moved or
		// removed.
		transition.enableTransitionType(LayoutTransition.CHANGING);
		containerView.setLayoutTransition(transition);

		return containerView;
	}

	@Nullable
	public View createHeaderView() {
		Context context = getContext();
		// The default id of -1 means no header; a subclass returns a string resource id to get
		// one.
		if (context == null || promptsViewHeaderTitleId() <= -1) return null;
		return ViewUtils.createFormTextHeaderView(context, context.getString(promptsViewHeaderTitleId()));
	}

	public int promptsViewHeaderTitleId() {
		return -1;
	}

	@Nullable
	public View createSubListHeaderView(PCFormFieldListViewModel listViewModel) {
		// Null by default, so the base class adds no sub-list headers and therefore creates no
		// amount-remaining views.
		return null;
	}

	public PCFormFieldListGroupFooterView createFooterView() {
		return new PCFormFieldListGroupFooterView(requireActivity());
	}

	public PCFormFieldListView createListView(PCFormFieldListViewModel listViewModel) {
		PCFormFieldListView listView = new PCFormFieldListView(requireActivity());
		listView.setViewModel(listViewModel);
		return listView;
	}

	public DefaultTextView createAmountRemainingFooterView(int groupId) {
		int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);

		DefaultTextView amountRemainingFooterView = new DefaultTextView(requireActivity());
		TextViewUtils.applyScreenSubtitleAttributes(amountRemainingFooterView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(gutter, gutter, gutter, 0);
		amountRemainingFooterView.setLayoutParams(layoutParams);

		AutomationUtils.setAutomationTagForComponent("amountRemaining", amountRemainingFooterView);

		return amountRemainingFooterView;
	}

	public void showAmountRemainingFooterViews() {
		// For each group, the loop refreshes the message and detaches the view, then reinserts it
		// only if the group still needs it.
		for (Map.Entry<Integer, DefaultTextView> entry : this.amountRemainingFooterViews.entrySet()) {
			int groupId = entry.getKey();
			DefaultTextView amountRemainingView = entry.getValue();

			amountRemainingView.setText(viewModel.getRemainingAmountMessage(groupId));

			if (amountRemainingView.getParent() != null)
				((ViewGroup) amountRemainingView.getParent()).removeView(amountRemainingView);

			// place the view below the first editable sub list of the group, else below its last sub list
			boolean hasAddOptionBelowLastSubList = false;
			int index = 0;
			// index ends one past the group's first editable list, or one past its last list when
			// none is editable. For example, children [header, list g1 locked, list g1 editable,
			// list g1, footer] give index 3. If no child belongs to the group, index stays 0.
			for (int childIdx = 0; childIdx < containerView.getChildCount(); childIdx++) {
				if (!(containerView.getChildAt(childIdx) instanceof PCFormFieldListView)) continue;
				PCFormFieldListViewModel childViewModel = ((PCFormFieldListView) containerView.getChildAt(childIdx)).viewModel;
				if (childViewModel.getGroupId() != groupId) continue;
				index = childIdx + 1;
				if (!childViewModel.isEditable()) continue;
				hasAddOptionBelowLastSubList = true;
				break;
			}

			BigDecimal remainingAmount = viewModel.getRemainingAmount(groupId);
			// A group with no editable list and a remaining amount of exactly zero gets no view.
			// compareTo makes 0.00 count as zero too.
			if (!hasAddOptionBelowLastSubList && remainingAmount.compareTo(BigDecimal.ZERO) == 0) continue;
			// An index past the last child means append at the end.
			if (index < containerView.getChildCount()) {
				containerView.addView(amountRemainingView, index);
			} else {
				containerView.addView(amountRemainingView);
			}
		}
	}

	public void onSubmit() {
		viewModel.submit();
	}

	@Override
	public void didClickMultiOption(@NonNull FormEditPromptView promptsView, @NonNull String choice) {

	}

	@Override
	public void didClickPromptListGroupFooterViewButton(int control) {

	}

	@Override
	public void didChangeCharacters(@NonNull FormEditPromptView promptsView, @NonNull String fieldId, @Nullable String newValue) {

	}

	@Override
	public void didEndEditing(@NonNull FormEditPromptView promptsView, @NonNull String fieldId) {

	}
	
	/**
	 * Both observers re-place the amount-remaining views, since the position depends on which list
	 * is editable and the message may change with edits.
	 */
	private final Observer<PCFormFieldListViewModel> mIsEditableObserver = new Observer<PCFormFieldListViewModel>() {
		@Override
		public void onChanged(PCFormFieldListViewModel viewModel) {
			showAmountRemainingFooterViews();
		}
	};

	private final Observer<Boolean> mIsModifiedObserver = new Observer<Boolean>() {
		@Override
		public void onChanged(Boolean isModified) {
			showAmountRemainingFooterViews();
		}
	};

	/**
	 * Shows/enables the screen's view elements.
	 * @param shouldShow true if the UI should be shown, false otherwise
	 */
	private void enableUI(boolean shouldShow) {
		// Hiding the options menu while loading removes the save item until loading ends;
		// invalidating the activity's menu applies that at once.
		setHasOptionsMenu(shouldShow);
        //update menu
        Activity activity = getActivity();
        if(null != activity)
            activity.invalidateOptionsMenu();
		rootView.setEnabled(shouldShow);
	}

	public void forceRefresh() {
		// Only PCFormFieldListView children are refreshed; headers, amount texts and the footer
		// are skipped.
		for (int idx = 0; idx < containerView.getChildCount(); idx++) {
			View child = containerView.getChildAt(idx);
			if (child instanceof PCFormFieldListView) {
				((PCFormFieldListView) child).forceRefresh();
			}
		}
	}

}
