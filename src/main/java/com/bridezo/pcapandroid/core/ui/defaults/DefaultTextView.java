/*
 * Label view that applies the app's default text size, colour, paint flags, typeface and link
 * colour in its constructors, then offers named presets for sizes, colours and typeface styles.
 * Style changes go through the typefaceStyle field: the bold and italic setters combine the
 * requested change with the field's current value, then fetch the matching typeface from
 * TypefaceCache. Size presets are pixel constants converted with UIUtils.convertPixelToFontSize
 * and then applied as sp by the setTextSize override.
 */
package com.bridezo.pcapandroid.core.ui.defaults;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.TypefaceCache;
import com.bridezo.pcapandroid.util.TypefaceStyle;
import com.bridezo.pcapandroid.util.UIUtils;

public class DefaultTextView extends AppCompatTextView {

   /**
    * Namespace used to read android:textStyle from the XML attributes.
    */
   public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public static final int FONT_SIZE_EXTRA_LARGE = 28;
    public static final int FONT_SIZE_LARGE = 19;
    public static final int FONT_SIZE_MEDIUM = 15;
    /**
     * Evaluated once when the class loads, so this and FONT_SIZE_SMALL reflect FlavorUtils.isPC()
     * at that moment: 17 and 13 when it is true, 14 and 12 otherwise.
     */
    public static final int FONT_SIZE_DEFAULT = FlavorUtils.isPC() ? 17 : 14;
    public static final int FONT_SIZE_SMALL = FlavorUtils.isPC() ? 13 : 12;
    public static final int FONT_SIZE_EXTRA_SMALL = 12;

	public TypefaceStyle typefaceStyle;
	
	public DefaultTextView(Context context) {
        super(context);
		initialize(false);
	}

    public DefaultTextView(Context context, String filename) {
        super(context);
        initialize(false);
        // The named font replaces the default typeface, but typefaceStyle stays NORMAL, so a later
        // setBold or setFontStyleItalic switches back to the default family.
        applyCustomFontWithName(context, filename);
    }

	public DefaultTextView(Context context, boolean setLineSpacing) {
        super(context);
		initialize(setLineSpacing);
	}
	
