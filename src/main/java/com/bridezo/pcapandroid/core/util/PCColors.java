/*
 * Defines the app's color palette: static ARGB integers and palette arrays, plus accessors that
 * choose among them by light or dark mode and by app flavor. The flavor-dependent constants are
 * resolved once, when the class initializes, through FlavorUtils.isPC(), so they stay fixed for
 * the process. The mode-dependent accessors call isLightMode() again on each call. The
 * classification helpers turn percentage changes into an alpha and pass it through
 * investmentPerformanceColor and colorWithAlpha. ColorGroup picks a palette sized to an item
 * count, and callers then index it with getColorForItemAtIndex.
 */
package com.bridezo.pcapandroid.core.util;

import android.graphics.Color;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.bridezo.pcapandroid.util.ApplicationUtils;

/**
 * All members are static; nothing here reads instance state.
 */
public class PCColors {

	/**
	 * Static initializers run top to bottom, so a field can only reuse fields declared above it.
	 * These fields are public and not final, so they can be reassigned. A derived field such as
	 * DEFAULT_LIGHT_FOREGROUND_COLOR copied its value at class load, so it keeps the old value if
	 * its source is changed later.
	 */
	public static int DEFAULT_LIGHT_COLOR = 0xFFFFFFFF;
	public static int DEFAULT_DARK_COLOR = 0xFF000000;
	public static int DEFAULT_LIGHT_FOREGROUND_COLOR = DEFAULT_LIGHT_COLOR;
	public static int DEFAULT_DARK_FOREGROUND_COLOR = DEFAULT_DARK_COLOR;
	public static int DEFAULT_LIGHT_BACKGROUND_COLOR = DEFAULT_LIGHT_COLOR;
	public static int DEFAULT_DARK_BACKGROUND_COLOR = DEFAULT_DARK_COLOR;
	public static int DEFAULT_LIGHT_TEXT_COLOR = -13877944;
	public static int YOU_INDEX = -16758853;
	public static int YOU_INDEX_EMP = -16749649;
	/**
	 * This ternary, like every flavor ternary below, is evaluated once during static
	 * initialization: the PC flavor takes YOU_INDEX, any other flavor YOU_INDEX_EMP, and the
	 * result is not re-evaluated afterwards.
	 */
	public static int CURRENT_USER_DATA = FlavorUtils.isPC() ? YOU_INDEX : YOU_INDEX_EMP;
	public static int CURRENT_USER_DATA_EMP = YOU_INDEX_EMP;
	public static int SELECTED_STOCK = FlavorUtils.isPC() ? -881628 : -1546692;
	public static int SELECTED_HOLDING = -16723969;
	public static int UNSELECTED_CHICKLET = -1710619;
	public static int MEDIAN_PERCENTILE = FlavorUtils.isPC() ? YOU_INDEX : YOU_INDEX_EMP;
	public static int DIVIDER_COLOR = -2432798;
	public static int FORM_TEXT_HINT = -3880244;
	public static int BUTTON_STROKE_DISABLE = -2432798;
	public static int INVALID_COLOR = -8483951;
	public static int CUSTOM_CONTROL_VIEW_BACKGROUND_LIGHT = -4802890;
	public static int CUSTOM_CONTROL_VIEW_BACKGROUND_DARK = -8483951;
	public static int SPLASH_BUTTON_TEXT = 0xFF000000;
	/**
	 * Unlike its neighbours this field is final with a constant initializer, so the compiler can
	 * inline it into other classes; changing it requires recompiling those users.
	 */
	public static final int LINE_COLOR = -8483951;
	public static int CHART_STROKE_COLOR = DEFAULT_DARK_COLOR;
	public static int LOGIN_TEXT_COLOR = DEFAULT_LIGHT_COLOR;
	public static int POSITIVE_COLOR = FlavorUtils.isPC() ? -16742075 : -14712010;
	public static int NEUTRAL_COLOR = -10783871;
	public static int NEGATIVE_COLOR = -881628;
	public static int TARGET_ALLOCATION_DATA = POSITIVE_COLOR;
	public static int TARGET_WEIGHTING_DATA = POSITIVE_COLOR;
	public static int POSITIVE_PERFORMANCE_COLOR = POSITIVE_COLOR;
	public static int NEUTRAL_PERFORMANCE_COLOR = NEUTRAL_COLOR;
	public static int NEGATIVE_PERFORMANCE_COLOR = -2151885;
	public static int SPENDING_COLOR = FlavorUtils.isPC() ? NEGATIVE_COLOR : -1546692;
	public static int SPENDING_RING_BACKGROUND = FlavorUtils.isPC() ? -16487 : -349024;
	public static int SPENDING_RING_COMPARISON = FlavorUtils.isPC() ? -12007 : -663552;
	public static int SPENDING_RING_COMPARISON_BACKGROUND = FlavorUtils.isPC() ? -858198 : -1514310;
	public static int SPENDING_OVER_COLOR = FlavorUtils.isPC() ? NEGATIVE_PERFORMANCE_COLOR : -2932929;
	public static int CASH_FLOW_COLOR = FlavorUtils.isPC() ? CURRENT_USER_DATA : -13210723;
	public static int INCOME_COLOR = POSITIVE_COLOR;
	public static int INCOME_PAST = FlavorUtils.isPC() ? -8268128 : -7876461;
	public static int EXPENSE_COLOR = SPENDING_COLOR;
	public static int EXPENSE_PAST = SPENDING_RING_BACKGROUND;
	public static int ALLOCATION_CASH = FlavorUtils.isPC() ? -13151067 : -13210723;
	public static int ALLOCATION_INTL_BONDS = FlavorUtils.isPC() ? -9776669 : -9708587;
	public static int ALLOCATION_US_BONDS = FlavorUtils.isPC() ? -16737058 : -16729904;
	public static int ALLOCATION_INTL_STOCKS = FlavorUtils.isPC() ? SPENDING_RING_COMPARISON : -663552;
	public static int ALLOCATION_US_STOCKS = SELECTED_STOCK;
	public static int ALLOCATION_ALTERNATIVES = FlavorUtils.isPC() ? -2409102 : -3193201;
	public static int ALLOCATION_UNCLASSIFIED = FlavorUtils.isPC() ? FORM_TEXT_HINT : -2564129;
	public static int SECTOR_BASIC_MATERIALS = ALLOCATION_CASH;
	public static int SECTOR_COMMUNICATION_SERVICES = FlavorUtils.isPC() ? SPENDING_RING_COMPARISON : -663552;
	public static int SECTOR_CONSUMER_CYCLICAL = FlavorUtils.isPC() ? -6609226 : -4507449;
	public static int SECTOR_CONSUMER_DEFENSIVE = FlavorUtils.isPC() ? -5781779 : -5844507;
	public static int SECTOR_ENERGY = FlavorUtils.isPC() ? SELECTED_STOCK : -1546692;
	public static int SECTOR_FINANCIAL_SERVICES = FlavorUtils.isPC() ? -6826240 : -4601053;
	public static int SECTOR_HEALTHCARE = FlavorUtils.isPC() ? CASH_FLOW_COLOR : YOU_INDEX_EMP;
	public static int SECTOR_INDUSTRIALS = FlavorUtils.isPC() ? -12480546 : -12997678;
	public static int SECTOR_TECHNOLOGY = FlavorUtils.isPC() ? SELECTED_HOLDING : -16717328;
	public static int SECTOR_UTILITIES = FlavorUtils.isPC() ? ALLOCATION_ALTERNATIVES : -3193201;
	public static int SECTOR_UNKNOWN = ALLOCATION_UNCLASSIFIED;
	public static int NETWORTH = CURRENT_USER_DATA;
	public static int NETWORTH_CASH = -13151067;
	public static int NETWORTH_INVESTMENT = -16747826;
	public static int NETWORTH_CREDIT = NEGATIVE_PERFORMANCE_COLOR;
	public static int NETWORTH_LOAN = NEGATIVE_COLOR;
	public static int NETWORTH_MORTGAGE = SPENDING_RING_COMPARISON;
	public static int NETWORTH_OTHER_ASSET = -5781779;
	public static int NETWORTH_OTHER_LIABILITY = -16487;
	public static int NETWORTH_ASSET_BAR = FlavorUtils.isPC() ? CURRENT_USER_DATA : -16739159;
	public static int NETWORTH_LIABILITY_BAR = FlavorUtils.isPC() ? NEGATIVE_COLOR : -1546692;
	public static int NETWORTH_EMP = CURRENT_USER_DATA_EMP;
	public static int NETWORTH_CASH_EMP = -13210723;
	public static int NETWORTH_INVESTMENT_EMP = -16739648;
	public static int NETWORTH_CREDIT_EMP = -3717556;
	public static int NETWORTH_LOAN_EMP = -1546692;
	public static int NETWORTH_MORTGAGE_EMP = -663552;
	public static int NETWORTH_OTHER_ASSET_EMP = -5844507;
	public static int NETWORTH_OTHER_LIABILITY_EMP = -349024;
	public static int NETWORTH_EMPOWER = -16739159;
	public static int NOTIFICATION_DOT_COLOR = -1234864;
	public static int BANNER_BACKGROUND_COLOR = -433901512;
	public static int CHART_GREY_COLOR = -3947064;
	public static int CHART_TEXT_COLOR = INVALID_COLOR;
	public static int ADD_FUNDS_STEPS_HEADER_STROKE = -5525326;
	public static int PCAP_CASH_COLOR = -161839;
	public static int APPOINTMENT_CALENDAR_UNSELECTED_COLOR = CHART_GREY_COLOR;
	public static int SECONDARY_BACKGROUND_COLOR_LIGHT = -855305;
	public static int SECONDARY_BACKGROUND_COLOR_DARK = -14935010;
	public static int TAX_STATUS_TAXABLE = FlavorUtils.isPC() ? -16752968 : -16745044;
	public static int TAX_STATUS_TAX_DEFERRED = FlavorUtils.isPC() ? ALLOCATION_US_BONDS : -16729904;
	public static int TAX_STATUS_TAX_FREE = FlavorUtils.isPC() ? SECTOR_CONSUMER_DEFENSIVE : -5844507;
	public static int TAX_STATUS_EDUCATION = FlavorUtils.isPC() ? -10912357 : -16176067;

