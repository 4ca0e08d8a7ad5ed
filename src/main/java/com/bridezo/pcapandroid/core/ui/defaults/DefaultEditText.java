/*
 * Text input widget that sets its text size, typeface and input colours in the constructor, plus a
 * background built from the tinted current background and a transparent drawable. Its overrides
 * treat every size as sp and keep the typeface across input-type changes. On the back key it gives
 * up focus, then restores focusability on the next message-loop pass. A static helper builds a
 * two-state ColorStateList.
 */
package com.bridezo.pcapandroid.core.ui.defaults;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.TypefaceCache;
import com.bridezo.pcapandroid.util.TypefaceStyle;

public class DefaultEditText extends AppCompatEditText {
	
	public static final int INPUT_TEXT_HEIGHT = 45;
	
	public DefaultEditText(Context context) {
		super(context);
        setTextSize(DefaultTextView.getDefaultTextSize());
        setTypeface(TypefaceCache.getDefaultTypeface(context, TypefaceStyle.NORMAL));

		int textInputColor = PCColors.textInputColor();
		int placeholderColor = PCColors.textInputPlaceholderColor();
		setTextColor(textInputColor);
		setHintTextColor(placeholderColor);
		setBackground(DrawableUtils.getEnabledStateListDrawable(DrawableUtils.setDrawableColor(getBackground(), textInputColor), new ColorDrawable(Color.TRANSPARENT)));
	}
	
	@Override
	public void setTextSize(float size) {
		// Every size is taken as sp, so setTextSize(14) means 14sp at any display density.
		super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	@Override
	public void setInputType(int type) {

		// TextView.setInputType can swap the typeface, for example to monospace for password
		// types, so the current one is saved and reapplied afterwards.
		Typeface oldTypeFace = getTypeface();
		super.setInputType(type);
		setTypeface(oldTypeFace);
	}
	
	/*
	 * On back, drops focus and restores focusability on the next loop pass.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean result = super.onKeyPreIme(keyCode, event);
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Captured before setFocusable(false), because that call also clears
			// focusable-in-touch-mode and the original value would be lost.
			final boolean focusableTouchState = isFocusableInTouchMode();
			setFocusable(false);
			clearFocus();
			// Zero delay still defers the runnable until the current key event is handled, so the
			// view cannot take focus back during back processing.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setFocusable(true);
					setFocusableInTouchMode(focusableTouchState);
				}
			}, 0);
		}
		// Returns super's result so the back key's usual pre-IME handling is preserved.
		return result;
	}

	/**
	 * @param normalColor - color for normal state.
	 * @param disabledColor - color for disabled state.
	 * @return - normal state backgroundColor for widgets.
	 */
	public static ColorStateList getColorStateList(int normalColor, int disabledColor){
		// ColorStateList uses the first spec that matches, so the disabled spec must come before
		// the empty catch-all; reversed, normalColor would match every state.
		ColorStateList colorStateList =  new ColorStateList(new int[][]{
				new int[]{-android.R.attr.state_enabled},
				new int[]{},
		},
				new int[]{
						disabledColor,
						normalColor,
				}
		);
		return colorStateList;
	}
}
