/*
 * Placeholder for an empty list: a title row with a spinner beside a single-line title, and a
 * subtitle below it. Two strings are kept, titleText and loadingText, and the title view shows one
 * of them depending on the loading flag. setLoading switches between them, starts or stops the
 * spinner and hides the subtitle while loading. The text setters can be called in either state,
 * because each one stores its string and writes to the view only when that string is the one on
 * screen.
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

public class PCEmptyListView extends LinearLayout {
    public Resources res;
    private DefaultTextView title;
    private DefaultTextView subtitle;
    private PCProgressBar loadingView;
    private String titleText = "";
    private String loadingText = "";
    private boolean loading;

    public PCEmptyListView(Context context) {
        super(context);
        init();
    }


    public PCEmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * A resource id of 0 leaves that text unchanged, so the loading text keeps the default set in
     * init.
     */
    public PCEmptyListView(Context context, int titleTextId, int subtitleTextId, int loadingTextId) {
        this(context);
        if (titleTextId != 0) {
            setTitleText(titleTextId);
        }
        if (subtitleTextId != 0) {
            setSubtitleText(subtitleTextId);
        }
        if (loadingTextId != 0) {
            setLoadingText(loadingTextId);
        }
    }


    private void init() {
        Context context = getContext();
        // Kept so the int setters can resolve string ids later.
        res = context.getResources();
        int gutter = res.getDimensionPixelSize(R.dimen.gutter);

        setOrientation(VERTICAL);
        setPadding(gutter, gutter, gutter, gutter);
        setBackgroundColor(PCColors.defaultBackgroundColor());

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        addView(titleLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The spinner is a fixed 100 by 100 pixels, with one gutter of space before the title.
        LinearLayout.LayoutParams loadingViewLP = new LinearLayout.LayoutParams(100, 100);
        loadingViewLP.gravity = Gravity.CENTER_VERTICAL;
        loadingViewLP.rightMargin = gutter;
        loadingView = new PCProgressBar(context);
        loadingView.animate(false);
        loadingView.setLayoutParams(loadingViewLP);
        titleLayout.addView(loadingView);

        title = new DefaultTextView(context);
        title.setSingleLine();
        // Zero width with weight 1 lets the title take whatever width the spinner leaves.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        titleLp.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(title, titleLp);

        subtitle = new DefaultTextView(context);
        subtitle.setListSubLabelTextSize();
        subtitle.setSubtitleTextColor();
        LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(subtitle, subtitleLp);
        // Supplies a default loading text; the view starts out not loading, so the title stays
        // empty until a title text is set.
        setLoadingText(R.string.loading);
    }

    /**
     * Unlike the constructor, this resolves every id, so each must name a real string; it also
     * sets the title to list-label size and bold.
     */
    public void setText(int titleTextId, int subtitleTextId, int loadingTextId) {
        setTitleText(titleTextId);
        setSubtitleText(subtitleTextId);
        setLoadingText(loadingTextId);

        title.setListLabelTextSize();
        title.setBold(true);
    }

    public void setTitleText(int textId) {
        setTitleText(res.getString(textId));
    }

    public void setTitleText(String text) {
        titleText = text;
        if (!loading) {
            title.setText(text);
        }
    }

    public void setLoadingText(int textId) {
        setLoadingText(res.getString(textId));
    }

    public void setLoadingText(String text) {
        loadingText = text;
        if (loading) {
            title.setText(text);
        }
    }

    public void setSubtitleText(int textId) {
        setSubtitleText(res.getString(textId));
    }

    public void setSubtitleText(String text) {
        subtitle.setText(text);
    }

    public void setLoading(boolean loading) {
        // A repeated call with the same value does nothing, so the spinner is not restarted and
        // the text is not reset.
        if (this.loading != loading) {
            this.loading = loading;
            loadingView.animate(loading);
            title.setText(loading ? loadingText : titleText);
            subtitle.setVisibility(loading ? GONE : VISIBLE);
        }
    }
}