	/**
	 * These are PC-flavor asset palettes, one per size band used by ColorGroup.ASSET. The array
	 * references are final but their elements are not, and ColorGroup returns these arrays
	 * directly in light mode, so callers must treat them as read-only.
	 */
	public static final int[] ASSET_COLORS_7 = {
			-16758853, -16747826, -16737058, -12008736, -9967911, -11418484, -12328843,
	};

	public static final int[] ASSET_COLORS_15 = {
			-16758853, -16747826, -16737058, -12008736, -9967911, -12328843, -6553726, -6826240,
			-4265961, -65662, -12007, -161839, -2409102, -6609226, -7512341,
	};

	public static final int[] ASSET_COLORS_27 = {
			-11418484, -12592970, -9967911, -12008736, -16737058, -16747826, -16758853,
			-9798426, -10858266, -7512341, -6609226, -2409102, -161839, -37978, -46835, -881628, -25067, -17639,
			-12007, -69120, -2231784, -4265961, -6826240, -7017655, -6553726, -9375641, -12328843,
	};

	public static final int[] ASSET_COLORS_40 = {
			-11418484, -12592970, -9967911, -9776669, -12008736, -13781792, -12480546,
			-16747826, -13151067, -14065754, -9798426, -10590741, -10858266, -7512341, -6068762, -6609226, -4906327,
			-3067217, -2409102, -893250, -161839, -37978, -55730, -39360, -881628, -25067, -17639, -12007, -69120,
			-65662, -2231784, -4265961, -5382124, -6826240, -7017655, -6553726, -9375641, -12196272, -11931029,
			-12069243,
	};

