/*
 * Wraps a long so it can travel in a Parcel and still act as a Number. The Parcel form is a single
 * long: writeToParcel writes it, and the Parcel constructor that CREATOR calls reads it back.
 * equals and hashCode follow the wrapped Long, and compareTo accepts several numeric box types.
 */
package com.bridezo.pcapandroid.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ParcelableLong extends Number implements Comparable, Parcelable {
	
	public ParcelableLong(long value) {
		this.value = Long.valueOf(value);
	}
	
	public ParcelableLong(Parcel p) {
		value = Long.valueOf(p.readLong());
	}
	
	
	@Override
	public boolean equals(Object o) {
		// Equal to a Long or another ParcelableLong with the same value, so new
		// ParcelableLong(5).equals(5L) is true.
		if (!(o instanceof Long) && !(o instanceof ParcelableLong)) {
			return false;
		} 
		return value.equals(o instanceof ParcelableLong ? ((ParcelableLong) o).value : o);
	}

	@Override
	public int hashCode() {
		// Same hash as the wrapped Long, so it agrees with equals for both types.
		return value.hashCode();
	}
	
	@Override
	public int intValue() {
		return value.intValue();
	}

	@Override
	public long longValue() {
		return value.longValue();
	}

	@Override
	public float floatValue() {
		return value.floatValue();
	}

	@Override
	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public String toString() {
		return value.toString();
	}
	
	public Long value;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(longValue());
	}
	
	public static final Creator<ParcelableLong> CREATOR = new Creator<ParcelableLong>() {
		
		@Override
		public ParcelableLong[] newArray(int size) {
			return new ParcelableLong[size];
		}
		
		@Override
		public ParcelableLong createFromParcel(Parcel source) {
			return new ParcelableLong(source);
		}
	};
	
	
	/**
	 * Returns a three-way result of -1, 0 or 1.
	 */
	public static int compare(long l1, long l2) {
		return (l1 < l2 ? -1 : (l1 == l2 ? 0 : 1));
	}

	@Override
	public int compareTo(@NonNull Object o) throws ClassCastException {
		if (o instanceof ParcelableLong) {
			// value is unboxed here, so a null value would throw NullPointerException.
			return compare(value, ((ParcelableLong)o).longValue());
		} else if (o instanceof Long) {
			return compare(value, ((Long)o));
		} else if (o instanceof Integer) {
			return compare(value, ((Integer)o));
		} else if (o instanceof Float) {
			// Float and Double are truncated toward zero first: 5 compared with 5.9 gives 0, and
			// compared with -0.5 gives 1.
			return compare(value, ((Float)o).longValue());
		} else if (o instanceof Double) {
			return compare(value, ((Double)o).longValue());
		} else {
			// Any other type, including other Number subclasses, is rejected.
			throw new ClassCastException("A Parcelable, Long, Integer, Float, or Double object expected.");
		}
	}

}
