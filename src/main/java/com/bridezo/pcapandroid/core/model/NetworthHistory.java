/*
 * Holds one point of a net worth history: a date string, the total net worth, its one-day change,
 * a total per account category, and asset and liability totals. Charts read it in two ways:
 * getMinMaxValue gives an axis range, and valueForType or valueForProductType picks one total by a
 * NetworthType or ProductType key. date() parses the date string lazily and caches the result in
 * networthDate. clone() builds a separate copy by walking the declared fields with reflection.
 */
package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.core.util.DateUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

public class NetworthHistory implements Serializable, Cloneable {

	public String date;
	public double networth;
	/**
	 * Cache filled by date(). Once it is set it is returned as is, so a later change to date is
	 * not seen.
	 */
	public Date networthDate;

	public double oneDayNetworthChange;
	public double oneDayNetworthPercentageChange;
	
	public double totalCash;
	public double totalInvestment;
	public double totalCredit;
	public double totalLoan;
	public double totalMortgage;
	public double totalOtherAssets;
	public double totalOtherLiabilities;
	
	public double totalLiabilities;
	public double totalAssets;
	public double totalEmpower;
	
	/**
	 * Range that fits the values of this point. Only networth can push min below 0, and
	 * totalAssets and totalLiabilities are not considered for max. For networth -500, totalCash
	 * 300 and totalLoan 800, the result is min -500 and max 800; when every value is zero it is 0
	 * and 0.
	 */
	public NetworthMinMax getMinMaxValue() {
        double minval = 0;
        double maxval = 0;
        // Only the networth can lower the minimum below 0
        minval = (0>networth)? networth : 0;
        maxval = (0<networth)? networth : 0;
        maxval = (maxval<totalCredit)? totalCredit : maxval;
        maxval = (maxval<totalInvestment)? totalInvestment : maxval;
        maxval = (maxval<totalLoan)? totalLoan : maxval;
        maxval = (maxval<totalCash)? totalCash : maxval;
        maxval = (maxval<totalMortgage)? totalMortgage : maxval;
        maxval = (maxval<totalOtherAssets)? totalOtherAssets : maxval;
        maxval = (maxval<totalOtherLiabilities)? totalOtherLiabilities : maxval;
        maxval = (maxval<totalEmpower)? totalEmpower : maxval;
        return new NetworthMinMax(minval, maxval);
    }
    
    /**
     * Inner non-static class, so each instance is tied to a NetworthHistory.
     */
    public class NetworthMinMax {
        public double min = 0;
        public double max = 0;
        public NetworthMinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }
    }
    
    public double valueForType(NetworthType type) {
        switch (type) {
            case NETWORTH:
                return networth;
            case CASH:
                return totalCash;
            case CREDIT:
                return totalCredit;
            case INVESTMENT:
                return totalInvestment;
            case LOAN:
                return totalLoan;
            case MORTGAGE:
                return totalMortgage;
            case ASSETS:
                return totalAssets;
            case LIABILITIES:
                return totalLiabilities;
            case OTHER_ASSETS:
                return totalOtherAssets;
            case OTHER_LIABILITIES:
                return totalOtherLiabilities;
            case EMPOWER:
                return totalEmpower;
            // Any type without a case of its own falls back to the net worth.
            default:
                return networth;
        } // end switch
    }
	
	public Date date() {
	    if (networthDate == null) {
	        // Parsed with the default string format of DateUtils; while the cached value is
	        // non-null, parsing does not run again.
	        networthDate = DateUtils.convertDefaultStringFormatToDate(date);
	    }
	    return networthDate;
	}
	
	@Override
	public Object clone() {
		NetworthHistory networthHistory = new NetworthHistory();
		try {
			Field [] fields = NetworthHistory.class.getDeclaredFields();
			for (Field field : fields) {
				// Null String and Date fields stay null in the copy.
				if (field.get(this) == null) {
					continue;
				}
				if (Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				// Primitive doubles are boxed by get and unboxed by set, so their values copy
				// exactly.
				if (field.getType().isPrimitive()) {
					field.set(networthHistory, field.get(this));
				} else if (field.getType().equals(String.class)) {
					field.set(networthHistory, new String((String)field.get(this)));
				} else if (field.getType().equals(Date.class)) {
					field.set(networthHistory, ((Date)field.get(this)).clone());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networthHistory;
	}

    
    public double valueForProductType(ProductType productType) {
        switch (productType) {
            case Investment:
                return totalInvestment;
            case Cash:
                return totalCash;
            case Loan:
                return totalLoan;
            case Mortgage:
                return totalMortgage;
            case Credit_Cards:
                return totalCredit;
            case Other_Assets:
                return totalOtherAssets;
            case Other_Liabilities:
                return totalOtherLiabilities;
            case Empower_Account:
                return totalEmpower;
            // Still_Importing and Attention_Needed have no total of their own and give the net
            // worth.
            default:
                return networth;
        } // end switch
    }
    
}
