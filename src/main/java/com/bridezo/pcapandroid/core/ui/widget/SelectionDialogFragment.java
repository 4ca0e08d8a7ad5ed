/*
 * A dialog that lists strings as single-choice rows, fills them from a data source and reports the
 * tapped index to a delegate before closing. onCreateDialog builds the list first and then picks a
 * title: the data source's string, then its title resource if positive, then the default select
 * string. The SelectionListAdapter is both the list's adapter and its click listener. A tap
 * updates the adapter's selection, which calls onSelectionListAdapterSelect, then itemSelected,
 * then the delegate, and then dismisses the dialog. The two static helpers add a toolbar menu
 * item, either an icon or a text button. Each tap on that item creates a new fragment wired to the
 * given data source and delegate.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;

import java.util.List;

public class SelectionDialogFragment extends DialogFragment implements SelectionListAdapter.SelectionListAdapterDelegate {
    /**
     * Supplies the list, title and selection. The text menu helper calls these methods with a null
     * fragment, so implementations must accept null.
     */
    public interface SelectionDialogFragmentDataSource {
        List<String> getSelectionDialogFragmentData(SelectionDialogFragment fragment);
        String getSelectionDialogFragmentTitle(SelectionDialogFragment fragment);
        int getSelectionDialogFragmentTitleResourceId(SelectionDialogFragment fragment);
        /**
         * Index of the row to show checked. A negative or out-of-range value leaves no row
         * checked.
         */
        int getSelectionDialogFragmentSelection(SelectionDialogFragment fragment);
        int getSelectionDialogFragmentIconResourceId(SelectionDialogFragment fragment);
    }

    public interface SelectionDialogFragmentDelegate {
        void onSelectionDialogFragmentSelect( SelectionDialogFragment fragment, int index );
    }

    /**
     * The data source and delegate are plain fields set before show(). Both are optional, and each
     * use checks for null.
     */
    public SelectionDialogFragmentDataSource dataSource;
    public SelectionDialogFragmentDelegate delegate;
    public LinearLayout contentView;
    public SelectionListAdapter listAdapter;
    public DefaultListView listView;

    public void setDataSource(SelectionDialogFragmentDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(SelectionDialogFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This must run before setView, because contentView is only assigned inside
        // createContentView.
        createContentView(savedInstanceState);
        Context context = getActivity();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        String title = null;
        if (dataSource != null) {
            title = dataSource.getSelectionDialogFragmentTitle(this);
            if (title == null) {
                int titleResId = dataSource.getSelectionDialogFragmentTitleResourceId(this);
                // A resource id of 0 or below counts as no title.
                if (titleResId > 0) {
                    title = context.getResources().getString(titleResId);
                }
            }
        }
        if (title == null) {
            title = context.getResources().getString(R.string.select);
        }
        alertBuilder.setTitle(title);
        alertBuilder.setView(contentView);

        return alertBuilder.create();
    }

    public void createContentView(@Nullable Bundle savedInstanceState) {
        Context context = getActivity();
        Resources resources = context.getResources();
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // The top padding is one gutter and the bottom padding is two.
        contentView.setPadding(0, gutter, 0, gutter * 2);
        contentView.setBackgroundColor(PCColors.dialogBackgroundColor());

        listView = new DefaultListView(context);
        listView.setBackgroundColor(PCColors.dialogBackgroundColor());
        listView.setDivider(null);
        listAdapter = new SelectionListAdapter(getActivity());
        listAdapter.setDelegate(this);
        listView.setAdapter(listAdapter);
        // The adapter handles its own row clicks and calls back through setDelegate(this) above.
        listView.setOnItemClickListener(listAdapter);

        // Without a data source the list stays empty and only the title shows.
        if (dataSource != null) {
            listAdapter.setListData(dataSource.getSelectionDialogFragmentData(this));
            listAdapter.setSelectedIndex(dataSource.getSelectionDialogFragmentSelection(this));
        }

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, gutter, 0, gutter);
        contentView.addView(listView, contentParams);
    }

    /**
     * The delegate hears the index before the dialog closes, and the dialog closes even when no
     * delegate is set.
     */
    public void itemSelected(int index) {
        if (delegate != null) {
            delegate.onSelectionDialogFragmentSelect(this, index);
        }
        dismiss();
    }

    // Static popover content methods
    public static void addPopoverSelectionDialogMenuItem(
            final FragmentActivity activity,
            Menu menu,
            final int menuId,
            final int iconResourceId,
            int order,
            int showAsAction,
            final SelectionDialogFragmentDataSource dataSource,
            final SelectionDialogFragmentDelegate delegate,
            final String tag) {
        // The item gets an empty title and relies on the icon set below. BaseToolbarActivity gets
        // to apply the icon its own way.
        MenuItem item = menu.add(Menu.NONE, menuId, order, "");
        item.setShowAsAction(showAsAction);
        if (activity instanceof BaseToolbarActivity) {
            BaseToolbarActivity baseToolbarActivity = (BaseToolbarActivity) activity;
            baseToolbarActivity.setMenuItemIcon(item, iconResourceId);
        }
        else {
            item.setIcon(iconResourceId);
        }

        // Each click builds a new fragment and shows it under the given tag. Returning true marks
        // the click as handled.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SelectionDialogFragment selectionDialogFragment = new SelectionDialogFragment();
                selectionDialogFragment.setDataSource(dataSource);
                selectionDialogFragment.setDelegate(delegate);
                selectionDialogFragment.show(activity.getSupportFragmentManager(), tag);
                return true;
            }
        });

    }

    public static void addPopoverSelectionDialogMenuItem(
            final FragmentActivity activity,
            Menu menu,
            final int menuId,
            String text,
            int order,
            int showAsAction,
            final SelectionDialogFragmentDataSource dataSource,
            final SelectionDialogFragmentDelegate delegate,
            final String tag) {
        // With no text given, the label is derived in order: the selected item, the title string,
        // the title resource, then the default select string. For example, data ["Day","Week"]
        // with selection 1 gives "Week", while selection -1 falls through to the title.
        if (text == null) {
            if (dataSource != null) {
                List<String> data = dataSource.getSelectionDialogFragmentData(null);
                int selectionIndex = dataSource.getSelectionDialogFragmentSelection(null);
                if (data != null && selectionIndex >= 0 && selectionIndex < data.size()) {
                    text = data.get(selectionIndex);
                }
                if (text == null) {
                    text = dataSource.getSelectionDialogFragmentTitle(null);
                }
                if (text == null) {
                    int titleResId = dataSource.getSelectionDialogFragmentTitleResourceId(null);
                    if (titleResId > 0) {
                        // A failed resource lookup is logged and leaves text null, so the default
                        // string is used.
                        try {
                            text = activity.getResources().getString(titleResId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            if (text == null) {
                text = activity.getResources().getString(R.string.select);
            }
        }

        // The label is fixed when this runs and does not follow later selection changes. Clicks
        // are taken by the button set as the action view below, not by the menu item.
        MenuItem item = menu.add(Menu.NONE, menuId, order, text);
        Button button = ButtonUtils.toolbarButtonWithTitle(activity, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogFragment selectionDialogFragment = new SelectionDialogFragment();
                selectionDialogFragment.setDataSource(dataSource);
                selectionDialogFragment.setDelegate(delegate);
                selectionDialogFragment.show(activity.getSupportFragmentManager(), tag);
            }
        });

        item.setActionView(button);
        item.setShowAsAction(showAsAction);
    }


    /**
     * By the time this is called the adapter has already stored the tapped position.
     */
    @Override
    public void onSelectionListAdapterSelect(SelectionListAdapter selectionListAdapter) {
        itemSelected(selectionListAdapter.getSelectedIndex());
    }
}