	public DefaultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initialize(false);
        // Must run after initialize, whose setFontStyleNormal would otherwise overwrite the style
        // read from XML.
        applyCustomFontWithAttrs(context, attrs);
	}
	
	public DefaultTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initialize(false);
        applyCustomFontWithAttrs(context, attrs);
	}

    private void initialize(boolean setLineSpacing) {
		// Instances without an android:id that super read from XML get a freshly generated id.
		if (getId() == NO_ID) {
			// Instances with no android:id, which super would have read from XML, get a freshly
			// generated id.
			setId(ViewUtils.generateViewId());
		}
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		setDefaultTextSize();
		setDefaultTextColor();
        if (setLineSpacing) {
            // A multiplier of 1.4 with no extra spacing added.
            setLineSpacing(0.0f, 1.4f);
        }
		setFontStyleNormal();
        setLinkTextColor(getResources().getColorStateList(R.color.link_text_color));
	}

    /* Applies the default typeface in the style given by the XML
     * android:textStyle attribute. */
    private void applyCustomFontWithAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            try {
                // Yields Typeface.NORMAL when the attribute is absent; otherwise it is the
                // textStyle flag value (bold 1, italic 2, both 3).
                Integer style = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
                typefaceStyle = TypefaceStyle.getTypefaceStyle(style);
                setTypeface(TypefaceCache.getDefaultTypeface(context, typefaceStyle));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyCustomFontWithName(Context context, String filePath) {
        setTypeface(TypefaceCache.getTypeface(context, filePath));
    }

	public void setEllipsize() {
		setEllipsize(TextUtils.TruncateAt.END);
	}
	
	public void setDefaultTextColor() {
		setTextColor(PCColors.defaultTextColor());
	}
	
	public void setInputHeaderTextColor() {
		setTextColor(PCColors.textInputTitleColor());
	}

    public void setInputFooterTextColor() {
        setTextColor(PCColors.textInputFooterColor());
    }
	
	public void setSubtitleTextColor() {
		setTextColor(PCColors.subtitleColor());
	}

    public void setLinkColor() {
        setTextColor(FlavorUtils.getLinkColor());
    }

	public void setBrandColor() {
		setTextColor(FlavorUtils.getBrandColor());
	}

    @Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	public void setBold(boolean isBold) {
		// Bold keeps italic: ITALIC becomes BOLD_ITALIC, and any other style, LIGHT and
		// LIGHT_ITALIC included, becomes BOLD. Turning bold off makes BOLD_ITALIC ITALIC, and
		// every other style NORMAL.
		if (isBold) {
			typefaceStyle = typefaceStyle == TypefaceStyle.ITALIC ? TypefaceStyle.BOLD_ITALIC : TypefaceStyle.BOLD;
		} else {
			typefaceStyle = typefaceStyle == TypefaceStyle.BOLD_ITALIC ? TypefaceStyle.ITALIC : TypefaceStyle.NORMAL;
		}
		setTypeface(TypefaceCache.getDefaultTypeface(getContext(), typefaceStyle));
	}

	public void setFontStyleNormal() {
		typefaceStyle = TypefaceStyle.NORMAL;
		setTypeface(TypefaceCache.getDefaultTypeface(getContext(), typefaceStyle));
	}

    public void setFontStyleLight() {
        typefaceStyle = TypefaceStyle.LIGHT;
        setTypeface(TypefaceCache.getDefaultTypeface(getContext(), typefaceStyle));
    }
	
	public void setLoginTextColor(){
		setTextColor(PCColors.LOGIN_TEXT_COLOR);
	}

	public void setFontStyleItalic(boolean isItalic) {
		// Italic keeps the weight for BOLD and LIGHT only; any other style becomes ITALIC. Turning
		// italic off maps BOLD_ITALIC to BOLD, LIGHT_ITALIC to LIGHT, and everything else to
		// NORMAL.
		if (isItalic) {
			if (typefaceStyle == TypefaceStyle.BOLD) {
				typefaceStyle = TypefaceStyle.BOLD_ITALIC;
			} else if (typefaceStyle == TypefaceStyle.LIGHT) {
                typefaceStyle = TypefaceStyle.LIGHT_ITALIC;
            } else {
				typefaceStyle = TypefaceStyle.ITALIC;
			}
		} else {
			if (typefaceStyle == TypefaceStyle.BOLD_ITALIC) {
				typefaceStyle = TypefaceStyle.BOLD;
			} else if (typefaceStyle == TypefaceStyle.LIGHT_ITALIC) {
                typefaceStyle = TypefaceStyle.LIGHT;
            } else {
                typefaceStyle = TypefaceStyle.NORMAL;
            }
		}
		setTypeface(TypefaceCache.getDefaultTypeface(getContext(), typefaceStyle));
	}
	
	public void setFontStyleLightItalic() {
        typefaceStyle = TypefaceStyle.LIGHT_ITALIC;
        setTypeface(TypefaceCache.getDefaultTypeface(getContext(), typefaceStyle));
    }

	public void setMarketMoverHoldingChickletLabelTextSize() {
		// Converts 9 pixels to a font size, then applies it as sp.
		setTextSize(UIUtils.convertPixelToFontSize(getContext(), 9));
	}

    @Override
	public void setTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setHeaderTitleSize() {
		setDefaultTextSize();
	}

    public void setListLabelTextSize() {
        setDefaultTextSize();
    }

	public void setHeaderSubtitleSize() {
		setSmallTextSize();
	}

	public void setInputHeaderTextSize() {
		setMediumTextSize();
	}

	public void setLabelTextSize() {
		setMediumTextSize();
	}

    public void setInputFormHeaderTextSize() {
        setMediumTextSize();
    }

	public void setInputLabelTextSize() {
		setLargeTextSize();
	}

    public void setInputFormFooterTextSize() {
        setMediumTextSize();
    }

    public void setInputFooterTextSize() {
        setSmallTextSize();
    }

    public void setListSubLabelTextSize() {
        setSmallTextSize();
    }

	/**
	 * ADAPTABLE FONT SIZES
	 */

	public void setExtraLargeTextSize() {
		setTextSize(DefaultTextView.getExtraLargeTextSize());
	}

	public void setLargeTextSize() {
		setTextSize(DefaultTextView.getLargeTextSize());
	}

	public void setDefaultTextSize() {
		setTextSize(DefaultTextView.getDefaultTextSize());
	}

	public void setMediumTextSize() {
		setTextSize(DefaultTextView.getMediumTextSize());
	}

	public void setSmallTextSize() {
		setTextSize(DefaultTextView.getSmallTextSize());
	}

	public void setExtraSmallTextSize() {
		setTextSize(DefaultTextView.getExtraSmallTextSize());
	}

	public void setTextWithMixedTypeface(CharSequence text) {
		// Resets to the platform default typeface so styling carried inside the text is drawn over
		// a plain base; typefaceStyle is left unchanged.
		setTypeface(null, Typeface.NORMAL);
		super.setText(text);
	}

    public float getAdjustedFontSize(float fontSize) {
        // Tablets get 2 extra pixels, so 15 becomes 17 before conversion.
        if (DeviceUtils.isTablet(ApplicationUtils.getApplicationContext())) {
            fontSize += 2.0f;
        }
        return fontSize;
    }

    public void setAdjustedFontSize(float fontSize) {
        setTextSize(UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), getAdjustedFontSize(fontSize)));
    }
	
	/**
	 * STATIC FONT SIZES
	 *
	 */
	
	@SuppressWarnings("SameReturnValue")
	public static float getExtraLargeTextSize() {
		return UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), FONT_SIZE_EXTRA_LARGE);
	}

	public static float getLargeTextSize() {
		return UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), FONT_SIZE_LARGE);
	}

	public static float getDefaultTextSize() {
		return UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), FONT_SIZE_DEFAULT);
	}

	public static float getMediumTextSize() {
		return UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), FONT_SIZE_MEDIUM);
	}

	public static float getSmallTextSize() {
		// When FlavorUtils.isPC() is false, both choices are 12, so the branch only changes the
		// size when it is true: 13 then.
		return UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), FlavorUtils.isPC() ? FONT_SIZE_SMALL : FONT_SIZE_EXTRA_SMALL);
	}

	public static float getExtraSmallTextSize() {
		return UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), FONT_SIZE_EXTRA_SMALL);
	}
}
