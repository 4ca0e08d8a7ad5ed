/*
 * Lays out a vertical, horizontally centered pair of buttons shown below a form's lists. Callers
 * set titles through updateData and visibility through updateButtonState. Clicks go to the
 * delegate as the ordinal of the matching enum constant.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;

public class PCFormFieldListGroupFooterView extends LinearLayout {

	public interface PCFormFieldListGroupFooterViewDelegate {
		void didClickPromptListGroupFooterViewButton(int control);
	}

	/**
	 * The delegate receives ordinal(), so primary is 0 and secondary is 1; reordering the
	 * constants changes the reported values.
	 */
	public enum PCFormFieldListGroupFooterViewButtons {
		PCFormFieldListGroupFooterViewButtonPrimary,
		PCFormFieldListGroupFooterViewButtonSecondary,
	}

	private final Button mPrimaryButton;
	private final Button mSecondaryButton;

	/**
	 * May be null, in which case clicks are ignored.
	 */
	private PCFormFieldListGroupFooterViewDelegate mDelegate;
	
	public void setDelegate(PCFormFieldListGroupFooterViewDelegate delegate) {
		this.mDelegate = delegate;
	}

	public PCFormFieldListGroupFooterView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);

		ButtonUtils.ButtonStyleType buttonStyleType = ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT;
		// Both buttons start with empty titles, and updateData fills them later.
		mPrimaryButton = ButtonUtils.rectButtonWithTitle(context, "", buttonStyleType, true);
		mPrimaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PCFormFieldListGroupFooterView.this.mDelegate == null) return;
				PCFormFieldListGroupFooterView.this.mDelegate.didClickPromptListGroupFooterViewButton(PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal());
			}
		});
		mSecondaryButton = ButtonUtils.rectButtonWithTitle(context, "", buttonStyleType, true);
		mSecondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PCFormFieldListGroupFooterView.this.mDelegate == null) return;
				PCFormFieldListGroupFooterView.this.mDelegate.didClickPromptListGroupFooterViewButton(PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonSecondary.ordinal());
			}
		});
		this.addView(mPrimaryButton);
		this.addView(mSecondaryButton);
	}

	public void updateData(@Nullable String primaryButtonTitle, @Nullable String secondaryButtonTitle) {
		// Empty titles are skipped, so the previous text and automation tag stay; the caller hides
		// that button instead.
		if (!TextUtils.isEmpty(primaryButtonTitle)) {
			mPrimaryButton.setText(primaryButtonTitle);
			AutomationUtils.setAutomationTagForComponent(primaryButtonTitle, mPrimaryButton);
		}
		if (!TextUtils.isEmpty(secondaryButtonTitle)) {
			mSecondaryButton.setText(secondaryButtonTitle);
			AutomationUtils.setAutomationTagForComponent(secondaryButtonTitle, mSecondaryButton);
		}
	}

	public void updateButtonState(boolean isPrimaryDisabled, boolean isSecondaryDisabled) {
		// The primary button's margins depend on whether the secondary is hidden, while the
		// secondary always gets the same margin arguments.
		ButtonUtils.setLayoutParamMargins(mPrimaryButton, false, isSecondaryDisabled);
		ButtonUtils.setLayoutParamMargins(mSecondaryButton, false, true);
		mPrimaryButton.setVisibility(isPrimaryDisabled ? View.GONE : View.VISIBLE);
		mSecondaryButton.setVisibility(isSecondaryDisabled ? View.GONE : View.VISIBLE);
	}

	/**
	 * For each button on its own, true selects the primary style color and false the neutral one.
	 */
	public void updateButtonStyle(boolean isPrimaryPrimaryStyle, boolean isSecondaryPrimaryStyle) {
		if (isPrimaryPrimaryStyle) {
			ButtonUtils.setPrimaryButtonStyleColor(mPrimaryButton);
		} else {
			ButtonUtils.setNeutralButtonStyleColor(mPrimaryButton);
		}
		if (isSecondaryPrimaryStyle) {
			ButtonUtils.setPrimaryButtonStyleColor(mSecondaryButton);
		} else {
			ButtonUtils.setNeutralButtonStyleColor(mSecondaryButton);
		}
	}

}
