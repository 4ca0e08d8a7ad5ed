/*
 * Models one investment holding and builds the forms used to add or edit it. Fields are public and
 * are read directly by the comparators, the formatters and updateRequest. getPrompts and
 * getCryptoPrompts return FormField lists prefilled from an existing holding. After the user edits
 * them, updateRequest finds each Holding field by reflection, using the part id as the field name,
 * and copies changed values into a WebRequest. Crypto status, exchange and coin are parsed lazily
 * from the ticker on the first crypto getter call and then cached.
 */
package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.PCNumberUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Two orderings live here: compare sorts by ticker then description, while compareTo puts the
 * largest absolute daily movers first.
 */
public class Holding implements Serializable, Comparator<Object>, Comparable<Holding>, Cloneable {
	/**
	 * Form part ids; updateRequest applies a part only when its id equals a declared Holding field
	 * name, such as ticker or costBasis.
	 */
	public static final String TICKER = "ticker";
	public static final String DESCRIPTION = "description";
	public static final String QUANTITY = "quantity";
	public static final String PRICE = "price";
	public static final String COSTBASIS = "costBasis";
	public static final String EXCHANGE = "exchange";
	public static final String SOURCE_ASSET_ID = "sourceAssetId";
	public static final String CURRENCY = "currency";
	public String ticker = "";
	public String originalTicker = "";
	public String description = "";
	public String originalDescription = "";
	public String holdingType = "";
	public String accountName = "";
	/**
	 * -1 means no account; getUpdateParams leaves userAccountId out of the request in that case.
	 */
	public long userAccountId = -1;
	public double quantity = 0.0d;
	public double price = 0.0d;
	public double value = 0.0d;
	public double change = 0.0d;
	public boolean isMarketMover = true;
	public double percentOfTMV = 0.0d;
	public double percentOfParent = 0.0d;
	public double oneDayPercentChange = 0.0d;
	public double oneDayValueChange = 0.0d;
	public String type = "";
	public String external = "";
	public String cusip = "";
	public String originalCusip = "";
	public String sourceAssetId = "";
	public double costBasis = 0.0d;
	/**
	 * -1 means no fee data; hasExpenseRatio and getFormattedFundFeesPerYear treat any value not
	 * above zero as none. fundFees is a fraction, scaled by 100 for display.
	 */
	public double fundFees = -1;
	public double feesPerYear = -1;
	public double taxCost = 0.0d;
	public double tradingRatio = 0.0d;
	public String priceSource = "";
	public String source = "";

	// Crypto properties
	public boolean hasExtractedCryptoProperties = false;
	public boolean isCrypto = false;
	/**
	 * Null means not yet known; parsing fills it only while null, so an exchange set beforehand is
	 * kept.
	 */
	public String exchange = null;
	public String cryptocurrency = null;



	public static class HoldingType
	{
		public static final String ALL = "All";
		public static final String CASH = "Cash";
		public static final String BOND = "Bond";
		public static final String STOCK = "Stock";
		public static final String ETF = "ETF";
		public static final String FUND = "Fund";
		public static final String OTHER = "Other";
	}
	
	public static class PriceSource
	{
		public static final String USER = "USER";
		public static final String MARKET = "MARKET";
	}
	
	/**
	 * Ascending by ticker, ties broken by description; the same order as compare(Object, Object).
	 */
	public static Comparator<Holding> SORT_NAME = new Comparator<Holding>()
	{
		@Override
		public int compare(Holding value1, Holding value2)
		{
			int result = StringUtils.compareStrings(value1.ticker, value2.ticker);
			if (result == 0)
			{
				result = StringUtils.compareStrings(value1.description, value2.description);
			}
			return result;
		}
	};

	/**
	 * Ascending by signed percent change, then signed value change. For -1% and +3%, -1% comes
	 * first here, while compareTo puts +3% first because it compares magnitudes.
	 */
	public static Comparator<Holding> SORT_DAY_CHANGE = new Comparator<Holding>()
	{
		@Override
		public int compare(Holding lhs, Holding rhs)
		{
			if (lhs.oneDayPercentChange < rhs.oneDayPercentChange)
			{
				return -1;
			}
			else if (lhs.oneDayPercentChange > rhs.oneDayPercentChange)
			{
				return 1;
			}
			else
			{
				if (lhs.oneDayValueChange < rhs.oneDayValueChange)
				{
					return -1;
				}
				else if (lhs.oneDayValueChange > rhs.oneDayValueChange)
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}
		}
	};

	public static Comparator<Holding> SORT_VALUE = new Comparator<Holding>()
	{
		@Override
		public int compare(Holding lhs, Holding rhs)
		{
			return Double.compare(lhs.value, rhs.value);
		}
	};

