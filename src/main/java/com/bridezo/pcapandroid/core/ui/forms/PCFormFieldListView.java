/*
 * Shows a form's fields as a vertical RecyclerView inside a RelativeLayout, with an edit icon
 * pinned to the top right. A PCFormFieldListViewModel passed to setViewModel drives it: the view
 * takes its background, padding, header and footer from the model and hands the model to the
 * adapter. While the model isn't editable, touches are intercepted before they reach any row, so a
 * tap goes to this view's click listener and toggles edit mode. Two forever-observers on the
 * model's LiveData rebuild the rows when edit mode flips or a refresh is requested; setViewModel
 * and attach register them, and detach removes them.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class PCFormFieldListView extends RelativeLayout {
	/**
	 * Built in a field initializer, which runs inside the base constructor, so an override of
	 * createRecyclerViewAdapter runs before any subclass field is set.
	 */
	public final PCFormFieldListAdapter recyclerViewAdapter = createRecyclerViewAdapter();
	private final RecyclerView mRecyclerView;
	private final ImageView mEditButton;
	public PCFormFieldListViewModel viewModel;
	private Observer<PCFormFieldListViewModel> mIsEditableObserver;
	private Observer<Boolean> mNeedsRefreshObserver;

	public PCFormFieldListView(Context context) {
		// No view model exists yet, so createEmptyView, createRecyclerView and createEditButton,
		// and any overrides of them, must not read viewModel here; a null empty view leaves the
		// adapter's empty view unset.
		super(context);

		View emptyView = createEmptyView();
		if (emptyView != null) {
			recyclerViewAdapter.setEmptyView(emptyView);
		}
		mRecyclerView = createRecyclerView();
		mRecyclerView.setAdapter(recyclerViewAdapter);
		mEditButton = createEditButton();

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs setViewModel to have run first; the toggle posts to the model's editable
				// LiveData, and the observer built in setViewModel turns that into a button and
				// row update.
				viewModel.toggleIsEditable();
			}
		});

		addView(mRecyclerView);
		addView(mEditButton);
	}

	//region Lifecycle
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While not in edit mode, keep touches on this view so a tap toggles edit mode
		return !viewModel.isEditable();
	}

	@Override
	protected void onAttachedToWindow() {
		// Registers again the observers removed on detach, so a view that is detached and
		// re-attached keeps following its model.
		super.onAttachedToWindow();
		addViewModelObservers();
	}

	@Override
	protected void onDetachedFromWindow() {
		// These observers have no lifecycle owner, so unless they are removed here the model keeps
		// notifying and referencing this detached view.
		removeViewModelObservers();
		super.onDetachedFromWindow();
	}

	private void addViewModelObservers() {
		// Both observers are created together in setViewModel, so a null editable observer means
		// no model has been set and there is nothing to register.
		if (viewModel == null || mIsEditableObserver == null) {
			return;
		}
		viewModel.getIsEditableLiveData().observeForever(mIsEditableObserver);
		viewModel.getNeedsRefreshLiveData().observeForever(mNeedsRefreshObserver);
	}

	private void removeViewModelObservers() {
		if (viewModel == null || mIsEditableObserver == null) {
			return;
		}
		viewModel.getIsEditableLiveData().removeObserver(mIsEditableObserver);
		viewModel.getNeedsRefreshLiveData().removeObserver(mNeedsRefreshObserver);
	}
	//endregion

	//region FormEditPromptViewDelegate
	public void setDelegate(FormEditPromptView.FormEditPromptViewDelegate formEditPromptViewDelegate) {
		recyclerViewAdapter.setDelegate(formEditPromptViewDelegate);
	}
	//endregion

	//region Managed UI
	public RecyclerView createRecyclerView() {
		RecyclerView recyclerView = new RecyclerView(getContext());
		recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Together with the next line, this lets the list itself take focus before any of its rows
		// is offered it.
		recyclerView.setFocusableInTouchMode(true);
		recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		return recyclerView;
	}

	public PCFormFieldListAdapter createRecyclerViewAdapter() {
		return new PCFormFieldListAdapter();
	}

	public ImageView createEditButton() {
		ImageView editBtn = new ImageView(getContext());
		editBtn.setBackgroundColor(Color.TRANSPARENT);
		editBtn.setId(R.id.budgeting_chart_set_target_button);
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_action_edit);
		drawable = DrawableUtils.setDrawableColor(drawable, FlavorUtils.getLinkColor());
		editBtn.setImageDrawable(drawable);
		editBtn.setScaleType(ImageView.ScaleType.CENTER);
		// With a gutter of 8px, margin is 16, giving a top margin of 16/4 + 16 = 20 and a right
		// margin of 16.
		int margin = getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
		RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, margin/4 + margin, margin, 0);
		editBtn.setLayoutParams(params);
		return editBtn;
	}
	//endregion

	public void setViewModel(PCFormFieldListViewModel viewModel) {
		// Observers leave the previous model before it is replaced, so that model stops driving
		// this view.
		removeViewModelObservers();
		this.viewModel = viewModel;

		setBackgroundColor(this.viewModel.isSubList() ? PCColors.controlBackgroundTintColor() : PCColors.defaultBackgroundColor());

		// A sublist gets a top padding of one gutter and the tinted control background; a
		// top-level list gets no top padding and the default background. Bottom padding comes from
		// getSublistBottomPadding, 0 unless overridden.
		int tableHeaderFooterMargin = getResources().getDimensionPixelSize(R.dimen.gutter);
		setPadding(
			0,
			!this.viewModel.isSubList() ? 0 : tableHeaderFooterMargin,
			0,
			getSublistBottomPadding()
		);

		// Header and footer are built from the new model before the adapter receives it.
		recyclerViewAdapter.setHeaderView(createHeaderView());
		recyclerViewAdapter.setFooterView(createFooterView());
		recyclerViewAdapter.setViewModel(this.viewModel);
		mEditButton.setVisibility(this.viewModel.isEditable() ? View.GONE : View.VISIBLE);
		// These observers have no lifecycle owner. They are removed on detach or when another
		// view model is set, and added again on attach.
		mIsEditableObserver = new Observer<PCFormFieldListViewModel>() {
			@Override
			public void onChanged(PCFormFieldListViewModel viewModel) {
				// Reads the field rather than the callback argument, so it follows whichever model
				// is current. Setting the same adapter again makes the RecyclerView drop and
				// rebind every row, which picks up each part's new isEnabled.
				mEditButton.setVisibility(PCFormFieldListView.this.viewModel.isEditable() ? View.GONE : View.VISIBLE);
				mRecyclerView.setAdapter(recyclerViewAdapter);
			}
		};
		mNeedsRefreshObserver = needsRefresh -> {
			// clearNeedsRefresh posts false, which calls this observer again without effect, so
			// each posted true refreshes once.
			if (needsRefresh) {
				mRecyclerView.setAdapter(recyclerViewAdapter);
				this.viewModel.clearNeedsRefresh();
			}
		};
		// Registers the new observers at once, even while detached; LiveData ignores a repeat
		// observeForever of the same observer, so a later attach does not duplicate them.
		addViewModelObservers();
	}

	@Nullable
	public View createEmptyView() {
		return null;
	}

	@Nullable
	public View createHeaderView() {
		// The base view model always returns null here, so a header appears only when a model
		// subclass supplies a title.
		if (viewModel.getHeaderTitle() == null) {
			return null;
		}

		// Compose
		TextView headerTextView = ViewUtils.createFormTextHeaderView(getContext(), viewModel.getHeaderTitle());
		headerTextView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerTextView;
	}

	@Nullable
	public View createFooterView() {
		if (viewModel.getFooterTitle() == null) {
			return null;
		}

		// Params
		final Context context = getContext();
		// Horizontal padding is two gutters, e.g. 16px for an 8px gutter; vertical padding is the
		// grouping inner padding.
		final int padding = 2 * getResources().getDimensionPixelSize(R.dimen.gutter);
		final int verticalPadding = ViewUtils.verticalGroupingInnerPadding(context);

		// Compose
		DefaultTextView footerTextView = new DefaultTextView(context);
		footerTextView.setBackgroundColor(PCColors.defaultBackgroundColor());
		footerTextView.setInputFormFooterTextSize();
		footerTextView.setText(viewModel.getFooterTitle());
		footerTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		footerTextView.setPadding(padding, verticalPadding, padding, verticalPadding);
		footerTextView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return footerTextView;
	}

	//region Functions
	public void forceRefresh() {
		// Rebinds rows in place, whereas the observers set the adapter on the list again.
		recyclerViewAdapter.notifyDataSetChanged();
	}

	public int getSublistBottomPadding() {
		// Subclasses override this to add bottom padding; it takes effect when setViewModel runs.
		return 0;
	}
	//endregion
}
