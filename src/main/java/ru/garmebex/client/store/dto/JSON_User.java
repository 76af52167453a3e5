/*
 * Holds one user record as nullable wrapper fields: numeric ids and timestamps, login and email
 * text, three state values kept as strings, two-factor settings and a version number. Callers fill
 * it through the full constructor or through the no-argument constructor and then the setters, and
 * read it back through matching getters. The three AsLong accessors read the string state fields
 * as numbers on each call, so callers get either a Long or null and never parse the text
 * themselves.
 */
package ru.garmebex.client.store.dto;

import org.apache.commons.lang3.math.NumberUtils;

public class JSON_User {
    private Long ID;
    private String LOGIN;
    private String EMAIL;
    private Long CREATED;
    /**
     * Stored as raw text; getDELETEDAsLong is the numeric view of the same field, and the setter
     * and constructor both take the text.
     */
    private String DELETED;
    private String DISABLED;
    private String EMAIL_CONFIRMED;
    private Integer TFA_TYPE;
    private Boolean TFA_LOGIN_CHECK;
    private String TFA_PARAM;
    private Integer TFA_DURATION;
    private Long VERSION;

    /**
     * Each argument is stored exactly as passed, with no checks, so any field may be null.
     */
    public JSON_User(Long ID, String LOGIN, String EMAIL, Long CREATED, String DELETED, String DISABLED, String EMAIL_CONFIRMED, Integer TFA_TYPE, Boolean TFA_LOGIN_CHECK, String TFA_PARAM, Integer TFA_DURATION, Long VERSION) {
        this.ID = ID;
        this.LOGIN = LOGIN;
        this.EMAIL = EMAIL;
        this.CREATED = CREATED;
        this.DELETED = DELETED;
        this.DISABLED = DISABLED;
        this.EMAIL_CONFIRMED = EMAIL_CONFIRMED;
        this.TFA_TYPE = TFA_TYPE;
        this.TFA_LOGIN_CHECK = TFA_LOGIN_CHECK;
        this.TFA_PARAM = TFA_PARAM;
        this.TFA_DURATION = TFA_DURATION;
        this.VERSION = VERSION;
    }

    public JSON_User() {
        // Delegating keeps field assignment in one constructor; every field starts as null.
        this(null, null, null, null, null, null, null, null, null, null, null, null);
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getLOGIN() {
        return LOGIN;
    }

    public void setLOGIN(String LOGIN) {
        this.LOGIN = LOGIN;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public Long getCREATED() {
        return CREATED;
    }

    public void setCREATED(Long CREATED) {
        this.CREATED = CREATED;
    }

    public String getDELETED() {
        return DELETED;
    }

    public void setDELETED(String DELETED) {
        this.DELETED = DELETED;
    }

    /**
     * isCreatable is false for null, empty or non-numeric text, so those give null rather than an
     * exception; "42" gives 42L, and since createLong decodes the text, "0x10" gives 16.
     */
    public Long getDELETEDAsLong() {
        return NumberUtils.isCreatable(this.DELETED) ? NumberUtils.createLong(this.DELETED) : null;
    }

    public String getDISABLED() {
        return DISABLED;
    }

    public void setDISABLED(String DISABLED) {
        this.DISABLED = DISABLED;
    }

    /**
     * Same conversion rule as getDELETEDAsLong, applied to DISABLED; nothing is cached, so a later
     * setDISABLED shows on the next call.
     */
    public Long getDISABLEDAsLong() {
        return NumberUtils.isCreatable(this.DISABLED) ? NumberUtils.createLong(this.DISABLED) : null;
    }

    public String getEMAIL_CONFIRMED() {
        return EMAIL_CONFIRMED;
    }

    public void setEMAIL_CONFIRMED(String EMAIL_CONFIRMED) {
        this.EMAIL_CONFIRMED = EMAIL_CONFIRMED;
    }

    /**
     * Same conversion rule as getDELETEDAsLong, applied to EMAIL_CONFIRMED and recomputed on every
     * call.
     */
    public Long getEMAIL_CONFIRMEDAsLong() {
        return NumberUtils.isCreatable(this.EMAIL_CONFIRMED) ? NumberUtils.createLong(this.EMAIL_CONFIRMED) : null;
    }

    public Boolean getTFA_LOGIN_CHECK() {
        return TFA_LOGIN_CHECK;
    }

    public void setTFA_LOGIN_CHECK(Boolean TFA_LOGIN_CHECK) {
        this.TFA_LOGIN_CHECK = TFA_LOGIN_CHECK;
    }

    public Integer getTFA_TYPE() {
        return TFA_TYPE;
    }

    public void setTFA_TYPE(Integer TFA_TYPE) {
        this.TFA_TYPE = TFA_TYPE;
    }

    public String getTFA_PARAM() {
        return TFA_PARAM;
    }

    public void setTFA_PARAM(String TFA_PARAM) {
        this.TFA_PARAM = TFA_PARAM;
    }

    public Integer getTFA_DURATION() {
        return TFA_DURATION;
    }

    public void setTFA_DURATION(Integer TFA_DURATION) {
        this.TFA_DURATION = TFA_DURATION;
    }

    public Long getVERSION() {
        return VERSION;
    }

    public void setVERSION(Long VERSION) {
        this.VERSION = VERSION;
    }


}
