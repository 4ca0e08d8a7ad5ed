/*
 * A vertical two-line row with a title above a dimmer, lighter subtitle. Each line is a single
 * ellipsized line, and the row is centred vertically at least one table-row tall.
 * setChickletPadding chooses the left inset. setClosed switches both labels between a
 * closed-account style and the normal style set up in init.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class StackedListItem extends LinearLayout {
    public DefaultTextView title;
    public DefaultTextView subtitle;


    public StackedListItem(Context context) {
        this(context, null);
    }

    public StackedListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
		// Each row gets a generated view id.
		setId(ViewUtils.generateViewId());
        Resources resources = context.getResources();

        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        // This applies the plain left inset at first. Callers switch it afterwards if needed.
        setChickletPadding(false);
        setOrientation(LinearLayout.VERTICAL);

        title = new DefaultTextView(context);
        title.setListLabelTextSize();
        title.setGravity(Gravity.LEFT);
        title.setSingleLine();
		title.setEllipsize();
        addView(title);

        subtitle = new DefaultTextView(context);
        subtitle.setSubtitleTextColor();
        subtitle.setFontStyleLight();
        subtitle.setListSubLabelTextSize();
        subtitle.setSingleLine();
		subtitle.setEllipsize();
        addView(subtitle);

    }

    /**
     * The chicklet mode shrinks the left padding by the chicklet width. For example, a 16px gutter
     * and a 6px chicklet give a left padding of 10 and top and bottom padding of 8. A chicklet
     * wider than the gutter makes the left padding negative.
     */
    public void setChickletPadding(boolean chickletPadding) {        int gutter = UIUtils.getDimension(getContext(), R.dimen.gutter);
        int halfGutter = gutter / 2;
        int leftPadding = gutter;
        if (chickletPadding) {
            leftPadding = gutter - UIUtils.getDimension(getContext(), R.dimen.chicklet_width);
        }
        setPadding(leftPadding, halfGutter, gutter, halfGutter);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
    public void setTitle(int stringResourceId) {
        title.setText(stringResourceId);
    }
    public void setSubtitle(CharSequence text) {
        subtitle.setText(text);
    }
    public void setSubtitle(int stringResourceId) {
        subtitle.setText(stringResourceId);
    }
    public void setAlignmentGravity(int gravity) {
        title.setGravity(gravity);
        subtitle.setGravity(gravity);
    }
    public void setTitleColor(int color) {
        title.setTextColor(color);
    }
    public void setSubtitleColor(int color) { subtitle.setTextColor(color); }
    /**
     * The closed style greys both labels with the closed-account colour and italicises them. The
     * open style restores the colours and fonts that init sets.
     */
    public void setClosed(boolean closed){
        if(closed) {
            setTitleColor(PCColors.closedAccountColor());
            title.setFontStyleItalic(closed);
            setSubtitleColor(PCColors.closedAccountColor());
            subtitle.setFontStyleLightItalic();
        }else{
            title.setDefaultTextColor();
            title.setFontStyleNormal();
            subtitle.setSubtitleTextColor();
            subtitle.setFontStyleLight();
        }
    }
}
