/*
 * Builds the completeness meter screen in code: a header with a title, a score label and a
 * two-layer progress bar, then a suggestion row, then a swipeable pager of tip pages with page
 * dots laid over its bottom edge. On each start and on every COMPLETENESS_METER_REFRESH broadcast,
 * updateUI pulls the latest meter info from CompletenessMeterManager. It pushes that info into the
 * header and into the pager adapter, which then rebuilds every tip page. updateUI and the page
 * listener share mCurrentTip, so the selected tip survives refreshes and analytics can report the
 * tip being left. setupUI must create the views before updateUI runs, because updateUI writes to
 * the fields that setupUI fills.
 */
package com.bridezo.pcapandroid.core.ui.completeness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.CompletenessMeterManager;
import com.bridezo.pcapandroid.core.model.CompletenessMeterInfo;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.ui.chart.networth.Bar;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.EllipseImageView;
import com.bridezo.pcapandroid.core.ui.widget.PageControl;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;
import java.util.List;

public class CompletenessMeterFragment extends BaseFragment {

  /**
   * Header views found by id in onCreateView after setupUI creates them; they stay unset when no
   * activity is attached at that point.
   */
  private DefaultTextView fTitle, fProgress;
  private Bar fProgressBar;
  private PageControl fPageControl;
  private ViewPager fViewPager;

  /**
   * Latest meter info loaded by updateUI; the page listener reads its tip list and score from
   * here.
   */
  private CompletenessMeterInfo mCompletenessMeterInfo;
  /**
   * Index of the selected tip; it is kept across refreshes and clamped in updateUI when a new list
   * is shorter.
   */
  private int mCurrentTip = 0;

