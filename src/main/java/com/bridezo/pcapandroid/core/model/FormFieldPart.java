/*
 * Models one input element of a form: its type string, its entered value or selected ids, the
 * option lists validIds, validValues and validDescriptions, and limits such as length, range and
 * character set. The type predicates classify the element. displayValue and the id comparator use
 * those predicates and the aligned lists to turn stored option ids into labels. clone builds a
 * copy with fresh lists, and equals hands the comparison to ModelUtils.isEqual.
 */
package com.bridezo.pcapandroid.core.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FormFieldPart implements Serializable, Cloneable {

	/**
	 * Known values for the type field; because type is a plain String, other text such as the
	 * "RADIO" accepted by isDropDown can also appear.
	 */
	public static class Type {
		public static final String TEXT = "TEXT";
		public static final String IMAGE = "IMAGE";
		public static final String OPTIONS = "OPTIONS";
		public static final String TEXT_BOX = "TEXT_BOX";
		public static final String SLIDER = "SLIDER";
		public static final String PASSWORD = "PASSWORD";
		public static final String CHECKBOX = "CHECKBOX";
		public static final String IF_PASSWORD = "IF_PASSWORD";
		public static final String IF_CUSTOM = "IF_CUSTOM";
		public static final String MULTI_OPTIONS = "MULTI_OPTIONS";
	}

	public static class CharacterSet {
		public static final String ALPHANUMERIC = "ALPHANUMERIC";
		public static final String NUMERIC = "NUMERIC";
	}

	public enum FormDropDownStyle {
		DOWN,
		NEXT,
	}

	public enum AutoCapitalization {
		NONE,
		WORDS,
		SENTENCES,
	}

	public String id = "";
	public String name = "";
	public String informationalText = null;
	public String footer = "";
	public String value = "";
	public List<String> valueArray = new ArrayList<String>();
	public String mask = "";
	public String type = ""; // values from FormFieldPart.Type
	public FormDropDownStyle dropDownStyle = FormDropDownStyle.DOWN;
	public int size = 0;
	public String placeholderValue = "";
	public String image = ""; // base64 encoded image
	public double minValue = 0;
	public double maxValue = 0;
	/**
	 * validIds, validValues and validDescriptions are parallel: the label for validIds.get(i) is
	 * validValues.get(i).
	 */
	public List<String> validIds = new ArrayList<String>();
	public List<String> validValues = new ArrayList<String>();
	public List<String> validDescriptions = new ArrayList<String>();
	public String characterSet = FormFieldPart.CharacterSet.ALPHANUMERIC;
	public boolean isOptional = false;
	public int minLength = 0;
	public int maxLength = 0;
	public int maxItems = 0;
	public float incrementValue = (float) 1.0;
	public String formatSymbol = "";
	/**
	 * Defaults to -1, so a NUMERIC part passes filterForIntegers only once this is set to 0.
	 */
	public int formatPrecision = -1;
	public AutoCapitalization autoCapitalizationType = AutoCapitalization.WORDS;
	public String autoFillHint = "";
	public boolean isEnabled = true;
	public String errorMessage = null;
	/**
	 * Passes the reflected isEnabled Field to ModelUtils.isEqual with both objects; if looking up
	 * that field throws, the two-argument form is used instead.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		try {
			return ModelUtils.isEqual(this, obj, Collections.singletonList(
					this.getClass().getDeclaredField("isEnabled")));
		} catch (Exception ex) {
			return ModelUtils.isEqual(this, obj);
		}
	}

	@Override
	public Object clone() {
		// The copy starts from a fresh instance, so a null source field keeps the new default:
		// most strings become empty, characterSet becomes ALPHANUMERIC and null lists become empty
		// lists, while informationalText and errorMessage stay null.
		FormFieldPart clonePart = new FormFieldPart();
		if (this.id != null) {
			clonePart.id = new String(this.id);
		}
		if (this.name != null) {
			clonePart.name = new String(this.name);
		}
		if (this.informationalText != null) {
			clonePart.informationalText = new String(this.informationalText);
		}
		if (this.footer != null) {
			clonePart.footer = new String(this.footer);
		}
		if (this.value != null) {
			clonePart.value = new String(this.value);
		}

        if (this.valueArray != null) {
            // New lists are built so adding to or removing from the clone's lists leaves this
            // part's lists unchanged.
            clonePart.valueArray = new ArrayList<String>();
            for( String value: this.valueArray) {
                clonePart.valueArray.add(new String(value));
            }
        }

		if (this.mask != null) {
			clonePart.mask = new String(this.mask);
		}
		// Unlike the other strings, type is copied without a null check, so it must be non-null
		// here.
		clonePart.type = new String(this.type);
        clonePart.size = this.size;
		if (this.placeholderValue != null) {
			clonePart.placeholderValue = new String(this.placeholderValue);
		}
		if (this.image != null) {
			clonePart.image = new String(this.image);
		}
		clonePart.minValue = this.minValue;
		clonePart.maxValue = this.maxValue;

		if (this.validIds != null) {
			clonePart.validIds = new ArrayList<String>();
			for (String id : this.validIds) {
				clonePart.validIds.add(new String(id));
			}
		}
		if (this.validValues != null) {
			clonePart.validValues = new ArrayList<String>();
			for (String value : this.validValues) {
				clonePart.validValues.add(new String(value));
			}
		}
		if (this.validDescriptions != null) {
			clonePart.validDescriptions = new ArrayList<String>();
			for (String description : this.validDescriptions) {
				clonePart.validDescriptions.add(new String(description));
			}
		}
		if (this.characterSet != null) {
			clonePart.characterSet = new String(this.characterSet);
		}
		clonePart.isOptional = this.isOptional;
		clonePart.minLength = this.minLength;
		clonePart.maxLength = this.maxLength;
		clonePart.maxItems = this.maxItems;
		clonePart.incrementValue = this.incrementValue;
		if (this.formatSymbol != null) {
			clonePart.formatSymbol = new String(this.formatSymbol);
		}
		clonePart.formatPrecision = this.formatPrecision;
		clonePart.isEnabled = this.isEnabled;
		clonePart.autoCapitalizationType = this.autoCapitalizationType;
		if (this.autoFillHint != null) {
			clonePart.autoFillHint = new String(this.autoFillHint);
		}
		if (this.errorMessage != null) {
			clonePart.errorMessage = new String(this.errorMessage);
		}
		clonePart.dropDownStyle = this.dropDownStyle;
		return clonePart;
	}

	public String displayValue() {
		// Labels of selected ids are joined with ", " in validIds order, not selection order:
		// validIds [a,b,c], validValues [A,B,C] and valueArray [c,a] give "A, C". Selected ids
		// absent from validIds are skipped.
		if( isMultiOptions() ) {
			StringBuilder displayValue = new StringBuilder("");
			// A null valueArray is replaced with an empty list as a side effect, and the result is
			// then an empty string.
			if(valueArray==null) {
				valueArray = new ArrayList<String>();
			}
			else if(!valueArray.isEmpty()) {
				for(int index=0; index<validIds.size(); index++) {
					String validId = validIds.get(index);
					if(valueArray.contains(validId)) {
						// TextUtils.isEmpty reads the builder's length, so only the first label
						// goes in without a separator.
						if(TextUtils.isEmpty(displayValue)) {
							displayValue.append( validValues.get(index) );
						}
						else {
							displayValue.append(", ");
							displayValue.append( validValues.get(index) );
						}
					}
				}
			}
			return displayValue.toString();
		}
		else if (isDropDown()) {
			// A single-choice value is an id; an id not in validIds gives -1, and the raw value is
			// returned instead of a label.
			int index = validIds.indexOf(value);
			if (index >= 0 && index < validValues.size()) {
				return validValues.get(index);
			} else {
				return value;
			}
		} else {
			return value;
		}
	}

	public boolean isDropDown() {
		return type.equals(FormFieldPart.Type.OPTIONS) || type.equals("RADIO");
	}

	public boolean isPassword() {
		// Both IF_ types count as password entry, and isText includes all three, so such a part is
		// both password and text.
		return type.equals(FormFieldPart.Type.PASSWORD) || type.equals(FormFieldPart.Type.IF_PASSWORD) || type.equals(FormFieldPart.Type.IF_CUSTOM);
	}

	public boolean isImage() {
		return type.equals(FormFieldPart.Type.IMAGE);
	}

	public boolean isCheckBox() {
		return type.equals(FormFieldPart.Type.CHECKBOX);
	}

	public boolean isText() {
		return type.equals(FormFieldPart.Type.TEXT) || type.equals(FormFieldPart.Type.TEXT_BOX) || isPassword();
	}

	public boolean isSlider() {
		return type.equals(FormFieldPart.Type.SLIDER);
	}

	public boolean isMultiOptions() {
		return type.equals(FormFieldPart.Type.MULTI_OPTIONS);
	}

	public Bitmap getImage() {
		if (isImage()) {
			// Base64.decode throws IllegalArgumentException on malformed text, and BitmapFactory
			// returns null when the bytes are not a decodable image; non-image parts return null
			// without decoding.
			byte[] bitmapData = Base64.decode(image, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
		}
		return null;
	}

	public boolean hasPlaceholder() {
		return !TextUtils.isEmpty(placeholderValue);
	}

	public boolean filterForNumbers() {
		return (characterSet != null &&
				characterSet.equals(FormFieldPart.CharacterSet.NUMERIC));
	}

	public boolean filterForIntegers() {
		return (filterForNumbers() &&
				(formatPrecision == 0));
	}

	public String getQuoteFormattedPartId() {
		return StringUtils.stringWithQuotesAndBackspaceEncoded(id);
	}

	public String getQuoteFormattedValue() {
		return StringUtils.stringWithQuotesAndBackspaceEncoded(value);
	}

	public boolean isChecked() {
		// Compared case-insensitively with "true", so "TRUE" also counts as checked.
		return isCheckBox() && value.equalsIgnoreCase(Boolean.TRUE.toString());
	}

	public boolean isZestimate() {
		if (id.equalsIgnoreCase("useHomeValuation")) {
			return true;
		}
		return false;
	}

    /**
     * Orders option ids by their labels, ignoring case, reading the lists at each compare call. An
     * id not in validIds compares as the empty label and sorts before every non-empty label.
     */
    public Comparator<String> getIdComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String optionId1, String optionId2) {
                String name1 = "";
                String name2 = "";

                int index = validIds.indexOf(optionId1);
                if( index>=0) {
                    name1 = validValues.get(index);
                }
                int index2 = validIds.indexOf(optionId2);
                if( index2>=0) {
                    name2 = validValues.get(index2);
                }

                return name1.compareToIgnoreCase(name2);
            }
        };
    }
}