	public static Comparator<Holding> SORT_PERCENT_OF_TMV = new Comparator<Holding>()
	{
		@Override
		public int compare(Holding lhs, Holding rhs)
		{
			return Double.compare(lhs.percentOfTMV, rhs.percentOfTMV);
		}
	};

	/**
	 * Holdings with no fee data keep fundFees at -1, so they sort before any real ratio.
	 */
	public static Comparator<Holding> SORT_EXPENSE_RATIO = new Comparator<Holding>()
	{
		@Override
		public int compare(Holding lhs, Holding rhs)
		{
			return Double.compare(lhs.fundFees, rhs.fundFees);
		}
	};

	public static Comparator<Holding> SORT_FEES_PER_YEAR = new Comparator<Holding>()
	{
		@Override
		public int compare(Holding lhs, Holding rhs)
		{
			return Double.compare(lhs.feesPerYear, rhs.feesPerYear);
		}
	};

	/**
	 * Builds a fresh Holding field by field instead of calling super.clone. Every String field
	 * except exchange and cryptocurrency must be non-null, because new String(null) throws
	 * NullPointerException.
	 */
	@Override
	public Object clone()
	{
		Holding holding = new Holding();
		holding.ticker = new String(this.ticker);
		holding.originalTicker = new String(this.originalTicker);
		holding.description = new String(this.description);
		holding.originalDescription = new String(this.originalDescription);
		holding.holdingType = new String(this.holdingType);
		holding.accountName = new String(this.accountName);
		holding.userAccountId = this.userAccountId;
		holding.quantity = this.quantity;
		holding.price = this.price;
		holding.value = this.value;
		holding.change = this.change;
		holding.isMarketMover = this.isMarketMover;
		holding.percentOfTMV = this.percentOfTMV;
		holding.percentOfParent = this.percentOfParent;
		holding.oneDayPercentChange = this.oneDayPercentChange;
		holding.oneDayValueChange = this.oneDayValueChange;
		holding.type = new String(this.type);
		holding.external = new String(this.external);
		holding.cusip = new String(this.cusip);
		holding.originalCusip = new String(this.originalCusip);
		holding.sourceAssetId = new String(this.sourceAssetId);
		holding.costBasis = this.costBasis;
		holding.fundFees = this.fundFees;
		holding.feesPerYear = this.feesPerYear;
		holding.taxCost = this.taxCost;
		holding.tradingRatio = this.tradingRatio;
		holding.priceSource = new String(this.priceSource);
		holding.source = new String(this.source);
		if (this.exchange != null)
		{
			holding.exchange = new String(this.exchange);
		}
		if (this.cryptocurrency != null)
		{
			holding.cryptocurrency = new String(this.cryptocurrency);
		}
		holding.isCrypto = this.isCrypto;
		return holding;
	}

	/**
	 * Splits the ticker on literal dots; the ticker is crypto when its last part is COIN. For
	 * "AAA.COIN", cryptocurrency is AAA and exchange becomes "". For "AAA.XYZ.COIN", exchange
	 * becomes XYZ. "VTI" has one part, so isCrypto is false. A null or empty ticker leaves
	 * isCrypto unchanged but still sets the flag.
	 */
	public final void extractApplicableCryptoProperties()
	{
		if (hasExtractedCryptoProperties) {
			return;
		}
		if (ticker != null && !ticker.isEmpty()) {
			// split takes a regex, so the dot is quoted; an unquoted "." would match every
			// character.
			String [] tickerParts = ticker.split(Pattern.quote("."));
			if (tickerParts.length > 1) {
				isCrypto = tickerParts[tickerParts.length - 1].equals("COIN");
				if (isCrypto) {
					cryptocurrency = tickerParts[0];
					if (exchange == null) {
						exchange = tickerParts.length > 2 ? tickerParts[1] : "";
					}
				}
			} else {
				isCrypto = false;
			}
		}
		hasExtractedCryptoProperties = true;
	}

	public boolean isCrypto() {
		extractApplicableCryptoProperties();
		return isCrypto;
	}

	public String getExchange() {
		extractApplicableCryptoProperties();
		return exchange;
	}

	public String getCryptocurrency() {
		extractApplicableCryptoProperties();
		return cryptocurrency;
	}

	/**
	 * priceSource must be non-null. A crypto ticker counts as market priced whatever priceSource
	 * says.
	 */
	public boolean isMarketPriced() {
		return priceSource.equalsIgnoreCase(PriceSource.MARKET) || this.isCrypto();
	}

