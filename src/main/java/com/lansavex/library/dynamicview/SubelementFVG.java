/*
 * Carries the filter data the FVG widgets read on top of the base Subelement fields: icon and
 * selected-icon names indexed like the labels, a text colour, a theme flag, and database and
 * rendering settings kept through plain accessors. Only the theme identifier is added to the
 * parcelled form, so every other field here holds its default after a parcel round trip.
 */
package com.lansavex.library.dynamicview;

import android.os.Parcel;

import com.telterel.app.ui.dynamicview.Subelement;

public class SubelementFVG extends Subelement {

	/**
	 * Indexed like the labels, so the widgets show images[i] with label i; entries may be null,
	 * which the widgets treat as no icon.
	 */
	private String[] images;
	/**
	 * Selected-state icons, used by the single-choice adapter for the row at its selection index.
	 */
	private String[] imagesSel;
	
	/**
	 * Colour for the widgets' title and subview description; 0 until set.
	 */
	private int textColor;
	/**
	 * Switches the widgets' prompt texts and, in the multiple-choice widget, makes row 0 select
	 * every value.
	 */
	private boolean themeSelected;
	private String databaseKey;
	private String[] databaseValue;
	private String databaseType;
	private long themeIdentifier;
	private String databaseCondition;
	private String jsonRenderingCode;
	private boolean isMain;
	
	private String themIconUrl ;

	public SubelementFVG() {
		super();
	}
	
	public boolean isMain() {
		return isMain;
	}

	public void setMain(boolean isMain) {
		this.isMain = isMain;
	}

	public String getDatabaseKey() {
		return databaseKey;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setDatabaseKey(String databaseKey) {
		this.databaseKey = databaseKey;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public boolean isThemeSelected() {
		return themeSelected;
	}

	public void setThemeSelected(boolean themeSelected) {
		this.themeSelected = themeSelected;
	}

	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public long getThemeIdentifier() {
		return themeIdentifier;
	}

	public void setThemeIdentifier(long themeIdentifier) {
		this.themeIdentifier = themeIdentifier;
	}

	public String getDatabaseCondition() {
		return databaseCondition;
	}

	public void setDatabaseCondition(String databaseCondition) {
		this.databaseCondition = databaseCondition;
	}

	public String getJsonRenderingCode() {
		return jsonRenderingCode;
	}

	public void setJsonRenderingCode(String jsonRenderingCode) {
		this.jsonRenderingCode = jsonRenderingCode;
	}

	public String[] getDatabaseValue() {
		return databaseValue;
	}

	public void setDatabaseValue(String[] databaseValue) {
		this.databaseValue = databaseValue;
	}

	public String[] getImagesSel() {
		return imagesSel;
	}

	public void setImagesSel(String[] imagesSel) {
		this.imagesSel = imagesSel;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields are written first and the long last, and the Parcel constructor must read
		// them in that same order.
		super.writeToParcel(dest, flags);
		dest.writeLong(themeIdentifier);
	}

	protected SubelementFVG(Parcel in) {
		super(in);
		// Reads the long the writer put after the base fields.
		themeIdentifier = in.readLong();
	}

	public String getThemIconUrl() {
		return themIconUrl;
	}

	public void setThemIconUrl(String themIconUrl) {
		this.themIconUrl = themIconUrl;
	}
	
}
