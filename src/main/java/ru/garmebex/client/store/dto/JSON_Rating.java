/*
 * Holds one rating record as nullable fields, filled by the full constructor or by setters, with
 * two extra fields carrying the parent ID and text of a message next to the message's own ID.
 * There is no equals or hashCode override, so equality is by instance.
 */
package ru.garmebex.client.store.dto;

public class JSON_Rating {

	private Long ID;

	private Long APPLICATION_ID;

	private Long MODULE_ID;

	private Long USER_ID;

	private Long MESSAGE_ID;

	/**
	 * RTYPE stays a raw Integer; no enum conversion is done here.
	 */
	private Integer RTYPE;

	private Long CREATED;

	private Long VERSION;

	private Long DELETED;


	/**
	 * MESSAGE_PARENT_ID and MESSAGE_VALUE1 mirror the PARENT_ID and VALUE1 fields of JSON_Message,
	 * held flat on the rating beside MESSAGE_ID.
	 */
	private Long MESSAGE_PARENT_ID;

	private String MESSAGE_VALUE1;

	/**
	 * Takes the arguments in field order, with the two message fields last, so callers must keep
	 * the positions of the many same-typed Long parameters straight.
	 */
	public JSON_Rating(Long ID, Long APPLICATION_ID, Long MODULE_ID, Long USER_ID, Long MESSAGE_ID, Integer RTYPE, Long CREATED, Long VERSION, Long DELETED, Long MESSAGE_PARENT_ID, String MESSAGE_VALUE1) {
		this.ID = ID;
		this.APPLICATION_ID = APPLICATION_ID;
		this.MODULE_ID = MODULE_ID;
		this.USER_ID = USER_ID;
		this.MESSAGE_ID = MESSAGE_ID;
		this.RTYPE = RTYPE;
		this.CREATED = CREATED;
		this.VERSION = VERSION;
		this.DELETED = DELETED;
		this.MESSAGE_PARENT_ID = MESSAGE_PARENT_ID;
		this.MESSAGE_VALUE1 = MESSAGE_VALUE1;
	}

	/**
	 * Chains with nulls, leaving every field, including all IDs, null.
	 */
	public JSON_Rating() {
		this(null, null, null, null, null, null, null, null, null, null, null);
	}

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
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

	public Long getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(Long USER_ID) {
		this.USER_ID = USER_ID;
	}

	public Long getMESSAGE_ID() {
		return MESSAGE_ID;
	}

	public void setMESSAGE_ID(Long MESSAGE_ID) {
		this.MESSAGE_ID = MESSAGE_ID;
	}

	public Integer getRTYPE() {
		return RTYPE;
	}

	public void setRTYPE(Integer RTYPE) {
		this.RTYPE = RTYPE;
	}

	public Long getCREATED() {
		return CREATED;
	}

	public void setCREATED(Long CREATED) {
		this.CREATED = CREATED;
	}

	public Long getVERSION() {
		return VERSION;
	}

	public void setVERSION(Long VERSION) {
		this.VERSION = VERSION;
	}

	public Long getDELETED() {
		return DELETED;
	}

	public void setDELETED(Long DELETED) {
		this.DELETED = DELETED;
	}

	public Long getMESSAGE_PARENT_ID() {
		return MESSAGE_PARENT_ID;
	}

	public void setMESSAGE_PARENT_ID(Long MESSAGE_PARENT_ID) {
		this.MESSAGE_PARENT_ID = MESSAGE_PARENT_ID;
	}

	public String getMESSAGE_VALUE1() {
		return MESSAGE_VALUE1;
	}

	public void setMESSAGE_VALUE1(String MESSAGE_VALUE1) {
		this.MESSAGE_VALUE1 = MESSAGE_VALUE1;
	}
}
