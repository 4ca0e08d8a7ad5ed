/*
 * Shows a searchable multi-select list of transaction tags on top of the generic transaction
 * options screen. The fragment creates a tags view model and passes it, with the shared controller
 * view model, through the list view down to the adapter, so each row can read manage mode and open
 * the edit-tag screen. In normal mode a row tap toggles selection through the parent adapter. In
 * manage mode, or from the create-tag button, the adapter stores a tag id and name on the
 * controller and calls updateScreenForAction with the edit_tag string.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsFragment;
import com.bridezo.pcapandroid.core.ui.widget.CheckboxListItem;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class PCTransactionTagsFragment extends PCTransactionOptionsFragment {
    private PCTransactionTagsViewModel mTagsViewModel;

    @Override
    public PCTransactionOptionsViewModel createOptionsViewModel() {
        // Scoped to this fragment; createListView hands this same field to the adapter, so it must
        // be set before the list view is built.
        mTagsViewModel = new ViewModelProvider(PCTransactionTagsFragment.this).get(PCTransactionTagsViewModel.class);
        return mTagsViewModel;
    }

    @Override
    public int navigationItemStringResId() {
        return R.string.btn_done;
    }

    @Override
    public View createSearchHeader() {
        // The cast assumes the parent builds its header as a LinearLayout.
        LinearLayout header = (LinearLayout) super.createSearchHeader();
        View separator = ViewUtils.addSeparatorLine(header);
        header.removeView(separator);
        // The helper added the separator to the header; re-inserting it at index 0 draws the line
        // at the top, before the parent's views.
        header.addView(separator, 0);
        return header;
    }

    @Override
    public void filterOptions() {
        // Trimmed so surrounding spaces do not break substring matching or the exact-match test
        // that decides the create row.
        this.mTagsViewModel.filterTransactionTags(this.searchField.getText().toString().trim());
    }

    @Override
    public void onClickCreate() {
        // Id -1 marks a new tag, and the search text, untrimmed here, prefills its name.
        this.controllerViewModel.setEditTagId(-1L);
        this.controllerViewModel.setEditTagName(this.searchField.getText().toString());
        this.controllerViewModel.updateScreenForAction(R.string.edit_tag);
    }

    @Override
    public int getDefaultManageButtonTitleRes() {
        return R.string.manage_tags;
    }

    @Override
    public int getManagingManageButtonTitleRes() {
        return R.string.create_tag;
    }

    @Override
    public int getSearchHintRes() {
        return R.string.transaction_tags_search_bar_place_holder;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel viewModel) {
        // This list view's adapter comes from createRecyclerViewAdapter, so it is a
        // PCTransactionTagsListAdapter and setTagsViewModels can cast it.
        PCTransactionTagsListView listView = new PCTransactionTagsListView(requireActivity());
        listView.setViewModel(viewModel);
        listView.setTagsViewModels(this.mTagsViewModel, this.controllerViewModel);
        return listView;
    }

    public static class PCTransactionTagsListView extends PCFormFieldOptionsFragment.PCFormFieldMultiOptionsListView {
        public PCTransactionTagsListView(Context context) {
            super(context);
        }

        @Override
        @Nullable
        public String getEmptyViewTitle() {
            return StringUtils.getResourceString(R.string.transaction_tags_empty_search_message);
        }

        @Override
        public PCFormFieldListAdapter createRecyclerViewAdapter() {
            return new PCTransactionTagsListAdapter();
        }

        /**
         * The cast holds because createRecyclerViewAdapter returns this type; the adapter must
         * already exist when this is called.
         */
        public void setTagsViewModels(PCTransactionTagsViewModel viewModel, PCTransactionDetailsControllerViewModel controllerViewModel) {
            ((PCTransactionTagsListAdapter) this.recyclerViewAdapter).setTagsViewModels(viewModel, controllerViewModel);
        }
    }

    public static class PCTransactionTagsListAdapter extends PCFormFieldOptionsFragment.PCFormFieldMultiOptionsListAdapter {

        private PCTransactionTagsViewModel mTagsViewModel;
        private PCTransactionDetailsControllerViewModel mControllerViewModel;

        public void setTagsViewModels(PCTransactionTagsViewModel viewModel, PCTransactionDetailsControllerViewModel controllerViewModel) {
            this.mTagsViewModel = viewModel;
            this.mControllerViewModel = controllerViewModel;
        }

        @Override
        public void onClickValue(final String id) {
            // Parsed before the mode check, so a non-numeric id throws in either mode.
            final long editTagId = Long.parseLong(id);
            if (!mTagsViewModel.isManageMode()) {
                super.onClickValue(id);
            } else {
                // Tags live in the first part of the first prompt as parallel lists, so the index
                // of the id in validIds locates the tag name in validValues; an id not in the list
                // gives -1 and get throws.
                FormFieldPart part = this.viewModel.getPrompts().get(0).parts.get(0);
                int idIndex = part.validIds.indexOf(id);
                mControllerViewModel.setEditTagId(editTagId);
                mControllerViewModel.setEditTagName(part.validValues.get(idIndex));
                mControllerViewModel.updateScreenForAction(R.string.edit_tag);
            }
        }

        @Override
        public RecyclerView.ViewHolder createListViewHolder(@NonNull ViewGroup parent, int viewType) {
            PCTransactionTagsCheckBoxListItemView itemView = new PCTransactionTagsCheckBoxListItemView(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PCTransactionTagsValueViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PCTransactionTagsValueViewHolder) {
                // The value from getListItemViewType is used as the index into all of the parallel
                // lists below.
                int listItemViewType = getListItemViewType(position);
                FormFieldPart formFieldPart = this.viewModel.getPrompts().get(0).parts.get(0);
                final String id = formFieldPart.validIds.get(listItemViewType);
                final String title = formFieldPart.validValues.get(listItemViewType);
                String description = formFieldPart.validDescriptions.get(listItemViewType);
                boolean isSelected = formFieldPart.valueArray.contains(id);
                // filterTransactionTags appends the create row with id "-1", which is how it is
                // recognised here.
                boolean isCreateTag = id.equals(String.valueOf(-1L));
                ((PCTransactionTagsValueViewHolder) holder).bind(title, null, description, isSelected,
                        this.mTagsViewModel.isManageMode(), isCreateTag);
                // No row listener for the create row, whose button handles it, or in manage mode
                // for system tags, which carry a non-empty description and show the info button
                // instead of being editable.
                holder.itemView.setOnClickListener(isCreateTag || (this.mTagsViewModel.isManageMode()
                                && !TextUtils.isEmpty(description))
                        ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PCTransactionTagsListAdapter.this.onClickValue(id);
                    }
                });
                ((PCTransactionTagsValueViewHolder) holder).mCheckboxItemView.getCreateTagButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PCTransactionTagsListAdapter.this.mControllerViewModel.setEditTagId(Long.parseLong(id));
                        PCTransactionTagsListAdapter.this.mControllerViewModel.setEditTagName(title);
                        PCTransactionTagsListAdapter.this.mControllerViewModel.updateScreenForAction(R.string.edit_tag);
                    }
                });
            } else {
                super.onBindViewHolder(holder, position);
            }
        }
    }

    public static class PCTransactionTagsValueViewHolder extends PCFormFieldOptionsFragment.PCFormFieldMultiOptionsListAdapter.PCFormFieldMultiOptionsValueViewHolder {
        private final PCTransactionTagsCheckBoxListItemView mCheckboxItemView;

        public PCTransactionTagsValueViewHolder(PCTransactionTagsCheckBoxListItemView itemView) {
            super(itemView);
            this.mCheckboxItemView = itemView;
        }

        public void bind(String title, String subtitle, String description, boolean isChecked, boolean isManageMode, boolean isCreateTag) {
            // The create row quotes the typed text, e.g. food shows as "food".
            super.bind(isCreateTag ? String.format("\"%s\"", title) : title, subtitle, description, isChecked);
            boolean hasDescription = !TextUtils.isEmpty(description);
            // Info button only in manage mode for tags with a description, meaning system tags.
            this.mCheckboxItemView.getInfoButton().setVisibility((!isManageMode || !hasDescription)
                    ? View.GONE : View.VISIBLE);
            this.mCheckboxItemView.getCreateTagButton().setVisibility(isCreateTag ? View.VISIBLE : View.GONE);
            // The checkbox appears only for ordinary rows in normal mode.
            this.mCheckboxItemView.getCheckBox().setVisibility((isManageMode || isCreateTag)
                    ? View.GONE : View.VISIBLE);
            // The arrow marks editable tags: manage mode, not the create row, and no description,
            // meaning custom tags.
            this.mCheckboxItemView.getAccessoryIndicator().setVisibility((!isManageMode || isCreateTag || hasDescription) ? View.GONE : View.VISIBLE);
            // Bold only for the create row.
            this.mCheckboxItemView.getTitleView().setBold(isCreateTag);
        }
    }

    /**
     * Checkbox row extended with a create-tag button and an accessory arrow at the right edge;
     * bind keeps at most one of the two visible, since one needs the create row and the other
     * excludes it.
     */
    public static class PCTransactionTagsCheckBoxListItemView extends CheckboxListItem {

        private final Button mCreateTagButton;
        private final ImageView mAccessoryIndicator;

        public PCTransactionTagsCheckBoxListItemView(Context ctx) {
            super(ctx);
            int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
            // Lets long tag names wrap instead of being cut to one line.
            this.titleLabel.setSingleLine(false);
            mCreateTagButton = ButtonUtils.rectButtonWithTitle(ctx, R.string.create_tag,
                    ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, false);
            mCreateTagButton.setId(ViewUtils.generateViewId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(gutter, gutter, gutter, gutter);
            mCreateTagButton.setLayoutParams(layoutParams);

            mAccessoryIndicator = new ImageView(ctx);
            mAccessoryIndicator.setId(ViewUtils.generateViewId());
            // Copies the button's params, so the arrow gets the same centering, right alignment
            // and gutter margins.
            RelativeLayout.LayoutParams accessoryIndicatorParams = new RelativeLayout.LayoutParams(layoutParams);
            mAccessoryIndicator.setImageDrawable(DrawableUtils.setDrawableColor(ctx, R.drawable.ic_accessory_indicator, PCColors.defaultTextColor()));
            mAccessoryIndicator.setLayoutParams(accessoryIndicatorParams);

            addView(mCreateTagButton);
            addView(mAccessoryIndicator);
        }

        public Button getCreateTagButton() {
            return mCreateTagButton;
        }

        public ImageView getAccessoryIndicator() {
            return mAccessoryIndicator;
        }

        public DefaultTextView getTitleView() {
            return this.titleLabel;
        }
    }
}
