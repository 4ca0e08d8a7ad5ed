/*
 * Puts every child into one inner RelativeLayout and sizes it as a weighted share of this
 * horizontal row's width, with separate shares for landscape and portrait. Each of the three
 * weight setters stores both pairs and then calls setLayoutParams. setLayoutParams reads the
 * current orientation, sets the chosen sum as this row's weight sum and gives the inner layout
 * zero width with the chosen weight. The constructor starts with 1 of 1, so the inner layout fills
 * the full width until other weights are set.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class WeightedLayout extends LinearLayout {
	private RelativeLayout layout;

	/**
	 * The inner layout gets weight divided by total weight sum of the row's width, for example 1
	 * of 2 is half.
	 */
	private int landscapeTotalWeightSum;

	private int landscapeWeight;

	private int portraitTotalWeightSum;

	private int portraitWeight;

	public WeightedLayout(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.HORIZONTAL);
		
		layout = new RelativeLayout(context);
		super.addView(layout);
		
		setNoWeights();
	}

	public void addView(View child) {
		if(child == layout) {
			// the inner layout itself is added directly to this view; all other views go into the inner layout
			super.addView(child);
		}
		else {
			addViewToLayout(child);
		}
	}
	
	/**
	 * Children added this way span the inner layout's full width and wrap their height.
	 */
	public void addViewToLayout(View child) {
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.addView(child, params);
	}
	
	public void addViewToLayout(View child, RelativeLayout.LayoutParams params) {
		layout.addView(child, params);
	}
	
	/**
	 * Landscape gives 1 of 2, so half the width; portrait gives 3 of 4, so three quarters.
	 */
	public void setDefaultWeights() {
		landscapeTotalWeightSum = 2;
		landscapeWeight = 1;
		portraitTotalWeightSum = 4;
		portraitWeight = 3;
		setLayoutParams();
	}
	
	public void setNoWeights() {
		landscapeTotalWeightSum = 1;
		landscapeWeight = 1;
		portraitTotalWeightSum = 1;
		portraitWeight = 1;
		setLayoutParams();
	}
	
	public void setWeights(int landWeightSum, int landWeight, int portWeightSum, int portWeight) {
		landscapeTotalWeightSum = landWeightSum;
		landscapeWeight = landWeight;
		portraitTotalWeightSum = portWeightSum;
		portraitWeight = portWeight;
		setLayoutParams();
	}
	
	/**
	 * The orientation is read only when this runs, and any orientation other than portrait uses
	 * the landscape pair.
	 */
	public void setLayoutParams() {
		int weightSum = landscapeTotalWeightSum;
		int weight = landscapeWeight;
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			weightSum = portraitTotalWeightSum;
			weight = portraitWeight;
		}
		this.setWeightSum(weightSum);
		// Zero width plus a weight lets LinearLayout hand out space by weight; with the portrait
		// defaults the inner layout gets 3 of 4, or 75%, of the row.
		LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		layout.setLayoutParams(params);
	}
}
