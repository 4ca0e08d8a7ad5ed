/*
 * Abstract header row that shows an account's aggregation status next to two PCB info buttons,
 * each of which opens its own explanatory dialog. The constructor gives the view an id and a
 * background and creates the info buttons. The status area comes from createStatusView(), which
 * must run before setAccountStatus() because that method uses statusView, indicatorView and
 * progressView. Subclasses fill the rest of the row in setAccount().
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.widget.AnimatedDotIndicatorView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;

public abstract class AccountStatusHeaderView extends RelativeLayout {

    public FrameLayout statusView;
    public ProgressBar progressView;
    public AnimatedDotIndicatorView indicatorView;
    public ImageButton topInfoBtn;
    public ImageButton middleInfoBtn;

    /**
     * Integer.MIN_VALUE marks a size that has not been set. The getters replace it with the
     * indicator's default size, so a subclass can set both fields before createStatusView() to
     * pick its own size.
     */
    public int statusHeight = Integer.MIN_VALUE;
    public int statusWidth = Integer.MIN_VALUE;

    public AccountStatusHeaderView(Context context) {
        super(context);
        setId(ViewUtils.generateViewId());
        ViewUtils.setDefaultBackgroundColor(this);
        createInfoButtons(context);
    }

    public void createStatusView(Context context) {
        statusView = new FrameLayout(context);
        statusView.setId(ViewUtils.generateViewId());
        // These locals shadow the fields. Calling the getters also sets the fields, so later calls
        // return the same size.
        int statusWidth = getStatusWidth();
        int statusHeight = getStatusHeight();
        // The dot indicator and the progress bar share one centered size and overlap in the
        // FrameLayout. setAccountStatus() keeps at most one of them visible.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(statusWidth, statusHeight);
        params.gravity = Gravity.CENTER;
        indicatorView = new AnimatedDotIndicatorView(context);
        indicatorView.setVisibility(GONE);
        indicatorView.setBackgroundColor(Color.TRANSPARENT);
        indicatorView.setId(ViewUtils.generateViewId());
        indicatorView.setFocusable(false);
        statusView.addView(indicatorView, params);

        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(GONE);
        progressView.setId(ViewUtils.generateViewId());
        params = new FrameLayout.LayoutParams(statusWidth, statusHeight);
        params.gravity = Gravity.CENTER;
        statusView.addView(progressView, params);

        // INVISIBLE, unlike GONE, keeps the status area's space in the layout, so the row does not
        // shift when the status later appears.
        statusView.setVisibility(INVISIBLE);
    }

    public void createInfoButtons(Context context) {
        int gutter = (int) context.getResources().getDimension(R.dimen.gutter);
        topInfoBtn = ButtonUtils.infoButton(context);
        topInfoBtn.setId(ViewUtils.generateViewId());
        topInfoBtn.setVisibility(GONE);
        topInfoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.displayGenericDialog(getContext(), R.string.program_balance_pcb_info, null);
            }
        });

        middleInfoBtn = ButtonUtils.infoButton(context);
        middleInfoBtn.setId(ViewUtils.generateViewId());
        middleInfoBtn.setVisibility(GONE);
        middleInfoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.displayGenericDialog(getContext(), R.string.account_tooltip_pcb_info, null);
            }
        });

        int infoButtonSize = ButtonUtils.getInfoButtonSize(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(infoButtonSize, infoButtonSize);
        int topBottomMargin = 0;
        // Phones get a gutter-wide right margin on the top button; tablets get none.
        int rightMargin = DeviceUtils.isTablet(context) ? 0 : gutter;
        params.setMargins(0, topBottomMargin, rightMargin, topBottomMargin);
        topInfoBtn.setLayoutParams(params);

        // A new params object is used so the middle button does not pick up the top button's
        // margins.
        params = new LinearLayout.LayoutParams(infoButtonSize, infoButtonSize);
        middleInfoBtn.setLayoutParams(params);
    }

    /**
     * If only one dimension was set, the first getter call for the unset one resets both fields to
     * the default size.
     */
    public int getStatusHeight() {
        if(statusHeight == Integer.MIN_VALUE){
            statusHeight = statusWidth = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
        }
        return statusHeight;
    }

    public int getStatusWidth() {
        if(statusWidth == Integer.MIN_VALUE){
            statusHeight = statusWidth = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
        }
        return statusWidth;
    }

    public abstract void setAccount(Account account, DateRangeType dateRangeType);

    /**
     * The status is shown only in age-based view for accounts with an icon. The aggregation
     * animation wins over the dot. If neither applies, the container becomes visible but its
     * children keep their earlier visibility.
     */
    public void setAccountStatus(Account account, boolean ageBasedView) {
        int iconResource = account.getIconResouce();
        // -1 from getIconResouce() means the account has no status icon, so the status area stays
        // hidden.
        if (ageBasedView && iconResource != -1) {
            if (account.displayAggregationAnimation()) {
                indicatorView.setVisibility(GONE);
                progressView.setVisibility(VISIBLE);
            } else if (account.displayIndicatorDot()) {
                indicatorView.updateColor(account.getIconColor());
                indicatorView.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
            }
            statusView.setVisibility(VISIBLE);
        } else {
            statusView.setVisibility(INVISIBLE);
            indicatorView.setVisibility(GONE);
            progressView.setVisibility(GONE);
        }
    }

    public AnimatedDotIndicatorView getIndicatorView() {
        return indicatorView;
    }
}
