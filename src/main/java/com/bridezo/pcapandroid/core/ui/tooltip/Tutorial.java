/*
 * Runs a multi-step tutorial, showing one step at a time in a TutorialView popup; a
 * TutorialDataSource supplies the string key, step count and analytics component.
 * displayTutorial() looks up the body and title for currentStep, builds a fresh popup, sets up
 * Back/Next, shows it, logs the view and starts watching for the main menu opening. Back and Next
 * change currentStep and dismiss the popup, and onDismiss then notifies the delegate, which can
 * display the new step. The close button moves currentStep past the end and dismisses without
 * notifying. A main-menu open dismisses in a paused state, and the matching close notifies the
 * delegate to resume.
 */
package com.bridezo.pcapandroid.core.ui.tooltip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

/**
 * Tutorial sequence
 */
public class Tutorial implements PopupWindow.OnDismissListener, View.OnClickListener {
    public static interface TutorialDataSource {
        public String getTutorialKey(Tutorial tutorial);
        public int getTutorialNumSteps(Tutorial tutorial);
        public String getTutorialComponent(Tutorial tutorial);
    }

    public static interface TutorialDelegate {
        public void tutorialDidUpdateStep(Tutorial tutorial);
    }

    public TutorialDataSource dataSource;
    public TutorialView tutorialView;
    private TutorialDelegate delegate;

    /**
     * Zero-based; analytics receives currentStep + 1. A value above getNumSteps() makes both text
     * lookups return null.
     */
    private int currentStep = 0;

    public boolean showDone = true;

    /**
     * Set when a step is shown. After a Back/Next dismissal it becomes currentStep >
     * getNumSteps(). The close button sets it to true after pushing the step past the end.
     */
    public boolean isDisplayed = false;

    /**
     * Set when the menu opens over a shown step, so the dismissal that follows skips the delegate
     * until the menu closes.
     */
    private boolean isPaused = false;

    public Tutorial(TutorialDataSource dataSource) {

        setDataSource(dataSource);
    }

