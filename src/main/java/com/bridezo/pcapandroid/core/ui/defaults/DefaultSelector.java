/*
 * State-list background for rows. A pressed row shows the default background with a faint brand
 * tint. A row that is focused, checked, selected or disabled-and-focused shows a bordered
 * selection drawable in selectColor. Any other state shows a flat default colour. The two nested
 * drawables paint directly with their ShapeDrawable's Paint inside draw instead of relying on the
 * shape's own fill.
 */
package com.bridezo.pcapandroid.core.ui.defaults;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;

import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class DefaultSelector extends StateListDrawable {

	public DefaultSelector() {
		// The no-argument form uses the brand colour for selection and transparent for the default
		// state.
		this(FlavorUtils.getBrandColor());
	}
	
	public DefaultSelector(Integer selectColor) {
		this(selectColor,null);
	}
	
	public DefaultSelector(Integer selectColor, Integer defaultColor) {
		// StateListDrawable picks the first state added that matches, so pressed wins over the
		// selection states. The WILD_CARD entry must come last, or it would match everything. The
		// pressed tint always uses the brand colour, not selectColor.
		addState(DrawableUtils.STATE_PRESSED, new PressedBackgroundDrawable(FlavorUtils.getBrandColor()));
        // With a null selectColor no selection states are added, so focused or checked rows fall
        // through to the default colour.
        if (selectColor != null) {
            addState(DrawableUtils.STATE_FOCUSED, new SelectedBackgroundDrawable(selectColor));
            addState(DrawableUtils.STATE_CHECKED, new SelectedBackgroundDrawable(selectColor));
            addState(DrawableUtils.STATE_SELECTED, new SelectedBackgroundDrawable(selectColor));
            addState(DrawableUtils.STATE_DISABLED_FOCUSED, new SelectedBackgroundDrawable(selectColor));
		}

		addState(StateSet.WILD_CARD, new ColorDrawable(defaultColor == null ? Color.TRANSPARENT : defaultColor));
	}
	
	@Override
	public boolean isStateful() {
		// Always true, so the hosting view forwards its state changes to this drawable.
		return true;
	}
	
	public static class PressedBackgroundDrawable extends ShapeDrawable {
		
		private int color;
		
		public PressedBackgroundDrawable(int selectColor) {
			super(new RectShape());
			color = selectColor;
		}
		
		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			Paint paint = getPaint();
			
			/* Default Background */
			paint.setStyle(Paint.Style.FILL);
			// Filling with the default background first gives the 0.1-alpha tint an opaque base,
			// instead of letting whatever lies behind the view show through.
			paint.setColor(PCColors.defaultBackgroundColor());
			paint.setStrokeWidth(0);
			canvas.drawRect(bounds, paint);
			
			/* Tint Color */
			paint.setColor(PCColors.colorWithAlpha(color, 0.1f));
			canvas.drawRect(bounds, paint);
		}
	}
	
	public static class SelectedBackgroundDrawable extends ShapeDrawable {

		private int color;
		private boolean transparent;
		
		/**
		 * Widths are computed from the application context once per instance: 1dp for the inner
		 * stroke and 2dp for the outer.
		 */
		private int innerStrokeWidth = UIUtils.dpToPixel(ApplicationUtils.getApplicationContext(), 1);
		private int outerStrokeWidth = UIUtils.dpToPixel(ApplicationUtils.getApplicationContext(), 2);
		
		public SelectedBackgroundDrawable(int selectColor) {
			this(selectColor, false);
		}
		
		public SelectedBackgroundDrawable(int selectColor, boolean shouldBeTransparent) {
			super(new RectShape());
			color = selectColor;
			transparent = shouldBeTransparent;
		}
		
		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			Paint paint = getPaint();

			/* Default Background */
			if(!transparent) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(PCColors.defaultBackgroundColor());
				canvas.drawRect(bounds, paint);
			}

			/* Default Border */
			int defaultBorderWidth = UIUtils.dpToPixel(ApplicationUtils.getApplicationContext(), 1);
			// The outer border sits on a rectangle inset by 1dp and is stroked 2dp wide, using
			// selectColor at a 0.35 alpha factor.
			DrawableUtils.drawBorder(canvas, new RectF(bounds.left + defaultBorderWidth, bounds.top + defaultBorderWidth, bounds.right - defaultBorderWidth, bounds.bottom - defaultBorderWidth), paint, PCColors.colorWithAlpha(color, 0.35f), outerStrokeWidth);

			/* Inner Border */
			float offsetFloat = UIUtils.dpToPixel(ApplicationUtils.getApplicationContext(), 2) + (float)UIUtils.dpToPixel(ApplicationUtils.getApplicationContext(), 1) / 2.0f;
			DrawableUtils.drawBorder(canvas, new RectF(bounds.left + offsetFloat, bounds.top + offsetFloat, bounds.right - offsetFloat, bounds.bottom - offsetFloat), paint, color, innerStrokeWidth);
		}
		
	}
}