	public static final int[] ASSET_COLORS_60 = {
			-11418484, -11350877, -12592970, -12328759, -9967911, -9776669, -12008736,
			-13781792, -16737058, -12480546, -16747826, -16752968, -16758853, -13151067, -14065754, -11701313,
			-9798426, -10590741, -10858266, -9085722, -7512341, -6068762, -6138407, -5947439, -6609226, -6421858,
			-4906327, -3067217, -2409102, -893250, -161839, -34629, -37978, -42616, -55730, -2744279, -46835,
			-39360, -881628, -29632, -25067, -17639, -14784, -12007, -72448, -69120, -65662, -2231784, -4265961,
			-5382124, -6826240, -7086049, -7017655, -7211681, -6553726, -9375641, -12196272, -11931029, -12328843,
			-12069243,
	};

	/**
	 * ColorGroup.ASSET uses these counterparts when FlavorUtils.isPC() is false, with the same
	 * size bands as the PC arrays above.
	 */
	public static final int[] ASSET_COLORS_7_EMP = {
			-9186608, -11289393, -11823663, -11244104, -5800206, -2843150, -407553,
	};

	public static final int[] ASSET_COLORS_15_EMP = {
			-11289393, -11244104, -7835672, -2843150, -407553, -34635, -2734538, -1546692,
			-346544, -590712, -2626230, -6499229, -8406416, -4653090, -9045294
	};

