/*
 * Rows are laid out in order as an optional header, an optional empty view, one row per visible
 * prompt and an optional footer. Negative view types mark the header (-4), footer (-3), empty view
 * (-2) and the no-model case (-1); each prompt row's view type is its index among visible prompts,
 * so every holder is built for one specific field. A prompt is visible when the model is editable,
 * the field is required or it has a value. End-of-edit and character changes notify the view
 * model, then the optional delegate; multi-option clicks only go to the delegate.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultRecyclerViewAdapter;

// Lists the prompts of a form field view model and notifies
// the view model when a field changes.
public class PCFormFieldListAdapter extends DefaultRecyclerViewAdapter implements FormEditPromptView.FormEditPromptViewDelegate
{
    // Data
    public PCFormFieldListViewModel viewModel = null;
    /**
     * Optional; when null, edits still notify the view model.
     */
    private FormEditPromptView.FormEditPromptViewDelegate mDelegate;

    // Views
    private View mHeaderView = null;
    private View mFooterView = null;

    // Constants
    private static final int HEADER = -4;
    /**
     * Both are negative so they cannot clash with prompt row types, which start at 0, or with the
     * -2 and -1 types handled by the base adapter.
     */
    private static final int FOOTER = -3;

    public void setDelegate(FormEditPromptView.FormEditPromptViewDelegate delegate)
    {
        mDelegate = delegate;
    }

    @Override
    public int getItemCount()
    {
        if (viewModel == null)
        {
            return 0;
        }

        // Example: three visible prompts with header and footer shown and no empty view give 3 + 1
        // + 1 = 5 rows.
        int count = getListCount();

        if (emptyView != null && shouldShowEmptyView())
        {
            count += 1;
        }

        if (viewModel.showHeader())
        {
            count += 1;
        }

        if (viewModel.showFooter())
        {
            count += 1;
        }

        return count;
    }

    public int getListCount()
    {
        if (viewModel == null)
        {
            return 0;
        }

        int listCount = 0;
        // Hidden prompts take no row and are not counted.
        for (FormField formField : viewModel.getPrompts())
        {
            if (promptIsVisible(formField))
            {
                listCount++;
            }
        }

        return listCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (viewModel == null)
        {
            // With no model, -1 is returned and onCreateViewHolder hands it to the base adapter.
            return -1;
        }

        int itemViewType;
        if (position == 0 && viewModel.showHeader())
        {
            itemViewType = HEADER;
        }
        else if (position == getItemCount() - 1 && viewModel.showFooter())
        {
            // The footer is the last row only when showFooter is true; otherwise the last row is
            // an ordinary prompt row.
            itemViewType = FOOTER;
        }
        else if (position == (viewModel.showHeader() ? 1 : 0) && emptyView != null && shouldShowEmptyView())
        {
            // Empty view type
            itemViewType = -2;
        }
        else
        {
            itemViewType = getListItemViewType(position);
        }

        return itemViewType;
    }

    public int getListItemViewType(int position)
    {
        // Converts an adapter position to an index among visible prompts; with a header and no
        // empty view, position 3 becomes 2.
        if (viewModel.showHeader())
        {
            position -= 1;
        }

        if (emptyView != null && shouldShowEmptyView())
        {
            position -= 1;
        }

        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // -2 and -1 are handled by the base adapter
        if (viewType == -2 || viewType == -1)
        {
            return super.onCreateViewHolder(parent, viewType);
        }
        else if (viewType == HEADER)
        {
            // The same header view instance backs every header holder.
            return new ViewHolder(mHeaderView);
        }
        else if (viewType == FOOTER)
        {
            return new ViewHolder(mFooterView);
        }
        else
        {
            return createListViewHolder(parent, viewType);
        }
    }

    public RecyclerView.ViewHolder createListViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        FormField formField = null;
        int iterator = -1;
        // Counts visible prompts until the count equals viewType; for prompts A visible, B hidden,
        // C visible, viewType 1 selects C.
        for (FormField existingFormField : viewModel.getPrompts())
        {
            if (promptIsVisible(existingFormField))
            {
                iterator++;
            }

            if (iterator == viewType)
            {
                formField = existingFormField;
                break;
            }
        }

        Resources resources = parent.getResources();
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);
        FormEditPromptView promptView = getPromptView(parent, formField);
        // Side padding is removed here and replaced by gutter margins on the layout params below.
        promptView.setPadding(0, promptView.getPaddingTop(), 0, promptView.getPaddingBottom());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(gutter, 0, gutter, 0);
        promptView.setLayoutParams(lp);
        // The adapter becomes the row's delegate so edits reach the view model and then mDelegate.
        promptView.setDelegate(this);
        return new FormFieldViewHolder(promptView);
    }

    public boolean promptIsVisible(FormField formField)
    {
        // Read-only lists hide prompts that are optional and have empty values.
        return viewModel.isEditable() || formField.isRequired || !formField.hasEmptyValues();
    }

    public FormEditPromptView getPromptView(ViewGroup parent, FormField formField)
    {
        // Hook where subclasses can return a different prompt view for a field.
        return new FormEditPromptView(parent.getContext(), formField);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (getItemViewType(position) == HEADER)
        {
            // The header text is set only for a TextView header and a non-null title; otherwise
            // the header is left as built.
            if (mHeaderView instanceof TextView && viewModel.getHeaderTitle() != null)
            {
                ((TextView) mHeaderView).setText(viewModel.getHeaderTitle());
            }
            return;
        }

        // Footer and empty-view holders are not FormFieldViewHolder and need no binding here.
        if (!(holder instanceof FormFieldViewHolder))
        {
            return;
        }

        int listPosition = getListItemViewType(position);
        // listPosition counts visible prompts only, as createListViewHolder does.
        FormField formField = null;
        int iterator = -1;
        for (FormField existingFormField : viewModel.getPrompts())
        {
            // The counter rises only on visible prompts, giving the same mapping as
            // createListViewHolder.
            if (promptIsVisible(existingFormField) && ++iterator == listPosition)
            {
                formField = existingFormField;
                break;
            }
        }
        FormFieldViewHolder formFieldViewHolder = (FormFieldViewHolder) holder;
        formFieldViewHolder.bind(formField);
    }

    @Override
    public void didEndEditing(@NonNull FormEditPromptView view, @NonNull String editText)
    {
        // The view model is notified before the delegate, so the delegate sees updated state.
        viewModel.notifyFormFieldChanged();
        if (mDelegate != null)
        {
            mDelegate.didEndEditing(view, editText);
        }
    }

    @Override
    public void didClickMultiOption(@NonNull FormEditPromptView view, @NonNull String optionId)
    {
        // A multi-option click does not notify the view model, only the delegate.
        if (mDelegate != null)
        {
            mDelegate.didClickMultiOption(view, optionId);
        }
    }

    @Override
    public void didChangeCharacters(@NonNull FormEditPromptView view, @NonNull String newString, @Nullable String oldString)
    {
        viewModel.notifyFormFieldChanged();
        if (mDelegate != null)
        {
            mDelegate.didChangeCharacters(view, newString, oldString);
        }
    }

    public void setViewModel(PCFormFieldListViewModel model)
    {
        viewModel = model;
        // Every row count and view type is recomputed on the full refresh that follows.
        notifyDataSetChanged();
    }

    public void setHeaderView(View view)
    {
        mHeaderView = view;
        notifyDataSetChanged();
    }

    public void setFooterView(View view)
    {
        mFooterView = view;
        notifyDataSetChanged();
    }

    public static class FormFieldViewHolder extends RecyclerView.ViewHolder
    {
        private final FormEditPromptView mPromptView;

        public FormFieldViewHolder(@NonNull FormEditPromptView promptView)
        {
            super(promptView);
            mPromptView = promptView;
        }

        public void bind(FormField formField)
        {
            // Binding only refreshes the prompt parts; the field a row view was created for stays
            // fixed.
            mPromptView.refreshPromptParts(formField);
        }
    }
}
