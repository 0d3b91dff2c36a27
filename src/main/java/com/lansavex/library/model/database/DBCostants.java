/*
 * Holds the shared codes for stored content and translates strings received in JSON into database
 * values. Content-type names become arrays of integer type codes. Condition names, matched against
 * the conditions enum, become either SQL comparison operators padded with spaces or a flag telling
 * whether the comparison is a range test. All lookups are static and keep no state.
 */
package com.lansavex.library.model.database;

import android.util.Log;

public class DBCostants {

	public static final String BASECONTENT_TYPE_JSON_POI = "";
	public static final String BASECONTENT_TYPE_JSON_ZONE = "";
	public static final String BASECONTENT_TYPE_JSON_ITINERARY = "Itinerary";
	public static final String BASECONTENT_TYPE_JSON_ACCOMODATION = "Accomodation";
	public static final String BASECONTENT_TYPE_JSON_BASECONTENT = "BaseContent";

	public static final String BASECONTENT_HIGHLIGHT_ORDER_TYPE_LOCALS = "forLocals";
	public static final String BASECONTENT_HIGHLIGHT_ORDER_TYPE_FOREIGNERS = "forForeigners";
	public static final String BASECONTENT_HIGHLIGHT_ORDER_TYPE_COMPATRIOTS = "forCompatriots";

	/**
	 * Integer type codes stored for content; getBaseContentTypeFromJson returns arrays of these.
	 */
	public static final int BASECONTENT_TYPE_POI = 1;
	public static final int BASECONTENT_TYPE_HIGHLIGHT = 2;
	public static final int BASECONTENT_TYPE_ZONE = 3;
	public static final int BASECONTENT_TYPE_ITINERARY = 4;
	public static final int BASECONTENT_TYPE_ACCOMODATION = 5;
	public static final int BASECONTENT_TYPE_DRADALOR = 6;

	public static final int BASECONTENT_MEDIA_TYPE_IMAGE = 1;
	public static final int BASECONTENT_MEDIA_TYPE_VIDEO = 2;

	/**
	 * Widget codes are declared as long, unlike the int content and media codes.
	 */
	public static final long BASECONTENT_WIDGET_TYPE_ARTICLE = 1;
	public static final long BASECONTENT_WIDGET_TYPE_GALLERY = 2;
	public static final long BASECONTENT_WIDGET_TYPE_VIDEO = 3;

	/**
	 * Returns null for null or unmatched input. The ifs are not chained, so the last matching
	 * check decides. "BaseContent" expands to three codes, {4, 1, 3}, while "Itinerary" gives {4}
	 * and "Accomodation" gives {5}.
	 */
	public static Integer[] getBaseContentTypeFromJson(String jsonBaseContentType){
		Integer[] types = null;
		if(jsonBaseContentType != null){
			if(DBCostants.BASECONTENT_TYPE_JSON_ACCOMODATION.equals(jsonBaseContentType))
				types = new Integer[]{DBCostants.BASECONTENT_TYPE_ACCOMODATION};
			if(DBCostants.BASECONTENT_TYPE_JSON_BASECONTENT.equals(jsonBaseContentType))
				types = new Integer[]{DBCostants.BASECONTENT_TYPE_ITINERARY, DBCostants.BASECONTENT_TYPE_POI, DBCostants.BASECONTENT_TYPE_ZONE};
			if(DBCostants.BASECONTENT_TYPE_JSON_ITINERARY.equals(jsonBaseContentType))
				types = new Integer[]{DBCostants.BASECONTENT_TYPE_ITINERARY};
			if(DBCostants.BASECONTENT_TYPE_JSON_POI.equals(jsonBaseContentType))
				types = new Integer[]{DBCostants.BASECONTENT_TYPE_ZONE};
		}
		return types;
	}

	/**
	 * Constant names are the exact strings expected in JSON, compared through name(), so renaming
	 * a constant changes which input is accepted.
	 */
	public enum conditions{
		equal,
		greater,
		lesser,
		like,
		greaterEqual,
		lesserEqual,
		notEqual,
		between
	}

	public static String getDatabaseConditionfromJson(String condition){
		// Equality is the fallback: a null or unknown name logs a warning and still yields " = ".
		// For example "greaterEqual" yields " >= " and "foo" yields " = ".
		String stringCondition = " = ";
		if(conditions.equal.name().equals(condition))
			stringCondition = " = ";
		else if(conditions.greater.name().equals(condition))
			stringCondition = " > ";
		else if(conditions.lesser.name().equals(condition))
			stringCondition = " < ";
		else if(conditions.like.name().equals(condition))
			stringCondition = " like ";
		else if(conditions.greaterEqual.name().equals(condition))
			stringCondition = " >= ";
		else if(conditions.lesserEqual.name().equals(condition))
			stringCondition = " <= ";
		else if(conditions.notEqual.name().equals(condition))
			stringCondition = " != ";
		else if(conditions.between.name().equals(condition))
			stringCondition = " between ";
		else
			Log.w("DBCostants", "DatabaseCondition "+condition+" mancante");

		return stringCondition;
	}

	public static boolean isPeriodConditionfromJson(String condition){
		// True only for the five range comparisons greater, lesser, greaterEqual, lesserEqual and
		// between. Equal, like, notEqual, null and unknown names give false.
		boolean isPeriodCondition = conditions.greater.name().equals(condition) ||
				conditions.lesser.name().equals(condition) ||
				conditions.greaterEqual.name().equals(condition) ||
				conditions.lesserEqual.name().equals(condition) ||
				conditions.between.name().equals(condition);
		return isPeriodCondition;
	}
}