	/**
	 * Writes the holding's current values as request parameters. Doubles go through
	 * Double.toString, so 12.5 becomes "12.5" and values of 10 million or more use exponent form,
	 * such as "1.0E7".
	 */
	public void getUpdateParams(WebRequest request) {
		if (userAccountId != -1) {
			request.setParameter("userAccountId", Long.toString(userAccountId));
		}
		request.setParameter("description", description);
		request.setParameter("ticker", ticker);
		request.setParameter("costBasis", Double.toString(costBasis));
		request.setParameter("quantity", Double.toString(quantity));
		request.setParameter("sourceAssetId", sourceAssetId);
		request.setParameter("price", Double.toString(price));
	}

	/**
	 * For each form part whose id names a Holding field of type String, double or boolean, sets a
	 * parameter with the part's value. It returns true when any value differs from the holding.
	 * With a null holding, every part sent counts as a change. Parts of other field types, such as
	 * long, are ignored.
	 */
	public static boolean updateRequest(Holding holding, long userId, List<FormField> prompts, WebRequest request) {
		boolean hasHoldingChange = false;
		for (FormField prompt : prompts) {
			for (FormFieldPart part : prompt.parts) {
				Field field = null;
				try {
					// An id with no matching field only logs a stack trace, and the part is
					// skipped.
					field = Holding.class.getDeclaredField(part.id);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				if (field != null) {
					if (field.getType().isAssignableFrom(String.class)) {
						if (holding != null) {
							try {
								// Expects the current field value to be non-null. The parameter is
								// set even when nothing changed, so the request carries every
								// matched String part.
								if (!((String)field.get(holding)).equals(part.value)) {
									hasHoldingChange = true;
								}
								request.setParameter(field.getName(), part.value);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						} else {
							request.setParameter(field.getName(), part.value);
							hasHoldingChange = true;
						}
					} else if (field.getType().isAssignableFrom(double.class) && part.value != null && !part.value.isEmpty()) {
						// Parses using the part's precision. If parsing or API reformatting yields
						// null, the part is dropped.
						Number value = PCNumberUtils.quantityFromString(part.value, part.formatPrecision);
						if (value == null) {
							continue;
						}
						String updatedValue = PCNumberUtils.apiFormattedQuantity(value.doubleValue(), part.formatPrecision);
						if (updatedValue == null) {
							continue;
						}
						if (holding != null) {
							try {
								// Compares the parsed number, not the reformatted string, using
								// exact double equality. The parameter sent is the API-formatted
								// string.
								if (field.getDouble(holding) != value.doubleValue()) {
									hasHoldingChange = true;
								}
								request.setParameter(field.getName(), updatedValue);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						} else {
							request.setParameter(field.getName(), updatedValue);
							hasHoldingChange = true;
						}
					} else if (field.getType().isAssignableFrom(boolean.class) && part.value != null && !part.value.isEmpty()) {
						if (holding != null) {
							try {
								// The comparison is case-sensitive, so input "True" against a true
								// field counts as a change.
								String fieldString = field.getBoolean(holding) ? "true" : "false";
								if (!fieldString.equals(part.value)) {
									hasHoldingChange = true;
								}
								request.setParameter(field.getName(), part.value);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						} else {
							request.setParameter(field.getName(), part.value);
							hasHoldingChange = true;
						}
					}
				}
			}
		}

		// If anything changed, also send the account and source asset ids
		if (hasHoldingChange) {
			if (userId != -1) {
				request.setParameter("userAccountId", Long.toString(userId));
			}
			// With no holding, or with an empty sourceAssetId, nothing is added here.
			if (holding != null && !(holding.sourceAssetId == null || holding.sourceAssetId.isEmpty())) {
				request.setParameter("sourceAssetId", holding.sourceAssetId);
			}
		}
		return hasHoldingChange;
	}

	/**
	 * Sums only value, quantity and daily value change; price, cost basis and percentages keep
	 * this holding's values. For example, 10 shares worth $500 merged with 5 shares worth $250
	 * gives 15 shares worth $750.
	 */
	public void mergeWithAnotherHolding(Holding holding) {
		value += holding.value;
		quantity += holding.quantity;
		oneDayValueChange += holding.oneDayValueChange;
	}

	public boolean hasExpenseRatio() {
		return fundFees > 0;
	}

	public String getFormattedExpenseRatio() {
		if (this.hasExpenseRatio()) {
			// For example, fundFees 0.0075 becomes 0.75 and is formatted with 2 decimals.
			double percentFees = this.fundFees * 100;
			return FormatNumberUtils.formatPercent(percentFees, true, false, 2);
		} else {
			// No expense ratio: show a 0.00% placeholder
			return "0.00%";
		}
	}

	/**
	 * ETFs are always included; funds are included only when market priced.
	 */
	public boolean shouldIncludeInCostAnalysis() {
		return this.holdingType.equalsIgnoreCase(HoldingType.ETF) || (this.holdingType.equalsIgnoreCase(HoldingType.FUND) && this.isMarketPriced());
	}

	public String getUnformattedMarketValue(int precision) {
		// -1.0 marks an unknown value and yields an empty string rather than a formatted number.
		if (this.value == -1.0) {
			return "";
		}
		return FormatNumberUtils.formatCurrency(this.value, false, false, false, precision);
	}

	public String getFormattedMarketValue(boolean isNegative, int precision) {
		return FormatNumberUtils.formatCurrency(this.value, isNegative, false, precision);
	}

	public String getFormattedFundFeesPerYear(boolean isNegative, int precision) {
		// Zero, negative and the default -1 fees are all shown as a formatted 0.
		if (this.feesPerYear > 0) {
			return FormatNumberUtils.formatCurrency(this.feesPerYear, isNegative, false, precision);
		}
		return FormatNumberUtils.formatCurrency(0.0, isNegative, false, precision);
	}

	public boolean isCash() {
		return this.holdingType.equalsIgnoreCase(HoldingType.CASH);
	}

	public String getFormattedShares(boolean longDecimal, int precision) {
		return FormatNumberUtils.formatCurrency(quantity, false, false, longDecimal, precision);
	}

	public String getFormattedPrice(boolean longDecimal, boolean longDollarSign, int precision) {
		return FormatNumberUtils.formatCurrency(price, longDecimal, false, longDollarSign, precision);
	}

	public String getFormattedCostBasis(boolean longDecimal, boolean longDollarSign, int precision) {
		return FormatNumberUtils.formatCurrency(costBasis, longDecimal, false, longDollarSign, precision);
	}

	@Override
	public int compare(Object value1, Object value2)
	{
		int result = 0;
		// Returns 0 when either argument is not a Holding, so such items count as equal.
		if (value1 instanceof Holding && value2 instanceof Holding)
		{
			Holding holding1 = (Holding)value1;
			Holding holding2 = (Holding)value2;
			result = StringUtils.compareStrings(holding1.ticker, holding2.ticker);
			if (result == 0)
			{
				result = StringUtils.compareStrings(holding1.description, holding2.description);
			}
		}
		return result;
	}

	/**
	 * Orders by descending absolute percent change, then descending absolute value change. For +3%
	 * and -1%, +3% comes first. Sorting a list of Holding by natural order therefore puts the
	 * biggest movers at the head.
	 */
	@Override
	public int compareTo(Holding holding)
	{
		if (Math.abs(this.oneDayPercentChange) > Math.abs(holding.oneDayPercentChange))
		{
			return -1;
		}
		else if (Math.abs(this.oneDayPercentChange) < Math.abs(holding.oneDayPercentChange))
		{
			return 1;
		}
		else
		{
			if (Math.abs(this.oneDayValueChange) > Math.abs(holding.oneDayValueChange))
			{
				return -1;
			}
			else if (Math.abs(this.oneDayValueChange) < Math.abs(holding.oneDayValueChange))
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}
	
	/**
	 * Builds three fields: a required ticker, an optional description, and an unlabeled row
	 * holding the shares, price and cost basis parts. Part ids equal the field names so
	 * updateRequest can map edits back. A null holding gives empty values for a new entry.
	 */
	public static List<FormField> getPrompts(Holding holding)
	{
		ArrayList<FormField> fields = new ArrayList<>();

		// Field
		FormField field = new FormField();
		field.isRequired = true;
		field.label = StringUtils.getResourceString(R.string.holding);
		
		// Part
		FormFieldPart part = new FormFieldPart();
		part.id = TICKER;
		part.type = "TEXT";
		part.placeholderValue = StringUtils.getResourceString(R.string.enter_ticker_or_cusip);
		
		// Value
		if (holding != null)
		{
			part.value = holding.ticker;
		}

		field.parts = new ArrayList<>();
		field.parts.add(part);
		fields.add(field);
		
		// Field
		field = new FormField();
		field.isRequired = false;
		field.label = StringUtils.getResourceString(R.string.description);
		
		// Part
		part = new FormFieldPart();
		part.id = DESCRIPTION;
		part.type = "TEXT";
		part.placeholderValue = StringUtils.getResourceString(R.string.optional);
		
		// Value
		if (holding != null)
		{
			part.value = holding.description;
		}

		field.parts = new ArrayList<>();
		field.parts.add(part);
		fields.add(field);
		
		// Field
		field = new FormField();
		field.isRequired = true;
		field.label = "";
		
		// Part
		part = new FormFieldPart();
		part.id = QUANTITY;
		part.name = StringUtils.getResourceString(R.string.shares);
		part.type = "TEXT";
		part.placeholderValue = StringUtils.getResourceString(R.string.number_of_shares);
		part.characterSet = "NUMERIC";
		part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
		
		// Value
		if (holding != null)
		{
			// Prefilled to 2 decimals, though this part sets no formatPrecision of its own.
			part.value = holding.getFormattedShares(false, 2);
		}

		field.parts = new ArrayList<>();
		field.parts.add(part);
		FormFieldPart part2 = new FormFieldPart();

		// Part
		part2.id = PRICE;
		part2.name = StringUtils.getResourceString(R.string.price);
		part2.type = "TEXT";
		part2.placeholderValue = StringUtils.getResourceString(R.string.zero_dollar_placeholder);
		part2.characterSet = "NUMERIC";
		part2.formatSymbol = "$";
		// updateRequest parses and reformats input with this precision.
		part2.formatPrecision = 2;
		part2.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
		
		// Value
		if (holding != null)
		{
			part2.value = holding.getFormattedPrice(false, false, 2);
		}

		field.parts.add(part2);
		FormFieldPart part3 = new FormFieldPart();

		// Part
		part3.id = COSTBASIS;
		part3.name = StringUtils.getResourceString(R.string.cost_basis);
		part3.type = "TEXT";
		part3.placeholderValue = StringUtils.getResourceString(R.string.optional);
		part3.characterSet = "NUMERIC";
		part3.formatSymbol = "$";
		part3.formatPrecision = 2;
		part3.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
		// Only cost basis is marked optional within the required row.
		part3.isOptional = true;
		
		// Value
		if (holding != null)
		{
			part3.value = holding.getFormattedCostBasis(false, false, 2);
		}

		field.parts.add(part3);
		fields.add(field);
		
		return fields;
	}

	/**
	 * Builds a symbol dropdown and a row with quantity and price, using the cryptocurrency
	 * precision constants. Those precisions are reused by updateRequest when parsing input.
	 */
	public static List<FormField> getCryptoPrompts(Holding holding)
	{
		ArrayList<FormField> fields = new ArrayList<>();
		FormField field;
		field = new FormField();
		field.isRequired = true;
		field.label = StringUtils.getResourceString(R.string.symbol);
		FormFieldPart part = new FormFieldPart();
		part.name = field.label;
		part.id = CURRENCY;
		part.type = "OPTIONS";
		part.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT;
		part.placeholderValue = part.name;
		// Options come from HoldingsManager's search with a null query; each currency string
		// serves as both id and shown value.
		ArrayList<Cryptocurrency> currencies = HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).searchCryptocurrency(null);
		part.validValues = new ArrayList<>(currencies.size());
		for (Cryptocurrency cryptocurrency : currencies) {
			part.validIds.add(cryptocurrency.currency);
			part.validValues.add(cryptocurrency.currency);
		}
		if (holding != null) {
			// May trigger ticker parsing. A non-crypto ticker gives null, which is shown as an
			// empty selection.
			String cryptoCurrency = holding.getCryptocurrency();
			if (cryptoCurrency == null) {
				cryptoCurrency = "";
			}
			part.value = cryptoCurrency;
		}
		field.parts = new ArrayList<>();
		field.parts.add(part);
		fields.add(field);

		field = new FormField();
		field.isRequired = true;
		field.label = "";
		part = new FormFieldPart();
		part.name = StringUtils.getResourceString(R.string.quantity);
		part.id = QUANTITY;
		part.type = "TEXT";
		part.placeholderValue = part.name;
		part.characterSet = "NUMERIC";
		part.formatPrecision = Cryptocurrency.CRYPTOCURRENCY_QUANTITY_PRECISION;
		part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
		if (holding != null) {
			part.value = holding.getFormattedShares(false, part.formatPrecision);
		}
		field.parts = new ArrayList<>();
		field.parts.add(part);

		part = new FormFieldPart();
		part.name = StringUtils.getResourceString(R.string.price);
		part.id = PRICE;
		part.type = "TEXT";
		part.placeholderValue = part.name;
		part.characterSet = "NUMERIC";
		part.formatSymbol = "$";
		part.formatPrecision = Cryptocurrency.CRYPTOCURRENCY_PRICE_PRECISION;
		part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
		if (holding != null) {
			part.value = holding.getFormattedPrice(false, false, part.formatPrecision);
		}
		field.parts.add(part);
		fields.add(field);

		return fields;
	}
}
