/*
 * Base banner: a RelativeLayout with a fixed id and background colour that listens to its own
 * clicks and prepares a bold, padded, white title label. Clicks are reported to a
 * BannerViewListener: a BannerViewCloseButton routed to this handler reports a close, and a click
 * on the banner itself reports a click.
 */
package com.bridezo.pcapandroid.core.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class BaseBannerView extends RelativeLayout implements View.OnClickListener {
    /**
     * Used only when the build is not the PC flavor, converted through
     * UIUtils.convertPixelToFontSize.
     */
    private static final int EMPOWER_BANNER_FONT_SIZE = 14;

    public interface BannerViewListener {
        void onBannerViewDidClose(BaseBannerView view);
        void onBannerViewDidClick(BaseBannerView view);
    }

    public BannerViewListener listener;
    public DefaultTextView titleLabel;

    public int mGutter;
    public int mPadding;

    public BaseBannerView(Context context) {
        super(context);

        // Every instance gets the same resource id, banner_view_id, instead of a generated one.
        setId(R.id.banner_view_id);
        setOnClickListener(this);

        setBackgroundColor(PCColors.BANNER_BACKGROUND_COLOR);

        mGutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        // Padding is one and a half gutters, truncated to int: a 15 px gutter gives 22 px.
        mPadding = (int)(1.5f * mGutter);

        titleLabel = new DefaultTextView(context);
        titleLabel.setId(ViewUtils.generateViewId());
        titleLabel.setTextSize(getLabelTextSize(context));
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        titleLabel.setGravity(Gravity.START);
        titleLabel.setPadding(mPadding, mPadding, mPadding, mPadding);
        titleLabel.setBold(true);
    }

    public void setListener(BannerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setListener supplies a listener.
        if (listener == null) { return; }

        // The close button check comes first. Any other view that is not the banner itself falls
        // through without a callback.
        if (v instanceof BannerViewCloseButton) {
            listener.onBannerViewDidClose(this);
        } else if (v == this){
            listener.onBannerViewDidClick(this);
        }
    }

    /**
     * The PC flavor uses DefaultTextView's default size; other flavors convert the fixed value of
     * 14.
     */
    public float getLabelTextSize(Context context) {
        return FlavorUtils.isPC() ? DefaultTextView.getDefaultTextSize() :
                UIUtils.convertPixelToFontSize(context, EMPOWER_BANNER_FONT_SIZE);
    }

}
