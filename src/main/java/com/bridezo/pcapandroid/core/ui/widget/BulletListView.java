/*
 * Shows a vertical list of bullet points. The constructor places a transparent vertical
 * LinearLayout into the WeightedLayout base with weights turned off. addBullet appends one
 * BulletItemView row per call, and clear removes every row. Each row is a bold bullet character
 * followed by the text, both styled as list subtitles.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class BulletListView extends WeightedLayout {

  public LinearLayout linearLayout;

  public BulletListView(@NonNull Context context) {
    super(context);
    ViewUtils.setDefaultBackgroundColor(this);

    float gutter_value = context.getResources().getDimension(R.dimen.gutter);
    int gutter = (int) gutter_value;

    // Top padding is two gutters and bottom padding 1.5 gutters, so a 16 px gutter gives 32 px and
    // 24 px.
    setPadding(0, gutter*2, 0, gutter*2*3/4);

    linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setBackgroundColor(Color.TRANSPARENT);
    setNoWeights();
    addViewToLayout(linearLayout);
  }

  public void addBullet(String text) {
    addBullet(text, -1, -1f);
  }

  /**
   * Passing -1 for padding or textSize keeps the default for that property; a padding value
   * replaces only the text's left padding.
   */
  public void addBullet(String text, @Px int padding, float textSize) {
    BulletItemView bulletItemView = new BulletItemView(getContext());
    DefaultTextView textView = bulletItemView.textView;
    if (padding != -1) {
      textView.setPadding(
          padding,
          textView.getPaddingTop(),
          textView.getPaddingRight(),
          textView.getPaddingBottom());
    }
    textView.setText(text);
    if (textSize != -1) {
      textView.setTextSize(textSize);
    }
    linearLayout.addView(bulletItemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  }

  public void clear() {
    linearLayout.removeAllViews();
  }

  public static class BulletItemView extends LinearLayout {

    public DefaultTextView bullet;
    public DefaultTextView textView;

    public BulletItemView(@NonNull Context context) {
      super(context);

      // The cast happens before the doubling, so a 16.5 px gutter gives 32 px, not 33.
      int gutter = (int) context.getResources().getDimension(R.dimen.gutter) * 2;

      setOrientation(HORIZONTAL);
      bullet = new DefaultTextView(context);
      bullet.setBold(true);
      bullet.setText("•");
      TextViewUtils.applyListItemSubtitleAttributes(bullet);
      bullet.setDefaultTextColor();
      bullet.setGravity(Gravity.START | Gravity.TOP);
      // The bullet sits one doubled gutter in from the left, with a quarter of that on its right
      // and bottom (32, 8 and 8 px for a 32 px value).
      bullet.setPadding(gutter, 0, gutter/4, gutter/4);
      // The bullet and the text both take the full row height, so the TOP and CENTER_VERTICAL
      // gravities decide where each one sits.
      addView(bullet, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

      textView = new DefaultTextView(context);
      TextViewUtils.applyListItemSubtitleAttributes(textView);
      textView.setDefaultTextColor();
      textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      textView.setPadding(0, 0, gutter, gutter/4);
      addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
  }
}
