/*
 * Holds one module license record as nullable fields, filled either by the full constructor or by
 * setters.
 */
package ru.garmebex.client.store.dto;

/**
 * Without equals or hashCode overrides, two licenses compare equal only when they are the same
 * instance.
 */
public class JSON_ModuleLicense {

	private Long MODULE_ID;

	private String MODULE_NAME;

	private Long USER_ID;

	private String NICK_NAME;

	/**
	 * LTYPE is kept as a raw Integer; unlike the module classes, nothing here converts it to an
	 * enum.
	 */
	private Integer LTYPE;

	private Long DATE_TO;

	private Long CREATED;

	public JSON_ModuleLicense(Long MODULE_ID, String MODULE_NAME, Long USER_ID, String NICK_NAME, Integer LTYPE, Long DATE_TO, Long CREATED) {
		this.MODULE_ID = MODULE_ID;
		this.MODULE_NAME = MODULE_NAME;
		this.USER_ID = USER_ID;
		this.NICK_NAME = NICK_NAME;
		this.LTYPE = LTYPE;
		this.DATE_TO = DATE_TO;
		this.CREATED = CREATED;
	}

	/**
	 * Chains to the full constructor with nulls, so every field starts null.
	 */
	public JSON_ModuleLicense() {
		this(null, null, null, null, null, null, null);
	}

	public Long getMODULE_ID() {
		return MODULE_ID;
	}

	public void setMODULE_ID(Long MODULE_ID) {
		this.MODULE_ID = MODULE_ID;
	}

	public String getMODULE_NAME() {
		return MODULE_NAME;
	}

	public void setMODULE_NAME(String MODULE_NAME) {
		this.MODULE_NAME = MODULE_NAME;
	}

	public Long getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(Long USER_ID) {
		this.USER_ID = USER_ID;
	}

	public String getNICK_NAME() {
		return NICK_NAME;
	}

	public void setNICK_NAME(String NICK_NAME) {
		this.NICK_NAME = NICK_NAME;
	}

	public Integer getLTYPE() {
		return LTYPE;
	}

	public void setLTYPE(Integer LTYPE) {
		this.LTYPE = LTYPE;
	}

	public Long getDATE_TO() {
		return DATE_TO;
	}

	public void setDATE_TO(Long DATE_TO) {
		this.DATE_TO = DATE_TO;
	}

	public Long getCREATED() {
		return CREATED;
	}

	public void setCREATED(Long CREATED) {
		this.CREATED = CREATED;
	}

}