	public static final int[] ASSET_COLORS_27_EMP = {
			-11289393, -11823663, -11244104, -11445328, -7835672, -3764993, -2843150,
			-1002497, -407553, -28718, -34635, -895643, -2734538, -1546692, -352686, -346544, -333486, -590712,
			-2626230, -6499229, -8406416, -8727436, -8785257, -6816576, -4653090, -9045294, -9115433
	};
	public static final int[] ASSET_COLORS_40_EMP = {
			-11289393, -11360308, -11823663, -11501369, -11244104, -11445328, -9672753,
			-7835672, -5800206, -3764993, -2843150, -1002497, -407553, -544016, -221724, -28718, -34635, -889458,
			-895643, -2734538, -1546692, -557245, -352686, -346544, -207520, -333486, -590712, -2626230, -4661158,
			-6499229, -7354531, -8406416, -8727436, -8658807, -8785257, -6816576, -4653090, -9045294, -9115433,
			-9186599,
	};

	public static final int[] ASSET_COLORS_60_EMP = {
			-11289393, -11360308, -11823663, -11501369, -11244104, -11445328, -9672753,
			-7835672, -5800206, -3764993, -2843150, -1002497, -407553, -544016, -221724, -28718, -34635, -889458,
			-895643, -2734538, -1546692, -557245, -352686, -346544, -207520, -333486, -590712, -2626230, -4661158,
			-6499229, -7354531, -8406416, -8727436, -8658807, -8785257, -6816576, -4653090, -9045294, -9115433,
			-9186599,
	};

	public static final int[] EDUCATION_GOALS_COLORS_5 = {
			-10912357,
			-2432798,
			-5525326,
			-11508367,
			-206848,
	};

	/**
	 * ColorGroup.LIABILITY selects these palettes regardless of flavor or mode.
	 */
	public static final int[] LIABILITY_COLORS_7 = {
			-46835, -39360, -29632, -17639, -12007, -69120, -65662,
	};

	public static final int[] LIABILITY_COLORS_15 = {
			-55730, -46835, -39360, -29632, -17639, -12007, -69120, -65662, -9776669,
			-14065754, -9798426, -10858266, -6138407, -2409102, -37978,
	};

	public static final int[] LIABILITY_COLORS_27 = {
			-2744279, -46835, -881628, -25067, -17639, -12007, -69120, -2231784, -4265961,
			-6826240, -7017655, -6553726, -9375641, -12328843, -11418484, -12592970, -9967911, -12008736, -16737058,
			-16747826, -16758853, -9798426, -10858266, -7512341, -6609226, -2409102, -161839,
	};

	public static final int[] LIABILITY_COLORS_40 = {
			-55730, -39360, -881628, -25067, -17639, -12007, -69120, -65662, -2231784,
			-4265961, -5382124, -6826240, -7017655, -6553726, -9375641, -12196272, -11931029, -12069243, -11418484,
			-12592970, -9967911, -9776669, -12008736, -13781792, -12480546, -16747826, -13151067, -14065754,
			-9798426, -10590741, -10858266, -7512341, -6068762, -6609226, -4906327, -3067217, -2409102, -893250,
			-161839, -37978,
	};

