/*
 * A form field for picking an account. A title sits on top, then either the chosen account's
 * details or a placeholder text in the same area, an arrow at the right, a 1dp underline and an
 * optional one-line footer. The placeholder is aligned to the top and bottom of the account view,
 * so the two overlap, and setAccount toggles which one shows. The account view becomes INVISIBLE
 * rather than GONE, so it keeps the height the placeholder borrows. setEnabled hides the arrow and
 * underline when the field is disabled.
 */
package com.bridezo.pcapandroid.core.ui.accountselector;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountListItem;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class SelectAccountView extends RelativeLayout {
    public DefaultTextView titleView;
    private PCAccountListItem accountInfoView;
    private DefaultTextView placeholderLabel;
    private ImageView arrow;
    private View underlineView;
    private DefaultTextView footerTextView;

    public SelectAccountView(Context context) {
        // Defaults to the "to" title and the "select an account" placeholder.
        this(context, R.string.to, R.string.select_an_account);
    }

    public SelectAccountView(Context context, @StringRes int titleResId, @StringRes int placeholderResId) {
        super(context);

        int hPadding = TextViewUtils.horizontalPadding();
        int vPadding = TextViewUtils.outerVerticalPadding();

        titleView = new DefaultTextView(context);
        TextViewUtils.applyInputTitleAttributes(titleView);
        titleView.setPadding(hPadding, vPadding, hPadding, vPadding);
        titleView.setText(titleResId);

        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // alignWithParent makes RelativeLayout fall back to the parent's edges when an anchor view
        // is GONE; every child below sets it for the same reason.
        titleLayoutParams.alignWithParent = true;

        addView(titleView, titleLayoutParams);

        arrow = new ImageView(context);
        // Gets a generated id because the account view and placeholder anchor to it with LEFT_OF.
        arrow.setId(ViewUtils.generateViewId());

        arrow.setImageDrawable(DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right), PCColors.defaultTextColor()));

        final LayoutParams arrowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.alignWithParent = true;
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        addView(arrow, arrowLayoutParams);

        accountInfoView = getAccountInfoView(context);
        LayoutParams accountLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        accountLayoutParams.alignWithParent = true;
        accountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        accountLayoutParams.addRule(BELOW, titleView.getId());
        // LEFT_OF keeps the account text clear of the arrow on the right.
        accountLayoutParams.addRule(LEFT_OF, arrow.getId());

        // Applies the two-line input fonts: the top fonts to the upper left and right labels, and
        // the bottom fonts to the lower ones.
        TextViewUtils.applyTextInputTwoLineComponentTopInputFont(accountInfoView.getLeftLabel());
        TextViewUtils.applyTextInputTwoLineComponentBottomInputFont(accountInfoView.getBottomLeftLabel());
        TextViewUtils.applyTextInputTwoLineComponentTopInputFont(accountInfoView.getRightLabel());
        TextViewUtils.applyTextInputTwoLineComponentBottomInputFont(accountInfoView.getBottomRightLabel());

        accountInfoView.setLayoutParams(accountLayoutParams);
        addView(accountInfoView);

        placeholderLabel = new DefaultTextView(context);
        TextViewUtils.applyInputTextAttributes(placeholderLabel);
        placeholderLabel.setPadding(hPadding, vPadding, hPadding, vPadding);
        placeholderLabel.setTextColor(PCColors.textInputPlaceholderColor());
        placeholderLabel.setText(context.getString(placeholderResId));
        placeholderLabel.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams placeholderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        placeholderParams.alignWithParent = true;
        // Aligning to both the top and bottom of the account view lays the placeholder over it at
        // the same height.
        placeholderParams.addRule(RelativeLayout.ALIGN_TOP, accountInfoView.getId());
        placeholderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        placeholderParams.addRule(RelativeLayout.LEFT_OF, arrow.getId());
        placeholderParams.addRule(RelativeLayout.ALIGN_BOTTOM, accountInfoView.getId());
        addView(placeholderLabel, placeholderParams);

        // Edits the arrow's params after it was added, once the account view exists to anchor to,
        // so the arrow spans the account row's height. The rules apply at the next layout.
        final LayoutParams arrowParams = (LayoutParams)arrow.getLayoutParams();
        arrowParams.addRule(RelativeLayout.ALIGN_TOP, accountInfoView.getId());
        arrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, accountInfoView.getId());

        underlineView = new View(context);
        underlineView.setId(ViewUtils.generateViewId());
        underlineView.setBackgroundColor(PCColors.textInputFooterColor());

        // 1dp is converted to pixels for the line height. The side margins match the text padding,
        // so the line lines up with the text.
        LayoutParams lineLP = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, 1));
        lineLP.leftMargin = hPadding;
        lineLP.rightMargin = hPadding;
        lineLP.bottomMargin = vPadding;
        lineLP.alignWithParent = true;
        lineLP.addRule(BELOW, accountInfoView.getId());
        addView(underlineView, lineLP);

        footerTextView = new DefaultTextView(context);
        footerTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyListItemSubtitleAttributes(footerTextView);
        footerTextView.setSingleLine();
        footerTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Hidden until setFooterLabel receives non-empty text.
        footerTextView.setVisibility(View.GONE);
        footerTextView.setGravity(Gravity.BOTTOM | Gravity.START);

        LayoutParams footerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerLayoutParams.leftMargin = hPadding;
        footerLayoutParams.rightMargin = hPadding;
        footerLayoutParams.alignWithParent = true;
        footerLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        footerLayoutParams.addRule(BELOW, underlineView.getId());
        addView(footerTextView, footerLayoutParams);
    }

    public PCAccountListItem getAccountInfoView(Context context) {
        // Restores the normal font style on the right label after the superclass handles a closed
        // account.
        return new PCAccountListItem(context) {
            @Override
            public void setAccountClosed(boolean isClosed) {
                super.setAccountClosed(isClosed);
                getRightLabel().setFontStyleNormal();
            }
        };
    }

    public void setFooterLabel(String footerLabel) {
        // Null or empty text hides the footer and leaves the earlier text in place, hidden.
        if (TextUtils.isEmpty(footerLabel)) {
            footerTextView.setVisibility(View.GONE);
        } else {
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText(footerLabel);
        }
    }

    public void setAccount(Account account) {
        // A null account shows the placeholder. The account view turns INVISIBLE instead of GONE
        // so it keeps its height, which the placeholder aligns to.
        placeholderLabel.setVisibility(account == null ? VISIBLE : GONE);
        accountInfoView.setVisibility(account == null ? INVISIBLE : VISIBLE);
        if (account != null) {
            // Always passes true as the current flag.
            accountInfoView.setDefaultView(account, true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When disabled the arrow is GONE, so through alignWithParent the LEFT_OF rules fall back
        // to the parent edge and the account text can reach the right side.
        arrow.setVisibility(enabled ? VISIBLE : GONE);
        underlineView.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setLabel(@StringRes int label, boolean placeholder) {
        // The flag chooses the placeholder color or the normal text color.
        if (placeholder) {
            placeholderLabel.setTextColor(PCColors.textInputPlaceholderColor());
        } else {
            placeholderLabel.setTextColor(PCColors.defaultTextColor());
        }
        placeholderLabel.setText(label);
        // Clearing the account makes the label visible.
        setAccount(null);
    }

}
