/*
 * Wraps an AppCompatSpinner around a PCSpinnerAdapter that can show a hint instead of a selection.
 * isSelectingValidIndex reads the adapter's hint state. While a hint exists and is displayed, the
 * selection getters report INVALID_POSITION, Long.MIN_VALUE or null. setSelection turns the hint
 * on for INVALID_POSITION and off otherwise. mDropdownIds is a list parallel to the values that
 * maps a position to an id string.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PCSpinner extends AppCompatSpinner {
    /**
     * Minimum height in dp, converted to pixels in the constructor.
     */
    public static final int SPINNER_HEIGHT = 45;
    /**
     * Kept with its own type so getAdapter and the hint checks can reach the adapter's hint state.
     */
    private PCSpinnerAdapter mAdapter;
    private List<String> mDropdownIds;

    public PCSpinner(Context context) {
        this(context, new ArrayList<>(), null, false);
    }

    public PCSpinner(Context context, List<String> values) {
        this(context, values, null, false);
    }

    public PCSpinner(Context context, List<String> values, @StringRes int hintPromptStrId) {
        this(context, values, context.getString(hintPromptStrId), false);
    }

    public PCSpinner(Context context, List<String> values, @StringRes int hintPromptStrId, boolean isDisplayHint) {
        this(context, values, context.getString(hintPromptStrId), isDisplayHint);
    }

    public PCSpinner(Context context, List<String> values, String hintPromptText, boolean isDisplayHint) {
        // The themed wrapper has to be passed to super, so PCSpinnerStyle applies to the spinner
        // itself.
        super(new ContextThemeWrapper(context, R.style.PCSpinnerStyle));

        // Uses the themed wrapper context, leaving the passed context's theme untouched.
        context = getContext();
        setAdapter(context, values, hintPromptText, isDisplayHint);

        // Pairs the arrow background with a transparent drawable through an enabled-state
        // drawable.
        setBackground(DrawableUtils.getEnabledStateListDrawable(
                new PCSpinnerBackground(context),
                new ColorDrawable(Color.TRANSPARENT)
        ));

        setPopupBackgroundDrawable(new ColorDrawable(PCColors.spinnerItemBackground()));

        setMinimumHeight(UIUtils.dpToPixel(context, SPINNER_HEIGHT));
    }

    @Override
    public void setSelection(int position) {
        // Read before super runs, so a move from the hint to a real item can be detected.
        boolean wasSelectingValidIndex = isSelectingValidIndex();
        super.setSelection(position);
        boolean isSelectingValidIndex = position != INVALID_POSITION;

        // 'isHintDisplayed' is displaying opposite of selection status, since we are only displaying a hint when no value exists
        setDisplayHint(!isSelectingValidIndex);

        // Notify the listener when moving from the hint to a valid item
        if(!wasSelectingValidIndex && isSelectingValidIndex && getOnItemSelectedListener() != null) {
            // For example, with the hint showing, setSelection(2) reports position 2 with a null
            // view.
            getOnItemSelectedListener().onItemSelected(this, null, position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
        // Updates the hint but, unlike the one-argument overload, never notifies the listener
        // itself.
        setDisplayHint(position == INVALID_POSITION);
    }

    @Override
    public int getSelectedItemPosition() {
        // While the hint is displayed this is -1, whatever position super still holds.
        return isSelectingValidIndex() ? super.getSelectedItemPosition() : INVALID_POSITION;
    }

    @Override
    public long getSelectedItemId() {
        return isSelectingValidIndex() ? super.getSelectedItemId() : Long.MIN_VALUE;
    }

    @Override
    public View getSelectedView() {
        return isSelectingValidIndex() ? super.getSelectedView() : null;
    }

    @Override
    public Object getSelectedItem() {
        return isSelectingValidIndex() ? super.getSelectedItem() : null;
    }

    @Override
    public PCSpinnerAdapter getAdapter() {
        return mAdapter;
    }

    private void setAdapter(Context context, List<String> values, String hintPromptText, boolean isDisplayHint) {
        mAdapter = new PCSpinnerAdapter(context, values, hintPromptText, this, isDisplayHint);
        setAdapter(mAdapter);
    }

    public void setDropdownIds(List<String> ids) { mDropdownIds = ids; }

    public List<String> getDropdownIds() { return mDropdownIds; }

    /**
     * Returns "" when there are no ids or the hint is showing. Otherwise the id list must be at
     * least as long as the selected position.
     */
    public String getSelectedId() {
        if(mDropdownIds == null
        || mDropdownIds.isEmpty()
        || !isSelectingValidIndex()) {
            return "";
        }

        return mDropdownIds.get(getSelectedItemPosition());
    }

    /**
     * Bounds-checked, but returns "" while the hint shows, even for an in-range position.
     */
    public String getIdAtPosition(int position) {
        if (mDropdownIds != null
                && position >= 0
                && position < mDropdownIds.size()
                && isSelectingValidIndex()){
            return mDropdownIds.get(position);
        }
        return "";
    }

    public void setValues(List<String> values) {
        mAdapter.setListData(values);
    }

    public List<String> getValues() {
        return mAdapter.getListData();
    }

    public boolean isSelectingValidIndex() {
        // !hasHint || !isHintDisplayed
        return !mAdapter.hasHint() || !mAdapter.isDisplayHint();
    }

    public void setHint(String hint) {
        mAdapter.setHint(hint);
    }

    public void setDisplayHint(boolean displayHint) {
        mAdapter.setDisplayHint(displayHint);
    }

    /**
     * Draws the flavor's spinner background and then a drop-down arrow near the right edge, sized
     * from the height of one line of input text.
     */
    public static class PCSpinnerBackground extends LayerDrawable {

        public Drawable dropDownArrow;
        public int arrowPadding;
        public int textHeight;

        public PCSpinnerBackground(Context context) {
            super(new Drawable[]{
                    DrawableUtils.setDrawableColor(ContextCompat.getDrawable(
                            context,
                            FlavorUtils.isPC() ? R.drawable.ic_spinner_background : R.drawable.ic_spinner_background_empower),
                            PCColors.textInputColor())
            });

            EditText textInput = EditTextUtils.newTextInputField(context, 0, "");

            // "Wg" has both a tall letter and a descender, so its measured height covers a full
            // line of text.
            String testString = "Wg";
            textHeight = StringUtils.getTextHeight(testString, textInput.getTypeface(), textInput.getTextSize(), Integer.MAX_VALUE);

            dropDownArrow = DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right), PCColors.textInputColor());
            arrowPadding = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            float arrowWidth = dropDownArrow.getIntrinsicWidth();
            // 70% of the text height, for example 28 pixels when textHeight is 40.
            float arrowHeight = textHeight * .7f;

            //so first we should align with right edge
            float arrowX = getBounds().width() - arrowWidth;
            //na let's leave a lil space there
            arrowX -= arrowPadding;
            // Offset from the canvas origin. With arrowHeight 28 and arrowPadding 16, the top edge
            // lands at 23.
            float arrowY = ((arrowHeight / 4.0f) + arrowPadding);
            dropDownArrow.setBounds((int)arrowX, (int)arrowY, (int)(arrowX + arrowWidth), (int) (arrowY + arrowHeight));
            canvas.save();
            // Rotates a quarter turn clockwise about the arrow's center. save and restore keep the
            // rotation from affecting later drawing.
            canvas.rotate(90,arrowX + arrowWidth/2, arrowY + arrowHeight/2);
            dropDownArrow.draw(canvas);
            canvas.restore();
        }

    }
}