	public static final int[] LIABILITY_COLORS_60 = {
			-2744279, -46835, -39360, -881628, -29632, -25067, -17639, -14784, -12007,
			-72448, -69120, -65662, -2231784, -4265961, -5382124, -6826240, -7086049, -7017655, -7211681, -6553726,
			-9375641, -12196272, -11931029, -12328843, -12069243, -11418484, -11350877, -12592970, -12328759,
			-9967911, -9776669, -12008736, -13781792, -16737058, -12480546, -16747826, -16752968, -16758853,
			-13151067, -14065754, -11701313, -9798426, -10590741, -10858266, -9085722, -7512341, -6068762, -6138407,
			-5947439, -6609226, -6421858, -4906327, -3067217, -2409102, -893250, -161839, -34629, -37978, -42616,
			-55730,
	};

	public static final int[] EMPOWER_FUND_ALLOCATION_COLORS = {
			-11681750, -12283950, -13537, -13319211, -2412493, -228310,
			-13395661, -468944, -3928955, -11751456, -7755008, -1353146,
			-10668627, -15232352, -2933088, -15372518, -9659941, -49345,
			-15641429, -21428, -15812705, -3967008, -1301129, -2643666,
			-6475346, -16285843, -12357139, -1483334, -1421568, -5526613,
	};

	/**
	 * Default
	 */
	public static int defaultLightForegroundColor() {
		return DEFAULT_LIGHT_FOREGROUND_COLOR;
	}

	public static int defaultDarkForegroundColor() {
		return DEFAULT_DARK_FOREGROUND_COLOR;
	}

	/**
	 * Foreground is the inverse of the background: light mode yields the dark foreground and dark
	 * mode the light one.
	 */
	public static int defaultForegroundColor() {
		return isLightMode() ? defaultDarkForegroundColor() : defaultLightForegroundColor();
	}

	public static int defaultLightBackgroundColor() {
		return DEFAULT_LIGHT_BACKGROUND_COLOR;
	}

	public static int defaultDarkBackgroundColor() {
		return DEFAULT_DARK_BACKGROUND_COLOR;
	}

	public static int defaultBackgroundColor() {
		// Delegates to the boolean overload, so callers that already know the mode can skip the
		// isLightMode() lookup.
		return defaultBackgroundColor(isLightMode());
	}

	public static int defaultBackgroundColor(boolean isLightMode) {
		return isLightMode ? defaultLightBackgroundColor() : defaultDarkBackgroundColor();
	}

	public static int secondaryBackgroundColor() {
		// controlBackgroundTintColor, searchBackgroundColor and tableSectionHeaderBackgroundColor
		// all resolve to this, so changing it changes all three.
		return isLightMode() ? SECONDARY_BACKGROUND_COLOR_LIGHT : SECONDARY_BACKGROUND_COLOR_DARK;
	}

	public static int controlBackgroundTintColor() {
		return secondaryBackgroundColor();
	}

	public static int dialogBackgroundColor() {
		// In light mode dialogs match the page background. In dark mode they use the secondary
		// dark color instead of DEFAULT_DARK_BACKGROUND_COLOR, which sets them apart from the
		// page.
		return isLightMode() ? defaultLightBackgroundColor() : SECONDARY_BACKGROUND_COLOR_DARK;
	}

	public static int spinnerItemBackground() {
		return dialogBackgroundColor();
	}

	public static int searchBackgroundColor() {
		return controlBackgroundTintColor();
	}

	public static int naviDrawerBackgroundColor() {
		return FlavorUtils.getBrandBackgroundColor();
	}

	public static int statusBarColor(boolean isDrawerOpen) {
		// On API 23 (Build.VERSION_CODES.M) and later, with the drawer closed, the status bar
		// matches the toolbar. On older releases, or whenever the drawer is open, it takes the
		// drawer's brand background.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isDrawerOpen) ? toolbarColor() : naviDrawerBackgroundColor();
	}

	public static int toolbarColor() {
		return defaultBackgroundColor();
	}

	public static int toolbarTintColor() {
		return defaultTextColor();
	}

	public static int dividerColor() {
		// In dark mode the divider reuses DEFAULT_LIGHT_TEXT_COLOR rather than a separate dark
		// divider value.
		return isLightMode() ? DIVIDER_COLOR : DEFAULT_LIGHT_TEXT_COLOR;
	}

