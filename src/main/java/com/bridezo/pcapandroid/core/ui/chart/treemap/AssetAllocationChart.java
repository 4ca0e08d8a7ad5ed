/*
 * Stacks chart views inside one ViewGroup, one view per level of a classification drill-down.
 * Child 0 is the root grouped bar chart, with id 0. Each deeper child is a bar chart or treemap
 * whose id is the index of the subview it was opened from in the level below. The ids of children
 * 1 upward form the breadcrumb list that the item-fetching data-source methods and
 * depthChangeCompleted pass to HoldingsManager. Taps reach pushDepth through onTouchEvent; pinches
 * go through the scale detector to PinchGestureListener, which grows or removes a provisional top
 * view and then calls doPushAnimation or popDepth. Animated pushes and pops set a flag, disable
 * clicks and finish in depthChangeCompleted, which clears both flags, restores labels and reports
 * the new level to the delegate.
 */
package com.bridezo.pcapandroid.core.ui.chart.treemap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.util.ChartUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asset allocation chart that stacks a view (either bar chart or treemap) for each level of the
 * classification breadcrumbs. Levels are pushed by tapping or pinching out and popped by pinching in.
 */
public class AssetAllocationChart extends ViewGroup implements AssetAllocationTreeMap.AssetAllocationTreeMapDataSource,AssetAllocationGroupedBarChart.AssetAllocationGroupedBarChartDataSource {
    private static final String TAG = "AssetAllocationChart";
    /**
     * Lower bound in milliseconds for push and pop animations; getScaleDuration never returns
     * less.
     */
    public static final int maxAnimationDuration = 500;
    
    /**
     * Direction reported to the delegate with each breakdown change; it keeps the last push or pop
     * value until another depth change sets it.
     */
    public static final int kAssetAllocationUpdateDirectionNone = 0;
    public static final int kAssetAllocationUpdateDirectionPush = 1;
    public static final int kAssetAllocationUpdateDirectionPop = -1;

    public Context context;
    public Resources res;
    public String allocationStyle;
    /**
     * May stay null; touch handling, pinch handling and breakdown reports are skipped while it is,
     * but pushDepth calls it without a check.
     */
    public AssetAllocationChartDelegate delegate;
    public HoldingsManager holdingsManager;
    /**
     * Display name of the deepest level shown, refreshed by depthChangeCompleted.
     */
    public String nameForDepth;
    public int updateDirection = 0;
    public boolean displayLabels = true; // true means to show labels in bar chart, treemap
    public boolean interactive = true;
    public boolean pinchViewAdded = false; // true means a level was added during a pinch
    public boolean pinchLabelsHidden = false; // true means labels were hidden due to a pinch
    
    /**
     * Set by loadAssetAllocation; while true the root bar chart shows the style's empty
     * classifications instead of real data.
     */
    private boolean emptyChart;
  
    /**
     * Gesture phases passed from PinchGestureListener to its shared onScale handler and on to the
     * delegate.
     */
    public enum UIGestureRecognizerState {
        UIGestureRecognizerStateBegan,
        UIGestureRecognizerStateChanged,
        UIGestureRecognizerStateEnded
    }

    public interface AssetAllocationChartDelegate {
        void onAssetAllocationChartAssetBreakdownsDidChange(AssetAllocationChart chart, List<? extends Object> items, int direction);

        String onAssetAllocationChartClassNameForPosition(int position);

        void onPushDepth();

        void onScale(UIGestureRecognizerState state, boolean isRootView);
    }

    /**
     * Sources for the values each chart shows; both default to this chart when the constructor
     * gets null.
     */
    public AssetAllocationTreeMap.AssetAllocationTreeMapDataSource treeMapDataSource;
    public AssetAllocationGroupedBarChart.AssetAllocationGroupedBarChartDataSource barChartDataSource;

    public AssetAllocationChart(Context context) {
        this(context, "allocationSevenBox");
    }

    public AssetAllocationChart(Context context, String allocationStyle) {
        this(context, allocationStyle, false);
    }

    public AssetAllocationChart(Context context, boolean interactive) {
        this(context, "allocationSevenBox", interactive);
    }

    public AssetAllocationChart(Context context, String allocationStyle, boolean interactive) {
        this(context, allocationStyle, interactive, null, null);
    }

