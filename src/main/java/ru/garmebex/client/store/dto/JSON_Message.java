/*
 * Holds one message record as nullable fields, each tagged through SmcField with its external
 * name, whether it is required, and for the three timestamps a SmcConverterDate converter;
 * instances are filled all at once by the full constructor or field by field through the setters.
 */
package ru.garmebex.client.store.dto;

import ru.garmebex.smc.utils.SmcField;
import ru.garmebex.smc.utils.converter.SmcConverterDate;

public class JSON_Message {

	/**
	 * ID, USER_ID and VALUE1 are the only fields marked required; PARENT_ID may stay absent.
	 */
	@SmcField(name ="ID", required = true)
	private Long ID;

	@SmcField(name = "USER_ID", required = true)
	private Long USER_ID;

	@SmcField(name = "PARENT_ID")
	private Long PARENT_ID;

	@SmcField(name = "VALUE1", required = true)
	private String VALUE1;

	/**
	 * CREATED, VERSION and DELETED are held as Long values while naming SmcConverterDate as their
	 * converter.
	 */
	@SmcField(name = "CREATED", converter = SmcConverterDate.class)
	private Long CREATED;

	@SmcField(name = "VERSION", converter = SmcConverterDate.class)
	private Long VERSION;

	@SmcField(name = "DELETED", converter = SmcConverterDate.class)
	private Long DELETED;


	public JSON_Message(Long ID, Long USER_ID, Long PARENT_ID, String VALUE1, Long CREATED, Long VERSION, Long DELETED) {
		this.ID = ID;
		this.USER_ID = USER_ID;
		this.PARENT_ID = PARENT_ID;
		this.VALUE1 = VALUE1;
		this.CREATED = CREATED;
		this.VERSION = VERSION;
		this.DELETED = DELETED;
	}


	/**
	 * Chains to the full constructor with nulls, so even the required fields start as null until a
	 * setter fills them.
	 */
	public JSON_Message() {
		this(null, null, null, null, null, null, null);
	}


	public Long getID() {
		return ID;
	}


	public void setID(Long ID) {
		this.ID = ID;
	}


	public Long getUSER_ID() {
		return USER_ID;
	}


	public void setUSER_ID(Long USER_ID) {
		this.USER_ID = USER_ID;
	}


	public Long getPARENT_ID() {
		return PARENT_ID;
	}


	public void setPARENT_ID(Long PARENT_ID) {
		this.PARENT_ID = PARENT_ID;
	}


	public String getVALUE1() {
		return VALUE1;
	}


	public void setVALUE1(String VALUE1) {
		this.VALUE1 = VALUE1;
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


}
