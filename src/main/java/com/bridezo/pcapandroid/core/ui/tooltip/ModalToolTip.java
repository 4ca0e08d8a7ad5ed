/*
 * Builds a popup tooltip whose content is a padded RelativeLayout: a title row (title text plus a
 * close button, both hidden at first) sits above a body text. Its background is an inner drawable
 * that fills a rounded rectangle and a triangular pointer on the side facing the anchor. display()
 * stores the requested gravity in contentGravity and, when anchored, turns the anchor's on-screen
 * rectangle plus getWidth()/getHeight() into absolute coordinates. The drawable reads the same
 * contentGravity whenever its bounds change. getHeight() estimates the size from the stored title
 * and body strings rather than from a measured layout, so the String setters should run before
 * display().
 */
package com.bridezo.pcapandroid.core.ui.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.banner.BannerViewCloseButton;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

/**
 * Popup tooltip with an optional title and close button above its body text,
 * drawn with a pointer toward the anchor view.
 */
public class ModalToolTip extends PopupWindow {
    public DefaultTextView titleTextView;
    public DefaultTextView bodyTextView;

    /**
     * Set by display(); the background drawable reads it to choose the pointer side. It starts at
     * 0, which matches none of TOP/BOTTOM/LEFT/RIGHT, so no pointer is drawn before the first
     * display().
     */
    public int contentGravity;

    public View closeButton;

    public RelativeLayout contentView;
    public ViewGroup titleView;

    /**
     * Kept only so getHeight() can measure the text; only the String overloads of the setters
     * update them.
     */
    public String bodyString, titleString;

    public ModalToolTipBackgroundDrawable backgroundDrawable;

    public ModalToolTip(Context context) {
        super(context);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        createContentView(context);
        setContentView(contentView);

        // Must come after setContentView: the drawable's constructor reaches getContext(), which
        // reads the content view.
        backgroundDrawable = new ModalToolTipBackgroundDrawable();
        setBackgroundDrawable(backgroundDrawable);
    }

    public void createContentView(Context context) {
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        // Same padding on all four sides, truncated to whole pixels: a gutter of 8 px gives 20 px,
        // and a gutter of 9 px gives 22 px.
        int padding = (int) (gutter * 2.5);

        contentView = new RelativeLayout(context);
        contentView.setPadding(padding, padding, padding, padding);

        // The title row is added first with a generated id so the body can be placed BELOW it.
        View titleView = createTitleView(context);
        contentView.addView(titleView);

        bodyTextView = new DefaultTextView(context);
        TextViewUtils.applyToolTipAttributes(bodyTextView);

        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bodyParams.addRule(RelativeLayout.BELOW, titleView.getId());
        contentView.addView(bodyTextView, bodyParams);
    }

    /**
     * Derived from the content view, so this returns a usable value only after setContentView has
     * run in the constructor.
     */
    public Context getContext() {
        return getContentView().getContext();
    }

    public View createTitleView(Context context) {
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        LinearLayout titleView = new LinearLayout(context);
        titleView.setId(ViewUtils.generateViewId());
        titleView.setLayoutParams(titleViewParams);
        titleView.setOrientation(LinearLayout.HORIZONTAL);

        titleTextView = new DefaultTextView(context);
        TextViewUtils.applyToolTipTitleAttributes(titleTextView);

        // Zero width with weight 1 lets the title text take all the width left beside the
        // fixed-size close button; the right padding keeps the text off the button.
        LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        titleTextView.setPadding(0, 0, gutter, 0);
        titleTextViewParams.weight = 1;
        titleView.addView(titleTextView, titleTextViewParams);

        // close button, hidden until a close listener is set
        closeButton = new BannerViewCloseButton(context);
        closeButton.setPadding(0,0,0,0);
        int size = UIUtils.getDimension(context, R.dimen.text_view_icon_size);
        titleView.addView(closeButton, new LinearLayout.LayoutParams(size, size));
        // The close button and the title row start hidden; setOnCloseClickedListener and
        // setTitleString reveal them.
        closeButton.setVisibility(View.GONE);

        this.titleView = titleView;
        titleView.setVisibility(View.GONE);
        return titleView;
    }

