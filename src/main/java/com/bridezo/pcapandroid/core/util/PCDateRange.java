/*
 * Models a date range that is either a preset value, such as this month or last year, or explicit
 * start and end dates, and tells listeners when it changes. Stored dates are read only for CUSTOM,
 * and for the start of SINCE_INCEPTION. Every other value has its dates computed on demand by
 * DateUtils. The setters clear or clone the stored dates. They fire a "hasChanged" event through
 * the shared PropertyChangeSupport only when the value or the dates actually differ.
 */
package com.bridezo.pcapandroid.core.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Date;

/**
 * A date range given either by a predefined range value or by explicit start and end dates
 */
public class PCDateRange implements Serializable {

    /**
     * The getters read the stored startDate and endDate only for CUSTOM, and the start only for
     * SINCE_INCEPTION. Every other value, UNKNOWN included, gets its dates from DateUtils.
     */
    public static enum DateRangeValue {
        MONTH_THIS,
        MONTH_LAST,
        DAYS_90,
        ONE_YEAR,
        YEAR_THIS,
        YEAR_LAST,
        SINCE_INCEPTION,
        CUSTOM,
        MONTH_LAST_LAST,
        UNKNOWN
    }

    public DateRangeValue dateRangeValue;
    public Date startDate;
    public Date endDate;
    /**
     * Listeners get a "hasChanged" event with old value false and new value true, so the pair
     * always differs and the event is always delivered. The event carries no detail about what
     * changed.
     */
    public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Leaves both dates null and fires no event. copy() builds on this constructor and then
     * overwrites the fields directly.
     */
    public PCDateRange() {
        dateRangeValue = DateRangeValue.UNKNOWN;
    }

    public PCDateRange(DateRangeValue dateRangeValue) {
        PCDateRange.this.setDateRangeValue(dateRangeValue);
    }

    /**
     * Both dates must be non-null, because setCustomDateRange clones them and clone on a null
     * reference throws NullPointerException.
     */
    public PCDateRange(Date startDate, Date endDate) {
        PCDateRange.this.setCustomDateRange(startDate, endDate);
    }

    /**
     * Sets the fields directly, so the copy fires no event. It also gets its own fresh
     * PropertyChangeSupport, so listeners of this range are not carried over. The dates are
     * cloned, so changing a Date in the copy leaves this range untouched.
     */
    public PCDateRange copy() {
        PCDateRange tempPCDateRange = new PCDateRange();
        tempPCDateRange.dateRangeValue = dateRangeValue;
        if (startDate != null)
            tempPCDateRange.startDate = (Date) startDate.clone();
        if (endDate != null)
            tempPCDateRange.endDate = (Date) endDate.clone();
        return tempPCDateRange;
    }

    public DateRangeValue getDateRangeValue() {
        return dateRangeValue;
    }

    /**
     * For CUSTOM and SINCE_INCEPTION this returns the stored start, trimmed by
     * DateUtils.dateWithoutHMS when dropHMS is true. For every other value DateUtils computes the
     * start from the whole range, and dropHMS is not passed on.
     */
    public Date getStartDate(boolean dropHMS) {
        Date tempStartDate;
        if ((dateRangeValue == DateRangeValue.CUSTOM) || (dateRangeValue == DateRangeValue.SINCE_INCEPTION)) {
            tempStartDate = startDate;
            if (dropHMS) {
                tempStartDate = DateUtils.dateWithoutHMS(tempStartDate);
            }
        } else {
            tempStartDate = DateUtils.startDateFromNowForDateRange(this);
        }
        return tempStartDate;
    }

    /**
     * Only CUSTOM uses the stored end date. SINCE_INCEPTION, like the presets, gets its end from
     * DateUtils.endDateForDateRangeValue, which does receive dropHMS.
     */
    public Date getEndDate(boolean dropHMS) {
        Date tempEndDate;
        if (dateRangeValue == DateRangeValue.CUSTOM) {
            tempEndDate = endDate;
            if (dropHMS) {
                tempEndDate = DateUtils.dateWithoutHMS(tempEndDate);
            }
        } else {
            tempEndDate = DateUtils.endDateForDateRangeValue(dateRangeValue, dropHMS);
        }
        return tempEndDate;
    }

