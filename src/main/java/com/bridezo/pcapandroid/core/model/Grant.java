/*
 * Represents one equity grant: share counts, prices, derived values and vesting schedule
 * parameters, with getters that format them for display. getPrompts builds the FormField prompts
 * for adding a grant (stock null) or editing one, using the String constants as part ids.
 * SORT_VESTING_START_DATE orders grants by the start date that getVestingStartDate parses lazily
 * and caches in vestingStartDateObject.
 */
package com.bridezo.pcapandroid.core.model;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Grant implements Serializable {

	/**
	 * Several of these serve as the ids of the parts built in getPrompts.
	 */
	public static final String GRANT = "grant";
	public static final String GRANTS = "grants";
	public static final String GRANT_NAME = "grantName";
	public static final String EXERCISE_PRICE = "exercisePrice";
	public static final String TOTAL_SHARES = "totalShares";
	public static final String VESTING_START_DATE = "vestingStartDate";
	public static final String CURRENT_PRICE = "currentPrice";
	public static final String GRANT_ID = "grantId";

	public static final String VESTING_SCHEDULE = "vestingSchedule";
	public static final String VESTING_TOTAL_MONTH = "vestingTotalMonth";
	public static final String VESTING_CLIFF_MONTH = "vestingCliffMonth";
	public static final String VESTING_CLIFF_QUANTITY = "vestingCliffQuantity";
	public static final String VESTING_INTERVAL_MONTH = "vestingIntervalMonth";
	public static final String VESTED_SHARES = "vestedShares";
	public static final String WHAT_IF_PRICE = "whatIfPrice";

	public double exercisePrice = 0.0;
	public String grantType = "";
	public double unvestedShares = 0.0;
	public double currentPrice = 0.0;
	public double totalShares = 0.0;
	public double totalValue = 0.0;
	/**
	 * Parsed by getVestingStartDate with the pattern MM-dd-yyyy.
	 */
	public String vestingStartDate = "";
	public String lastRefreshDate = "";
	public long grantId = -1;
	public double unvestedValue = 0.0;
	public double vestingTotalMonth = 0.0;
	public double vestedShares = 0.0;
	public int vestingIntervalMonth = 0;
	public double vestedValue = 0.0;
	public int vestingCliffMonth = 0;
	public double vestingCliffQuantity = 0.0;
	public String grantName = "";

	public Grant copy() {
		// Copies every field except the cached vestingStartDateObject, so the copy parses its own
		// date on first use. The string fields are passed to new String and so must be non-null.
		Grant copy = new Grant();
		copy.exercisePrice = this.exercisePrice;
		copy.grantType = new String(this.grantType);
		copy.unvestedShares = this.unvestedShares;
		copy.currentPrice = this.currentPrice;
		copy.totalShares = this.totalShares;
		copy.totalValue = this.totalValue;
		copy.vestingStartDate = new String(this.vestingStartDate);
		copy.lastRefreshDate = new String(this.lastRefreshDate);
		copy.grantId = this.grantId;
		copy.unvestedValue = this.unvestedValue;
		copy.vestingTotalMonth = this.vestingTotalMonth;
		copy.vestedShares = this.vestedShares;
		copy.vestingIntervalMonth = this.vestingIntervalMonth;
		copy.vestedValue = this.vestedValue;
		copy.vestingCliffMonth = this.vestingCliffMonth;
		copy.vestingCliffQuantity = this.vestingCliffQuantity;
		copy.grantName = new String(this.grantName);
		return copy;
	}

	public double getVestedValue() {
		// Double.valueOf boxes the field and it is unboxed on return, so the result is just
		// vestedValue.
		return Double.valueOf(vestedValue);
	}

	public String getFormattedVestedValue() {
		// Money amounts pass true and 2 as the last argument to formatCurrency; the share counts
		// below pass false and 0, and the exercise price passes 4.
		return FormatNumberUtils.formatCurrency(getVestedValue(), true, false, 2);
	}

	public String getFormattedVestedQuantity() {
		return FormatNumberUtils.formatCurrency(vestedShares, false, false, 0);
	}

	public String getUnformattedVestedQuantity() {
		// %.0f rounds half up and adds no grouping, so 1234.5 becomes "1235"; getPrompts uses this
		// to prefill the vested-shares field.
		return( String.format("%.0f", vestedShares));
	}

	public double getUnvestedValue() {
		return Double.valueOf(unvestedValue);
	}

	public String getFormattedUnvestedValue() {
		return FormatNumberUtils.formatCurrency(getUnvestedValue(), true, false, 2);
	}

	public String getFormattedUnvestedQuantity() {
		return FormatNumberUtils.formatCurrency(unvestedShares, false, false, 0);
	}

	public double getTotalValue() { return Double.valueOf(totalValue); }

	public String getFormattedTotalValue() {
		return FormatNumberUtils.formatCurrency(getTotalValue(), true, false, 2);
	}

	public String getFormattedTotalQuantity() {
		return FormatNumberUtils.formatCurrency(totalShares, false, false, 0);
	}

	public double getExercisePrice() {
		return Double.valueOf(exercisePrice);
	}

	public String getFormattedExcercisePrice() {
		return FormatNumberUtils.formatCurrency(getExercisePrice(), true, false, 4);
	}

	public String getFormattedTotalQuantityAndExercisePrice() {
		// Joins the formatted quantity and exercise price with " @ " between them.
		return getFormattedTotalQuantity() + " @ " + getFormattedExcercisePrice();
	}

	/**
	 * Cache for getVestingStartDate; it is filled on first call and not reset when
	 * vestingStartDate later changes.
	 */
	public Date vestingStartDateObject = null;

	public Date getVestingStartDate() {
		// Parsing runs only while the cache is null, so a null parse result is not kept and
		// parsing repeats on the next call.
		if (vestingStartDateObject == null) {
			vestingStartDateObject = DateUtils.convertStringToDateWithFormat(vestingStartDate, "MM-dd-yyyy", true);
		}
		return vestingStartDateObject;
	}

	public static String grantNameFromDate(String grantName, Date startDate) {
		// Appends one space and the date in DateUtils' default format to the given name.
		return grantName + " " + DateUtils.defaultFormattedStringFromDate(startDate);
	}

	public static List<FormField> getPrompts(@NonNull Context context, @Nullable Grant stock) {
		final Resources res = context.getResources();
		final List<FormField> prompts = new ArrayList<FormField>();
		// A null stock means a new grant, and nine prompts are built: six for the vesting
		// schedule, one for the description, one for current price, and one holding both shares
		// granted and exercise price. Editing builds two prompts, description and vested shares,
		// prefilled from stock.
		final boolean isNew = stock == null;

		// ------------------------------vesting schedule-----------------------------//
		if (isNew) {
			FormField prompt = new FormField();
			prompt.isRequired = true;
			prompt.label = res.getString(R.string.vesting_start_date);
			FormFieldPart part = new FormFieldPart();
			part.id = Grant.VESTING_START_DATE;
			part.type = FormFieldPart.Type.OPTIONS;
			// Typed OPTIONS yet given no option lists, so displayValue finds no id and shows this
			// M/d/yyyy text unchanged.
			part.value = DateUtils.convertTodayToFormattedString("M/d/yyyy", false);
			prompt.parts = new ArrayList<FormFieldPart>();
			prompt.parts.add(part);
			prompts.add(prompt);

			prompt = new FormField();
			prompt.isRequired = true;
			prompt.label = res.getString(R.string.vesting_schedule);
			part = new FormFieldPart();
			part.id = Grant.VESTING_SCHEDULE;
			part.type = FormFieldPart.Type.OPTIONS;
			part.placeholderValue = res.getString(R.string.select_schedule);
			// Seven schedule choices come from string resources; Arrays.asList gives a fixed-size
			// list, so these option lists cannot grow or shrink.
			part.validIds = Arrays.asList(
					res.getString(R.string.vesting_schedule_four_year_monthly),
					res.getString(R.string.vesting_schedule_four_year_1_year_cliff_monthly),
					res.getString(R.string.vesting_schedule_four_year_1_year_cliff_quarterly),
					res.getString(R.string.vesting_schedule_five_year_monthly),
					res.getString(R.string.vesting_schedule_five_year_1_year_cliff_monthly),
					res.getString(R.string.vesting_schedule_one_year_monthly),
					res.getString(R.string.vesting_schedule_custom)
			);
			// Ids and labels are the same list object, so each choice's stored id equals its shown
			// label.
			part.validValues = part.validIds;
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);
			prompts.add(prompt);

			prompt = new FormField();
			// The four custom-schedule entries are not required at the prompt level; each is
			// NUMERIC with formatPrecision 0, so filterForIntegers holds, and minValue is 0.
			prompt.isRequired = false;
			prompt.label = res.getString(R.string.vesting_schedule_custom_length_of_grant);
			part = new FormFieldPart();
			part.id = Grant.VESTING_TOTAL_MONTH;
			part.type = FormFieldPart.Type.TEXT;
			part.placeholderValue = res.getString(R.string.required);
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.formatPrecision = 0;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			part.minValue = 0;
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);
			prompts.add(prompt);

			prompt = new FormField();
			prompt.isRequired = false;
			prompt.label = res.getString(R.string.vesting_schedule_custom_length_of_cliff);
			part = new FormFieldPart();
			part.id = Grant.VESTING_CLIFF_MONTH;
			part.type = FormFieldPart.Type.TEXT;
			part.placeholderValue = res.getString(R.string.required);
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.formatPrecision = 0;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			part.minValue = 0;
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);
			prompts.add(prompt);

			prompt = new FormField();
			prompt.isRequired = false;
			prompt.label = res.getString(R.string.vesting_schedule_custom_shares_granted_at_cliff);
			part = new FormFieldPart();
			part.id = Grant.VESTING_CLIFF_QUANTITY;
			part.type = FormFieldPart.Type.TEXT;
			// Unlike the other custom entries, the cliff quantity shows the optional placeholder.
			part.placeholderValue = res.getString(R.string.optional);
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.formatPrecision = 0;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			part.minValue = 0;
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);
			prompts.add(prompt);

			prompt = new FormField();
			prompt.isRequired = false;
			prompt.label = res.getString(R.string.vesting_schedule_custom_vesting_interval);
			part = new FormFieldPart();
			part.id = Grant.VESTING_INTERVAL_MONTH;
			part.type = FormFieldPart.Type.TEXT;
			part.placeholderValue = res.getString(R.string.required);
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.formatPrecision = 0;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			part.minValue = 0;
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);
			prompts.add(prompt);
		}

		// ------------------------------description-----------------------------//
		FormField prompt = new FormField();
		FormFieldPart part;
		// Built for both the new and edit case; when editing, the description starts from the
		// grant's current name.
		prompt.isRequired = true;
		prompt.label = res.getString(R.string.description);
		part = new FormFieldPart();
		part.id = Grant.GRANT_NAME;
		part.type = FormFieldPart.Type.TEXT;
		part.placeholderValue = res.getString(R.string.required);
		prompt.parts = new ArrayList<>();
		if (!isNew) part.value = stock.grantName;
		prompt.parts.add(part);
		prompts.add(prompt);

		// ------------------------------original grant-----------------------------//
		if (isNew) {
			prompt = new FormField();
			prompt.isRequired = true;
			prompt.label = res.getString(R.string.current_price);
			part = new FormFieldPart();
			part.id = Grant.CURRENT_PRICE;
			part.type = FormFieldPart.Type.TEXT;
			part.placeholderValue = res.getString(R.string.required);
			// Prices and share counts keep formatPrecision -1, so filterForIntegers is false for
			// them, unlike the schedule fields.
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);
			prompts.add(prompt);

			prompt = new FormField();
			prompt.isRequired = true;
			// Empty label because this prompt holds two parts, shares granted and exercise price,
			// each titled through part.name.
			prompt.label = "";
			part = new FormFieldPart();
			part.id = Grant.TOTAL_SHARES;
			part.name = res.getString(R.string.shares_granted);
			part.type = FormFieldPart.Type.TEXT;
			part.placeholderValue = res.getString(R.string.required);
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);

			part = new FormFieldPart();
			part.id = Grant.EXERCISE_PRICE;
			part.name = res.getString(R.string.exercise_price);
			part.type = FormFieldPart.Type.TEXT;
			part.placeholderValue = res.getString(R.string.required);
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			prompt.parts.add(part);

			prompts.add(prompt);
		} else {
			prompt = new FormField();
			prompt.isRequired = true;
			prompt.label = res.getString(R.string.shares_vested);
			part = new FormFieldPart();
			part.id = Grant.VESTED_SHARES;
			part.type = FormFieldPart.Type.TEXT;
			part.placeholderValue = res.getString(R.string.required);
			part.characterSet = FormFieldPart.CharacterSet.NUMERIC;
			part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
			// Prefilled with the vested count rounded to a whole number without separators.
			part.value = stock.getUnformattedVestedQuantity();
			prompt.parts = new ArrayList<>();
			prompt.parts.add(part);
			prompts.add(prompt);
		}

		return prompts;
	}

	public static Comparator<Grant> SORT_VESTING_START_DATE = new Comparator<Grant>() {
		// Each grant's start date is parsed and cached on first compare; both must yield non-null
		// Dates, since compareTo is called on the first and given the second.
		public int compare(Grant g1, Grant g2) {
			return g1.getVestingStartDate().compareTo(g2.getVestingStartDate());
		}
	};
}