	public static int tableSectionHeaderBackgroundColor() {
		return secondaryBackgroundColor();
	}

	public static int tableSectionHeaderBackgroundSelectedColor() {
		return FlavorUtils.isPC() ? -10783871 : -10782594;
	}

	public static int segmentControlUnselectedTextColor() {
		return isLightMode() ? NEUTRAL_COLOR : INVALID_COLOR;
	}

	public static int progressBarForegroundColor() {
		return POSITIVE_COLOR;
	}

	public static int progressBarBackgroundColor() {
		return DIVIDER_COLOR;
	}

	public static int defaultTextColor() {
		// Light mode uses DEFAULT_LIGHT_TEXT_COLOR and dark mode the light foreground. Many title,
		// cell, input and toolbar accessors delegate here, so a change here moves all of them
		// together.
		return isLightMode() ? DEFAULT_LIGHT_TEXT_COLOR : defaultLightForegroundColor();
	}

	public static int screenTitleLabelColor() {
		return defaultTextColor();
	}

	public static int screenContentLabelColor() {
		return defaultTextColor();
	}

	public static int subtitleColor() {
		return isLightMode() ? NEUTRAL_COLOR : FORM_TEXT_HINT;
	}

	public static int tableHeaderTextColor() {
		return defaultTextColor();
	}

	public static int tableCellFontColor() {
		return defaultTextColor();
	}

	public static int tableCellSubtitleFontColor() {
		return subtitleColor();
	}

	public static int textInputColor() {
		return defaultTextColor();
	}

	public static int textInputPlaceholderColor() {
		// Placeholder and subtitle colors swap between modes: light mode uses FORM_TEXT_HINT here
		// and NEUTRAL_COLOR for subtitles, and dark mode the reverse.
		return isLightMode() ? FORM_TEXT_HINT : NEUTRAL_COLOR;
	}

	public static int textInputTitleColor() {
		// The PC flavor styles input titles like subtitles; other flavors use the normal text
		// color.
		return FlavorUtils.isPC() ? subtitleColor() : defaultTextColor();
	}

	public static int textInputFooterColor() {
		return isLightMode() ? INVALID_COLOR : ADD_FUNDS_STEPS_HEADER_STROKE;
	}

	public static int invalidTextColor() {
		return INVALID_COLOR;
	}

	public static int pendingTransactionTextColor() {
		// Pending, duplicate and closed-account colors all route through invalidTextColor, so they
		// change together.
		return invalidTextColor();
	}

	public static int duplicateTransactionColor() {
		return invalidTextColor();
	}

	public static int closedAccountColor() {
		return invalidTextColor();
	}

	public static int customControlViewBackground() {
		return isLightMode() ? CUSTOM_CONTROL_VIEW_BACKGROUND_LIGHT : CUSTOM_CONTROL_VIEW_BACKGROUND_DARK;
	}

	public static int seekbarBackground() {
		return customControlViewBackground();
	}

	public static int checkboxColor(boolean isChecked) {
		// Checked boxes take the flavor's link color. Unchecked ones share the custom control
		// background, which itself follows the mode.
		return isChecked ? FlavorUtils.getLinkColor() : customControlViewBackground();
	}

	/**
	 * The sign of value picks the color, and alpha is a fraction from 0 to 1. Exactly zero, or NaN
	 * because both comparisons fail, returns the neutral color with its own alpha and ignores the
	 * alpha argument.
	 */
	public static int investmentPerformanceColor(double value, float alpha) {
		if (value > 0) {
			return colorWithAlpha(POSITIVE_PERFORMANCE_COLOR, alpha);
		} else if (value < 0) {
			return colorWithAlpha(NEGATIVE_PERFORMANCE_COLOR, alpha);
		} else {
			return NEUTRAL_PERFORMANCE_COLOR;
		}
	}

	public static int colorWithRGBA(int red, int green, int blue, int alpha) {
		// Parameters arrive in red, green, blue, alpha order but Color.argb takes alpha first, so
		// they are reordered here. Each component is expected in the range 0 to 255.
		return Color.argb(alpha, red, green, blue);
	}

