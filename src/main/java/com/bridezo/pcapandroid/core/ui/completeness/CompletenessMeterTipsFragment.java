/*
 * Builds in code a card that shows one completeness-meter tip: an icon, a step title, summary
 * text, a column of action buttons and an info button that may be hidden. setMeterInfoTip stores
 * the tip and a listener. onCreateView builds the view tree through setupUI and finds the title,
 * summary and button-column views by the ids setupUI gave them. onStart then calls updateUI, which
 * fills those views from the stored tip. An action button logs analytics, broadcasts a pending
 * navigation to its action's URL and notifies the listener. The info button either offers a skip
 * dialog or shows why the tip is unavailable.
 */
package com.bridezo.pcapandroid.core.ui.completeness;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.manager.CompletenessMeterManager;
import com.bridezo.pcapandroid.core.model.CompletenessMeterInfo;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.EllipseImageView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UIUtils;

/**
 * Displays completeness meter tips
 */
public class CompletenessMeterTipsFragment extends BaseFragment {
    /**
     * The tip on display; while it is null, updateUI does nothing and the views keep their empty
     * state.
     */
    private CompletenessMeterInfo.CompletenessMeterStepTip mTips;
    /**
     * Notified after an action button has broadcast its navigation; it may be null, and it is read
     * at click time, so replacing it also affects buttons that already exist.
     */
    private CompletenessMeterFragment.OnHandleClickListener mListener;

    private EllipseImageView fIconImageView;
    private DefaultTextView fStepTitle;
    private DefaultTextView fTipTitle;
    private LinearLayout fButtonLayout;
    private ImageButton fInfoButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // setupUI returns null when there is no activity; the lookups are then skipped and the
        // fragment has no view.
        View view = setupUI();
        if (view != null) {
            // These lookups only succeed because setupUI set the same resource ids on the views it
            // created; the icon and info button are instead kept directly in fields by setupUI.
            fStepTitle = view.findViewById(R.id.completeness_meter_tip_step_title);
            fTipTitle = view.findViewById(R.id.completeness_meter_tip_title);
            fButtonLayout = view.findViewById(R.id.completeness_meter_tip_button_layout);
        }