    public AssetAllocationChart(Context context, String allocationStyle, boolean interactive, AssetAllocationGroupedBarChart.AssetAllocationGroupedBarChartDataSource barChartDataSource, AssetAllocationTreeMap.AssetAllocationTreeMapDataSource treeMapDataSource) {
        super(context);

        this.allocationStyle = allocationStyle;

        setId(ViewUtils.generateViewId());
        this.context = context;
        res = context.getResources();

        holdingsManager = HoldingsManager.getInstance(ApplicationUtils.getApplicationContext());

        nameForDepth = context.getResources().getString(Classification.rootNameForClassificationStyle(allocationStyle));

        //
        //  Use passed in data source for charting values
        //
        this.interactive = interactive;
        // A null source falls back to this chart, which implements both data-source interfaces
        // from the holdings in holdingsManager.
        if (barChartDataSource == null) {
            barChartDataSource = this;
        }
        if (treeMapDataSource == null) {
            treeMapDataSource = this;
        }

        this.barChartDataSource = barChartDataSource;
        this.treeMapDataSource = treeMapDataSource;

        //
        //  Pinch gesture recognizer
        //
        scaleGesture = new ScaleGestureDetector(context, new PinchGestureListener(this));

        //
        //  Draw first stage in hierarchy, which is bar chart of root nodes
        //
        AssetAllocationGroupedBarChart rootChart = new AssetAllocationGroupedBarChart(context, this, barChartDataSource);
        // Id 0 marks the root: breadcrumb walks start at child 1, and the color and item methods
        // treat id 0 as the top level.
        rootChart.setId(0);

        rootChart.setDisplayLabels(displayLabels);
        addView(rootChart);

        // The chart has no size yet while being constructed, so this lays the root out empty;
        // onLayout later stretches every child to the chart's bounds.
        rootChart.layout(0, 0, getWidth(), getHeight());

        //
        //  Load the asset allocation
        //
        setClickable(loadAssetAllocation());
    }


    /**
     * Only the root bar chart is present when fewer than two children exist.
     */
    public boolean isRootView() {
        return getChildCount() < 2;
    }

    /**
     * Exactly one level has been pushed above the root.
     */
    public boolean isFirstChildView() {
        return getChildCount() == 2;
    }

    public void setIsFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public boolean isAnimating() {
        return isPushingAnimation() || isPoppingAnimation();
    }

    public boolean isPushingAnimation(){
        return pushingAnimation;
    }

    public boolean isPoppingAnimation(){
        return poppingAnimation;
    }

    /**
     * Opens a new level above the top chart for the subview at subViewIndex;
     * "AssetAllocationGroupedBarChart" picks a bar chart and any other name a treemap. The new
     * view's id is subViewIndex, so it becomes the next breadcrumb.
     */
    public void pushDepth(final int subViewIndex, String nextViewClassName, boolean skipAnimation) {
        Log.d(TAG, "pushDepth");
        pushingAnimation = true;
        // Clicks stay off until depthChangeCompleted re-enables them, so a second tap can't push
        // during the animation.
        setClickable(false);

        ViewGroup currentParent = (ViewGroup) getChildAt(getChildCount() - 1);
        final View subView = currentParent.getChildAt(subViewIndex);

        updateDirection = kAssetAllocationUpdateDirectionPush;
        if (nextViewClassName.equals("AssetAllocationGroupedBarChart")) {
            AssetAllocationGroupedBarChart bcv  = new AssetAllocationGroupedBarChart(context, this, barChartDataSource);
            bcv.setId(subViewIndex);
            addView(bcv);

            // Laid out over the whole parent first; doPushAnimation then draws it shrunk onto the
            // tapped subview and grows it back.
            bcv.layout(currentParent.getLeft(), currentParent.getTop(), currentParent.getRight(), currentParent.getBottom());
            bcv.reloadData();
            // The delegate must be set here, since it is called without a null check.
            delegate.onPushDepth();
            // Without animation the depth change finishes at once, and the push flag is cleared
            // there.
            if (skipAnimation) {
                depthChangeCompleted();
                return;
            }

            doPushAnimation(bcv, subView, currentParent, true, true);

        } else {

            AssetAllocationTreeMap treeMap = new AssetAllocationTreeMap(context, treeMapDataSource);
            treeMap.setId(subViewIndex);
            addView(treeMap);

            treeMap.layout(currentParent.getLeft(), currentParent.getTop(), currentParent.getRight(), currentParent.getBottom());

            delegate.onPushDepth();
            if (skipAnimation) {
                depthChangeCompleted();
                return;
            }

            doPushAnimation(treeMap, subView, currentParent, true, true);
        }
    }

    /**
     * Duration grows at 50 ms per unit of the scale ratio but never falls below
     * maxAnimationDuration. A ratio of 4 gives 200 and so 500 ms, a ratio of 20 gives 1000 ms, and
     * a zero or negative ratio gives 500 ms.
     */
    private int getScaleDuration(float scale) {
        if(scale <= 0)return maxAnimationDuration;
        return Math.max(maxAnimationDuration, Math.round(scale * 50.0F));
    }

