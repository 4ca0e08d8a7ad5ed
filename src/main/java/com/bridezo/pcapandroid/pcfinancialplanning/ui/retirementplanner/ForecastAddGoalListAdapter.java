/*
 * Supplies the category rows for adding a forecast goal, built from either the income or the
 * spending goal enum. setIsIncome rebuilds the list data as strings, from the constant returned by
 * validStartForNewGoal through the last constant. It must be called before any rows appear. Each
 * row resolves its icon and title by resource name when drawn. The icon name comes from the
 * category, and the title name is the income or spending prefix plus the lowercased category.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.EllipseImageView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ForecastAddGoalListAdapter extends DefaultBaseAdapter {
    /**
     * Also picks the tint and the title prefix in getView, so it matches the list most recently
     * set.
     */
    private boolean isIncome = false;

    public ForecastAddGoalListAdapter(Context context) {
        super(context);
    }

    public ForecastAddGoalListAdapter(Context context, List<?> list) {
        super(context, list);
    }

    public void setIsIncome(boolean value) {
        isIncome = value;

        List<String> list = new ArrayList<String>();
        if (isIncome) {
            MyLifeGoal.MyLifeGoalIncome[] goals = MyLifeGoal.MyLifeGoalIncome.values();
            // Constants before validStartForNewGoal are skipped. For example, if it returns the
            // third constant, the list runs from ordinal 2 to the last one.
            for (int i = MyLifeGoal.MyLifeGoalIncome.validStartForNewGoal().ordinal(); i < goals.length; i++) {
                list.add(goals[i].toString());
            }
        } else {
            MyLifeGoal.MyLifeGoalSpending[] goals = MyLifeGoal.MyLifeGoalSpending.values();
            for (int i = MyLifeGoal.MyLifeGoalSpending.validStartForNewGoal().ordinal(); i < goals.length; i++) {
                list.add(goals[i].toString());
            }
        }
        // Replacing the list data here is what gives the adapter its rows.
        setListData(list);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String category = (String) getItem(position);
        ForecastAddGoalListItem listItem;
        // instanceof is false for null, so a null convertView creates a new row.
        if(convertView instanceof ForecastAddGoalListItem) {
            listItem = (ForecastAddGoalListItem) convertView;
        } else {
            listItem = new ForecastAddGoalListItem(context);
        }

        listItem.setData(MyLifeGoal.iconImageName(category), MyLifeGoal.goalTypeTint(isIncome),
                (isIncome ? "goal_income_" : "goal_spending_") + category.toLowerCase(Locale.US));
        return listItem;
    }

    /**
     * A non-static inner class, so it reads the adapter's context field when looking up resources
     * by name.
     */
    public class ForecastAddGoalListItem extends LinearLayout {
        public EllipseImageView iconImageView;
        public DefaultTextView titleLabel;

        public ForecastAddGoalListItem(Context context) {
            super(context);
            Resources res = context.getResources();

            int gutter = (int) res.getDimension(R.dimen.gutter);
            // A quarter gutter for the label's top and bottom; for example, a 16px gutter gives
            // 4px.
            int padding = gutter / 2 / 2;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setMinimumHeight(res.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
            setBackground(new DefaultSelector());
            setPadding(gutter, gutter, gutter, gutter);

            iconImageView = new EllipseImageView(context);
            iconImageView.setId(ViewUtils.generateViewId());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(iconImageView, lp);

            // Zero width with weight 1 lets the label take all the width left after the icon.
            lp = new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1.0f);

            titleLabel = new DefaultTextView(context);
            titleLabel.setPadding(gutter, padding, 0, padding);
            titleLabel.setListLabelTextSize();
            titleLabel.setId(ViewUtils.generateViewId());
            addView(titleLabel, lp);
        }

        public void setData(String imageName, int tintColor, String title) {
            iconImageView.setBackgroundTint(tintColor);
            // getIdentifier returns 0 when no drawable has that name, so a recycled row keeps its
            // previous image.
            int resID = getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            if (resID > 0) {
                iconImageView.setImage(resID);
            }

            // Same lookup for the title string; if none exists, the label and its automation tag
            // keep what a recycled row last held.
            resID = getResources().getIdentifier(title, "string", context.getPackageName());
            if (resID > 0) {
                titleLabel.setText(resID);
                AutomationUtils.setAutomationTagForComponent(getContext().getString(resID), this);
            }
        }
    }
}