  /**
   * Callback handed to every tip page through the adapter; its click closes this screen through
   * goBack, and onDestroy clears it.
   */
  private OnHandleClickListener mOnHandleClickListener =  new OnHandleClickListener() {
    @Override
    public void OnHandleClick() {
      goBack();
    }
  };
  /**
   * Root vertical layout that setupUI builds and onCreateView returns.
   */
  public LinearLayout fContainerView;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Builds the whole view tree in code; it returns null when no activity is attached, and the id
    // lookups below are then skipped.
    View setupUI = setupUI();
    if (setupUI != null) {
      // These ids are set in createHeaderView, so the lookups find the header's title, its score
      // label and the foreground bar.
      fTitle = setupUI.findViewById(R.id.completeness_meter_title);
      fProgress = setupUI.findViewById(R.id.completeness_meter_progress);
      fProgressBar = setupUI.findViewById(R.id.completeness_meter_bar);
    }
    setOnHandleClickListener(mOnHandleClickListener);
    // Re-reads and redraws the meter whenever the refresh broadcast arrives, as well as on each
    // onStart; the observer is tied to this fragment.
    PCBroadcastUtils.observe(this, "COMPLETENESS_METER_REFRESH", new PCObserver<Intent>() {
      @Override
      public void onChanged(Intent t) {
        updateUI();
      }
    });
    return setupUI;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Refreshes from the manager each time the fragment starts, so the screen shows data that
    // changed while it was away.
    updateUI();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mOnHandleClickListener = null;
  }

  private void updateUI() {
    // Pulls the current meter state from the manager singleton and keeps it for the page listener.
    mCompletenessMeterInfo = CompletenessMeterManager.getInstance().getMeterInfo();
    // With no info, or a score of zero or less, nothing is touched and the screen keeps what it
    // last showed.
    if (mCompletenessMeterInfo != null && mCompletenessMeterInfo.scorePercentage > 0d) {
      // The meter title serves as both the screen title and the header label.
      setTitle(mCompletenessMeterInfo.meterTitle);
      fTitle.setText(mCompletenessMeterInfo.meterTitle);
      fProgress.setText(mCompletenessMeterInfo.scoreTitle);
      // Fills the foreground bar to the score percentage, on top of the track bar that
      // createHeaderView fixes at 100.
      fProgressBar.setCurrentValue(mCompletenessMeterInfo.scorePercentage);

      List<CompletenessMeterInfo.CompletenessMeterStepTip> infoList = mCompletenessMeterInfo.getInfoList();
      // New data makes the adapter notify the pager, which recreates all tip pages because
      // getItemPosition reports POSITION_NONE.
      mPagerAdapter.setData(infoList, mOnHandleClickListener);
      if (!infoList.isEmpty()) {
        // Keeps the selection in range when the list shrinks: if mCurrentTip was 4 and only three
        // tips arrive, it becomes 2.
        if (mCurrentTip >= infoList.size()) mCurrentTip = infoList.size() - 1;
        fViewPager.setCurrentItem(mCurrentTip);

        // The dot count follows the tip count, and the highlighted dot matches the restored page.
        fPageControl.setNumPages(infoList.size());
        fPageControl.setCurrentPage(mCurrentTip);
      } else {
        // A positive score with no tips leaves nothing to page through, so the screen is closed.
        goBack();
      }
    }
  }

  private View setupUI() {
    // Without an attached activity there is no context to build views with.
    if (getActivity() == null) return null;
    Context context = getActivity();
    // bottomPadding serves twice, as the pager's bottom padding and as the height of the dot
    // strip, so the dots sit in space the pages leave free.
    int bottomPadding = ViewUtils.verticalGroupingOuterPadding(getActivity());
    int halfGutter = UIUtils.getDimension(getActivity(), R.dimen.half_gutter);
    int gutter = UIUtils.getDimension(getActivity(), R.dimen.gutter);

    fContainerView = new LinearLayout(context);
    fContainerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    fContainerView.setOrientation(LinearLayout.VERTICAL);
    fContainerView.setBackgroundColor(PCColors.controlBackgroundTintColor());
    {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      LinearLayout main = new LinearLayout(context);
      main.setLayoutParams(layoutParams);
      main.setOrientation(LinearLayout.VERTICAL);
      main.addView(createHeaderView(context));
      main.addView(createStatusView(context));
      fContainerView.addView(main);
    }
    {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // The FrameLayout stacks the page dots over the lower part of the pager.
      FrameLayout rootLayout = new FrameLayout(context);
      rootLayout.setLayoutParams(layoutParams);
      fContainerView.addView(rootLayout);
      {
        ViewGroup.LayoutParams layoutParamsViewPager = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        fViewPager = new ViewPager(context);
        fViewPager.setLayoutParams(layoutParamsViewPager);
        // FragmentPagerAdapter tags the fragments it adds with the container's id, so the pager
        // needs an id before the adapter is attached.
        fViewPager.setId(ViewUtils.generateViewId());
        fViewPager.setPadding(gutter, halfGutter, gutter, bottomPadding);
        fViewPager.setPageMargin(halfGutter);
        // With clipping off, neighbouring pages draw into the side padding, so the edges of the
        // previous and next tips show.
        fViewPager.setClipToPadding(false);
        rootLayout.addView(fViewPager);
      }
      {
        // Full width, bottomPadding tall and pinned to the bottom of the frame, the same height as
        // the pager's bottom padding.
        ViewGroup.LayoutParams layoutParamsPageControl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            bottomPadding);
        ((FrameLayout.LayoutParams) layoutParamsPageControl).gravity = Gravity.BOTTOM;
        fPageControl = new PageControl(context);
        fPageControl.setLayoutParams(layoutParamsPageControl);
        fPageControl.setCurrentPageColor(Color.BLACK);
        fPageControl.setOtherPageColor(Color.GRAY);
        int dotDiameter = PageControl.defaultDotDiameter(context);
        fPageControl.setDotDiameter(dotDiameter);
        // The spacing equals the diameter, so adjacent dots are one dot-width apart.
        fPageControl.setDotSpacing(dotDiameter);
        fPageControl.setPadding(0, 0, 0, gutter);
        rootLayout.addView(fPageControl);
      }
    }

    // The child fragment manager makes the tip fragments children of this fragment, so they follow
    // its lifecycle.
    mPagerAdapter = new CompletenessMeterTipsPagerAdapter(getChildFragmentManager());
    fViewPager.setAdapter(mPagerAdapter);
    fViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // mCurrentTip still holds the page being left at this point, so the event reports that
        // tip's first action title and key with the score; only then does the index move to the
        // new position.
        List<CompletenessMeterInfo.CompletenessMeterStepTip> infoList = mCompletenessMeterInfo.getInfoList();
        if (mCurrentTip < infoList.size()) {
          CompletenessMeterInfo.CompletenessMeterStepDetailAction action = infoList.get(mCurrentTip).actions.get(0);
          String clickLabel = action.title;
          String linkLabel = action.key;
          AnalyticsManager.clickCompletenessMeterNextTip(context, clickLabel, linkLabel, mCompletenessMeterInfo.scorePercentage);
        }
        mCurrentTip = position;
        fPageControl.setCurrentPage(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    return fContainerView;
  }

  @NonNull
  private RelativeLayout createHeaderView(@NonNull Context context) {
    int gutter = UIUtils.getDimension(context, R.dimen.gutter);
    // Header View container
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    RelativeLayout headerView = new RelativeLayout(context);
    headerView.setLayoutParams(layoutParams);
    // Title
    RelativeLayout.LayoutParams headerTitleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Title and score share the top edge, with the title on the left and the score on the right.
    headerTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    headerTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    DefaultTextView headerTitle = new DefaultTextView(context);
    TextViewUtils.applyListItemTitleAttributes(headerTitle, true);
    headerTitle.setLayoutParams(headerTitleLayoutParams);
    // onCreateView finds the view by this id, and the bars are placed BELOW the title by the same
    // id.
    headerTitle.setId(R.id.completeness_meter_title);
    headerTitle.setPadding(gutter, gutter * 2, gutter, 0);
    headerView.addView(headerTitle);
    // Progress
    RelativeLayout.LayoutParams headerProgressLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    headerProgressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    headerProgressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    DefaultTextView headerProgress = new DefaultTextView(context);
    TextViewUtils.applyListItemTitleAttributes(headerProgress, true);
    headerProgress.setLayoutParams(headerProgressLayoutParams);
    headerProgress.setId(R.id.completeness_meter_progress);
    headerProgress.setPadding(gutter, gutter * 2, gutter, 0);
    headerView.addView(headerProgress);
    // Bar background (full track)
    int barHeight = UIUtils.getDimension(context, R.dimen.ui_bar_height_double);
    RelativeLayout.LayoutParams layoutParamsCompletenessBar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        barHeight);
    layoutParamsCompletenessBar.addRule(RelativeLayout.BELOW, headerTitle.getId());
    layoutParamsCompletenessBar.setMargins(gutter, gutter, gutter, 0);
    Bar completenessBar = new Bar(context);
    completenessBar.setColor(PCColors.progressBarBackgroundColor());
    completenessBar.setLayoutParams(layoutParamsCompletenessBar);
    // The track bar is always filled to 100, so it draws the full width as background.
    completenessBar.setCurrentValue(100d);
    headerView.addView(completenessBar);
    // Bar progress
    Bar pageBar = new Bar(context);
    pageBar.setId(R.id.completeness_meter_bar);
    pageBar.setColor(PCColors.progressBarForegroundColor());
    pageBar.setLayoutParams(layoutParamsCompletenessBar);
    headerView.addView(pageBar);
    return headerView;
  }

  @NonNull
  private LinearLayout createStatusView(@NonNull Context context) {
    int gutter = UIUtils.getDimension(context, R.dimen.gutter);
    int halfGutter = UIUtils.getDimension(context, R.dimen.half_gutter);
    // The row is indented by the card corner radius in addition to the gutter.
    int leftPadding = gutter + UIUtils.getDimension(context, R.dimen.completeness_card_corner_radius);
    LinearLayout statusLayout = new LinearLayout(context);
    statusLayout.setOrientation(LinearLayout.HORIZONTAL);
    statusLayout.setPadding(leftPadding, ViewUtils.verticalGroupingOuterPadding(context), gutter, 0);
    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    statusLayout.setLayoutParams(layoutParams);
    statusLayout.setGravity(Gravity.CENTER_VERTICAL);
    {
      EllipseImageView statusIndicator = new EllipseImageView(context);
      // The dot is one and a half gutters square; with a 16 px gutter and an 8 px half gutter it
      // is 24 px.
      int ellipseSize = gutter + halfGutter;
      LinearLayout.LayoutParams layoutParamsGlyph = new LinearLayout.LayoutParams(ellipseSize, ellipseSize);
      statusIndicator.setBackgroundTint(FlavorUtils.getBrandColor());
      statusIndicator.setLayoutParams(layoutParamsGlyph);
      statusLayout.addView(statusIndicator);
    }
    {
      ViewGroup.LayoutParams layoutParamsSuggestion = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      DefaultTextView tvSuggestion = new DefaultTextView(context);
      TextViewUtils.applyScreenSubtitleAttributes(tvSuggestion);
      tvSuggestion.setLayoutParams(layoutParamsSuggestion);
      tvSuggestion.setTextColor(PCColors.defaultTextColor());
      // The suggestion is a fixed string resource, not taken from the meter info.
      tvSuggestion.setText(R.string.completeness_meter_suggestion);
      tvSuggestion.setPadding(gutter, 0, 0, 0);
      statusLayout.addView(tvSuggestion);
    }
    return statusLayout;
  }

  /**
   * Created in setupUI; updateUI feeds it through setData.
   */
  private CompletenessMeterTipsPagerAdapter mPagerAdapter;

  public static class CompletenessMeterTipsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so the pager shows no pages until setData runs; after that it holds the very
     * list passed in.
     */
    private List<CompletenessMeterInfo.CompletenessMeterStepTip> mList = new ArrayList<>();

    private OnHandleClickListener mListener;

    public CompletenessMeterTipsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public void setData(List<CompletenessMeterInfo.CompletenessMeterStepTip> list, OnHandleClickListener onHandleClickListener) {
      mList = list;
      mListener = onHandleClickListener;
      // Notify
      notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CompletenessMeterTipsFragment getItem(int position) {
      // Returns a blank page; its tip is attached in instantiateItem.
      return new CompletenessMeterTipsFragment();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // The superclass either reuses the fragment it finds for this position or calls getItem, so
      // setting the tip and listener here updates reused pages too.
      CompletenessMeterTipsFragment completenessMeterTipsFragment = (CompletenessMeterTipsFragment) super.instantiateItem(container, position);
      completenessMeterTipsFragment.setMeterInfoTip(mList.get(position), mListener);
      return completenessMeterTipsFragment;
    }

    @Override
    public int getCount() {
      return mList.size();
    }

    /**
     * Reporting every page as gone forces the pager to rebuild all pages after each setData.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
      // Refresh in case of changes
      return PagerAdapter.POSITION_NONE;
    }
  }

  /**
   * Callback passed to each tip page together with its tip; the fragment's own instance closes the
   * screen.
   */
  public interface OnHandleClickListener {
    public void OnHandleClick();
  }

  private void setOnHandleClickListener(OnHandleClickListener listener) {
    mOnHandleClickListener = listener;
  }

  //--------------------------------------------------------------------------------
  // NavigationCode
  //--------------------------------------------------------------------------------
  @Override
  public NavigationCode navigationCodeForScreen() {
    return NavigationCode.AppNavigationScreenCompletenessMeter;
  }
}