    /**
     * Animates pushedChild from a smaller rectangle up to the full rectangle of currentParent.
     * With useSubviewSize the start rectangle is the tapped subview; otherwise it is pushedChild's
     * own bounds from a pinch. newDepth decides whether the end completes a depth change or only
     * restores labels.
     */
    private void doPushAnimation(final View pushedChild, final View subView, final View currentParent, final boolean useSubviewSize, final boolean newDepth) {
        Log.d(TAG, "doPushAnimation");
        float tw = currentParent.getWidth();
        float th = currentParent.getHeight();

        float w0 = useSubviewSize ? subView.getWidth() : pushedChild.getWidth();
        float h0 = useSubviewSize ? subView.getHeight() : pushedChild.getHeight();
        float l0 = useSubviewSize ? subView.getLeft() : pushedChild.getLeft();
        float t0 = useSubviewSize ? subView.getTop() : pushedChild.getTop();

        if (!useSubviewSize) {
            // The start geometry was captured above, so laying out at full size now, together with
            // the scale and translate below, keeps the first frame looking unchanged.
            pushedChild.layout(currentParent.getLeft(), currentParent.getTop(), currentParent.getRight(), currentParent.getBottom());
        }

        int scaleDuration = getScaleDuration(tw / w0);
        Log.d(TAG, "scaleDuration="+scaleDuration);

        // Both animations start from the small rectangle. For a 400 px parent and a 100 px subview
        // at left 100, scale starts at 0.25 about the view's center, drawn from 150 to 250. The x
        // translation starts at 100 + (100 - 400) / 2 = -50, which places it over 100 to 200, the
        // subview's bounds.
        ScaleAnimation scaleUp = new ScaleAnimation(w0/tw, 1.0F, h0/th, 1.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, l0+(w0-tw)/2, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE , t0+(h0-th)/2, TranslateAnimation.ABSOLUTE , 0);
        AnimationSet set = new AnimationSet(false);
        set.setDuration(scaleDuration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(scaleUp);
        set.addAnimation(translateAnim);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(TAG, "onAnimationStart");
                pushingAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end handler does its work only while pushingAnimation is still set, so a
                // push already cleared by popToRootView is not completed.
                pushedChild.clearAnimation();
                if (pushingAnimation) {
                    Log.d(TAG, "onAnimationEnd");
                    pushingAnimation = false;
                    if (newDepth) {
                        Log.d(TAG, "onAnimationEnd new depth");
                        depthChangeCompleted();
                    } else {
                        Log.d(TAG, "onAnimationEnd why would it be here");
                        // A pinch that ends near its starting size keeps the same depth, so only
                        // the labels hidden during the pinch are shown again.
                        pinchLabelsHidden = false;
                        displayChartLabels(displayLabels);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pushedChild.startAnimation(set);
    }

    /**
     * Drops every pushed level at once, without animation, and clears both animation flags so any
     * running end handler does nothing. The result is loadAssetAllocation's, which is false if
     * holdings have not been queried yet.
     */
    public boolean popToRootView() {
        Log.d(TAG, "popToRootView");
        int childCount = getChildCount();

        // With only the root present this removes zero views.
        removeViews(1, childCount-1);
        pushingAnimation = false;
        poppingAnimation = false;

        return loadAssetAllocation();
    }

    /**
     * useParentSize takes the starting size from the parent chart instead of the child's current
     * bounds, and the translate target from the subview's own position instead of its offset from
     * the child. With skipAnimation the top view is removed at once.
     */
    public void popDepth(final boolean useParentSize, boolean skipAnimation) {
        //The top child view is removed and the details it was showing
        //are rendered again by its parent view. The child view is
        //scaled down onto the parent's subview it was pushed from
        //before it is removed.

        Log.d(TAG, "popDepth");

        int childCount = getChildCount();

        if (skipAnimation) {
            // The root is never popped.
            if (childCount < 2) return;
            updateDirection = kAssetAllocationUpdateDirectionPop;
            removeViewAt(getChildCount()-1);
            depthChangeCompleted();
            return;
        }

        //Remove child subview
        if (childCount < 2) {
            return;
        }

        poppingAnimation = true;
        setClickable(false);

        updateDirection = kAssetAllocationUpdateDirectionPop;

        // The subview the child was opened from is found by the child's id, which holds that
        // subview's index in the parent.
        final ViewGroup parentView = (ViewGroup) getChildAt(childCount - 2);
        final View childView = getChildAt(childCount - 1);

        int w0 = useParentSize ? parentView.getWidth() : childView.getWidth();
        int h0 = useParentSize ? parentView.getHeight() : childView.getHeight();

        final View subviewForChildView = parentView.getChildAt(childView.getId());

        // The target is at least 30 px each way, so a tiny subview still gives a visible end size
        // and a finite ratio.
        float w1 = Math.max(subviewForChildView.getWidth(), 30);
        float h1 = Math.max(subviewForChildView.getHeight(), 30);

        int l0 = childView.getLeft();
        int t0 = childView.getTop();

        // l1 is the x translation that lands the shrunk view's center on the subview's center. For
        // a 400 px child at left 0 and a 100 px subview at left 100, l1 = 100 + (100 - 400) / 2 =
        // -50.
        int l1 = useParentSize ? subviewForChildView.getLeft() : subviewForChildView.getLeft() - l0;
        l1 += (w1 - w0) / 2;
        int t1 = useParentSize ? subviewForChildView.getTop() : subviewForChildView.getTop() - t0;
        t1 += (h1 - h0) / 2;

        int scaleDuration = getScaleDuration(w0 / w1);
        // Labels stay hidden while the view shrinks and are shown again by depthChangeCompleted.
        displayChartLabels(false);

        Log.d(TAG, "scaleDuration:" + scaleDuration
                        + " parentChartWidth:" + w0 + " parentChartHeight:" + h0
                        + "width:" + w1 + " height:" + h1
                        + " l0:" + l0 + " t0:" + t0
                        + " l1:" + l1 + " t1:" + t1);

        ScaleAnimation scaleDown = new ScaleAnimation(1.0F, w1/w0, 1.0F, h1/h0, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);

        TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, l1,
                TranslateAnimation.ABSOLUTE , 0, TranslateAnimation.ABSOLUTE , t1);

        AnimationSet set = new AnimationSet(false);
        set.setDuration(scaleDuration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(scaleDown);
        set.addAnimation(translateAnim);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                poppingAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                childView.clearAnimation();
                // Skipped when popToRootView has already cleared the flag and removed the views.
                if (poppingAnimation) {
                    // Remove the top view and let depthChangeCompleted
                    // update the state for the new depth
                    removeViewAt(getChildCount() - 1);
                    poppingAnimation = false;
                    depthChangeCompleted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        childView.startAnimation(set);
    }

    /**
     * Brings state in line with whatever children now exist, after a push, a pop or a skipped
     * animation. Apart from loadAssetAllocation, this is the only place that reports breakdowns to
     * the delegate, passing updateDirection as the push or pop set it.
     */
    public void depthChangeCompleted()
    {
        pushingAnimation = false;
        poppingAnimation = false;
        ArrayList<Integer> breadcrumbIds = new ArrayList<Integer>();
        int childCount = getChildCount();
        // Breadcrumbs skip child 0, the root; children with ids 0, 3 and 1 give [3, 1].
        if (childCount > 1) {
            for (int i=1; i<childCount; i++) {
                View child = getChildAt(i);
                breadcrumbIds.add(child.getId());
            }
        }

        pinchLabelsHidden = false;
        displayChartLabels(displayLabels);

        if (isRootView()) {
            nameForDepth = context.getString(Classification.rootNameForClassificationStyle(allocationStyle));
            isAssetLevel = false;
        } else {
            Classification cls = holdingsManager.getClassificationForStyleWithBreadcrumbs(allocationStyle, breadcrumbIds, isFiltered);
            nameForDepth = cls.classificationTypeName;
            isAssetLevel = (cls.classifications == null); // if no classification children, then it is asset level
        }

        if (delegate != null) {
            List<?> cats = holdingsManager.getFlattenedItemsForStyleWithBreadcrumbs(allocationStyle, breadcrumbIds, isFiltered);
            delegate.onAssetAllocationChartAssetBreakdownsDidChange(this, cats, updateDirection);
        }

        // Re-enables the taps that were disabled when the push or pop began.
        setClickable(true);
    }

    /**
     * Only the top child's labels change; lower levels lie beneath it at the same bounds.
     */
    public void displayChartLabels(boolean displayLabels) {
        View topSubview = getChildAt(getChildCount() -1);
        if (topSubview instanceof AssetAllocationGroupedBarChart) {
            ((AssetAllocationGroupedBarChart)topSubview).setDisplayLabels(displayLabels);
        } else if (topSubview instanceof AssetAllocationTreeMap) {
            ((AssetAllocationTreeMap)topSubview).setDisplayLabels(displayLabels);
        }
    }

    /**
     * The charted value is the item's percentOfTMV; any other object type charts as 0.
     */
    public double valueForItem(Object item) {
        if (item instanceof Classification) {
            return ((Classification)item).percentOfTMV;
        }

        if (item instanceof Holding) {
            return ((Holding)item).percentOfTMV;
        }

        return 0;
    }

    public String getNameForDepth() {
        return nameForDepth;
    }
    /**
     * Passed to every classification lookup in holdingsManager; a change through setIsFiltered
     * takes effect on the next reload or depth change.
     */
    public boolean isFiltered = false;
    public boolean isAssetLevel() {
        return isAssetLevel;
    }
    /**
     * True when the current level's classification has no child classifications; set only by
     * depthChangeCompleted.
     */
    public boolean isAssetLevel = false;


    /**
     * Finds the subview of the given view whose hit rectangle contains the touch point.
     * @param x touch x coordinate
     * @param y touch y coordinate
     * @param view view whose subviews are checked
     * @return index of the touched subview, or -1 if none
     */
    public int subviewIndexForTouch(int x, int y, ViewGroup view) {
        int n = view.getChildCount();
        Rect drawRect = new Rect();
        // Children are checked in order and the first hit rectangle containing the point wins; hit
        // rectangles are in the parent's coordinates, so x and y must be too.
        for (int i=0; i<n; i++) {
            View subview = view.getChildAt(i);
            subview.getHitRect(drawRect);
            if (drawRect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Start point of the last touch or pinch focus, in the chart's coordinates.
     */
    private int touchStartX = 0, touchStartY = 0;
    /**
     * Set when a second finger goes down, so the final ACTION_UP isn't handled as a tap.
     */
    private boolean isDragging = false;
    /**
     * It is -1 when no subview is under the touch, and it is reset to -1 after each gesture ends.
     */
    public int pinchViewIndex = -1; // index from the original chart

    /**
     * Each flag is true from the start of an animated pop or push until it finishes; onTouchEvent
     * ignores input while either is set.
     */
    private boolean poppingAnimation = false;
    private boolean pushingAnimation = false;

    /**
     * Created in the constructor; onTouchEvent feeds it each event.
     */
    private ScaleGestureDetector scaleGesture = null;

    /**
     * Turns a pinch into a depth change. Pinching out over a bar chart subview adds the next-level
     * view over it and grows it with the fingers, and pinching in hides labels or removes the view
     * just added. At the end, the total scale chooses a push, a snap-back or a pop.
     */
    public class PinchGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        public AssetAllocationChart assetAllocationChart;

        /**
         * Separate from the chart's field of the same name; the handler below reads and writes
         * this one.
         */
        public boolean pinchLabelsHidden = false;
        public int direction = kAssetAllocationUpdateDirectionNone;
        public float startSpan = -1; // pinch span at start of gesture


        public PinchGestureListener(AssetAllocationChart assetAllocationChart) {
            this.assetAllocationChart = assetAllocationChart;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleBegin");
            onScale(detector, UIGestureRecognizerState.UIGestureRecognizerStateBegan);
            // Returning true keeps the detector delivering onScale and onScaleEnd for this
            // gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "onScale");
            onScale(detector, UIGestureRecognizerState.UIGestureRecognizerStateChanged);
            // Redraws the chart after the top view may have been laid out again.
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd");
            onScale(detector, UIGestureRecognizerState.UIGestureRecognizerStateEnded);
        }

        /**
         * Runs for each phase. gestureScale is the current finger span over the span at the begin
         * phase, so 1.5 means the fingers are half again as far apart as when the pinch began.
         */
        private void onScale(ScaleGestureDetector detector, UIGestureRecognizerState state) {
            // Without a delegate the pinch does nothing, since class names come from it.
            if (delegate == null) return;

            touchStartX = (int) detector.getFocusX();
            touchStartY = (int) detector.getFocusY();

            // parentView starts as the top child; once a view has been added in this pinch, that
            // is the added view.
            ViewGroup parentView = (ViewGroup) assetAllocationChart.getChildAt(getChildCount() - 1);
            boolean isBarChartView = parentView instanceof AssetAllocationGroupedBarChart;
            boolean pushingNewDepth = false;
            boolean skipScaling = false;

            if (state == UIGestureRecognizerState.UIGestureRecognizerStateBegan) {
                // A begin while a view is still marked as added is ignored; onTouchEvent clears
                // the mark on ACTION_DOWN.
                if (pinchViewAdded) return;
                pinchViewAdded = false;
                pinchLabelsHidden = false;
                startSpan = detector.getCurrentSpan();
                if (delegate != null) {
                    delegate.onScale(state, false);
                }
            }

            // Total scale since the begin phase, not the change since the previous event.
            float gestureScale = detector.getCurrentSpan() / startSpan;

            if (gestureScale > 1) {
                if (!pinchViewAdded) {
                    //
                    //  Pinch out added new view.  If pinchout, we also need to push a new
                    //  depth if in bar level
                    //
                    if (isBarChartView) {
                        pinchViewIndex = subviewIndexForTouch(touchStartX, touchStartY, parentView);
                        // Pinching out away from every subview does nothing.
                        if(pinchViewIndex == -1) return;
                        // see if class name is valid
                        String className = delegate.onAssetAllocationChartClassNameForPosition(pinchViewIndex);
                        // An empty class name means the subview has no deeper level to open.
                        if (className.isEmpty()) {
                            pinchViewIndex = -1;
                            return;
                        }

                        // Marks the push as provisional; the end phase decides whether it is kept.
                        pinchViewAdded = true;

                        View pinchSubview = parentView.getChildAt(pinchViewIndex);

                        int pinchl = pinchSubview.getLeft();
                        int pinchr = pinchSubview.getRight();
                        int pincht = pinchSubview.getTop();
                        int pinchb = pinchSubview.getBottom();
                        Log.d(TAG, "adding new item " + pinchViewIndex + ": "+pinchl+" "+pincht+" "+pinchr+" "+pinchb);

                        //
                        //  Add next level chart view on top of the pinched subview. It gets scaled up
                        //  as the pinch continues, so the user sees the subview growing into the new level.
                        //
                        if (className.equals("AssetAllocationGroupedBarChart")) {
                            AssetAllocationGroupedBarChart bcv = new AssetAllocationGroupedBarChart(context, assetAllocationChart, barChartDataSource);
                            bcv.setId(pinchViewIndex);
                            addView(bcv);
                            // The new view starts exactly over the pinched subview and is grown by
                            // later events.
                            bcv.layout(pinchl, pincht, pinchr, pinchb);
                            bcv.reloadData();
                        } else {
                            AssetAllocationTreeMap treeMap = new AssetAllocationTreeMap(context, treeMapDataSource);
                            treeMap.setId(pinchViewIndex);
                            addView(treeMap);
                            treeMap.layout(pinchl, pincht, pinchr, pinchb);
                            treeMap.reloadData();
                        }
                        return;  //don't scale new child view!
                    } else {
                        // On a treemap a pinch out adds nothing, and the top view is not resized
                        // during the pinch.
                        skipScaling = true;
                    }
                } else {
                    Log.d(TAG, "pinchViewAdded already added");
                }
            }


            //
            //  Hide labels in bar chart
            //
            if (assetAllocationChart.getChildCount() > 1 && gestureScale < 1) {
                if (pinchViewAdded) {
                    pinchViewAdded = false;
                    // parentView is the top child here, which is the view added earlier in this
                    // pinch.
                    assetAllocationChart.removeView(parentView); // remove the scaled parentView
                    return;
                } else if (!pinchLabelsHidden) {
                    displayChartLabels(false);
                    pinchLabelsHidden = true;
                }
            }

            //
            //  if no child view, don't bother trying to scale it down
            //
            if (assetAllocationChart.getChildCount() == 1) {
                return;
            }

            // The top child is the view being pinched, and parentView becomes the level below it,
            // whose subview at the top child's id is where it came from.
            View pinchView = assetAllocationChart.getChildAt(getChildCount() - 1);
            pinchViewIndex = pinchView.getId();
            Log.d(TAG, "pinchViewIndex: "+pinchViewIndex);
            parentView = (ViewGroup) assetAllocationChart.getChildAt(getChildCount() - 2);
            final View subviewForChildView = parentView.getChildAt(pinchViewIndex);


            // Thresholds apply to the total scale: above 1.05 completes a push, 0.95 to 1.05
            // counts as no change, and 0.95 or less pops the top level. A span going from 200 to
            // 180 px gives 0.9 and pops.
            if (state == UIGestureRecognizerState.UIGestureRecognizerStateEnded) {
                if (gestureScale > 1.05) { //hysteresis.  Only recognize a gesture if the user did a little bit of motion.
                    //
                    //  Animate the pinch view to full size and complete the push to the new depth.
                    //
                    setClickable(false);
                    // useSubviewSize false starts the animation from the view's pinched bounds
                    // rather than from the subview.
                    doPushAnimation(pinchView, subviewForChildView, parentView, false, true);
                } else if(gestureScale > 0.95){
                    //
                    //  pinch didn't go all the way, so undo the added view or animate back
                    //  to the original scale.
                    //
                    if (pinchViewAdded) {
                        // Drops the provisional view, so the depth is unchanged.
                        removeViewAt(getChildCount() - 1);
                        pinchLabelsHidden = false;
                        displayChartLabels(displayLabels);
                        // Reported to the delegate as the second onScale argument; true when
                        // removing the view left only the root.
                        pushingNewDepth = isRootView();
                    } else {
                        // newDepth false makes the view grow back to full size without completing
                        // a depth change.
                        doPushAnimation(pinchView, subviewForChildView, parentView, false, false);
                    }
                }else{
                    setClickable(false);
                    // Pops with animation, starting from the top view's current bounds.
                    popDepth(false, false);
                }

                // Cleared so the next gesture or tap hit-tests afresh.
                pinchViewIndex = -1;
                if (delegate != null) {
                    delegate.onScale(state, pushingNewDepth);
                }
            }else{
                //
                //  animate scale of top pinch view to look like user is expanding that chart
                //
                float factor = detector.getScaleFactor();
                // getScaleFactor is the ratio to the previous event, so the view's size is
                // multiplied step by step rather than set from the total scale.
                if(factor != 1f){
                    if(!skipScaling) {
                        int w1 = Math.round(pinchView.getWidth() * factor);
                        int h1 = Math.round(pinchView.getHeight() * factor);

                        int x0 = parentView.getLeft();
                        int y0 = parentView.getTop();
                        int x1 = parentView.getRight();
                        int y1 = parentView.getBottom();

                        int l,t,r,b;

                        // Clamped between the origin subview's size and the parent's size.
                        w1 = Math.min(x1 - x0, w1);
                        h1 = Math.min(y1 - y0, h1);

                        int currentW = subviewForChildView.getWidth();
                        int currentH = subviewForChildView.getHeight();
                        //never smaller than the subview the pinch view grew from
                        w1 = Math.max(currentW, w1);
                        h1 = Math.max(currentH, h1);

                        //centered on the subview the pinch view grew from
                        int centerX = subviewForChildView.getLeft() + currentW / 2;
                        int centerY = subviewForChildView.getTop() + currentH / 2;
                        // A subview 100 px wide at left 50 and a new width of 180 give centerX
                        // 100, l = 10 and r = 190.
                        l = centerX - w1 / 2;
                        t = centerY - h1 / 2;
                        r = centerX + w1 / 2;
                        b = centerY + h1 / 2;

                        //make sure pinchView is within the parent bounds
                        if(l<x0){
                            // Shifts rather than shrinks: with x0 = 0, l = -20 and w1 = 180, the
                            // view moves to 0..180.
                            r = x0 + w1;
                            l = x0;
                        }

                        if(r>x1){
                            l = x1 - w1;
                            r = x1;
                        }

                        if(t<y0){
                            b = y0 + h1;
                            t = y0;
                        }

                        if(b>y1){
                            t = y1 - h1;
                            b = y1;
                        }
                        Log.d(TAG, "scaling new item " + pinchViewIndex + ": " + l + " " + t + " " + r + " " + b);
                        pinchView.layout(l, t, r, b);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for the root chart or a chart with id 0. Otherwise it rebuilds the breadcrumbs up
     * to and including view and looks at the last flattened item. A Classification gives 0 when
     * the chart has an odd number of children and 1 when even; any other item gives 2. Children 0,
     * 2 and 5 give breadcrumbs [2, 5] and, with a Classification last, 0.
     */
    public int getGroupedBarChartTopItemsLayout(AssetAllocationGroupedBarChart view) {
        ArrayList<Integer> breadcrumbIds = new ArrayList<Integer>();
        int childNum = getChildCount();
        if (childNum == 1 || view.getId() == 0) {
            return 0;
        }

        // The walk stops at view, so a lower chart gets only the breadcrumbs that lead to it; if
        // view is not a child, all ids are used.
        for (int i=1;i<childNum;i++) {
            View child = getChildAt(i);
            breadcrumbIds.add(child.getId());
            if (view == child) {
                break;
            }
        }

        List<?> cats = holdingsManager.getFlattenedItemsForStyleWithBreadcrumbs(allocationStyle, breadcrumbIds, isFiltered);
        Object flattenedItem = cats.get(cats.size() - 1);
        if (flattenedItem instanceof Classification){
            return (childNum % 2 == 1) ? 0 : 1;
        }else {
            return 2;
        }
    }

    /**
     * Items for one bar chart: the style's empty classifications when the whole chart is empty or
     * the level's value is 0, otherwise the level's child classifications, and null when
     * holdingsManager finds no classification.
     */
    public List<Classification> getGroupedBarChartTopItems(AssetAllocationGroupedBarChart view) {
        if (emptyChart) {
            return Classification.emptyClassificationsForStyle(context, allocationStyle, true);
        }

        ArrayList<Integer> breadcrumbIds = new ArrayList<Integer>();
        int childNum = getChildCount();

        // A chart with id 0 keeps an empty breadcrumb list, so its items come from the root.
        if (view.getId() != 0) {
            for (int i=1;i<childNum;i++) {
                View child = getChildAt(i);
                breadcrumbIds.add(child.getId());
                if (view == child) {
                    break;
                }
            }
        }
        Classification group = holdingsManager.getClassificationForStyleWithBreadcrumbs(allocationStyle, breadcrumbIds, isFiltered);

        if (group != null){
            if (group.value == 0) {
                return Classification.emptyClassificationsForStyle(context, allocationStyle, true);
            }else {
                return group.classifications;
            }
        }

        return null;
    }

    /**
     * Top-level colors apply when only the root exists or the chart has id 0; child colors apply
     * at every deeper level.
     */
    @Override
    public int colorForGroupedBarChartItem(AssetAllocationGroupedBarChart barChart, Classification classification) {
        if (getChildCount() == 1 || (barChart != null && barChart.getId() == 0)) {
            return Classification.colorForTopLevelClassification(allocationStyle, classification);
        }
        return Classification.colorForChildClassification(classification);
    }

    @Override
    public int textColorForGroupedBarChartItem(AssetAllocationGroupedBarChart barChart, Classification classification) {
        // Top-level items with holdings or a non-zero value get the default text color for a fixed
        // set of indices per style, some depending on FlavorUtils.isPC(); all other top-level
        // items are white. Items below the top take their color from their value and one-day
        // change.
        if (getChildCount() == 1 || (barChart != null && barChart.getId() == 0)) {
            // Top items
            boolean hasLeaf = (classification.assets != null && !classification.assets.isEmpty());
            if (hasLeaf || classification.value != 0) {
                if (allocationStyle.equalsIgnoreCase("usStockSector")) {
                    // Sector
                    if (classification.index == 1
                        || classification.index == 10
                        || classification.index == 3
                        || classification.index == 4
                        || classification.index == 5
                        || (classification.index == 7 && !FlavorUtils.isPC())
                        || classification.index == 8
                        || (classification.index == 9 && !FlavorUtils.isPC())) {
                        return PCColors.defaultTextColor();
                    }
                } else {
                    // Asset Class
                    if (classification.index == 1
                        || classification.index == 2
                        || classification.index == 6
                        || classification.index == 3
                        || classification.index == 4
                        || (classification.index == 5 && !FlavorUtils.isPC())) {
                        return PCColors.defaultTextColor();
                    }
                }
            }
            return Color.WHITE; // Default
        }

        return PCColors.textColorForClassification(classification.value, classification.oneDayPercentChange, classification.oneDayValueChange);
    }

    @Override
    public String labelForGroupedBarChartItem(Classification classification) {
        // A null classification gives an empty label.
        return classification == null ? "" : classification.classificationTypeName;
    }

    /**
     * Flattened items for the breadcrumbs down to and including treeMap; unlike the bar chart
     * methods, there is no id 0 or empty-chart case.
     */
    @Override
    public List<? extends Object> valuesForTreeMap(AssetAllocationTreeMap treeMap) {
        ArrayList<Integer> breadcrumbIds = new ArrayList<Integer>();
        int childNum = getChildCount();

        for (int i=1;i<childNum;i++) {
            View child = getChildAt(i);
            breadcrumbIds.add(child.getId());
            if (treeMap == child) {
                break;
            }
        }

        return holdingsManager.getFlattenedItemsForStyleWithBreadcrumbs(allocationStyle, breadcrumbIds, isFiltered);
    }

    /**
     * Nodes are sized by the holding's value, not by percentOfTMV as in valueForItem.
     */
    @Override
    public double valueForTreeMapNode(AssetAllocationTreeMapNode node) {
        return node.holding.value;
    }

    @Override
    public String labelForTreeMapNode(AssetAllocationTreeMapNode node) {
        Holding h = node.holding;
        // Crypto holdings are labeled by their currency, others by ticker, or by description when
        // the ticker is null or empty.
        if (h.isCrypto()) {
            return h.getCryptocurrency();
        }
        return (h.ticker == null || h.ticker.isEmpty()) ? h.description : h.ticker;
    }

    @Override
    public int colorForTreeMapNode(AssetAllocationTreeMapNode node) {
        return ChartUtils.colorForClassificationHolding(node.holding);
    }

    @Override
    public int textColorForTreeMapNode(AssetAllocationTreeMapNode node) {
        Holding holding = node.holding;
        return PCColors.textColorForClassification(holding.value, holding.oneDayPercentChange, holding.oneDayValueChange);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until holdings are queried, every event is consumed and ignored.
        if(!holdingsManager.holdingsQueried())return true;

        int action = event.getAction();
        // Masking drops the pointer index bits, so pointer down and up match their constants for
        // any finger.
        action &= MotionEvent.ACTION_MASK;

        ViewGroup topGroupView = (ViewGroup) getChildAt(getChildCount() - 1);
        boolean isBarChartView = topGroupView instanceof AssetAllocationGroupedBarChart;

        // During a push or pop animation, or with no delegate, events are consumed but not
        // handled.
        if (delegate != null && !pushingAnimation && !poppingAnimation) {

            int touchx = (int) event.getX();
            int touchy = (int) event.getY();

            if (action == MotionEvent.ACTION_DOWN) {
                Log.d(TAG, "ACTION_DOWN");
                pinchViewAdded = false;
                touchStartX = touchx;
                touchStartY = touchy;
                // The touched subview is chosen at ACTION_DOWN and used at ACTION_UP for a tap.
                pinchViewIndex = subviewIndexForTouch(touchx, touchy, topGroupView);
            }

            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                Log.d(TAG, "ACTION_POINTER_DOWN");
                isDragging = true;
            }

            // Every handled event reaches the scale detector, which calls PinchGestureListener
            // once a pinch is recognized.
            scaleGesture.onTouchEvent(event);

            if (action == MotionEvent.ACTION_POINTER_UP) {
                Log.d(TAG, "ACTION_POINTER_UP");
            }

            if (action == MotionEvent.ACTION_UP) {
                Log.d(TAG, "ACTION_UP");
                // A tap pushes only on a bar chart, with one finger and no view added by a pinch.
                // A pinch that added a view leaves pinchViewAdded set, so the lift that ends it is
                // not also a tap.
                if (isBarChartView && !pinchViewAdded && !isDragging) {
                    // Handle click
                    if (pinchViewIndex == -1) {
                        pinchViewAdded = false;
                        return true;
                    }
                    // see if class name is valid
                    String className = delegate.onAssetAllocationChartClassNameForPosition(pinchViewIndex);
                    if (!className.isEmpty()) {
                        pushDepth(pinchViewIndex, className, false);
                    }
                }

                // Resets per-gesture state for the next ACTION_DOWN.
                pinchViewAdded = false;
                pinchViewIndex = -1;
                isDragging = false;

            }
            return true;
        }
        return true;
    }

    /**
     * Every child, pushed or not, fills the chart's full bounds; children resized by a pinch keep
     * their bounds until the chart's layout changes.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).layout(0, 0, r - l, b - t);
            }
        }
    }

    /**
     * Reloads the root chart and reports the root-level items to the delegate. It returns false,
     * with no reload, when levels are pushed or holdings aren't queried yet.
     */
    public boolean loadAssetAllocation() {
        // Computed before the early returns, so the empty state is current whenever the root chart
        // next asks for items.
        emptyChart = holdingsManager.isClassificationForStyleEmpty(allocationStyle, isFiltered);
        if (getChildCount() != 1) return false; // more than just one child (bar chart) subview.  Then don't do update.
        if(!holdingsManager.holdingsQueried())return false;
        Log.d(TAG, "loadAssetAllocation");

        //
        // Reload the root bar chart from its data source
        //
        setClickable(true);
        AssetAllocationGroupedBarChart bcv = (AssetAllocationGroupedBarChart)getChildAt(getChildCount() - 1);
        bcv.reloadData();

        List cats;

        // An empty breadcrumb list asks for root-level items.
        ArrayList<Integer> breadcrumbIds = new ArrayList<Integer>();
        if (delegate != null) {
            cats = holdingsManager.getFlattenedItemsForStyleWithBreadcrumbs(allocationStyle, breadcrumbIds, isFiltered);
            delegate.onAssetAllocationChartAssetBreakdownsDidChange(this, cats, updateDirection);
        }

        return true;
    }
}
