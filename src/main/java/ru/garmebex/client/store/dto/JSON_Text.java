/*
 * Holds one localized text value with optional application and module IDs and a type number;
 * shorter constructors fill the omitted leading fields with null.
 */
package ru.garmebex.client.store.dto;

public class JSON_Text {

	private Long APPLICATION_ID;

	private Long MODULE_ID;

	private Integer TTYPE;

	private String LOCALE;

	private String VALUE1;

	public JSON_Text(Long APPLICATION_ID, Long MODULE_ID, Integer TTYPE, String LOCALE, String VALUE1) {
		this.APPLICATION_ID = APPLICATION_ID;
		this.MODULE_ID = MODULE_ID;
		this.TTYPE = TTYPE;
		this.LOCALE = LOCALE;
		this.VALUE1 = VALUE1;
	}

	/**
	 * Leaves both IDs null while setting type, locale and value.
	 */
	public JSON_Text(Integer TTYPE, String LOCALE, String VALUE1) {
		this(null, null, TTYPE, LOCALE, VALUE1);
	}

	/**
	 * Passes a null type on to the three-argument constructor, which then nulls both IDs too, e.g.
	 * ("en", "Hi") ends with only LOCALE and VALUE1 set.
	 */
	public JSON_Text(String LOCALE, String VALUE1) {
		this(null, LOCALE, VALUE1);
	}

	public JSON_Text() {
		this(null, null, null);
	}

	public Long getAPPLICATION_ID() {
		return APPLICATION_ID;
	}

	public void setAPPLICATION_ID(Long APPLICATION_ID) {
		this.APPLICATION_ID = APPLICATION_ID;
	}

	public Long getMODULE_ID() {
		return MODULE_ID;
	}

	public void setMODULE_ID(Long MODULE_ID) {
		this.MODULE_ID = MODULE_ID;
	}

	public Integer getTTYPE() {
		return TTYPE;
	}

	public void setTTYPE(Integer TTYPE) {
		this.TTYPE = TTYPE;
	}

	public String getLOCALE() {
		return LOCALE;
	}

	public void setLOCALE(String LOCALE) {
		this.LOCALE = LOCALE;
	}

	public String getVALUE1() {
		return VALUE1;
	}

	public void setVALUE1(String VALUE1) {
		this.VALUE1 = VALUE1;
	}

}
