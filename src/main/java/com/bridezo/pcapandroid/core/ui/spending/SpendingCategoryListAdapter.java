/*
 * Adapter holding transaction category summaries sorted by descending total, which forwards row
 * taps to a delegate as a category id and answers SpendingCategoryListView's lookups by index,
 * category id or merchant category id. populate replaces and sorts the list and caches a row
 * height measured once from the first row, which getListItemHeight then returns. Every lookup
 * reads the same categories list, so indexes refer to the sorted order.
 */
package com.bridezo.pcapandroid.core.ui.spending;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpendingCategoryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SpendingCategoryListView.SpendingCategoryListViewDataSource {

  public interface SpendingCategoryListAdapterDelegate {
    void onSpendingCategoryListAdapterSelectTransactionCategoryId(long transactionCategoryId);
  }

  public Context context;
  /**
   * Sorted by descending total after each non-null populate.
   */
  public ArrayList<TransactionCategorySummary> categories = new ArrayList<>();
  public SpendingCategoryListAdapterDelegate delegate = null;
  /**
   * Stays 0 until populate has measured a row.
   */
  public int listItemHeight = 0;
  public boolean isDisplayingMerchants = false;

  public SpendingCategoryListAdapter(Context context) {
    this.context = context;
  }

  public void setDelegate(SpendingCategoryListAdapterDelegate adapterDelegate) {
    delegate = adapterDelegate;
  }

  /* BaseAdapter */
  @Override
  public int getCount() {
    return categories.size();
  }

  @Override
  public Object getItem(int position) {
    Object result = null;
    // Positions at or past the count give null.
    if (position < getCount()) {
      result = categories.get(position);
    }
    return result;
  }

  @Override
  public long getItemId(int position) {
    // Falls back to 0 when there is no item at the position.
    long result = 0;
    Object item = getItem(position);
    if (item != null) {
      result = ((TransactionCategorySummary) item).transactionCategoryId;
    }
    return result;
  }

  /**
   * Replaces the contents, and a null list leaves the adapter empty. Listeners are notified only
   * when reloadWithoutSort is true.
   */
  public void populate(List<TransactionCategorySummary> updatedCategories, boolean reloadWithoutSort) {
    categories.clear();
    if (updatedCategories != null) {
      categories.addAll(updatedCategories);
      sort(false);
    }
    if (reloadWithoutSort) {
      notifyDataSetChanged();
    }
    // Measures only once, the first time the list is non-empty, and reuses the height afterwards.
    if (listItemHeight <= 0 && categories.size() > 0) {
      View tempView = getView(0, null, null);
      // An unspecified width lets the row report its natural size. The height is exact when the
      // row's params give a fixed height, and unspecified otherwise.
      int nativeWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int nativeHeightMeasureSpec;
      ViewGroup.LayoutParams lp = tempView.getLayoutParams();
      if (lp != null && lp.height > 0) {
        nativeHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
      } else {
        tempView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      }
      tempView.measure(nativeWidthMeasureSpec, nativeHeightMeasureSpec);
      listItemHeight = tempView.getMeasuredHeight();
    }
  }

  public void sort(boolean reloadWithNewSort) {
    // Returns early on an empty list, so nothing is notified.
    if (categories == null || categories.isEmpty()) return;

    // Reversing SORT_AMOUNT_TOTAL puts the largest total first.
    Collections.sort(categories,  Collections.reverseOrder(TransactionCategorySummary.SORT_AMOUNT_TOTAL));

    if (reloadWithNewSort) {
      notifyDataSetChanged();
    }
  }

  /**
   * Set whether these category summaries include merchants.
   */
  public void setIsDisplayingMerchants(boolean isDisplayingMerchants) {
    this.isDisplayingMerchants = isDisplayingMerchants;
  }


  /* OnItemClickListener */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Taps are ignored when no delegate is set.
    if (delegate == null) return;

    Object listObject = getItem(position);
    // The instanceof check also filters out the null that getItem returns for out-of-range
    // positions.
    if (listObject instanceof TransactionCategorySummary) {
      TransactionCategorySummary categorySummary = (TransactionCategorySummary) listObject;
      delegate.onSpendingCategoryListAdapterSelectTransactionCategoryId(categorySummary.transactionCategoryId);
    }
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }


  /* SpendingCategoryListViewDataSource */
  @Override
  public int getListItemHeight() {
    return listItemHeight;
  }

  @Override
  public int startingItemIndexForCategoryId(long categoryId) {
    if (categories == null || categories.isEmpty())
      return 0;
    for (int i = 0; i < categories.size(); i++) {
      if (categories.get(i).transactionCategoryId == categoryId)
        return i;
    }
    return -1;
  }

  @Override
  public long sectionCategoryIdIndex(int index) {
    if (categories != null && index >= 0 && index < categories.size())
      return categories.get(index).transactionCategoryId;
    return 0;
  }

  /**
   * Index of the first category with the given merchant category id, or 0 if there is none.
   */
  @Override
  public int startingItemIndexForMerchantCategoryId(long merchantCategoryId) {
    if (categories == null || categories.isEmpty())
      return 0;

    for (int i = 0; i < categories.size(); i++) {
      if (categories.get(i).merchantCategoryId.equals(String.valueOf(merchantCategoryId)))
        return i;
    }

    return 0;
  }

  /**
   * Merchant category id at the given index, or null if the index is out of range.
   */
  @Override
  public String sectionMerchantCategoryIdIndex(int index) {
    if (categories != null && index >= 0 && index < categories.size())
      return categories.get(index).merchantCategoryId;
    return null;
  }

}
