/*
 * Shows an empty-state screen as a centered vertical column: icon, bold title, three-line message
 * and a positive-styled button. init builds all four views in each constructor. The resource-id
 * constructor then fills in the icon, title and message, and the setters can replace them later.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ButtonUtils;

public class PCZeroStateView extends LinearLayout {
	public ImageView icon;
	public DefaultTextView title, message;
	public Button button;

	/**
	 * A null listener leaves the button without a click handler.
	 */
	public PCZeroStateView(Context context, View.OnClickListener l) {
		super(context);

		init();

		if (l != null) {
			button.setOnClickListener(l);
		}
	}

	/**
	 * Used for inflation; it builds the same views but attaches no click listener.
	 */
	public PCZeroStateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public PCZeroStateView(Context context, int drawableResourceIdIcon, int resourceIdTitle, int resourceIdMessage, View.OnClickListener l) {
		this(context, l);

		setIcon(drawableResourceIdIcon);
		setTitleText(resourceIdTitle);
		setMessageText(resourceIdMessage);

		if (l != null) {
			button.setOnClickListener(l);
		}
	}

	private void init() {
		Context context = getContext();
		int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
		int doubleGutter = gutter * 2;

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);


		icon = new ImageView(context);
		title = new DefaultTextView(context);
		title.setBold(true);
		title.setTextSize(22);
		message = new DefaultTextView(context);
		message.setListLabelTextSize();
		message.setGravity(Gravity.CENTER_HORIZONTAL);
		// Fixes the message height at three lines, whatever the length of its text.
		message.setLines(3);

		LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLp.topMargin = gutter;
		LayoutParams messageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageLp.setMargins(doubleGutter, doubleGutter, doubleGutter, 0);

		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(title, titleLp);
		addView(message, messageLp);

		// button
		button = ButtonUtils.rectButtonWithTitle(context, R.string.link_account, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true);
		ButtonUtils.setButtonLayoutParamMargins(button, true, true);
		addView(button);
	}

	public void setIcon(int drawableId) {
		setIcon(getContext().getResources().getDrawable(drawableId));
	}

	public void setIcon(Drawable d) {
		icon.setImageDrawable(d);
	}

	public void setTitleText(int textId) {
		// An id of zero or below is not looked up; it sets empty text, so passing 0 blanks the
		// title.
		if (textId > 0) {
			title.setText(textId);
		} else {
			title.setText("");
		}
	}

	public void setMessageText(int stringId) {
		message.setText(stringId);
	}

	public void setButtonText(int textId) {
		button.setText(textId);
	}

}