    /**
     * For CUSTOM this always trims the stored end date. Every other value delegates to DateUtils.
     */
    public Date getEndDateSpanningFuture() {
        Date tempEndDate;
        if (dateRangeValue == DateRangeValue.CUSTOM) {
            tempEndDate = DateUtils.dateWithoutHMS(endDate);
        } else {
            tempEndDate = DateUtils.endDateSpanningFutureForDateRangeValue(dateRangeValue);
        }
        return tempEndDate;
    }

    public int getNumDays() {
        // Both dates are taken with dropHMS true, so the time of day in a stored CUSTOM date does
        // not affect the count.
        return DateUtils.getNumDaysBetweenDates(getStartDate(true), getEndDate(true), true);
    }

    public boolean isCurrent() {
        // Return true if the end date is today's date.
        return DateUtils.isToday(getEndDate(true));
    }

    /**
     * Clears the stored dates even when the value is unchanged. For example, calling this with
     * MONTH_THIS on a range already at MONTH_THIS drops any dates and fires no event.
     */
    public void setDateRangeValue(DateRangeValue dateRangeValue) {
        boolean changed = (this.dateRangeValue != dateRangeValue);
        this.dateRangeValue = dateRangeValue;
        startDate = null;
        endDate = null;
        if (changed) {
            propertyChangeSupport.firePropertyChange("hasChanged", false, true);
        }
    }

    public void setCustomDateRange(Date startDate, Date endDate) {
        // A change is detected when the previous value was not CUSTOM, when either stored date is
        // missing, or when either new date is not equal to the stored one.
        boolean changed = this.dateRangeValue != DateRangeValue.CUSTOM;
        if (!changed) {
            if (this.startDate == null || this.endDate == null || !startDate.equals(this.startDate) || !endDate.equals(this.endDate))
                changed = true;
        }
        this.dateRangeValue = DateRangeValue.CUSTOM;
        this.startDate = (Date) startDate.clone();
        this.endDate = (Date) endDate.clone();
        if (changed) {
            propertyChangeSupport.firePropertyChange("hasChanged", false, true);
        }
    }

    public void setSinceInceptionDateRange(Date startDate) {
        // The end is read before dateRangeValue is switched, so it comes from the range's previous
        // value. A CUSTOM range supplies its trimmed stored end; any other value gets its end from
        // DateUtils.
        Date endDate = getEndDate(true);
        boolean changed = this.dateRangeValue != DateRangeValue.SINCE_INCEPTION;
        if (!changed) {
            if (this.startDate == null || this.endDate == null || !startDate.equals(this.startDate) || !endDate.equals(this.endDate))
                changed = true;
        }
        this.dateRangeValue = DateRangeValue.SINCE_INCEPTION;
        this.startDate = (Date) startDate.clone();
        this.endDate = (Date) endDate.clone();
        if (changed) {
            propertyChangeSupport.firePropertyChange("hasChanged", false, true);
        }
    }

    /**
     * Ranges with the same preset value are equal whatever their stored dates. CUSTOM and
     * SINCE_INCEPTION ranges also compare both stored dates with Date.equals, which compares to
     * the millisecond.
     */
    public boolean isEqualToDateRange(PCDateRange pcDateRange) {
        if (dateRangeValue != pcDateRange.dateRangeValue)
            return false;
        boolean tempIsEqualToDateRange;
        if (dateRangeValue == DateRangeValue.CUSTOM) {
            tempIsEqualToDateRange = (startDate.equals(pcDateRange.startDate) && endDate.equals(pcDateRange.endDate));
        } else if (dateRangeValue == DateRangeValue.SINCE_INCEPTION) {
            tempIsEqualToDateRange = (startDate.equals(pcDateRange.startDate) && endDate.equals(pcDateRange.endDate));
        } else
            tempIsEqualToDateRange = true;
        return tempIsEqualToDateRange;
    }

    /**
     * The only property name this class fires is "hasChanged", so listeners must register under
     * that name to be notified.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, propertyChangeListener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, propertyChangeListener);
    }
}
