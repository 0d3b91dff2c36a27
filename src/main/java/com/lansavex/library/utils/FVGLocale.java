package com.lansavex.library.utils;

import java.util.Locale;

/**
 * Pairs a Locale with its kind and a display label. All three fields can be changed through
 * setters.
 */
class FVGLocale {
	enum Type {MASTER, COUNTRY};

	Locale locale;
	Type localeType;
	String label;

	public FVGLocale(Locale locale, Type localeType, String label) {
		this.locale = locale;
		this.localeType = localeType;
		this.label = label;
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @param locale the locale to set
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * @return the localeType
	 */
	public String getLocaleType() {
		// Maps the type to lower-case "master" or "country". A null localeType throws
		// NullPointerException in the switch instead of returning "UNKNOWN".
		String returnValue = "UNKNOWN";
		switch (localeType) {
		case MASTER:
			returnValue = "master";
			break;
		case COUNTRY:
			returnValue = "country";
			break;
		default:
			break;
		}
		return returnValue;
	}

	/**
	 * @param localeType the localeType to set
	 */
	public void setLocaleType(Type localeType) {
		this.localeType = localeType;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	
}