        return view;
    }

    /**
     * Hierarchy: CardView, then a vertical layout holding a horizontal row (icon plus step title),
     * the summary text, and a RelativeLayout with a centered button column and the info button to
     * its right.
     */
    private View setupUI() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        int halfGutter = UIUtils.getDimension(activity, R.dimen.half_gutter);
        int gutter = UIUtils.getDimension(activity, R.dimen.gutter);
        LinearLayout.LayoutParams cellLayoutParams;

        CardView cardView = new CardView(activity);
        cardView.setUseCompatPadding(true);
        cardView.setCardBackgroundColor(PCColors.defaultBackgroundColor());
        cardView.setRadius(UIUtils.getDimension(activity, R.dimen.completeness_card_corner_radius));

        //add the layout to adhere to the card view
        LinearLayout cellLayout = new LinearLayout(activity);
        cellLayout.setOrientation(LinearLayout.VERTICAL);
        cellLayout.setPadding(gutter, ViewUtils.verticalGroupingInnerPadding(activity), gutter, 0);
        cellLayout.setGravity(Gravity.TOP);

        //Add row to hold image and header
        LinearLayout imageHeaderLayout = new LinearLayout(activity);
        imageHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageHeaderLayout.setPadding(halfGutter,0,halfGutter,0);
        imageHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);
        cellLayout.addView(imageHeaderLayout);

        // The cellLayoutParams variable is reassigned several times; the icon gets its own
        // instance, whose right margin of one gutter separates it from the step title.
        cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //Add stroke width and margins
        int strokeWidth = UIUtils.dpToPixel(activity,1);

        cellLayoutParams.setMargins(0,0,gutter, 0);
        fIconImageView = new EllipseImageView(activity);
        fIconImageView.setId(ViewUtils.generateViewId());
        fIconImageView.setLayoutParams(cellLayoutParams);
        // Uses a margin of 1dp converted to pixels, computed just above as the stroke width.
        fIconImageView.setImageViewMargins(strokeWidth);
        imageHeaderLayout.addView(fIconImageView);

        cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        DefaultTextView screenTitle = new DefaultTextView(activity);
        TextViewUtils.applyScreenTitleAttributes(screenTitle);
        screenTitle.setLayoutParams(cellLayoutParams);
        screenTitle.setId(R.id.completeness_meter_tip_step_title);
        screenTitle.setPadding(0, 0, 0, 0);
        screenTitle.setGravity(Gravity.START);
        imageHeaderLayout.addView(screenTitle);

        DefaultTextView screenContent = new DefaultTextView(activity);
        TextViewUtils.applyScreenContentAttributes(screenContent);
        // Reuses the same wrap-content params object as the step title, which is set just above.
        screenContent.setLayoutParams(cellLayoutParams);
        screenContent.setId(R.id.completeness_meter_tip_title);
        screenContent.setPadding(halfGutter, ViewUtils.verticalGroupingInnerPadding(activity), halfGutter, ViewUtils.verticalGroupingOuterPadding(activity));
        screenContent.setGravity(Gravity.START);
        screenContent.setEllipsize();
        // Limits the summary to four lines so that a long tip cannot stretch the card.
        screenContent.setMaxLines(4);
        cellLayout.addView(screenContent);

        ///////////////////////
        //button

        cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(cellLayoutParams);

        LinearLayout buttonLayout = new LinearLayout(activity);
        // The button column has the fixed default rect-button width and is centered, so the info
        // button, placed RIGHT_OF it, sits just beside the buttons.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ButtonUtils.defaultRectButtonWidth(activity), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.setLayoutParams(params);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        // One id serves two purposes: the info button's RIGHT_OF rule and the lookup of
        // fButtonLayout in onCreateView.
        int layoutId = R.id.completeness_meter_tip_button_layout;
        buttonLayout.setId(layoutId);
        relativeLayout.addView(buttonLayout);

        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.RIGHT_OF,layoutId);
        infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        fInfoButton = ButtonUtils.infoButton(activity);
        fInfoButton.setLayoutParams(infoParams);
        // Starts hidden; updateUI decides whether it is shown, depending on whether the tip is
        // skippable or unavailable.
        fInfoButton.setVisibility(View.GONE);
        relativeLayout.addView(fInfoButton);
        cellLayout.addView(relativeLayout);
        cardView.addView(cellLayout);
        return cardView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on every start means a tip passed to setMeterInfoTip after the view was
        // created still shows the next time the fragment starts.
        updateUI();
    }

    /**
     * Public, so a caller can refresh right after setMeterInfoTip instead of waiting for onStart;
     * it relies on the views found in onCreateView.
     */
    public void updateUI() {
        if (mTips != null) {
            final Context context = ApplicationUtils.getApplicationContext();
            int halfGutter = UIUtils.getDimension(context, R.dimen.half_gutter);
            int gutter = UIUtils.getDimension(context, R.dimen.gutter);
            // The literal is the receiver, so a null status counts as available rather than
            // throwing; the match ignores case.
            boolean isUnavailable = "UNAVAILABLE".equalsIgnoreCase(mTips.status);
            //Update image
            CompletenessMeterInfo.setCompletenessMeterImageResource(fIconImageView,mTips.stepKey,mTips.key);
            fStepTitle.setText(mTips.stepTitle);
            fTipTitle.setText(mTips.summary);
            // Clears the buttons of any earlier call, so refreshing does not stack duplicate
            // action buttons.
            fButtonLayout.removeAllViews();

            // A single params instance is shared by every action button: full width, side margins
            // of one gutter and a top margin of half a gutter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(gutter,halfGutter,gutter,0);
            // One button per action, in list order; an empty list leaves the column empty.
            for (final CompletenessMeterInfo.CompletenessMeterStepDetailAction action : mTips.actions) {
                Button button = ButtonUtils.rectButtonWithTitle(getActivity(),action.title, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE,true);
                button.setLayoutParams(params);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The meter info is fetched when the button is clicked, so the score
                        // percentage sent to analytics is the current one, not the one at build
                        // time.
                        CompletenessMeterInfo completenessMeterInfo = CompletenessMeterManager.getInstance().getMeterInfo();
                        //Uses the action this button was created for.
                        CompletenessMeterInfo.CompletenessMeterStepDetailAction meterStepDetailAction = action;
                        AnalyticsManager.clickCompletenessMeterNextStep(context,meterStepDetailAction.title,meterStepDetailAction.key,completenessMeterInfo.scorePercentage);
                        AppNavigationManager.getInstance().broadcastPendingNavigation(getActivity(),meterStepDetailAction.getUrl());
                        if (mListener != null) {
                            mListener.OnHandleClick();
                        }
                    }
                });
                // When the tip is unavailable, the buttons stay visible but cannot be pressed; the
                // info button below explains why.
                button.setEnabled(!isUnavailable);
                fButtonLayout.addView(button);
            }

            // Skippability is checked first, so a tip that is both skippable and unavailable
            // offers the skip dialog, not the unavailable reason.
            if (mTips.isSkippable()) {
                fInfoButton.setVisibility(View.VISIBLE);
                fInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertUtils.displayGenericCancelDialog(getActivity(), mTips.skipText, R.string.completeness_meter_skip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The analytics event uses the key of the first action, while the
                                // skip request below uses the tip's own key.
                                final CompletenessMeterInfo.CompletenessMeterStepDetailAction action = mTips.actions.get(0);
                                AnalyticsManager.clickCompletenessMeterTipSkip(context,action.key);
                                // Asks the manager to update the meter with a skip of this tip,
                                // identified by its key.
                                CompletenessMeterManager.getInstance().updateCompletenessMeter("SKIP_TIP",mTips.key);
                            }
                        });
                    }
                });
            } else if (isUnavailable) {
                // Reached only for unavailable tips that cannot be skipped; a click shows the
                // reason in a dialog and logs it with the first action's title and key and the
                // current score.
                fInfoButton.setVisibility(View.VISIBLE);
                fInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertUtils.displayGenericDialog(getActivity(), mTips.unavailableReason, null);
                        CompletenessMeterInfo.CompletenessMeterStepDetailAction meterStepDetailAction = mTips.actions.get(0);
                        CompletenessMeterInfo completenessMeterInfo = CompletenessMeterManager.getInstance().getMeterInfo();
                        AnalyticsManager.clickCompletenessMeterUnavailableTip(context,meterStepDetailAction.title, meterStepDetailAction.key, completenessMeterInfo.scorePercentage, mTips.unavailableReason);
                    }
                });
            } else {
                // This hide is needed because an earlier updateUI call with a different tip may
                // have made the info button visible.
                fInfoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores its arguments and does not refresh the views; they take effect at the next
     * onStart or at an explicit call to updateUI.
     */
    public void setMeterInfoTip(CompletenessMeterInfo.CompletenessMeterStepTip tips, CompletenessMeterFragment.OnHandleClickListener listener) {
        mTips = tips;
        mListener = listener;
    }
}