	public static int colorWithAlpha(int color, float alpha) {
		// Scales a 0 to 1 fraction to 0 to 255 with rounding: 0.5 gives Math.round(127.5) = 128
		// and 1 gives 255.
		return colorWithAlpha(color, Math.round(alpha * 255));
	}

	public static int colorWithAlpha(int color, int alpha) {
		// Keeps the red, green and blue of color and replaces its alpha entirely, so any alpha
		// already present in color is discarded.
		return colorWithRGBA(Color.red(color), Color.green(color), Color.blue(color), alpha);
	}

	public static boolean isLightMode() {
		// Only the PC flavor, as reported by PCCoreUtils, follows the app's mode setting. Every
		// other flavor is treated as light mode.
		return PCCoreUtils.isPC() ? ApplicationUtils.isLightMode() : true;
	}

	public static String parseColorToHexString(@ColorInt int color) {
		// Produces uppercase #RRGGBB. The alpha channel is dropped, so colors that differ only in
		// alpha give the same string.
		return String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int[] convertColorsToAlphaComponent(int[] colors, float alpha) {
		// Writes into a new array, so the input palette is not modified.
		int[] modifiedColors = new int[colors.length];

		for (int i = 0; i < colors.length; i++) {
			int color = colors[i];
			// Multiplies each color's existing alpha rather than replacing it, with rounding: with
			// alpha 0.5, an opaque 255 becomes Math.round(127.5) = 128.
			modifiedColors[i] = ColorUtils.setAlphaComponent(color, Math.round(alpha * Color.alpha(color)));
		}

		return modifiedColors;
	}

	/**
	 * Maps an item position onto a palette and wraps with modulo, so any number of items fits. A
	 * null or empty palette is rejected up front, because a zero length would make the modulo
	 * throw ArithmeticException.
	 */
	public static int getColorForItemAtIndex(int[] colors, int itemIndex, int startIndex) {
		if (colors == null || colors.length < 1) {
			throw new IllegalArgumentException("colors can't be null or zero-length");
		}

		// Positions count from one after startIndex. With startIndex 0 and seven colors, item 1
		// gets colors[0], item 7 gets colors[6], and item 9 gives 8 % 7 = 1, wrapping to
		// colors[1].
		int index = (itemIndex - startIndex - 1) % colors.length;

		// Java's % keeps the sign of the dividend, so items at or before startIndex produce a
		// negative index. Those are clamped to the first color rather than wrapped: item 0 with
		// startIndex 0 gives -1, then 0.
		if (index < 0) {
			index = 0;
		}

		return colors[index];
	}

	/**
	 * Chooses a performance color from short-term and long-term percentage changes, fading small
	 * changes by lowering the alpha.
	 */
	public static int colorForClassification(double amount, double short_change, double long_change){
		int color = NEUTRAL_PERFORMANCE_COLOR;
		// A zero amount returns the neutral color whatever the changes are.
		if(amount == 0.0){
			return color;
		}

		double short_abs = Math.abs(short_change);
		double long_abs = Math.abs(long_change);
		double total_change = short_abs;
		// For example, short 0 with long -1 passes -1 on as the sign, giving the negative color.
		// The alpha still comes from the short_abs branch below, which yields 0.3.
		if (short_abs == 0)
		{
			// if 0% shown for short term, the long term change decides the color
			short_change = long_change;
			total_change = long_abs;
		}

		float total_alpha = 0.3f;
		// When both changes are zero the neutral color is returned with no alpha scaling.
		if (short_abs == 0.0 && long_abs == 0.0)
		{
			return color;
		}
		else if (short_abs <= 0.01f)
		{
			// Short-term magnitudes up to 0.01 get the minimum alpha of 0.3. This includes the
			// zero case that switched to the long-term change.
			total_alpha = 0.3f;
		}
		else
		{
			// Alpha starts at 0.3 and rises by 0.2 per unit of change, capping at 1 once the
			// change reaches 3.5. A change of 2 gives 0.3 + 0.5 * 0.8 = 0.7.
			total_alpha = Math.min(1f, (float)(0.3f + (total_change / 4.0) * 0.8f));
		}

		// Alpha is still a fraction here; investmentPerformanceColor converts it to 0 to 255
		// through colorWithAlpha.
		return investmentPerformanceColor(short_change, total_alpha);
	}

	/**
	 * Repeats the alpha computation of colorForClassification, without the cap at 1, to choose
	 * between the default text color and 0xffffffff.
	 */
	public static int textColorForClassification(double amount, double short_change, double long_change){
		int color = defaultTextColor();
		if(amount == 0.0){
			return color;
		}

		double short_abs = Math.abs(short_change);
		double long_abs = Math.abs(long_change);
		double total_change = short_abs;
		// Unlike colorForClassification, short_change is not replaced here, because only
		// magnitudes affect the result.
		if (short_abs == 0)
		{
			// if 0% shown for short term, the long term change decides the color
			total_change = long_abs;
		}

		float total_alpha = 0.3f;
		if (short_abs == 0.0 && long_abs == 0.0)
		{
			return color;
		}
		else if (short_abs <= 0.01f)
		{
			total_alpha = 0.3f;
		}
		else
		{
			// The missing cap has no effect, because this value is only compared against a
			// threshold below.
			total_alpha = (float)(0.3f + (total_change / 4.0) * 0.8f);
		}

		// The switch happens at alpha 0.75, which the formula reaches at a short-term magnitude of
		// about 2.25. A change of 3 gives 0.9 and returns 0xffffffff, while a change of 1 gives
		// 0.5 and returns the default text color.
		return total_alpha < 0.75? defaultTextColor() : 0xffffffff;
	}

	/**
	 * Overlay
	 */
	public static int tooltipTextColor() {
		return defaultLightForegroundColor();
	}

	public static int tooltipBackgroundColor() {
		return FlavorUtils.getBrandBackgroundColor();
	}

	public static int accentColor() {
		return FlavorUtils.isPC() ? -16723969 : -12414735;
	}

	public static int rippleColor() {
		return FlavorUtils.isPC() ? -1705217 : -1184275;
	}

	public static int getGraphModeColor(@ColorInt int color) {
		return color;
	}

	/**
	 * Each group returns a palette sized to the number of items to color. Pair it with
	 * getColorForItemAtIndex, which wraps when a palette has fewer entries than items.
	 */
	public enum ColorGroup {
		ASSET {
			@Override
			public int[] getColors(int itemCount) {
				final boolean isPC = FlavorUtils.isPC();
				int[] colors;

				// Picks the smallest size band that covers itemCount. For example, 20 items take
				// the 27-color set, anything above 40 the largest set, and zero or negative counts
				// the 7-color set.
				if (itemCount <= 7) {
					colors = isPC ? ASSET_COLORS_7 : ASSET_COLORS_7_EMP;
				} else if (itemCount <= 15) {
					colors = isPC ? ASSET_COLORS_15 : ASSET_COLORS_15_EMP;
				} else if (itemCount <= 27) {
					colors = isPC ? ASSET_COLORS_27 : ASSET_COLORS_27_EMP;
				} else if (itemCount <= 40) {
					colors = isPC ? ASSET_COLORS_40 : ASSET_COLORS_40_EMP;
				} else {
					colors = isPC ? ASSET_COLORS_60 : ASSET_COLORS_60_EMP;
				}
				// Dark mode gets a fresh copy with each alpha scaled by 0.9. Light mode returns
				// the shared static array itself, so callers must not write to it.
				return isLightMode() ? colors : convertColorsToAlphaComponent(colors, 0.9f);
			}
		},

		LIABILITY {
			@Override
			public int[] getColors(int itemCount) {
				// Uses the same size bands as ASSET but has no flavor or mode variant, so the
				// shared arrays are returned in both modes.
				if (itemCount <= 7) {
					return LIABILITY_COLORS_7;
				} else if (itemCount <= 15) {
					return LIABILITY_COLORS_15;
				} else if (itemCount <= 27) {
					return LIABILITY_COLORS_27;
				} else if (itemCount <= 40) {
					return LIABILITY_COLORS_40;
				} else {
					return LIABILITY_COLORS_60;
				}
			}
		};

		/**
		 * Each constant supplies its own palette selection, and every branch shown returns a
		 * non-null array for any itemCount.
		 */
		public abstract int[] getColors(int itemCount);
	}
}
