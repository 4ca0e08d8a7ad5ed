/*
 * Lets the user enter a monthly spending target, shows it against monthly income and expense bars,
 * and saves it through TransactionManager. onResume replays the cached target callback, attaches
 * the focus listener, and then starts two requests: one for the target and average spending, and
 * one for the cash-flow series. Their callbacks store results in the shared fields
 * (targetMonthlySpending, updatedMonthlySpending, averageMonthlySpending, cashFlowData), and
 * updateChart redraws the chart, the amount field and the savings text from whichever of those are
 * present. An edit is committed when the field loses focus. The accept action then validates it
 * and either finishes at once when nothing changed or saves first, finishing through mInterface or
 * goBack.
 */
package com.bridezo.pcapandroid.core.ui.spending;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.ui.chart.spending.TargetSpendingChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.PCQuantityTextWatcher;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.core.PCInset;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SetTargetSpendingFragment extends BaseFragment implements
        TransactionManager.GetCashFlowDataListener,
        TransactionManager.SetTargetUserSpendingListener,
        View.OnFocusChangeListener,
        TransactionManager.GetTargetUserSpendingListener {

  /**
   * Range of the current month, used to look up the stored target for this month in
   * onGetTargetUserSpendingComplete.
   */
  public PCDateRange thisMonthDateRange = new PCDateRange(PCDateRange.DateRangeValue.MONTH_THIS);
  public TransactionSummaries cashFlowData = null;
  /**
   * Target last read from TransactionManager; setTargetSpending compares the edited value against
   * it to decide whether a save is needed.
   */
  public Double targetMonthlySpending = null;
  /**
   * Value shown and edited in the field; null until a stored target arrives or the user commits an
   * entry.
   */
  public Double updatedMonthlySpending = null;
  /**
   * Average monthly spending, which updateChart uses for the yearly savings estimate; null until
   * loaded.
   */
  public Double averageMonthlySpending = null;

  public TargetSpendingChart chart;
  /**
   * Optional finish callback; when it is null, finishing calls goBack instead.
   */
  public OnSetTargetFinishInterface mInterface = null;

  public LinearLayout containerView;
  public DefaultEditText editText;
  public DefaultTextView takeawayTextView;

  /**
   * Chart height in dp, converted to pixels in createContainerView.
   */
  private static final int CHART_HEIGHT = 380;
  /**
   * Both bounds are inclusive in setTargetSpending, so exactly 0 and exactly 999999 are accepted.
   */
  private static final double MIN_SPENDING_TARGET = 0.0D;
  private static final double MAX_SPENDING_TARGET = 999999.0D;

  public interface OnSetTargetFinishInterface {
    void onSetTargetFinish();
  }

  /**
   * The result arrives in onGetTargetUserSpendingComplete or onGetTargetUserSpendingError.
   */
  public void fetchTargetSpending() {
    chart.displayLoader(true);
    TransactionManager.getInstance(getActivity().getApplicationContext()).queryTargetUserSpending(true, false, true, this);
  }

  /**
   * Hiding the keyboard and clearing focus first fires onFocusChange while the listener is
   * attached (onResume to onPause), which parses the typed text into updatedMonthlySpending before
   * the checks below read it.
   */
  public void setTargetSpending() {
    boolean wasDisplaying = getActivity().getCurrentFocus() == editText;
    if (wasDisplaying) {
      UIUtils.hideSoftKeyboard(getActivity(), editText);
      editText.clearFocus();
    }

    // A missing or out-of-range value only shows an error; for example 1000000 exceeds 999999, and
    // the message quotes both bounds formatted as currency with no decimals.
    if (updatedMonthlySpending == null || (updatedMonthlySpending < MIN_SPENDING_TARGET) || (updatedMonthlySpending > MAX_SPENDING_TARGET)) {
      AlertUtils.displayGenericErrorDialog(getActivity(), StringUtils.getResourceString(R.string.form_error_monthlytarget, FormatNumberUtils.formatCurrency(MIN_SPENDING_TARGET, true, false, 0), FormatNumberUtils.formatCurrency(MAX_SPENDING_TARGET, true, false, 0)), false);
    } else if (updatedMonthlySpending.equals(targetMonthlySpending)) {
      if (mInterface != null) {
        mInterface.onSetTargetFinish();
      } else {
        goBack();
      }
    } else {
      // The loader stays up until the save callback: completion finishes the screen and an error
      // hides the loader.
      chart.displayLoader(true);
      GAManager.didSetCashFlowSpendingMonthlyGoal();
      TransactionManager.getInstance(getActivity().getApplicationContext()).setTargetMonthlySpending(updatedMonthlySpending, this);
    }
  }

  /**
   * The result arrives in onGetCashFlowDataComplete or onGetCashFlowDataError.
   */
  public void fetchChartData() {
    chart.displayLoader(true);
    TransactionManager.getInstance(getActivity().getApplicationContext()).getTargetSpendingCashFlow(this);
  }

  /**
   * Redraws everything from the fields and handles any of them being null, so any callback can
   * call it whenever its data changes.
   */
  public void updateChart() {
    Context context = getActivity();

    PCDataSeries incomeSeries = chart.incomeDataSeries();
    PCDataSeries expenseSeries = chart.expenseDataSeries();

    if (updatedMonthlySpending != null) {
      // Leaves the field alone while it has focus, so a redraw never overwrites text the user is
      // typing.
      if (getActivity().getCurrentFocus() != editText) {
        editText.setText(FormatNumberUtils.formatCurrency(updatedMonthlySpending, true, false, false, 0));
      }
      chart.getChart().getyAxis().setLowestMaximumHighestMinimumValues(updatedMonthlySpending, 0.0d, true);

      if (averageMonthlySpending != null) {
        // Yearly savings: an average of 2500 and a target of 2000 give 12 × 500 = 6000, shown in
        // bold inside the message; zero or negative savings show the no-savings message instead.
        double mSavings = 12 * (averageMonthlySpending - updatedMonthlySpending);
        if (mSavings > 0) {
          String mSavingsString = FormatNumberUtils.formatCurrency(mSavings, true, false, 0);
          Spannable spannable = Spannable.Factory.getInstance().newSpannable(context.getString(R.string.budget_savings_message, mSavingsString));
          // indexOf finds the first occurrence of the formatted amount in the message, and that
          // span is the one made bold.
          int startIndex = spannable.toString().indexOf(mSavingsString);
          int endIndex = startIndex + mSavingsString.length();
          spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          takeawayTextView.setText(spannable);
        } else {
          takeawayTextView.setText(R.string.budget_no_savings_message);
        }
      } else {
        takeawayTextView.setText(context.getString(R.string.budget_savings_message, context.getString(R.string.data_not_available)));
      }
    } else {
      takeawayTextView.setText(context.getString(R.string.budget_savings_message, context.getString(R.string.data_not_available)));

      // With neither a target nor cash-flow data, 1000 and 0 are used as the y axis bounds.
      if (cashFlowData == null)
        chart.getChart().getyAxis().setLowestMaximumHighestMinimumValues(1000.0d, 0.0d, true);
    }

    // Holds the date of the last point built, and is used afterwards to select that final point in
    // both series.
    long lastValueMillis = 0;
    int i, dataPointListSize = 0;
    if (cashFlowData != null) {
      // The series runs to the longer of the two lists; at indexes past the end of the shorter
      // list, that side gets a zero amount.
      dataPointListSize = Math.max(cashFlowData.income.aggregates.size(), cashFlowData.expense.aggregates.size());
      ArrayList<PCDataPoint> mIncomeDataPointList = new ArrayList<>(dataPointListSize);
      ArrayList<PCDataPoint> mExpenseDataPointList = new ArrayList<>(dataPointListSize);
      Date dataPointDate = null;
      TransactionSummaryAggregate incomeData = null;
      TransactionSummaryAggregate expenseData = null;
      for (i = 0; i < dataPointListSize; i++) {

        incomeData = i < cashFlowData.income.aggregates.size() ? cashFlowData.income.aggregates.get(i) : null;

        expenseData = i < cashFlowData.expense.aggregates.size() ? cashFlowData.expense.aggregates.get(i) : null;

        // The income date wins; the expense date is used only when no income aggregate exists at
        // this index.
        if (incomeData != null) {
          dataPointDate = incomeData.date;
        } else if (expenseData != null) {
          dataPointDate = expenseData.date;
        }

        // Without a date the point keeps the previous point's time
        if (dataPointDate != null) {
          lastValueMillis = dataPointDate.getTime();
        }

        // Income and expense points at one index share a timestamp, so their bars line up for the
        // same month.
        PCDataPoint dataPoint = new PCDataPoint(incomeSeries.getType(), incomeSeries.getSeriesId(), lastValueMillis, incomeData == null ? 0 : incomeData.amount);
        mIncomeDataPointList.add(dataPoint);

        dataPoint = new PCDataPoint(expenseSeries.getType(), expenseSeries.getSeriesId(), lastValueMillis, expenseData == null ? 0 : expenseData.amount);
        mExpenseDataPointList.add(dataPoint);

      }
      // Selection is cleared before the points are replaced and is set again further down on the
      // last timestamp.
      chart.getChart().clearAllSelectedValuesAndRenderImmediately(false, false);
      incomeSeries.removeAllDataPoints();
      incomeSeries.addDataPoints(mIncomeDataPointList);
      expenseSeries.removeAllDataPoints();
      expenseSeries.addDataPoints(mExpenseDataPointList);
    }

    // Only when cash flow produced at least one point; otherwise the takeaway text is hidden.
    if (dataPointListSize > 0) {
      takeawayTextView.setVisibility(View.VISIBLE);
      if (updatedMonthlySpending != null) {
        // Removing old annotations keeps a single budget label, placed at the current target.
        chart.getChart().getyAxis().removeAllAnnotations();
        PCInset contentInset = chart.getChart().getyAxis().addTextAnnotation(context, context.getString(R.string.budget), updatedMonthlySpending).getContentBox().getContentInset();
        // Doubles each side of the label's content inset.
        contentInset.set(contentInset.getLeft() * 2, contentInset.getTop() * 2, contentInset.getRight() * 2, contentInset.getBottom() * 2);
      }
      chart.getChart().setSelectedValue(lastValueMillis, incomeSeries.getSeriesId(), false, false);
      chart.getChart().setSelectedValue(lastValueMillis, expenseSeries.getSeriesId(), false, false);
      chart.getChart().renderChart();
    } else {
      takeawayTextView.setVisibility(View.GONE);
    }
  }

  /* GetCashFlowDataListener */
  @Override
  public void onGetCashFlowDataComplete(TransactionSummaries transactionSummaries) {
    // A null result registers for the cash-flow update broadcast, so the data is fetched again
    // once it becomes available. The result is stored even while inactive, so a later redraw can
    // use it.
    if (transactionSummaries == null)
      PCBroadcastUtils.observe(this, "SPENDING_CASHFLOW_DATA_UPDATED", handleCashFlowDataChange);
    cashFlowData = transactionSummaries;

    if (!isActive) return;

    // The loader stays up while either the cash flow or the average is still missing.
    chart.displayLoader(transactionSummaries == null || averageMonthlySpending == null);
    updateChart();
  }

  @Override
  public void onGetCashFlowDataError(int errorCode, String errorMessage, List<PCError> errors) {
    if (!isActive) return;

    chart.displayLoader(false);
    // The retry button of the dialog repeats the cash-flow request.
    AlertUtils.displayDialog(getActivity(), errorMessage, R.string.please_try_again, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        fetchChartData();
      }
    });
  }

  public PCObserver<Intent> handleCashFlowDataChange = new PCObserver<Intent>() {
    @Override
    public void onChanged(Intent data) {
      onCashFlowDataChanged();
    }
  };

  /**
   * Fetches again only if no data has arrived yet, and the observer is removed after the first
   * notification either way.
   */
  public void onCashFlowDataChanged() {
    if (cashFlowData == null) {
      fetchChartData();
    }
    PCBroadcastUtils.removeObserver("SPENDING_CASHFLOW_DATA_UPDATED", handleCashFlowDataChange);
  }

  /* SetTargetUserSpendingListener */
  @Override
  public void onSetTargetUserSpendingComplete() {
    // A successful save finishes the screen in the same way as an unchanged target does.
    if (!isActive) return;

    if (mInterface != null) {
      mInterface.onSetTargetFinish();
    } else {
      goBack();
    }
  }

  @Override
  public void onSetTargetUserSpendingError(int errorCode, String errorMessage, List<PCError> errors) {
    if (!isActive) return;

    chart.displayLoader(false);
    // The loader is hidden so the user can correct the value and try again.
    AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
  }

  /* OnFocusChangeListener */
  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // Commits the field on focus loss; a null Editable is parsed as an empty string.
    if (view == editText && !hasFocus) {
      AppCompatEditText editor = (AppCompatEditText) view;
      Editable editorText = editor.getText();
      double value = FormatNumberUtils.getNumberFromString(editorText != null ? editorText.toString() : "");
      // The Double is unboxed for a numeric comparison, so the chart redraws only when the parsed
      // value actually changed.
      if (updatedMonthlySpending == null || updatedMonthlySpending != value) {
        updatedMonthlySpending = value;
        updateChart();
      }
    }
  }

  /* GetTargetUserSpendingListener*/
  @Override
  public void onGetTargetUserSpendingComplete() {
    // Reads the cached target and average from TransactionManager. onResume also calls it
    // directly, so cached values show before the requests return.
    if (!isActive) return;

    TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
    Double updatedTargetMonthlySpending = transactionManager.targetSpendingForDateRange(thisMonthDateRange);
    // Counts as updated only when the new value is non-null and differs from the old one; a null
    // result never clears a stored target.
    boolean isTargetSpendingUpdated = (targetMonthlySpending == null && updatedTargetMonthlySpending != null) || (targetMonthlySpending != null && updatedTargetMonthlySpending != null && !targetMonthlySpending.equals(updatedTargetMonthlySpending));
    if (isTargetSpendingUpdated) {
      targetMonthlySpending = updatedTargetMonthlySpending;
      // Seeds the edited value only if the user has not already committed one.
      if (updatedMonthlySpending == null) {
        updatedMonthlySpending = updatedTargetMonthlySpending;
      }
    }

    Double updatedAverageMonthlySpending = transactionManager.getAverageMonthlySpending();
    boolean isAverageMonthlySpendingUpdated = (averageMonthlySpending == null && updatedAverageMonthlySpending != null) || (averageMonthlySpending != null && updatedAverageMonthlySpending != null && !averageMonthlySpending.equals(updatedAverageMonthlySpending));
    if (isAverageMonthlySpendingUpdated) {
      averageMonthlySpending = updatedAverageMonthlySpending;
      if (isActive) {
        chart.displayLoader((cashFlowData == null) || (updatedAverageMonthlySpending == null));
      }
    }

    // Writes the value into the field and enables it, unless the user is currently typing in it.
    if (isActive && isTargetSpendingUpdated && !(getActivity().getCurrentFocus() == editText)) {
      editText.setText(FormatNumberUtils.formatCurrency(updatedMonthlySpending, true, false, false, 0));
      editText.setEnabled(true);
    }

    // Redraws only when the target or the average changed.
    if (isTargetSpendingUpdated || isAverageMonthlySpendingUpdated) {
      updateChart();
    }
  }

  @Override
  public void onGetTargetUserSpendingError(int errorCode, String errorMessage, List<PCError> errors) {
    if (!isActive) return;

    chart.displayLoader(false);
    AlertUtils.displayDialog(getActivity(), errorMessage, R.string.please_try_again, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        fetchTargetSpending();
      }
    });
  }

  @Override
  public String getEventTrackingExtraPath() {
    return "/set-monthly-goal";
  }

  /* Fragment */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // rootView is provided by BaseFragment's onCreateView, and the built layout is added to it.
    rootView.addView(createContainerView());
    return rootView;
  }

  /**
   * Builds a vertical stack of chart, header, amount field and takeaway text, and stores the views
   * in fields for the callbacks.
   */
  public View createContainerView() {
    Context context = getActivity();

    int gutterWidth = context.getResources().getDimensionPixelSize(R.dimen.gutter);
    containerView = new LinearLayout(context);
    // Stops descendants from taking focus automatically, so the field does not gain focus and
    // raise the keyboard on its own.
    UIUtils.disableViewGroupDescendantAutoFocus(containerView);
    containerView.setId(ViewUtils.generateViewId());
    containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    containerView.setOrientation(LinearLayout.VERTICAL);
    ViewUtils.setDefaultBackgroundColor(containerView);

    LinearLayout.LayoutParams barChartLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, CHART_HEIGHT));
    chart = new TargetSpendingChart(context);
    chart.setLayoutParams(barChartLayoutParams);
    containerView.addView(chart);

    ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    DefaultTextView headerLabel = new DefaultTextView(context);
    headerLabel.setLayoutParams(marginLayoutParams);
    headerLabel.setText(R.string.monthly_budget);
    headerLabel.setPadding(gutterWidth * 2, ViewUtils.verticalGroupingInnerPadding(context), gutterWidth * 2, gutterWidth);
    TextViewUtils.applyInputTitleAttributes(headerLabel);
    containerView.addView(headerLabel);

    LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    editLayoutParams.setMargins(gutterWidth * 2, 0, gutterWidth * 2, 0);
    // Numeric-only input with a "$0" hint.
    editText = EditTextUtils.newTextInputField(context, InputType.TYPE_CLASS_NUMBER, "$0");
    editText.setLayoutParams(editLayoutParams);
    editText.setTextSize(UIUtils.convertPixelToFontSize(context, 19.0F));
    editText.addTextChangedListener(new PCQuantityTextWatcher(editText, "$", 0, Integer.valueOf(7)));
    editText.setId(R.id.budgeting_set_target_textfield);
    editText.setMaxLines(1);
    // Enter hides the keyboard and clears focus, which commits the value through onFocusChange.
    // Returning false lets the key event continue.
    editText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          UIUtils.hideSoftKeyboard(context, editText);
          editText.clearFocus();
        }
        return false;
      }
    });
    containerView.addView(editText);

    takeawayTextView = new DefaultTextView(context);
    // Shares the field's layout params, so the takeaway text gets the same side margins.
    takeawayTextView.setLayoutParams(editLayoutParams);
    takeawayTextView.setListLabelTextSize();
    takeawayTextView.setClickable(false);
    TextViewUtils.applyInputFooterAttributes(takeawayTextView);
    containerView.addView(takeawayTextView);

    return containerView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setTitle(StringUtils.getResourceString(getTitleRes()));
    GAManager.didViewCashFlowSpendingSetMonthlyGoal();
  }

  public int getTitleRes() {
    return R.string.set_monthly_budget;
  }

  /**
   * Focus is cleared before the listener is attached, so that clearing cannot trigger a commit.
   * Cached values are then shown before both requests start.
   */
  @Override
  public void onResume() {
    super.onResume();
    editText.clearFocus();
    onGetTargetUserSpendingComplete();
    editText.setOnFocusChangeListener(this);
    fetchTargetSpending();
    fetchChartData();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Detaching the listener keeps focus changes during pause from committing the value or
    // redrawing.
    editText.setOnFocusChangeListener(null);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    createOptionsMenu(menu, inflater);
  }

  public void createOptionsMenu(Menu menu, MenuInflater inflater) {
    // A single accept action, always shown in the app bar, that triggers setTargetSpending.
    MenuItem setBudgetMenuItem = menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, "");
    setMenuItemIcon(setBudgetMenuItem, R.drawable.ic_action_done);
    setBudgetMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_accept) {
      setTargetSpending();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public NavigationCode navigationCodeForScreen() {
    return NavigationCode.AppNavigationScreenBudgetSpending;
  }

  /**
   * Set this before the target is saved; without it the screen finishes with goBack.
   */
  public void setOnSetTargetFinishInterface(OnSetTargetFinishInterface onSetTargetFinishInterface) {
    mInterface = onSetTargetFinishInterface;
  }
}
