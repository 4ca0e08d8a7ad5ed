package com.bridezo.pcapandroid.core.ui.chart.marketmovers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

import java.util.ArrayList;

/**
 * Displays the view for the benchmark selector data in the form of a form listview.
 */
public class BenchmarkAlertDialogView extends LinearLayout{
	/**
	 * Optional. When it is null, item clicks are ignored and no row is highlighted as selected.
	 */
	public BenchmarkAlertDialogDelegate delegate;

	public DefaultListView listView;
	public BenchmarkSelectorCell headerRow;
	public BenchmarkSelectorListAdapter adapter;

	/** Id of the index that is currently selected */
	public String selectedIndex;

	public BenchmarkAlertDialogView(Context context){
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setupUI(context);
	}

	private void setupUI(Context context){
		// The header is a plain cell, so its default "Index" title and day-count labels act as
		// column headings above the list.
		headerRow = new BenchmarkSelectorCell(context);
		addView(headerRow);

		listView = new DefaultListView(context);
		listView.setDividerHeight(1);
		listView.setEnabled(true);
		listView.setClickable(true);
		listView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the row position is passed on, and the delegate maps it back to its own data.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(delegate != null) {
					delegate.onItemClicked(position);
				}
			}
		});
		adapter = new BenchmarkSelectorListAdapter(context);
		listView.setAdapter(adapter);
		addView(listView);
	}

	/**
	 * Updates the data in the adapter.
	 * @param listData The data to set.
	 */
	public void updateListData(ArrayList<?> listData){
		adapter.setListData(listData);
	}

	public class BenchmarkSelectorListAdapter extends DefaultBaseAdapter{
		public BenchmarkSelectorListAdapter(Context context){
			super(context);
		}

		/**
		 * Rows whose item is not a BenchmarkSelectorItem get an empty placeholder View.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View cell = null;
			Object item = getItem(position);

			if (item instanceof BenchmarkSelectorItem) {
				BenchmarkSelectorItem listItem = (BenchmarkSelectorItem) item;
				if (convertView instanceof BenchmarkSelectorCell) {
					cell = convertView;
				} else {
					cell = new BenchmarkSelectorCell(context);
				}
					cell.setBackground(new DefaultSelector());

					((BenchmarkSelectorCell) cell).setTitleLabel(listItem.indexName);
					((BenchmarkSelectorCell) cell).setRightChangeLabel(listItem.indexPctChange);
					// For strategy performance indexes the left label is hidden. INVISIBLE rather
					// than GONE keeps its weighted width, so the right column stays aligned under
					// the header.
					if (!listItem.isStrategyPerformanceIndex) {
						((BenchmarkSelectorCell) cell).leftChangeLabel.setVisibility(View.VISIBLE);
						((BenchmarkSelectorCell) cell).setLeftChangeLabel(listItem.indexHistory);
					} else {
						((BenchmarkSelectorCell) cell).leftChangeLabel.setVisibility(View.INVISIBLE);
					}
					// The highlight is applied only when a selected id is set and a delegate can
					// resolve it to a position. Otherwise the default selector set above stays.
					if(!TextUtils.isEmpty(selectedIndex) && delegate != null) {
						cell.setBackground((position == delegate.getPositionForId(selectedIndex)) ?
								new DefaultSelector.SelectedBackgroundDrawable(FlavorUtils.getBrandColor()) : new DefaultSelector());
					}
			}

			// A bare View is returned instead of null because an adapter must always return a
			// view.
			return cell != null ? cell : new View(context);
		}
	}

	/**
	 * A benchmark asset item.
	 */
	public class BenchmarkSelectorItem{
		/** The benchmark display name */
		public String indexName;

		/** The end of period percent change */
		public Double indexPctChange;

		/** The history percent change */
		public Double indexHistory;

		/** Strategy Performance index flag */
		public boolean isStrategyPerformanceIndex;

		/**
		 * The first argument is the benchmark display name.
		 */
		public BenchmarkSelectorItem(String indexName, Double indexPctChange, Double indexHistory, boolean isStrategyPerformanceIndex) {
			this.indexName = indexName;
			this.indexPctChange = indexPctChange;
			this.indexHistory = indexHistory;
			this.isStrategyPerformanceIndex = isStrategyPerformanceIndex;
		}
	}

	/**
	 * The delegate interface.
	 */
	public interface BenchmarkAlertDialogDelegate {
		/**
		 * Called when an index is selected.
		 * @param position The position of the index selected.
		 */
		public void onItemClicked(int position);

		/**
		 * Called to find the list item position for the selected index.
		 * @param id The id of the index.
		 * @return The position of the selected index.
		 */
		public int getPositionForId(String id);
	}
}