    public void setOnCloseClickedListener(View.OnClickListener onClickListener) {
        // A null listener only hides the button; any listener set earlier stays attached to it.
        if (onClickListener != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(onClickListener);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setTitleString(String title) {
        // A null title hides the row but keeps the old titleString. That old text is harmless to
        // getHeight(), which adds title height only while the row is visible.
        if (title != null) {
            titleString = title;
            titleTextView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitleString(int titleStringResId) {
        // Values of 0 or less hide the row. This overload does not update titleString, so
        // getHeight() measures whatever the String overload last stored, which may be null.
        if(titleStringResId > 0){
            titleTextView.setText(titleStringResId);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
        TextViewUtils.setTextWithHtmlLinks(bodyTextView, bodyString, null);
    }

    /**
     * Unlike the String overload, this leaves bodyString untouched, so getHeight() does not see
     * this text.
     */
    public void setBodyString(int bodyStringResId) {
        bodyTextView.setText(bodyStringResId);
    }

    @Override
    public int getWidth() {
        return super.getWidth();
    }

    @Override
    public int getHeight() {
        // Wraps the body, and the title when visible, at the popup width minus horizontal padding,
        // then adds vertical padding. For example, width 600 px with 20 px padding measures both
        // texts at 560 px and adds 40 px.
        return StringUtils.getTextHeight(
                bodyString,
                bodyTextView.getTypeface(),
                bodyTextView.getTextSize(),
                getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight())
                + (titleView.getVisibility() == View.VISIBLE ? StringUtils.getTextHeight(titleString,
                titleTextView.getTypeface(),
                titleTextView.getTextSize(),
                getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight()) : 0)
                + (contentView.getPaddingTop() + contentView.getPaddingBottom());
    }

    /**
     * With anchored false, gravity goes straight to showAtLocation with zero offsets. With
     * anchored true, the popup is placed beside the anchor on the side gravity names.
     */
    public void display(final View anchor, final int gravity, final boolean anchored) {
        contentGravity = gravity;
        if (anchored) {
            int x = 0;
            int y = 0;

            int loc[] = new int[2];
            anchor.getLocationOnScreen(loc);
            Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());

            // determine the positions in relation to the anchor view
            int width = getWidth();
            int height = getHeight();
            // Example for TOP: anchor left 100 and width 200 with popup width 300 gives x = 100 +
            // (200 - 300) / 2 = 50, and y = anchor top minus popup height. Any other gravity value
            // leaves x and y at 0.
            if (gravity == Gravity.TOP) {
                x = anchorRect.left + (anchorRect.width() - width) / 2;
                y = anchorRect.top - height;
            } else if (gravity == Gravity.BOTTOM) {
                x = anchorRect.left + (anchorRect.width() - width) / 2;
                y = anchorRect.bottom;
            } else if (gravity == Gravity.LEFT) {
                x = anchorRect.left - width;
                y = anchorRect.top + (anchorRect.height() / 2) - (height / 2);
            } else if (gravity == Gravity.RIGHT) {
                x = anchorRect.right;
                y = anchorRect.top + (anchorRect.height() / 2) - (height / 2);
            }

            // NO_GRAVITY keeps the computed x and y as given instead of offsetting them from a
            // gravity edge.
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        } else {
            this.showAtLocation(anchor, gravity, 0, 0);
        }
    }

    /**
     * An inner class, so it can read the enclosing contentGravity and getContext().
     */
    public class ModalToolTipBackgroundDrawable extends Drawable {
        private final Path rectPath = new Path();
        private final Path tipPath = new Path();
        private Paint paint;
        /**
         * Used both as the inset on every side of the rectangle and as the pointer's length and
         * half-width.
         */
        private int tipHeight = 0;
        private int cornerRadius = 0;

        public ModalToolTipBackgroundDrawable() {
            paint = new Paint();
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(PCColors.tooltipBackgroundColor());

            tipHeight = ModalToolTip.this.getContext().getResources().getDimensionPixelSize(R.dimen.gutter);
            cornerRadius = ModalToolTip.this.getContext().getResources().getDimensionPixelSize(R.dimen.button_corner_radius);
        }

        /**
         * Rebuilds the rounded rectangle and pointer paths for the new bounds.
         * @param bounds      The new bounds of the drawable.
         */
        @Override
        public void onBoundsChange(Rect bounds) {
            setPath();
            invalidateSelf();
        }

        private void setPath() {
            // Every side is inset by tipHeight, whatever the gravity, leaving a band on each edge.
            // Bounds of 300x200 with tipHeight 8 give the rectangle (8,8)-(292,192).
            int leftBoundary = tipHeight;
            int topBoundary = tipHeight;
            int rightBoundary = getBounds().width() - tipHeight;
            int bottomBoundary = getBounds().height() - tipHeight;

            RectF rect = new RectF(leftBoundary, topBoundary, rightBoundary, bottomBoundary);

            rectPath.reset();
            rectPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            rectPath.close();

            tipPath.reset();
            // A TOP popup sits above the anchor, so its pointer hangs from the bottom edge; BOTTOM
            // puts it on the top edge.
            if (contentGravity == Gravity.TOP || contentGravity == Gravity.BOTTOM) {
                // With the rectangle (8,8)-(292,192) and TOP, the tip is at (150, 200), the outer
                // bounds edge, and the base runs from x 142 to 158 along y 192.
                int tipTipX = Math.round(rect.left + rect.width() / 2f);
                int tipTipY = contentGravity == Gravity.TOP ?
                        bottomBoundary + tipHeight :
                        topBoundary - tipHeight;
                int tipBaseY = contentGravity == Gravity.TOP ?
                        bottomBoundary :
                        topBoundary;

                tipPath.moveTo(tipTipX, tipTipY);
                tipPath.lineTo(tipTipX + tipHeight, tipBaseY);
                tipPath.lineTo(tipTipX + tipHeight, tipBaseY);
                tipPath.lineTo(tipTipX - tipHeight, tipBaseY);
                tipPath.lineTo(tipTipX - tipHeight, tipBaseY);
                tipPath.moveTo(tipTipX, tipTipY);
            } else if (contentGravity == Gravity.LEFT || contentGravity == Gravity.RIGHT) {
                // The tip is vertically centred. For RIGHT it reaches x = leftBoundary - tipHeight
                // = 0, with the base spanning tipHeight above and below the centre at
                // leftBoundary.
                int tipTipY = Math.round(rect.top + rect.height() / 2f);
                int tipTipX = contentGravity == Gravity.RIGHT ?
                        leftBoundary - tipHeight : rightBoundary + tipHeight;
                int tipBaseX = contentGravity == Gravity.RIGHT ? leftBoundary : rightBoundary;

                tipPath.moveTo(tipTipX, tipTipY);
                tipPath.lineTo(tipBaseX, tipTipY + tipHeight);
                tipPath.lineTo(tipBaseX, tipTipY + tipHeight);
                tipPath.lineTo(tipBaseX , tipTipY - tipHeight);
                tipPath.lineTo(tipBaseX, tipTipY - tipHeight);
                tipPath.moveTo(tipTipX, tipTipY);
            }

            tipPath.close();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The rounded corners and the band around the pointer stay transparent, so the
            // drawable reports itself as translucent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Both paths use the same paint, so the pointer and the rectangle read as one shape
            // where the pointer base meets the rectangle edge.
            canvas.drawPath(tipPath, paint);
            canvas.drawPath(rectPath, paint);
        }
    }
}
