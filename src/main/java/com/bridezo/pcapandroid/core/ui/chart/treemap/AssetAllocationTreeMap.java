package com.bridezo.pcapandroid.core.ui.chart.treemap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.Holding;

import java.util.ArrayList;
import java.util.List;

/**
 * A treemap that places one item view per holding by recursively splitting the list in two, sizing
 * each half by its share of the total value.
 */
public class AssetAllocationTreeMap extends ViewGroup {


    public AssetAllocationTreeMapDataSource dataSource;

    public boolean displayLabels = false;

    public boolean initialized = false;

    public AssetAllocationTreeMap(Context context) {
        this(context, null);
    }

    public AssetAllocationTreeMap(Context context, AssetAllocationTreeMapDataSource dataSource) {
        super(context);

        this.setBackgroundColor(Color.WHITE);

        this.dataSource = dataSource;
    }

    public interface AssetAllocationTreeMapDataSource {
        List<? extends Object> valuesForTreeMap(AssetAllocationTreeMap tree);

        //texts
        String labelForTreeMapNode(AssetAllocationTreeMapNode node);

        //values
        double valueForTreeMapNode(AssetAllocationTreeMapNode node);

        //colors
        int colorForTreeMapNode(AssetAllocationTreeMapNode node);
        int textColorForTreeMapNode(AssetAllocationTreeMapNode node);
    }

    private void relayout() {
        // The first pass creates views. Later passes reuse existing children by index.
        boolean forceRebuild = !initialized;

        this.resizeNodes(forceRebuild);

        initialized = true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relayouts on every layout pass, whether or not the bounds changed.
        this.relayout();
    }

    /**
     * Computes spatial data (including layout) for tree nodes in the subtree rooted at the given node.
     * @param rectangle rectangle in which the nodes should be placed
     * @param nodes nodes in the subtree of this node
     * @param originalWidth width of the original node
     * @param originalHeight height of the original node
     * @param depth depth of the tree
     * @param createNew whether or not we need to create a new AssetAllocationItemView, or reuse the old one we have
     */
    public void calcNodePositions(Rect rectangle, List<AssetAllocationTreeMapNode> nodes, int originalWidth, int originalHeight, int depth, boolean createNew) {
        if(this.dataSource == null)
            return;

        //render or reuse an existing view
        if(nodes.size() <= 1) {
            // Every split leaves both halves non-empty, and resizeNodes skips empty lists, so
            // exactly one node reaches here.
            AssetAllocationTreeMapNode leaf = nodes.get(0);

            String label = this.dataSource.labelForTreeMapNode(leaf);

            // A leaf's index is its position in the data list. Recursion visits leaves in list
            // order, so the child at that index is the leaf's view. Leaves beyond the current
            // child count get newly appended views.
            if(createNew || leaf.index >= this.getChildCount()) {
                //new view
                AssetAllocationItemView view = new AssetAllocationItemView(this.getContext());
                view.layout(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);

                //add to children
                view.setIndex(leaf.index);
                view.setUniqueId(leaf.holding.sourceAssetId);

                view.setColor(this.dataSource.colorForTreeMapNode(leaf), this.dataSource.textColorForTreeMapNode(leaf));

                if(this.displayLabels) {
                    view.setText(label);
                } else {
                    view.setText("");
                }

                this.addView(view);
            } else {
                //reuse
                AssetAllocationItemView view = (AssetAllocationItemView) this.getChildAt(leaf.index);
                view.layout(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);
                view.setUniqueId(leaf.holding.sourceAssetId);

                view.setColor(this.dataSource.colorForTreeMapNode(leaf), this.dataSource.textColorForTreeMapNode(leaf));

                if(this.displayLabels) {
                    view.setText(label);
                } else {
                    view.setText("");
                }
            }
            return;
        }

        //ready to divide
        double totalValue = 0;
        for(AssetAllocationTreeMapNode node : nodes) {
            // Non-positive values count as zero throughout the split.
            double value = this.dataSource.valueForTreeMapNode(node);
            if(value > 0) {
                totalValue += value;
            }
        }

        double leftValue = 0;
        int leftIndex = nodes.size() - 1;
        double halfValue = totalValue/2;
        // leftIndex becomes the first index reached once the running sum exceeds half the total.
        // Example: values 50, 30, 20 have half 50; the sum reaches 80 before index 2, giving left
        // [50, 30] and right [20]. If the sum never exceeds half, the last node alone goes right.
        for(int i = 0; i < nodes.size(); i ++) {
            if(leftValue > halfValue) {
                leftIndex = i;
                break;
            }
            AssetAllocationTreeMapNode node = nodes.get(i);
            double value = this.dataSource.valueForTreeMapNode(node);
            if(value > 0) {
                leftValue += value;
            }
        }

        // Guarantees that the left half is never empty.
        if(leftIndex < 1)
            leftIndex = 1;

        List<AssetAllocationTreeMapNode> leftNodes = nodes.subList(0, leftIndex);
        List<AssetAllocationTreeMapNode> rightNodes = nodes.subList(leftIndex, nodes.size());

        //compute total left value
        double leftTotal = 0;
        for(AssetAllocationTreeMapNode node : leftNodes) {
            double value = this.dataSource.valueForTreeMapNode(node);
            if(value > 0) {
                leftTotal += value;
            }
        }

        //compute total right value
        double rightTotal = 0;
        for(AssetAllocationTreeMapNode node : rightNodes) {
            double value = this.dataSource.valueForTreeMapNode(node);
            if(value > 0) {
                rightTotal += value;
            }
        }

        int newWidth, newHeight;

        //figure out container ratio
        double leftRatio;
        if(leftTotal + rightTotal > 0) {
            leftRatio = leftTotal / (leftTotal + rightTotal);
        } else {
            //no value; split the container equally
            leftRatio = 1/2.0;
        }

        int newWidth2, newHeight2;

        Rect rect1, rect2;
        // Splits across the longer side. Ties split the height.
        if(originalWidth > originalHeight) {
            //container width > height
            newWidth = (int)(originalWidth * leftRatio);
            // The second part takes the remainder so truncation loses no pixels. Example: width
            // 300 at ratio 0.8 gives 240 and 60.
            newWidth2 = originalWidth - newWidth;

            //left container
            rect1 = new Rect(rectangle.left, rectangle.top, rectangle.left + newWidth, rectangle.top + originalHeight);

            //right container
            rect2 = new Rect(rectangle.left + newWidth, rectangle.top, rectangle.left + newWidth + newWidth2, rectangle.top + originalHeight);

            newHeight = newHeight2 = originalHeight;
        } else if(leftValue == 0) {
            //no value at all; collapse both areas
            rect1 = new Rect(rectangle.left, rectangle.top, rectangle.left, rectangle.top);
            rect2 = new Rect(rectangle.left, rectangle.top, rectangle.left, rectangle.top);
            newWidth = newWidth2 = newHeight = newHeight2 = 0;
        } else {
            //container width <= height
            newHeight = (int)(originalHeight * leftRatio);
            newHeight2 = originalHeight - newHeight;

            //left container
            rect1 = new Rect(rectangle.left, rectangle.top, rectangle.left + originalWidth, rectangle.top + newHeight);

            //right container
            rect2 = new Rect(rectangle.left, rectangle.top + newHeight, rectangle.left + originalWidth, rectangle.top + newHeight + newHeight2);

            newWidth = newWidth2 = originalWidth;
        }

        int newDepth = depth + 1;

        // Left before right keeps the visit order equal to list order, which the child indexes
        // depend on.
        this.calcNodePositions(rect1, leftNodes, newWidth, newHeight, newDepth, createNew);

        this.calcNodePositions(rect2, rightNodes, newWidth2, newHeight2, newDepth, createNew);
    }

    public AssetAllocationTreeMapDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(AssetAllocationTreeMapDataSource dataSource) {
        this.dataSource = dataSource;
        this.reloadData();
    }

    /**
     * Each raw value is cast to Holding, so any other type throws ClassCastException. The holding
     * is cloned, and the node's index is its list position.
     */
    public List<AssetAllocationTreeMapNode> getData() {
        if(dataSource == null)
            return null;

        List<? extends Object> rawList = dataSource.valuesForTreeMap(this);

        List<AssetAllocationTreeMapNode> nodes = new ArrayList<AssetAllocationTreeMapNode>();

        int size = rawList.size();
        for(int i = 0; i < size; i ++) {
            Holding holding = (Holding)rawList.get(i);
            Holding holdingCopy = (Holding)holding.clone();
            nodes.add(new AssetAllocationTreeMapNode(holdingCopy, nodes.size()));
        }

        return nodes;
    }

    public void resizeNodes(boolean createNew) {
        List<AssetAllocationTreeMapNode> nodes = this.getData();

        int width = this.getWidth();
        int height = this.getHeight();

        // A null list leaves the existing children as they are.
        if(nodes == null)
            return;

        // The first pass builds every view anew, and children past the end of the list belong to
        // holdings that are gone, so both are removed before the nodes are placed.
        int keep = createNew ? 0 : nodes.size();
        if(this.getChildCount() > keep)
            this.removeViews(keep, this.getChildCount() - keep);

        if(nodes.isEmpty())
            return;

        Rect rect = new Rect(0, 0, width, height);

        //split the nodes recursively until every node has a frame
        this.calcNodePositions(rect, nodes, width, height, 0, createNew);
    }

    public void reloadData() {
        // Passing false reuses existing views where indexes match.
        this.resizeNodes(false);

        this.invalidate();
    }

    public void setDisplayLabels(boolean display) {
        if(this.displayLabels != display) {
            this.displayLabels = display;
            this.relayout();
        }
    }

    public boolean getDisplayLabels() {
        return this.displayLabels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touches pass to the parent.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