    public TutorialDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TutorialDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDataSource(TutorialDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Clears the popup's dismiss listener before dismissing, so onDismiss does not run and the
     * delegate is not told of this dismissal. Both menu observers are removed.
     */
    public void dismiss(Context context) {
        PCBroadcastUtils.removeObserver("MAIN_MENU_OPEN", onMenuOpen);
        PCBroadcastUtils.removeObserver("MAIN_MENU_CLOSE", onMenuClose);

        if (tutorialView != null) {
            tutorialView.setOnDismissListener(null);
            tutorialView.setOnCloseClickedListener(null);
            tutorialView.dismiss();
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public int getNumSteps() {
        return dataSource.getTutorialNumSteps(this);
    }

    public String getTutorialText() {
        // Returns null for a negative step, a step above getNumSteps(), or an empty key. Otherwise
        // the key is the prefix and the step number the dynamic part; for example, step 2 passes
        // "2".
        if(currentStep < 0 || currentStep > getNumSteps() || TextUtils.isEmpty(dataSource.getTutorialKey(this))) {
            return null;
        }

        return StringUtils.getDynamicStringWithPrefix(dataSource.getTutorialKey(this), String.valueOf(currentStep));
    }

    public String getTutorialTitle() {
        if(currentStep < 0 || currentStep > getNumSteps() || TextUtils.isEmpty(dataSource.getTutorialKey(this))) {
            return null;
        }

        // Same range checks as the body text; the prefix has "title" appended, so key "intro"
        // becomes "introtitle".
        return StringUtils.getDynamicStringWithPrefix(dataSource.getTutorialKey(this) + "title", String.valueOf(currentStep));
    }

    public void displayTutorial(Context context, View anchor, int gravity, boolean anchored) {
        String tutorialText = getTutorialText();
        // A step with no text returns without touching isDisplayed or showing anything.
        if(TextUtils.isEmpty(tutorialText)) return;

        isDisplayed = true;

        tutorialView = new TutorialView(context);
        tutorialView.setOnDismissListener(this);
        tutorialView.setOnCloseClickedListener(this);
        tutorialView.setBodyString(tutorialText);
        tutorialView.setTitleString(getTutorialTitle());

        Button backButton = tutorialView.getBackButton();
        // Back is hidden on the first and last step; with 4 steps it shows only on steps 1 and 2.
        backButton.setVisibility(currentStep == 0 || currentStep == getNumSteps()-1 ? View.GONE : View.VISIBLE);

        if(showDone && (currentStep == getNumSteps() - 1)) {
            tutorialView.getNextButton().setText(R.string.btn_done);
        }

        tutorialView.display(anchor, gravity, anchored);

        AnalyticsManager.postViewTutorial(context, dataSource.getTutorialComponent(this), currentStep+1, getNumSteps());

        // Only the open event is watched here; the close observer is registered when the open
        // event fires.
        PCBroadcastUtils.observe("MAIN_MENU_OPEN", onMenuOpen);
    }

    public boolean isDisplayed() {
        return isDisplayed;
    }

    public void setShowDone(boolean showDone) {
        this.showDone = showDone;
    }

    @Override
    public void onDismiss() {

        PCBroadcastUtils.removeObserver("MAIN_MENU_OPEN", onMenuOpen);
        isDisplayed = currentStep > getNumSteps();
        // A dismissal caused by the menu opening does not notify; onMenuClose does it later.
        if (isPaused) return;
        if(delegate != null) delegate.tutorialDidUpdateStep(this);
    }

    @Override
    public void onClick(View v) {
        // getNumSteps() + 1 is above the last valid step, so later text lookups return null and
        // displayTutorial() shows nothing.
        currentStep = getNumSteps()+1;
        isDisplayed = true;
        dismiss(v.getContext());
    }

    /**
     * Removes itself on the first event, then waits for the matching close.
     */
    public PCObserver<Intent> onMenuOpen = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.removeObserver("MAIN_MENU_OPEN", this);
            onMenuOpen();
            PCBroadcastUtils.observe("MAIN_MENU_CLOSE", onMenuClose);
        }
    };
    private PCObserver<Intent> onMenuClose = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.removeObserver("MAIN_MENU_CLOSE", this);
            onMenuClose();
        }
    };

    private void onMenuOpen() {
        // Pauses only while a step is shown. The resulting onDismiss sees isPaused and returns
        // before the delegate.
        if (isDisplayed) {
            isPaused = true;
            tutorialView.dismiss();
        }
    }

    private void onMenuClose() {
        if (isPaused) {
            isPaused = false;
            if(delegate != null) delegate.tutorialDidUpdateStep(this);
        }
    }

    public class TutorialView extends ModalToolTip implements View.OnClickListener {

        private Button nextButton;
        private Button backButton;

        public TutorialView(Context context) {
            super(context);

            // A fixed width gives getHeight() a definite width for wrapping the text.
            setWidth(UIUtils.dpToPixel(context, 310));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setTouchModal(false);
            }
            setOutsideTouchable(false);
            setTouchable(true);
            setFocusable(true);
        }

        @Override
        public void createContentView(Context context) {
            // Called from the ModalToolTip constructor, before this class's constructor body. The
            // button fields have no initializers, so the values assigned here are kept. Both
            // buttons sit below the body, with Back to the left of Next.
            super.createContentView(context);
            int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);

            nextButton = ButtonUtils.toolTipButton(context, R.string.btn_next,
                    ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE);
            nextButton.setOnClickListener(this);
            RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nextButtonParams.setMargins(0, gutter*2, 0, 0);
            nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            nextButtonParams.addRule(RelativeLayout.BELOW, bodyTextView.getId());
            contentView.addView(nextButton, nextButtonParams);

            backButton = ButtonUtils.toolTipButton(context, R.string.btn_back,
                    ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT);
            backButton.setOnClickListener(this);
            RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            backButtonParams.setMargins(0, gutter*2, 0, 0);
            backButtonParams.addRule(RelativeLayout.BELOW, bodyTextView.getId());
            backButtonParams.addRule(RelativeLayout.LEFT_OF, nextButton.getId());
            backButtonParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.horizontal_button_gutter);
            contentView.addView(backButton, backButtonParams);
        }

        public Button getBackButton() {
            return backButton;
        }

        public Button getNextButton() {
            return nextButton;
        }

        @Override
        public void onClick(View v) {
            if(v == getBackButton()) {
                onBackSelected();
            } else if(v == getNextButton()) {
                onNextSelected();
            }
        }

        public void onBackSelected() {
            // Changes the enclosing Tutorial's step; the dismiss then reaches onDismiss, which
            // notifies the delegate.
            currentStep--;
            dismiss();
        }

        public void onNextSelected() {
            currentStep++;
            dismiss();
        }

        @Override
        public int getHeight() {
            // Adds one button row to the text-based estimate: text bounds, vertical padding and
            // margins, plus two gutters. Text 30 px, padding 10+10, top margin 16 and gutter 8 add
            // 50 + 16 + 16 = 82 px.
            Rect buttonBounds = StringUtils.getBounds(nextButton.getText().toString(),
                    nextButton.getTypeface(), nextButton.getTextSize());

            int buttonHeight = buttonBounds.height() + nextButton.getPaddingTop() + nextButton.getPaddingBottom();
            RelativeLayout.LayoutParams nextButtonParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();

            int gutter = getContext().getResources().getDimensionPixelSize(R.dimen.gutter);
            return super.getHeight() + buttonHeight + (nextButtonParams.topMargin + nextButtonParams.bottomMargin) + gutter * 2;
        }
    }
}
